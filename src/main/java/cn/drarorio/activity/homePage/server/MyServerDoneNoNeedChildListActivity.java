/*
 * Lists the services belonging to the intent's "id", fetched by FetchFwttender in pages of ten
 * with pull-to-refresh and load-more. setRefresh resets the offset and raises m_isRefresh. The
 * success callback clears rows only on refresh, then appends the page and advances m_index. A
 * failed refresh keeps the rows already shown and realigns the offset to them. Tapping an item
 * opens its detail by m_szUid. Item buttons open a contact or add a favorite, and the favorite
 * action goes to the login screen first if the user is not logged in.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.ServerListServerAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyServerDoneNoNeedChildListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    private ArrayList<ServerListEntity> m_lists;
    private ServerListServerAdapter m_adapter;

    /**
     * Taken from the launching intent's "id" extra and sent with every page request.
     */
    private String m_Id = "";
    /**
     * Offset for the next page; after each successful response it equals the number of rows shown.
     */
    private int m_index = 0;
    private boolean m_isRefresh = true;

    @Override
    protected void initVariables() {
        m_Id = getIntent().getStringExtra("id");
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("申请的服务列表");
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerListServerAdapter(this, m_lists, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index, so it fetches the rows that follow those already shown.
                m_isRefresh = false;
                FetchFwttender();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(MyServerDoneNoNeedChildListActivity.this, ServerDetailActivity.class);
                intent.putExtra("isCollect", true);
                // The detail screen receives the row's m_szUid, chosen by the tapped position.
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

    public void FetchFwttender() {

        // The page size of 10 matches the threshold that setMore uses.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwttender(m_Id
                , m_index, 10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                if (m_isRefresh) {
                    m_isRefresh = false;
                    // Old rows are cleared here rather than in setRefresh, so they stay visible
                    // until the reply arrives.
                    m_lists.clear();
                }
                onRefreshComplete();
                // A full page of 10 keeps load-more enabled; a page of, say, 4 rows disables it.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String code) {
                // A failed refresh keeps the old rows and sets the offset to their count. For
                // example, with 30 rows it sets 30, so the next load-more continues after them
                // instead of restarting at 0.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_index = m_lists.size();
                }
                onRefreshComplete();
                updateSuccessView();
                // The empty-result code turns load-more off; other codes only stop the spinners.
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void setRefresh() {
        m_index = 0;
        m_isRefresh = true;
        FetchFwttender();
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null list turns has-more on without touching pull-load. Ten or more rows enable loading;
     * fewer rows disable it.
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

    private ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int type, Object item, int position) {
            switch (type) {
                case 3: {
                    ServerListEntity listEntity = (ServerListEntity) item;
                    CMTool
                            .jumpContact(MyServerDoneNoNeedChildListActivity.this, listEntity.m_ulAgencyid);
                }
                break;
                case 4: {
                    ServerListEntity listEntity = (ServerListEntity) item;
                    // Button type 4 favorites the entry by its m_szUid.
                    AddFavorite(listEntity.m_szUid);
                }
                break;
            }
        }
    };

    private void AddFavorite(String id) {
        // When the user is not logged in, the login screen opens and no request is sent.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication application = (MyApplication) getApplication();
            Call<Object> call = iServerResource.AddFavorite(id, "service", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        // Only "ok" and "exist" give feedback; any other result, or a null map,
                        // shows nothing.
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String code) {
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with request code 1000 reloads the list from offset 0; other codes are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    setRefresh();
                    break;
                default:
                    break;
            }
        }
    }
}
