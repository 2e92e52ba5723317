/*
 * Shows the user's favourite technology requirements, requested with type "xq", in a
 * pull-to-refresh list that loads ten rows per page. initVariables creates m_lists, which
 * initViews hands to the adapter, so that order is needed. loadData, a pull-down and a return from
 * a detail page reload through refreshList from offset 0, while a pull-up continues from
 * m_nStartRow. FetchTechnol's callback compares the offset the request was made with against
 * m_nStartRow, then clears on a first page, appends rows, advances the offset and sets whether
 * more may load.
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
import cn.drarorio.adapter.TechMyCollectRequireAdapter;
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

public class MyCollectRequireListFragment extends BaseFragment {

    private PullRefreshListView m_listview;
    /**
     * Shared with the adapter, which renders whatever this list holds after notifyDataSetChanged.
     */
    private ArrayList<ImsTechnologyInfo> m_lists;
    private TechMyCollectRequireAdapter m_adapter;
    private Activity m_Context;
    /**
     * Supplies the session id for each request.
     */
    private MyApplication m_application;
    /**
     * Offset for the next page; also serves as the marker that onSuccess checks a reply's offset
     * against.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a reply this long or longer keeps load-more enabled.
     */
    private int m_nRowCount = 10;
    /**
     * Set from setUserVisibleHint and read by onFailure before it clears rows.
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
        m_adapter = new TechMyCollectRequireAdapter(m_Context,m_lists,R.layout.list_technology_item,true);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The clicked row's m_szTechnologyID is passed with type "require" and an
                // isCollection value of 1L, as a long.
                ImsTechnologyInfo servInfo = m_lists.get(arg2);
                Intent intent = new Intent(getActivity(),TechnologyViewActivity.class);
                intent.putExtra("technologyid",servInfo.m_szTechnologyID);
                intent.putExtra("technologytype","require");
                intent.putExtra("isCollection",1L);
                // Request code 0; onActivityResult reloads from the first page regardless of the
                // codes.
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
                // Asks for rows after those already shown, using the offset left by the last
                // accepted reply.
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
     * Setting the offset to 0 before requesting means a reply still pending for a later page fails
     * the offset check in onSuccess, e.g. a load made at 10 that answers after this refresh is
     * ignored.
     */
    private void refreshList() {
        m_nStartRow = 0;
        FetchTechnol(m_nStartRow,m_nRowCount);
    }

    /**
     * Sends the session id, offset, page size and the type "xq"; nStartRow is final so the
     * callback can compare it with the current offset.
     */
    private void FetchTechnol(final int nStartRow, final int nRowCount){
        Call<Object> call = UtilHttpRequest.getITechnologyResource()
                .FetchFavoriteTechnology(m_application.m_szSessionId, nStartRow, nRowCount,"xq");
        TechnologyViewModel.FetchFavoriteTechnology((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Stops both indicators before the offset check, so even a dropped reply ends the
                // spinner.
                RefreshComplete();
                // A reply whose request offset no longer matches the current field is out of date
                // and is dropped. A reply for offset 0 replaces the list.
                if(nStartRow!=m_nStartRow){
                    return;
                }
                if(nStartRow==0){
                    m_lists.clear();
                }
                // E.g. 10 rows back with a page size of 10 leaves load-more on; 4 rows turns it
                // off.
                if (list.size() >= m_nRowCount){
                    m_listview.setHasMoreData(true);
                }else{
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                // After the check above m_nStartRow equals nStartRow, so a first page of 10 rows
                // moves the offset to 10 for the next pull-up.
                m_nStartRow = m_nStartRow+list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                RefreshComplete();
                // Only the HttpResultEmpty code is handled as an empty result; other failures only
                // stop the indicators.
                if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    updateSuccessView();
                    // Clears the list only when the tab is visible and the offset is back at 0, so
                    // an empty later page keeps loaded rows.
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
     * Ends pull-down and pull-up states together for any finished request.
     */
    private void RefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
