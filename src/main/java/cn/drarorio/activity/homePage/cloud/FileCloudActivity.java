/*
 * Shows the user's cloud files as a paged list together with the storage quota. setRefresh reloads
 * the quota through FetchUsed and restarts paging at index 0; FetchFileList asks for ten items
 * from m_nIndex and either replaces or appends to the shared list depending on m_bIsRefresh. The
 * activity registers for command packets in initViews and unregisters in onDestroy, and incoming
 * packets are dispatched by namespace and command. Two EventBus events feed back into the list
 * through myHandler: a deleted file is removed locally and the quota reloaded, and an
 * upload-success key triggers a full refresh.
 */
package cn.drarorio.activity.homePage.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.EventBusKey;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.FileTool;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的文件
 */
public class FileCloudActivity extends BaseActivity implements IPacketNotify {

    private PullRefreshListView m_listview;
    private LinearLayout m_layoutDown;//文件下载功能控件
    private LinearLayout m_layoutUp;//文件上传功能控件

    private TextView m_textSpace;
    private ProgressBar m_probarSpace;

    private View m_viewHeaderAdd;

    private List<ImsFileItem> lists;

    private MyFileAdapter m_adapter;

    /**
     * Total and used bytes from the last successful quota fetch; the free space shown is their
     * difference.
     */
    private long m_ulFileSpace;		// 文件总空间
    private long m_ulFileUsed;

    /**
     * Offset of the next page; it grows by each page's size, goes back to 0 on refresh and drops
     * by one for each file removed through the delete event, so it always equals the number of
     * rows held.
     */
    private int m_nIndex = 0;
    private MyApplication m_application;
    /**
     * True while the next successful page should replace the list; unlike a plain load flag, it is
     * switched off again as soon as that page arrives.
     */
    private boolean m_bIsRefresh = true;//是否刷新

    /**
     * Formats modification times; the English locale keeps the digits in ASCII form.
     */
    private SimpleDateFormat m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @Override
    public int getMainLayout() {
        return R.layout.activity_file_cloud;
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only the XNS_IM_UF namespace is handled, and within it only three commands; every other
        // packet is ignored.
        if (szXNS.equals("XNS_IM_UF")){
            if (szCmd.equals("GET_USER_FILE")){
                OnGetUserFile(InCmdPacket);
            }else if (szCmd.equals("GET_USER_SPACE")){
                OnGetUserSpace(InCmdPacket);
            }else if (szCmd.equals("DEL_USER_FILE")){
                OnDeleteUserFile(InCmdPacket);
            }
        }
    }

    /**
     * 请求我的文件 返回
     *
     * @param inCmdPacket
     */
    private void OnGetUserFile(CmdPacket inCmdPacket) {

    }

    /**
     * 请求文件空间 返回
     *
     * @param inCmdPacket
     */
    private void OnGetUserSpace(CmdPacket inCmdPacket) {

    }

    /**
     * 删除用户文件 返回
     *
     * @param inCmdPacket
     */
    private void OnDeleteUserFile(CmdPacket inCmdPacket) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with AddPacketNotifyListener in initViews, which is also where m_application is
        // set.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        // The list must exist before initViews wraps it in the adapter.
        lists = new ArrayList<ImsFileItem>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("个人空间");
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        m_application.m_FileMgrImpl.InitAppData();
        m_listview = ((PullRefreshListView) getViewById(R.id.list_view));
        m_textSpace = ((TextView) findViewById(R.id.text_space));
        m_probarSpace = ((ProgressBar) findViewById(R.id.progress_space));
        m_layoutDown = ((LinearLayout) getViewById(R.id.layout_download));
        m_layoutUp = ((LinearLayout) getViewById(R.id.layout_upload));


        m_viewHeaderAdd = getLayoutInflater().inflate(R.layout.activity_header_add, null);

