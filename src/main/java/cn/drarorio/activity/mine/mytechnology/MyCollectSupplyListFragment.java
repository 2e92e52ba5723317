/*
 * Shows the user's favourite technology supplies, requested with type "cg", in a pull-to-refresh
 * list loaded ten rows per page. initViews binds the adapter to m_lists, which initVariables must
 * have created first. loadData, a pull-down and a return from a detail page reload through
 * refreshList at offset 0, and a pull-up fetches the next page from m_nStartRow. In FetchTechnol's
 * callback, a reply is accepted only if its offset still matches m_nStartRow; accepted rows
 * replace the list on a first page or extend it otherwise, and the offset and load-more flag
 * follow the reply's size.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.technology.TechnologyViewActivity;
import cn.drarorio.adapter.TechMyCollectSupplyAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsTechnologyInfo;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectSupplyListFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    /**
     * Backing list shared with the adapter; changes here appear after notifyDataSetChanged.
     */
    private ArrayList<ImsTechnologyInfo> m_lists;
    private TechMyCollectSupplyAdapter m_adapter;
    private Activity m_Context;
    /**
     * Source of the session id sent with each fetch.
     */
    private MyApplication m_application;
    /**
     * Offset of the next page, reset by refreshList and advanced by accepted replies.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a reply of at least this many rows keeps load-more enabled.
     */
    private int m_nRowCount = 10;
    /**
     * Follows setUserVisibleHint; an empty reply clears the list only while this is true.
     */
    private boolean isVisible = false;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        m_adapter = new TechMyCollectSupplyAdapter(m_Context,m_lists,R.layout.list_technology_item,true);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The clicked row's m_szTechnologyID goes to the detail page with type "supply"
                // and isCollection set to the long 1L.
                ImsTechnologyInfo servInfo = m_lists.get(arg2);
                Intent intent = new Intent(getActivity(),TechnologyViewActivity.class);
                intent.putExtra("technologyid",servInfo.m_szTechnologyID);
                intent.putExtra("technologytype","supply");
                intent.putExtra("isCollection",1L);
                // Request code 0; any return triggers a reload from the first page in
                // onActivityResult.
                startActivityForResult(intent,0);
                getActivity().overridePendingTransition(R.anim.in_from_right,  R.anim.out_to_left);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                // Uses the offset left by the last accepted reply, so new rows are appended.
                FetchTechnol(m_nStartRow,m_nRowCount);
            }
        });
    }

    @Override
    protected void loadData() {
        refreshList();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshList();
    }

    /**
     * Setting the offset to 0 first makes a still-pending later-page reply fail the offset check,
     * e.g. a load at 20 returning after this refresh is dropped.
     */
    private void refreshList() {
        m_nStartRow = 0;
        FetchTechnol(m_nStartRow,m_nRowCount);
    }

    /**
     * Requests nRowCount rows from nStartRow with type "cg"; TechnologyViewModel reports a row
     * list to onSuccess or a string to onFailure.
     */
    private void FetchTechnol(final int nStartRow, final int nRowCount){
        Call<Object> call = UtilHttpRequest.getITechnologyResource()
                .FetchFavoriteTechnology(m_application.m_szSessionId, nStartRow, nRowCount,"cg");
        TechnologyViewModel.FetchFavoriteTechnology((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Indicators stop before the offset check, so a dropped reply still ends them.
                RefreshComplete();
                // A reply whose offset is no longer the current one is dropped; a reply for
                // offset 0 replaces the list.
                if(nStartRow!=m_nStartRow){
                    return;
                }
                if(nStartRow==0){
                    m_lists.clear();
                }
                // With a page size of 10, a 10-row reply allows another pull-up and a 3-row reply
                // does not.
                if (list.size() >= m_nRowCount){
                    m_listview.setHasMoreData(true);
                }else{
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                // The check above makes this nStartRow plus the rows received, e.g. 10 + 3 = 13.
                m_nStartRow = m_nStartRow+list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                RefreshComplete();
                // The content view is shown on every failure here, not only for an empty result.
                updateSuccessView();
                // The HttpResultEmpty code may additionally clear the list; other codes leave the
                // rows as they are.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    // An empty reply clears the list only while visible and at offset 0, keeping
                    // rows already loaded for later pages.
                    if(isVisible&&m_nStartRow==0){
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            isVisible = true;
        }else{
            isVisible = false;
        }
    }
    /**
     * Ends refresh and load states together, whichever gesture started the request.
     */
    private void RefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
