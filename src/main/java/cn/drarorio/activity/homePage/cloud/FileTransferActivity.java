/*
 * Shared two-tab screen for transfers. Subclasses supply the session list and per-session getters
 * and actions through abstract hooks. SessionAdapter renders m_listSessions, and FileAdapter
 * renders m_listFiles, which holds either downloaded files or the contents of m_fileDir.
 * initVariables must run before initViews: it sets m_application, the texts read by setTitle, and
 * m_fileRoot, which initViews copies into m_fileDir. While the screen is resumed, m_runRefresh
 * re-reads sessions every second, updates speeds, and rebuilds the file list when the session
 * count changes. Both backing lists are rebuilt in place only by RefreshSessions and RefreshFiles.
 */
package cn.drarorio.activity.homePage.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.view.FileTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 传输管理界面的共同部分（个人/群文件的下载管理与本地上传）。两个页签：正在传输的会话
 * （进度、速度、暂停/继续、取消）和文件（已下载的文件，或手机上的目录）。
 * extra "type"：false 打开会话页，true（缺省）打开文件页。
 * 子类在 initVariables 中调用 SetTexts；浏览手机目录时再设 m_fileRoot。
 */
public abstract class FileTransferActivity<T> extends BaseActivity {

    private TextView m_textTabSession;
    private TextView m_textTabFile;
    private ImageView m_lineTabSession;
    private ImageView m_lineTabFile;
    private ListView m_listSession;
    private ListView m_listFile;
    private TextView m_textPath;

    protected MyApplication m_application;
    private String m_szTitle = "";
    private String m_szTabSession = "";
    private String m_szTabFile = "";

    /**
     * Being non-null also shows the path bar and makes the back button climb directories.
     */
    protected File m_fileRoot;      // 浏览手机目录时的根目录，null 表示文件页是已下载文件
    /**
     * Moves down on folder taps and up in onBtnCancel; it is never read for listing when
     * m_fileRoot is null.
     */
    private File m_fileDir;         // 当前浏览的目录
    /**
     * Backing list of FileAdapter; click positions index into it.
     */
    private List<File> m_listFiles = new ArrayList<File>();
    /**
     * Backing list of SessionAdapter, a copy refreshed from GetSessionList.
     */
    private List<T> m_listSessions = new ArrayList<T>();
    private SessionAdapter m_adapterSession;
    private FileAdapter m_adapterFile;