        // The adapter keeps this same list instance, so changes to lists show up once
        // notifyDataSetChanged is called.
        m_adapter = new MyFileAdapter(lists);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchFileList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsFileItem fileitem = (ImsFileItem) m_adapter.getItem(position);
                Intent _intent = new Intent(FileCloudActivity.this, FileDetailActivity.class);
                _intent.putExtra("type", "cloud");
                _intent.putExtra("filename", fileitem.m_szFileName);
                _intent.putExtra("fileid", fileitem.m_ulFileID);
                _intent.putExtra("filelength", fileitem.m_ulFileLength);//文件大小
                // Passed on in seconds, the same unit getView multiplies by 1000 for display.
                _intent.putExtra("motifytime", fileitem.m_ulMotifyTime);//文件最后一次修改时间
                startActivity(_intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_layoutDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(FileCloudActivity.this, FileDownloadActivity.class));
            }
        });
        m_layoutUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(FileCloudActivity.this, FileLocalActivity.class));
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void UpdateUserFile(long ulFileSpace, long ulFileUsed) {
        m_ulFileSpace = ulFileSpace;
        m_ulFileUsed = ulFileUsed;

        String sSpaceStr = String.format("总空间:%s  已使用:%s  可用:%s",
                CMTool.getFileSize(m_ulFileSpace),
                CMTool.getFileSize(m_ulFileUsed),
                CMTool.getFileSize(m_ulFileSpace - m_ulFileUsed));
        m_textSpace.setText(sSpaceStr);
        // The double cast avoids integer division, which would give 0 whenever used is below
        // space; the ratio is scaled by 1000, so 250 used of 1000 total gives 250.
        int nProgress = (int) ((double) m_ulFileUsed / m_ulFileSpace * 1000);
        m_probarSpace.setProgress(nProgress);

    }

    public void FetchFileList() {
        // The page size 10 here must match the threshold in setMore, or a full page would be read
        // as the last one.
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchFileList(MyApplication.m_szSessionId, m_nIndex, 10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsFileItem> mResult = ImsFileItem.parse(jsonArray);
                // Clearing the flag here means any later success before the next refresh appends
                // instead of replacing.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    lists.clear();
                }
                // Example: a refresh returning 10 items clears the list, keeps pull-to-load on and
                // moves m_nIndex from 0 to 10; a load returning 3 appends them, sets m_nIndex to
                // 13 and turns pull-to-load off. An empty or null page adds nothing and leaves
                // m_nIndex unchanged.
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    lists.addAll(mResult);
                    m_nIndex = m_nIndex + mResult.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                onRefreshComplete();
                updateSuccessView();
                // An empty result turns off pull-to-load. The list is cleared only on a refresh.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bIsRefresh) {
                        lists.clear();
                    }
                    m_adapter.notifyDataSetChanged();
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {
        // The quota is reloaded on each refresh as a separate request, independent of the file
        // list.
        FetchUsed();
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchFileList();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page keeps pull-to-load on, a short page turns it off, and a null page reports more
     * data while leaving the pull-to-load setting as it was.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    @Subscribe
    public void onEventMainThread(ImsFileItem model) {
        // Rows are matched by ID compared as decimal strings; each removed row also lowers
        // m_nIndex so the next page's offset stays equal to the rows held.
        if (model != null) {
            if (StringUtils.isEmpty(lists)) {
                return;
            }
            for (int i = 0; i < lists.size(); i++) {
                if (("" + lists.get(i).m_ulFileID).equals("" + model.m_ulFileID)) {
                    lists.remove(i);
                    m_nIndex--;
                }
            }
            // Message 1 redraws the list and reloads the quota, since removing a file changes the
            // used space.
            myHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with the activity on the main thread, so both messages are handled there. Message 0
     * runs a full refresh, and message 1 redraws the list and reloads the quota.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setRefresh();
                    break;
                case 1:
                    m_adapter.notifyDataSetChanged();
                    FetchUsed();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Subscribe
    public void onEventMainThread(String model) {
        // Only the upload-success key reacts; the refresh is posted through myHandler rather than
        // run directly.
        if (EventBusKey.FILEUPLOADSUCCESS.equals(model)) {
            myHandler.sendEmptyMessage(0);
        }
    }

    private class MyFileAdapter extends BaseAdapter {

        private List<ImsFileItem> m_listUserFile;

        public MyFileAdapter(List<ImsFileItem> listUserFile) {
            m_listUserFile = listUserFile;
        }

        @Override
        public int getCount() {
            return m_listUserFile.size();
        }

        @Override
        public Object getItem(int position) {
            return m_listUserFile.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder _viewHolder;
            // Views are inflated once per recycled row and cached in a ViewHolder tag so later
            // binds skip findViewById.
            if (convertView == null) {
                _viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_item_file, null);

                _viewHolder.m_imageIcon = ((ImageView) convertView.findViewById(R.id.image_icon));
                _viewHolder.m_textFilename = ((TextView) convertView.findViewById(R.id.text_filename));
                _viewHolder.m_textTime = ((TextView) convertView.findViewById(R.id.text_time));
                _viewHolder.m_textSize = ((TextView) convertView.findViewById(R.id.text_size));

                convertView.setTag(_viewHolder);
            } else {
                _viewHolder = (ViewHolder) convertView.getTag();
            }
            ImsFileItem file = m_listUserFile.get(position);
            _viewHolder.m_textFilename.setText(file.m_szFileName);
            _viewHolder.m_imageIcon.setImageResource(FileTool.getFileSmallIcon(FileCloudActivity.this, file.m_szFileName));
            // The stored time is in seconds; multiplying by 1000L gives the milliseconds Date
            // expects and keeps the product in long arithmetic.
            _viewHolder.m_textTime.setText(m_sdf.format(new Date(file.m_ulMotifyTime * 1000L)));
            _viewHolder.m_textSize.setText(CMTool.getFileSize(file.m_ulFileLength));

            return convertView;
        }

        private class ViewHolder {
            ImageView m_imageIcon;
            TextView m_textFilename;
            TextView m_textTime;
            TextView m_textSize;
        }
    }

    public void FetchUsed() {
        Call<Object> call = UtilHttpRequest.getIDownFile().FetchUsed(MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> mapInfo) {
                // A null map is ignored silently; any ret other than "ok" only shows a toast and
                // leaves the last quota on screen.
                if (mapInfo == null) {
                    return;
                }
                String ret = mapInfo.get("ret");
                if (ret.equals("ok")) {
                    // Example: space "1000" and used "500" give a progress value of 500.
                    long space = Long.parseLong("" + mapInfo.get("space"));
                    long used = Long.parseLong("" + mapInfo.get("used"));
                    UpdateUserFile(space, used);
                } else {
                    toast("获取空间大小失败");
                }
            }

            @Override
            public void onFailure(String reason) {}
        });
    }
}
