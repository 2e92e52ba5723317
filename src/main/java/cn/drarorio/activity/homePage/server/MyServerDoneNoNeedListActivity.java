/*
 * Shows the user's published, unfinished demands in a pull-to-refresh list that loads 10 at a
 * time. The overrides for initVariables, initViews and loadData create the backing list, bind the
 * adapter and pull listeners, and start the first refresh. Pull-down and pull-up both end in
 * FetchMydemand. The m_isRefresh flag decides whether a request asks for offset 0 and whether its
 * reply replaces the list or is appended to it. The row callback opens the demand editor for a
 * result, and a returned RESULT_OK triggers a fresh refresh.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyServerDoneNoNeedListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerNeedListEntity;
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
 * 己发布、未完成的需求
 */
public class MyServerDoneNoNeedListActivity extends BaseActivity {

    /**
     * The adapter holds this same list, so rows are changed in place here and then shown with
     * notifyDataSetChanged.
     */
    private ArrayList<ServerNeedListEntity> m_lists;
    private MyServerDoneNoNeedListAdapter m_adapter;
    private PullRefreshListView m_listview;

    /**
     * Number of rows already loaded, sent as the offset for the next page; after pages of 10 and 4
     * rows it is 14.
     */
    private int m_index = 0;
    /**
     * When true, the next request asks for offset 0 and its reply replaces the rows instead of
     * being appended.
     */
    private boolean m_isRefresh = true;

    /**
     * Adapter callback for row actions; only type 3 is handled, and it opens the editor with the
     * tapped entity as a Parcelable.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object obj, int position) {
            switch (type) {
                case 3:
                    final ServerNeedListEntity result = (ServerNeedListEntity) obj;
                    Intent intent = new Intent(MyServerDoneNoNeedListActivity.this, MyServerPostNeedActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("item", result);
                    intent.putExtras(bundle);
                    // Request code 1000 is matched in onActivityResult, where RESULT_OK reloads
                    // the list so the edit shows up.
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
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
        setTitle("我的需求");

        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter wraps m_lists, so initVariables must already have created it.
        m_adapter = new MyServerDoneNoNeedListAdapter(this, m_lists, R.layout.list_item_server_need_done_no, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Clearing the flag makes FetchMydemand send m_index as the offset and append the
                // reply.
                m_isRefresh = false;
                FetchMydemand();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(MyServerDoneNoNeedListActivity.this, MyServerDoneNoNeedChildListActivity.class);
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

    // 需求列表
    public void FetchMydemand() {
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        // The offset is 0 on refresh and m_index otherwise; the page size of 10 matches the
        // full-page test in setMore.
        Call<Object> call = iServerResource.FetchMydemand(application.m_szSessionId, m_isRefresh ? 0 : m_index, 10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerNeedListEntity> list = ServerNeedListEntity.parse(jsonArray);

                // Old rows and the offset are dropped only once the refresh reply arrives, so the
                // previous rows stay on screen until then.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                    m_index = 0;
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
        // Requesting offset 0 with the replace flag set makes the next reply rebuild the list
        // from scratch; the stored offset is reset only once that reply arrives.
        m_isRefresh = true;
        FetchMydemand();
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

    // 删除已发布的需求
    private int positionTemp = -1;
    /**
     * On an "ok" reply, removes the row at positionTemp and lowers m_index by one, because each
     * later row on the server moves down a place; other replies show a toast, and a null map or a
     * failure changes nothing.
     */
    private void DeleteMydemand(String id) {
        final IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        MyApplication application = (MyApplication) getApplication();
        Call<Object> call = iServerResource.DeleteMydemand(application.m_szSessionId, id);
        UtilModel.FetchMap(MyServerDoneNoNeedListActivity.this, call, new ResultStringCallBack() {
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
                    setRefresh();   // 已发布需求
                    break;
            }
        }
    }

}
