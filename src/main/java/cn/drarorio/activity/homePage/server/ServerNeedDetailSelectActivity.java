/*
 * Lists the logged-in user's own services, ten rows at a time, with pull-to-refresh and load-more.
 * Tapping a row returns that service's uid as the "serviceId" extra with RESULT_OK and closes the
 * screen. m_nStartRow is the paging offset shared by every fetch: a refresh resets it to 0, and
 * each successful page advances it by the number of rows received.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.ServerListServerSelectAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerNeedDetailSelectActivity extends BaseActivity {
    private PullRefreshListView m_listview;

    /**
     * Offset of the next page to request; m_nRowCount is the page size sent with it.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;
    private ArrayList<ServerListEntity> m_lists;
    private ServerListServerSelectAdapter m_adapter;
    private String m_szOrgId = "";
    private String m_sort = "1";

    @Override
    protected void initVariables() {
        // The current user's id, as a string, is the organisation id whose services are listed.
        m_szOrgId = (((MyApplication) getApplication()).GetLocalUserID()) + "";
        m_lists = new ArrayList<ServerListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择产品");
        initListViews();
    }

    private void initListViews() {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter is built over m_lists itself, so changes to that list appear after
        // notifyDataSetChanged.
        m_adapter = new ServerListServerSelectAdapter(this, m_lists, R.layout.list_item_server_select, null);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchServer();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes m_lists directly to read the uid of the tapped service.
                intent.putExtra("serviceId", m_lists.get(position).m_szUid);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 0;
        FetchServer();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchServer() {
        IServerResource service = UtilHttpRequest.getIServerResource();
        Call<Object> call = service.FetchFwtOrgService(m_szOrgId, m_sort, m_nStartRow, m_nRowCount);
        UtilModel.FetchList(ServerNeedDetailSelectActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // The list is cleared only for a first-page fetch, so load-more appends. For
                // example, a first page of 10 rows sets the offset to 10, and the next load asks
                // for rows from 10.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    m_nStartRow += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMsg) {
                onRefreshComplete();
                updateSuccessView();
                // An empty-result code means paging has passed the end, so load-more is switched
                // off. Other errors leave the paging state unchanged.
                if (errorMsg!=null&&errorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null result keeps "has more" on without touching pull-load. A full page of 10 or more
     * turns load-more on, and anything shorter, such as 7 rows, turns it off. The 10 here matches
     * m_nRowCount.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {//每页的行数
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview_new;
    }
}
