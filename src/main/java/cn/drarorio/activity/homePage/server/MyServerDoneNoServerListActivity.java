/*
 * Shows the user's published, unfinished services in a pull-to-refresh list that loads 10 at a
 * time. Pull-down and pull-up both call FetchFwtOrgService, which always sends m_index as the
 * offset; setRefresh sets that offset to 0 before it calls. The adapter's row callback either
 * opens the service editor for a result or deletes the service after the user confirms. Both row
 * actions store the tapped position in positionTemp, and the delete reply uses it to pick the row
 * to remove. A RESULT_OK from the editor reloads the list from the start.
 */
package cn.drarorio.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.ServerListServerAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 己发布、未完成的服务
 */
public class MyServerDoneNoServerListActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so it is changed in place and then shown with
     * notifyDataSetChanged.
     */
    private ArrayList<ServerListEntity> m_lists;
    private ServerListServerAdapter m_adapter;
    private PullRefreshListView m_listview;

    /**
     * Number of rows already loaded, sent as the offset for the next page; after pages of 10 and 3
     * rows it is 13.
     */
    private int m_index = 0;
    /**
     * When true, the next successful reply replaces the rows instead of being appended.
     */
    private boolean m_isRefresh = true;

    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object obj, int position) {
            switch (type) {
                case 3:
                    // Stored here because the delete reply is handled later and must know which
                    // row to remove.
                    positionTemp = position;
                    final ServerListEntity result = (ServerListEntity) obj;
                    Intent intent = new Intent(MyServerDoneNoServerListActivity.this, MyServerPostServerActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("item", result);
                    intent.putExtras(bundle);
                    // Request code 1000 is matched in onActivityResult, where RESULT_OK reloads
                    // the list.
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
                case 4:
                    positionTemp = position;
                    final ServerListEntity result2 = (ServerListEntity) obj;
                    // The delete request is sent only when the user confirms; cancelling closes
                    // the dialog and nothing else happens.
                    new AlertDialog.Builder(MyServerDoneNoServerListActivity.this)
                            .setTitle("确定删除？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the entity's m_szUid; the matching row is later found
                                    // by positionTemp, not by id.
                                    DeleteMyservice(result2.m_szUid);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
            }
        }
    };

    @Override
    protected void initVariables() {
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的服务");

        // The adapter wraps m_lists, so initVariables must already have created it.
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerListServerAdapter(this, m_lists, R.layout.list_item_server_like, true, listener, "占位");
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes the reply be appended, at the offset m_index already
                // holds.
                m_isRefresh = false;
                FetchFwtOrgService();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(MyServerDoneNoServerListActivity.this, ServerDetailActivity.class);
                intent.putExtra("inVis", true);
                intent.putExtra("isCollect", true);
                intent.putExtra("id", m_lists.get(position).m_szUid);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    // 服务列表
    public void FetchFwtOrgService() {
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        // Passes the local user id, the fixed "1", the current offset, a page size of 10, and the
        // current time in milliseconds as strings.
        Call<Object> call = iServerResource.FetchFwtOrgServiceMy(application.GetLocalUserID() + "", "1", m_index, 10, System.currentTimeMillis() + "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);

                // Only the rows are cleared here, because setRefresh already set m_index to 0
                // before sending the request.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);

                // The offset grows by the number of rows appended; an empty or null page leaves it
                // unchanged.
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code from Cmd turns off pull-up loading; any other failure
                // leaves the paging state as it was.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    // 刷新
    private void setRefresh() {
        // Setting the offset to 0 here, before the request, is what makes the refresh ask for the
        // first page.
        m_index = 0;
        m_isRefresh = true;
        FetchFwtOrgService();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A page of 10 or more rows keeps pull-up loading on, and a shorter page, including an empty
     * one, turns it off; with null only the more-data flag is set.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult != null && mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }
    }

    // 我己发布的服务
    private int positionTemp = -1;

    /**
     * On an "ok" reply, removes the row at positionTemp and lowers m_index by one, because later
     * rows on the server move down a place; other replies show a toast, and a null map or a
     * failure changes nothing.
     */
    private void DeleteMyservice(String id) {
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        Call<Object> call = iServerResource.DeleteMyservice(application.m_szSessionId, id);
        UtilModel.FetchMap(MyServerDoneNoServerListActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    if ("ok".equals(result)) {
                        m_lists.remove(positionTemp);
                        m_index--;
                        m_adapter.notifyDataSetChanged();
                    } else if ("exist".equals(result)) {
                        toast("提交失败");
                    } else {
                        toast("提交失败");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1000 reloads the list, so a cancelled edit leaves the
        // rows untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setRefresh();   // 已发布服务
                    break;
            }
        }
    }

}
