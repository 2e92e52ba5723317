/*
 * Shows one group's cloud file space as a paged, pull-to-refresh list, and keeps the space-usage
 * bar up to date. Folder navigation lives in two pieces of state that change together:
 * m_listFolder, whose last entry supplies the parent ID sent to the server, and the static
 * GroupFileMgrCImpl.ROOT_FILE path, which grows when a folder is entered and is trimmed in
 * onBtnCancel. setRefresh resets paging and bumps a request sequence so that replies to older list
 * requests are dropped; FetchFileList then appends pages of 10 and re-sorts the whole list.
 * Upload-finished and delete events from the event bus go through a Handler back into setRefresh.
 */
package cn.drarorio.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.cloud.FileItemComparator;
import cn.drarorio.activity.homePage.cloud.GroupFileDetailActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileLocalActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.impl.GroupFileMgrCImpl;
import cn.drarorio.view.FileTool;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 群文件：群空间的文件列表（文件夹在前、新的在前）与空间用量。点文件夹进入该文件夹，
 * 当前目录路径记在 GroupFileMgrCImpl.ROOT_FILE（"\\" 分隔），返回键回到上一级。
 */
public class GroupFileCloudActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private LinearLayout m_layoutDown;
    private LinearLayout m_layoutUp;
    private TextView m_textSpace;
    private ProgressBar m_probarSpace;

    /**
     * Backing list for the adapter. It gathers pages across load-more calls and is emptied only
     * when a refresh reply actually arrives, so the old contents stay visible while a reload is in
     * flight.
     */
    private List<ImsFileItem> m_list = new ArrayList<ImsFileItem>();
    private MyFileAdapter m_adapter;
    /**
     * Stack of entered folders, root side first. When it is empty the screen is at the root and
     * GetParentID returns 0. Its depth should match the number of backslash segments in ROOT_FILE.
     */
    private List<ImsFileItem> m_listFolder = new ArrayList<ImsFileItem>();  // 进入的各级文件夹

    private long m_ulGroupID;
    /**
     * Offset for the next page request. setRefresh resets it to 0 and each successful page
     * advances it by that page's size, so after two full pages the next request starts at 20.
     */
    private int m_nIndex = 0;
    /**
     * True while the next successful reply should replace m_list rather than append to it. The
     * reply that does the replacing clears it.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Generation counter for list requests. Each callback captures the value current at request
     * time and ignores its reply once a later setRefresh has incremented it, for example a page
     * from a folder the user has just left.
     */
    private int m_nRequestSeq = 0;
    private MyApplication m_application;
    /**
     * Formats modification times; getView first multiplies the stored seconds by 1000.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_cloud;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ulGroupID = getIntent().getLongExtra("groupid", 0);
        // Resets the shared static path so that a new screen always starts at the root, whatever
        // state an earlier screen left behind.
        GroupFileMgrCImpl.ROOT_FILE = "";
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("群文件");
        setShowRight1(true);
        setTvRight1("新建文件夹");
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_textSpace = (TextView) findViewById(R.id.text_space);
        m_probarSpace = (ProgressBar) findViewById(R.id.progress_space);
        m_layoutDown = (LinearLayout) getViewById(R.id.layout_download);
        m_layoutUp = (LinearLayout) getViewById(R.id.layout_upload);

        m_adapter = new MyFileAdapter();
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current sequence number and m_nIndex, so its reply is
                // accepted and appended to the list.
                m_bIsRefresh = false;
                FetchFileList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsFileItem item = m_list.get(position);
                // File type 1 is a folder. Entering it pushes the folder and appends its name to
                // the path, so "" becomes "docs", and then "docs\img".
                if (item.m_ulFileType == 1) {
                    // 进入文件夹
                    m_listFolder.add(item);
                    GroupFileMgrCImpl.ROOT_FILE = GroupFileMgrCImpl.ROOT_FILE.length() == 0
                            ? item.m_szFileName : GroupFileMgrCImpl.ROOT_FILE + "\\" + item.m_szFileName;
                    // Reloads from index 0 under the new parent ID and invalidates any page still
                    // pending for the previous folder.
                    setRefresh();
                    return;
                }
                // Any non-folder item opens the detail screen with its metadata; the group ID
                // comes from this screen, not from the item.
                Intent intent = new Intent(GroupFileCloudActivity.this, GroupFileDetailActivity.class);
                intent.putExtra("type", "cloud");
                intent.putExtra("filename", item.m_szFileName);
                intent.putExtra("fileid", item.m_ulFileID);
                intent.putExtra("filelength", item.m_ulFileLength);
                intent.putExtra("motifytime", item.m_ulMotifyTime);
                intent.putExtra("groupid", m_ulGroupID);
                intent.putExtra("memberid", item.m_ulMemberID);  // 上传者
                jumpActivity(intent);
            }
        });
        m_layoutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupFileCloudActivity.this, GroupFileDownloadActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                intent.putExtra("type", false);
                jumpActivity(intent);
            }
        });
        m_layoutUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupFileCloudActivity.this, GroupFileLocalActivity.class);
                intent.putExtra("groupid", m_ulGroupID);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load follows the same path as pull-to-refresh, which also fetches space usage.
        setRefresh();
    }

    /**
     * 在文件夹中时返回上一级，否则关闭
     */
    @Override
    public void onBtnCancel() {
        // Goes up one level by popping the last folder and cutting the path at its last backslash.
        // "docs\img" becomes "docs", and "docs" becomes "" because lastIndexOf returns -1.
        if (m_listFolder.size() > 0) {
            m_listFolder.remove(m_listFolder.size() - 1);
            int nPos = GroupFileMgrCImpl.ROOT_FILE.lastIndexOf("\\");
            GroupFileMgrCImpl.ROOT_FILE = nPos < 0 ? "" : GroupFileMgrCImpl.ROOT_FILE.substring(0, nPos);
            setRefresh();
        } else {
            // At the root the path is cleared before closing, so no other screen sees a stale
            // folder.
            GroupFileMgrCImpl.ROOT_FILE = "";
            finish();
        }
    }

    /**
     * 新建文件夹（在当前目录下）
     */
    @Override
    public void action_Right1(View v) {
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新建文件夹");
        builder.setView(editText);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String szName = editText.getText().toString().trim();
                // Backslash is rejected because it is the path separator in ROOT_FILE; a name
                // containing it would break the level-by-level trimming in onBtnCancel.
                if (szName.length() == 0 || szName.contains("\\")) {
                    toast("请正确填写文件夹名称");
                    return;
                }
                AddFolder(szName);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private long GetParentID() {
        // Uses the file ID of the innermost entered folder as the parent ID of the current
        // directory, or 0 at the root.
        return m_listFolder.size() == 0 ? 0 : m_listFolder.get(m_listFolder.size() - 1).m_ulFileID;
    }

    private void AddFolder(String szName) {
        // Sends both the text path and the parent ID of the current folder along with the new
        // name. Success means a map whose "ret" is "ok", after which usage and the list are
        // reloaded.
        Call<Object> call = UtilHttpRequest.getIDownFile().AddGroupFile(MyApplication.m_szSessionId,
                GroupFileMgrCImpl.ROOT_FILE, "" + m_ulGroupID, "" + GetParentID(), szName);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null && "ok".equals(map.get("ret"))) {
                    toast("创建成功");
                    setRefresh();
                } else {
                    toast("创建失败");
                }
            }

            @Override
            public void onFailure(String reason) {
                toast("创建失败");
            }
        });
    }

    private void setRefresh() {
        // Usage is requested independently of the list. The index, refresh flag and sequence must
        // all be reset before FetchFileList captures the sequence, or the new request would share
        // a generation with stale ones.
        FetchUsed();
        m_nIndex = 0;
        m_bIsRefresh = true;
        m_nRequestSeq++;
        FetchFileList();
    }

    private void onRefreshComplete() {
        // Ends both the pull-refresh and load-more indicators, since either one may have started
        // the request.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    public void FetchFileList() {
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchGroupFileList(MyApplication.m_szSessionId,
                m_nIndex, 10, "" + m_ulGroupID, "" + GetParentID());
        // Captured once per request; both callbacks compare it with the field before touching any
        // state.
        final int nSeq = m_nRequestSeq;
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                if (nSeq != m_nRequestSeq) {
                    return;
                }
                List<ImsFileItem> result = ImsFileItem.parse(jsonArray);
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_list.clear();
                }
                onRefreshComplete();
                // A page shorter than 10 means the end of the list. A full page of exactly 10
                // keeps load-more enabled; onFailure turns it off when the failure message equals
                // Cmd.HttpResultEmpty.
                boolean bMore = result.size() >= 10;
                m_listview.setHasMoreData(bMore);
                m_listview.setPullLoadEnabled(bMore);
                m_list.addAll(result);
                m_nIndex += result.size();
                // The whole merged list is sorted after each page, so items from a later page can
                // land between earlier ones; m_nIndex counts items received, not positions.
                Collections.sort(m_list, new FileItemComparator());
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                if (nSeq != m_nRequestSeq) {
                    return;
                }
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code is handled here. On a refresh it clears the previous
                // folder's items so that an empty folder shows as empty; any other failure leaves
                // the list and paging unchanged.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bIsRefresh) {
                        m_bIsRefresh = false;
                        m_list.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 群空间用量；同时记入群信息，供 GroupFileMgrCImpl.RequestUpload 判断空间是否足够
     */
    public void FetchUsed() {
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchGroupUsed("" + m_ulGroupID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> mapInfo) {
                if (mapInfo == null || !"ok".equals(mapInfo.get("ret"))) {
                    return;
                }
                long ulSpace = Long.parseLong("" + mapInfo.get("space"));
                long ulUsed = Long.parseLong("" + mapInfo.get("used"));
                ImsGroupInfo groupInfo = m_application.GetGroupInfo(m_ulGroupID);
                if (groupInfo != null) {
                    groupInfo.m_ulGroupFileSpace = ulSpace;
                    groupInfo.m_ulGroupFileUsed = ulUsed;
                }
                m_textSpace.setText(String.format("总空间:%s  已使用:%s  可用:%s",
                        CMTool.getFileSize(ulSpace), CMTool.getFileSize(ulUsed), CMTool.getFileSize(ulSpace - ulUsed)));
                // Progress is expressed in thousandths of the total space, so 250 used of 1000
                // gives 250. A zero total shows 0.
                m_probarSpace.setProgress(ulSpace > 0 ? (int) ((double) ulUsed / ulSpace * 1000) : 0);
            }

            @Override
            public void onFailure(String reason) {
            }
        });
    }

    /**
     * 上传完成（上传线程）或删除文件后重新加载，经 Handler 回到主线程
     */
    @Subscribe
    public void onEventMainThread(String model) {
        if (EventBusKey.FILEUPLOADSUCCESS.equals(model) || EventBusKey.GROUPFILEDELETESUCCESS.equals(model)) {
            // Both events lead to setRefresh, which rereads the current folder from index 0
            // together with usage.
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage and the setRefresh it calls
     * run on the main looper.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setRefresh();
        }
    };

    private class MyFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item ID is the list position, not the file ID; click handling reads m_list by
            // position as well.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);
            }
            ImageView imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
            TextView textName = (TextView) convertView.findViewById(R.id.text_filename);
            TextView textTime = (TextView) convertView.findViewById(R.id.text_time);
            TextView textSize = (TextView) convertView.findViewById(R.id.text_size);

            ImsFileItem file = m_list.get(position);
            textName.setText(file.m_szFileName);
            // The stored modification time is in seconds and is converted to milliseconds for
            // Date.
            textTime.setText(m_sdf.format(new Date(file.m_ulMotifyTime * 1000L)));
            if (file.m_ulFileType == 1) {
                imageIcon.setImageResource(R.drawable.file_small_folder);
                textSize.setText("");
            } else {
                imageIcon.setImageResource(FileTool.getFileSmallIcon(GroupFileCloudActivity.this, file.m_szFileName));
                // Files show their size and uploader name, with an empty string when the name is
                // null. Folders show no size.
                textSize.setText(CMTool.getFileSize(file.m_ulFileLength) + "  " + (file.m_szUserName == null ? "" : file.m_szUserName));
            }
            return convertView;
        }
    }
}
