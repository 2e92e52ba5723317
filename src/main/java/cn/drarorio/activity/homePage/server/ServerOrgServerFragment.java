/*
 * Shows one agency's services in a pull-to-refresh list. A refresh resets the offset, and its
 * reply replaces the list; a pull-up load appends the next page of ten. m_index counts the entries
 * loaded so far and is the next request's offset. m_isRefresh tells the callback whether to clear
 * the old entries first. Tapping a row opens ServerDetailActivity with that entry.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.R;
import cn.drarorio.adapter.ServerHomeServerListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务企业的服务列表
 */
public class ServerOrgServerFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    private Activity m_Context;
    /**
     * Shared with the adapter; item clicks read from it by position.
     */
    private ArrayList<ServerListEntity> m_lists;
    private ServerHomeServerListAdapter m_adapter;

    private String m_szOrgId = "";
    /**
     * Offset for the next page, equal to the entries loaded so far, e.g. 20 after two full pages.
     */
    private int m_index = 0;
    /**
     * True from a refresh until its reply arrives, so only that reply clears the old entries.
     */
    private boolean m_isRefresh = true;

    @Override
    protected void initVariables() {
        // ServerOrgActivity stores the org id under "id".
        m_szOrgId = getArguments().getString("id");
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerHomeServerListAdapter(m_Context, m_lists, R.layout.list_item_server_home_server);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // m_index is kept, so the request continues after the entries already loaded.
                m_isRefresh = false;
                FetchOrgService();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(m_Context, ServerDetailActivity.class);
                // Passes the tapped entry to the detail page as the "item" extra.
                intent.putExtra("item", m_lists.get(position));
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void setRefresh() {
        // Both fields are reset before the request because FetchOrgService and its callback read
        // them.
        m_index = 0;
        m_isRefresh = true;
        FetchOrgService();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview_new;
    }

    private void FetchOrgService() {
        // Requests ten entries starting at m_index.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtOrgService(m_szOrgId, "1", m_index, 10);

        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // Old entries are cleared when the reply arrives, not when the request starts, so
                // they stay visible meanwhile.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                // Decided from this page's size before its entries are added.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // The offset advances by the number received, e.g. 0 to 10 to 20.
                    m_index = m_index + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                onRefreshComplete();
                updateSuccessView();
                // The empty-result code ends paging: a pending refresh empties the list, and
                // pull-up loading is turned off either way. Other failures leave the list and
                // paging state unchanged.
                if (error != null && error.equals(Cmd.HttpResultEmpty)) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * Ends both the refresh and load gestures, whichever one started the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 一页10条，不足一页即没有更多
     */
    private void setMore(List mResult) {
        // A full page of ten re-enables loading more; the next reply decides again.
        if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }
}
