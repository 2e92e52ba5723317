/*
 * Lists an organisation's cooperation cases in a pull-to-refresh list. The org id comes from the
 * "id" argument set by the hosting activity, and both pull-to-refresh and pull-to-load call
 * FetchCase with only that id. Each successful reply clears m_lists and refills it from the parsed
 * array, so the list holds only the latest reply. setMore then uses the batch size to decide
 * whether loading more stays enabled.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.os.Bundle;

import cn.drarorio.R;
import cn.drarorio.adapter.ServerCompanyCaseAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ServerCaseListEntity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务企业合作案例
 */
public class ServerOrgCaseFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    private Activity m_Context;
    /**
     * This list is shared with the adapter, which renders it; it is only changed in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<ServerCaseListEntity> m_lists;
    private ServerCompanyCaseAdapter m_adapter;

    private String m_szOrgId = "";

    @Override
    protected void initVariables() {
        m_szOrgId = getArguments().getString("id");
        m_Context = getActivity();
        m_lists = new ArrayList();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerCompanyCaseAdapter(m_Context, m_lists, R.layout.list_item_server_company_case);

        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchCase();
            }


        });



    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void setRefresh() {
        FetchCase();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview_new;
    }


    private void FetchCase() {
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtCase(m_szOrgId);

        // getActivity is cast to BaseActivity, so the host activity must extend it, as
        // ServerOrgActivity does.
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List  mResult = ServerCaseListEntity.parse(jsonArray);

                m_lists.clear();
                // The refresh and load spinners stop before the list is rebuilt, whichever pull
                // started the request.
                onRefreshComplete();
                setMore(mResult);
                if (!StringUtils.isEmpty(mResult)) {
                    m_lists.addAll(mResult);
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                onRefreshComplete();
                updateSuccessView();
                // The server's empty-result code arrives as an error string; when it matches
                // Cmd.HttpResultEmpty, further loading is turned off. Other errors keep the
                // previous list and paging state.
                if(error != null && error.equals(String.valueOf(Cmd.HttpResultEmpty))){
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }


    /**
     * Clears both the refresh and the load-more indicators, since FetchCase does not track which
     * one triggered it.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 设置listview显示更多页码
     */
    private void setMore(List mResult) {
        // A null batch only marks more data as available and leaves pull-to-load as it was. A
        // batch of 10 or more enables loading more; a smaller one, e.g. 7 items, disables it.
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else {
            if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            } else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
        }

    }

}
