/*
 * Shows the signed-in user's favourite experts in a pull-to-refresh list, fetched from the server
 * a page of ten rows at a time. initViews builds the adapter over m_lists, which initVariables
 * creates, so initVariables has to run first. loadData, a pull-down and every return from an
 * expert page all go through refreshList, which resets the offset to 0; a pull-up instead asks for
 * the next page from the current m_nStartRow. FetchExpertist's callback clears the rows on a first
 * page, appends the new ones, advances m_nStartRow and decides whether a further load may follow.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.technology.ExpertViewActivity;
import cn.drarorio.adapter.TechMyCollectExpertAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class MyCollectExpertListFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    private ArrayList<ImsExpertInfo> m_lists;
    private TechMyCollectExpertAdapter m_adapter;
    private Activity m_Context;
    /**
     * Holds the session id sent with every fetch.
     */
    private MyApplication m_application;
    /**
     * Offset of the next row to request; refreshList sets it to 0 and each successful reply moves
     * it past the rows received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a reply with at least this many rows is taken to mean more rows may follow.
     */
    private int m_nRowCount = 10;
    /**
     * Mirrors setUserVisibleHint; onFailure clears the list on an empty reply only while this is
     * true.
     */
    private boolean isVisible = false;

    @Override
    protected void initVariables() {
        m_Context = getActivity();
        m_lists = new ArrayList<>();
        m_application = (MyApplication) getActivity().getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        m_adapter = new TechMyCollectExpertAdapter(m_Context,m_lists,R.layout.list_item_experts,true);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The clicked position indexes m_lists directly, and that expert's m_ulUserID goes
                // to the detail page as the "userid" extra.
                ImsExpertInfo servInfo = m_lists.get(arg2);
                Intent intent = new Intent(getActivity(), ExpertViewActivity.class);
                intent.putExtra("userid",servInfo.m_ulUserID);
                // onActivityResult ignores the request and result codes and reloads from the first
                // page after any return.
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
                // Continues from the current offset, so the reply is appended to the rows already
                // shown rather than replacing them.
                FetchExpertist(m_nStartRow,m_nRowCount);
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

    /**
     * A reload always starts again at row 0, so the reply for it clears the list before adding
     * rows.
     */
    private void refreshList() {
        m_nStartRow = 0;
        FetchExpertist(m_nStartRow,m_nRowCount);
    }

    /**
     * The offsets are final so the callback can tell a first page from a later one;
     * TechnologyViewModel runs the call and reports either a list of rows or a failure string.
     */
    private void FetchExpertist(final int nStartRow, final int nRowCount){
        String szSSID = m_application.m_szSessionId;
        Call<Object> call = UtilHttpRequest.getITechnologyResource()
                .FetchFavoriteExpert(szSSID, nStartRow, nRowCount);
        TechnologyViewModel.FetchFavoriteExpert((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Stops both the pull-down and pull-up indicators, whichever gesture started this
                // request.
                RefreshComplete();
                if(nStartRow==0){
                    m_lists.clear();
                }
                // With a page size of 10, a reply of 10 rows keeps load-more on, while a reply of
                // 7 turns it off.
                if (list.size() >= m_nRowCount){
                    m_listview.setHasMoreData(true);
                }else{
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                // The new offset is the request's offset plus the rows received, e.g. a request at
                // 10 that returns 7 rows sets it to 17.
                m_nStartRow = nStartRow+list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                RefreshComplete();
                // Only the HttpResultEmpty code counts as an empty result and shows the content
                // view; any other failure just stops the indicators.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    updateSuccessView();
                    // An empty first page while the tab is visible empties the list; an empty
                    // later page keeps the rows already loaded.
                    if(isVisible&&m_nStartRow==0){
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    RefreshComplete();
                }
            }
        });
    }
    /**
     * Ends refresh and load states together, so any request path can call it on completion.
     */
    private void RefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Reloads from offset 0 after returning from the expert page opened by a click.
        refreshList();
    }
}