    /**
     * Created with the activity, so m_runRefresh runs on the UI thread and can touch views and
     * adapters.
     */
    private Handler m_handler = new Handler();
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * 每秒计算一次速度并刷新进度；会话结束（下载完成）时文件页一并刷新
     */
    private Runnable m_runRefresh = new Runnable() {
        @Override
        public void run() {
            // The count before refreshing; e.g. 2 dropping to 1 when a download finishes triggers
            // RefreshFiles so the finished file appears.
            int nCount = m_listSessions.size();
            RefreshSessions(true);
            if (nCount != m_listSessions.size()) {
                RefreshFiles();
            }
            // Re-posts itself, so the loop continues until onPause removes the callback.
            m_handler.postDelayed(this, 1000);
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_transfer;
    }

    @Override
    protected void initVariables() {
        // Subclass hooks read m_application, so subclasses call super first.
        m_application = (MyApplication) getApplication();
    }

    /**
     * Only takes effect if called before initViews, which copies these strings into the title and
     * tabs.
     */
    protected void SetTexts(String szTitle, String szTabSession, String szTabFile) {
        m_szTitle = szTitle;
        m_szTabSession = szTabSession;
        m_szTabFile = szTabFile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szTitle);
        m_textTabSession = (TextView) findViewById(R.id.text_tab_session);
        m_textTabFile = (TextView) findViewById(R.id.text_tab_file);
        m_lineTabSession = (ImageView) findViewById(R.id.line_tab_session);
        m_lineTabFile = (ImageView) findViewById(R.id.line_tab_file);
        m_listSession = (ListView) findViewById(R.id.list_session);
        m_listFile = (ListView) findViewById(R.id.list_file);
        m_textPath = (TextView) findViewById(R.id.text_path);
        m_textTabSession.setText(m_szTabSession);
        m_textTabFile.setText(m_szTabFile);
        // Browsing starts at the root; with a null root this stays null.
        m_fileDir = m_fileRoot;

        m_adapterSession = new SessionAdapter();
        m_listSession.setAdapter(m_adapterSession);
        m_adapterFile = new FileAdapter();
        m_listFile.setAdapter(m_adapterFile);

        findViewById(R.id.layout_tab_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(false);
            }
        });
        findViewById(R.id.layout_tab_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTab(true);
            }
        });
        m_listFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because every rebuild of m_listFiles is followed by notifyDataSetChanged,
                // keeping list positions aligned.
                File file = m_listFiles.get(position);
                if (file.isDirectory()) {
                    m_fileDir = file;
                    RefreshFiles();
                } else {
                    OnFileClick(file);
                }
            }
        });
        // A missing "type" extra defaults to true, which opens the file tab.
        ShowTab(getIntent().getBooleanExtra("type", true));
    }

    @Override
    protected void loadData() {
        // No speed update on the first load, so speeds are computed only on the one-second ticks,
        // where the difference means bytes per second.
        RefreshSessions(false);
        RefreshFiles();
        updateSuccessView();
    }

    /**
     * 下载完成时从通知或 MyApplication.NotifyFile 再次打开（SINGLE_TOP / REORDER_TO_FRONT）
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras.
        setIntent(intent);
        ShowTab(intent.getBooleanExtra("type", true));
        RefreshSessions(false);
        RefreshFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The directory or the download list may have changed while another screen was in front.
        RefreshFiles();
        // The first tick fires one second after resuming.
        m_handler.postDelayed(m_runRefresh, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop while the screen is hidden; the next onResume starts it again.
        m_handler.removeCallbacks(m_runRefresh);
    }

    /**
     * 浏览手机目录时返回键先回到上一级目录
     */
    @Override
    public void onBtnCancel() {
        // Climbs only when browsing phone directories, on the file tab, below the root; e.g. root
        // /sdcard at /sdcard/Download goes back to /sdcard, and at /sdcard itself the screen
        // finishes.
        if (m_fileRoot != null && m_listFile.getVisibility() == View.VISIBLE
                && m_fileDir != null && !m_fileDir.equals(m_fileRoot)) {
            m_fileDir = m_fileDir.getParentFile();
            RefreshFiles();
        } else {
            finish();
        }
    }

    private void ShowTab(boolean bShowFile) {
        m_listFile.setVisibility(bShowFile ? View.VISIBLE : View.GONE);
        m_listSession.setVisibility(bShowFile ? View.GONE : View.VISIBLE);
        // The path bar is shown only on the file tab in browse mode.
        m_textPath.setVisibility(bShowFile && m_fileRoot != null ? View.VISIBLE : View.GONE);
        m_textTabFile.setTextColor(getResources().getColor(bShowFile ? R.color.red : R.color.tvc6));
        m_lineTabFile.setVisibility(bShowFile ? View.VISIBLE : View.INVISIBLE);
        m_textTabSession.setTextColor(getResources().getColor(bShowFile ? R.color.tvc6 : R.color.red));
        m_lineTabSession.setVisibility(bShowFile ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 会话列表在传输线程中增减，这里取一份副本显示
     */
    private void RefreshSessions(boolean bUpdateSpeed) {
        // Clearing and refilling keeps the same list object the adapter reads.
        m_listSessions.clear();
        m_listSessions.addAll(GetSessionList());
        // Only the timer passes true; button-driven refreshes skip it so the per-second baseline
        // is not disturbed.
        if (bUpdateSpeed) {
            for (T session : m_listSessions) {
                UpdateSessionSpeed(session);
            }
        }
        m_adapterSession.notifyDataSetChanged();
    }

    protected void RefreshFiles() {
        // Returns until initViews has created the adapter.
        if (m_adapterFile == null) {
            return;
        }
        m_listFiles.clear();
        if (m_fileRoot == null) {
            // In download mode only entries that still exist on disk are listed, so files deleted
            // elsewhere drop out.
            for (File file : GetDownloadFileList()) {
                if (file.exists()) {
                    m_listFiles.add(file);
                }
            }
        } else {
            m_textPath.setText(m_fileDir.getAbsolutePath());
            // listFiles gives null when the path is not a readable directory; the list then stays
            // empty.
            File[] files = m_fileDir.listFiles();
            if (files != null) {
                // 文件夹在前，再按名称
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        // Folders first; e.g. folder "zeta" precedes file "alpha", and within the
                        // same kind "alpha" precedes "Beta" regardless of case.
                        if (lhs.isDirectory() != rhs.isDirectory()) {
                            return lhs.isDirectory() ? -1 : 1;
                        }
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                });
                for (File file : files) {
                    // Hidden entries are skipped, which on Android includes names starting with a
                    // dot.
                    if (!file.isHidden()) {
                        m_listFiles.add(file);
                    }
                }
            }
        }
        m_adapterFile.notifyDataSetChanged();
    }

    /** 当前的传输会话 */
    protected abstract List<T> GetSessionList();

    protected abstract String GetSessionName(T session);

    protected abstract long GetSessionLength(T session);

    protected abstract long GetSessionDone(T session);

    /** 每秒调用一次：速度 = 已完成长度 - 上一秒的已完成长度 */
    protected abstract void UpdateSessionSpeed(T session);

    protected abstract long GetSessionSpeed(T session);

    protected abstract boolean IsSessionPause(T session);

    protected abstract void PauseSession(T session);

    protected abstract void ResumeSession(T session);

    protected abstract void CancelSession(T session);

    /** 已下载文件（m_fileRoot 为 null 时的文件页） */
    protected List<File> GetDownloadFileList() {
        // Default for subclasses that browse a root instead; RefreshFiles calls it only when
        // m_fileRoot is null.
        return new ArrayList<File>();
    }

    /** 点击文件页中的文件（文件夹由本类进入） */
    protected abstract void OnFileClick(File file);

    private class SessionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listSessions.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listSessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView, so every field and listener below is
                // reassigned on each bind.
                convertView = getLayoutInflater().inflate(R.layout.list_item_file_transfer, null);
            }
            ImageView imageIcon = ViewHolder.get(convertView, R.id.image_icon);
            TextView textName = ViewHolder.get(convertView, R.id.text_filename);
            ProgressBar progress = ViewHolder.get(convertView, R.id.progress_file);
            TextView textProgress = ViewHolder.get(convertView, R.id.text_progress);
            TextView textPause = ViewHolder.get(convertView, R.id.text_pause);
            TextView textCancel = ViewHolder.get(convertView, R.id.text_cancel);

            // final so the button listeners act on the session bound to this row at this bind.
            final T session = m_listSessions.get(position);
            String szName = GetSessionName(session);
            // 群文件名带目录（"目录\\文件名"），只显示文件名
            szName = szName.substring(szName.lastIndexOf("\\") + 1);
            long ulLength = GetSessionLength(session);
            long ulDone = GetSessionDone(session);
            final boolean bPause = IsSessionPause(session);

            imageIcon.setImageResource(FileTool.getFileSmallIcon(FileTransferActivity.this, szName));
            textName.setText(szName);
            // Scaled to thousandths in double to avoid integer truncation; e.g. 512000 of 1024000
            // gives 500. A zero length shows 0 instead of dividing by zero.
            progress.setProgress(ulLength > 0 ? (int) ((double) ulDone / ulLength * 1000) : 0);
            String szProgress = CMTool.getFileSize(ulDone) + "/" + CMTool.getFileSize(ulLength);
            if (bPause) {
                szProgress += "  已暂停";
            } else {
                // The speed is the last tick's delta per second.
                szProgress += "  " + CMTool.getFileSize(GetSessionSpeed(session)) + "/s";
            }
            textProgress.setText(szProgress);
            // The click acts on the state captured at bind time; the RefreshSessions that follows
            // rebinds the row with the new label.
            textPause.setText(bPause ? "继续" : "暂停");
            textPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bPause) {
                        ResumeSession(session);
                    } else {
                        PauseSession(session);
                    }
                    RefreshSessions(false);
                }
            });
            textCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FileTransferActivity.this);
                    builder.setMessage("确认取消该任务？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel happens only after confirmation; re-reading the list then
                            // reflects the session manager's state.
                            CancelSession(session);
                            RefreshSessions(false);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
            });
            return convertView;
        }
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
            }
            ImageView imageIcon = ViewHolder.get(convertView, R.id.image_icon);
            TextView textName = ViewHolder.get(convertView, R.id.text_filename);
            TextView textTime = ViewHolder.get(convertView, R.id.text_time);
            TextView textSize = ViewHolder.get(convertView, R.id.text_size);

            File file = m_listFiles.get(position);
            textName.setText(file.getName());
            // Folders and files both show their last-modified time.
            textTime.setText(m_sdf.format(new Date(file.lastModified())));
            if (file.isDirectory()) {
                imageIcon.setImageResource(R.drawable.file_small_folder);
                // Folders show no size.
                textSize.setText("");
            } else {
                imageIcon.setImageResource(FileTool.getFileSmallIcon(FileTransferActivity.this, file.getName()));
                textSize.setText(CMTool.getFileSize(file.length()));
            }
            return convertView;
        }
    }
}
