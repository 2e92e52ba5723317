/*
 * Shows a paged, pull-to-refresh list of association notices fetched through
 * FetchAssociationNotice, m_nRowCount rows at a time starting at m_nStartRow. Pulling down and
 * loadData both go through setRefresh, which resets the offset and sets m_bIsRefresh so the next
 * successful fetch replaces the list; pulling up appends the next page. m_declareList is shared by
 * the adapter and the callbacks, so each change to it is followed by notifyDataSetChanged. Tapping
 * a row opens a detail screen for a result, and the collection flag it returns is written back
 * into the matching item.
 */
package cn.drarorio.activity.homePage.association;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class AssociationDynamicFragment extends BaseFragment {

    private PullRefreshListView m_listviewNews;
    private MyNewsFragmentAdapter m_adapter;
    private List<ImsNews> m_declareList;

    private MyApplication m_application;

    /**
     * m_nStartRow is the offset of the next page and grows by the rows received; m_bIsRefresh
     * decides whether the next success clears the list first.
     */
    private int m_nStartRow = 0;
    private int m_nRowCount = 10;
    private boolean m_bIsRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_view);
        // The adapter created in initVariables wraps m_declareList itself, so list changes appear
        // after notifyDataSetChanged.
        m_listviewNews.setAdapter(m_adapter);

        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Loading more keeps m_nStartRow, so the request continues after the rows already
                // shown.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position indexes m_declareList directly.
                ImsNews entity = m_declareList.get(position);
                Intent intent = new Intent(getActivity(), AssociationNoticeDetailActivity.class);
                intent.putExtra("newsid", entity.m_ulNewsID);
                intent.putExtra("type", "申报快讯");
                intent.putExtra("isCollection", entity.m_ulIsCollection);
                // Request code 0; the detail screen's answer comes back in onActivityResult to
                // update that row's collection flag.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();

        // An existing list is kept, so the adapter and callbacks keep sharing the same instance.
        if (m_declareList == null) {
            m_declareList = new ArrayList<>();
        }

        m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(),
                m_declareList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean iscollection = data.getBooleanExtra("isCollection",false);
        // A missing "newsid" extra gives 0, which the check below treats as nothing to update.
        long newsid = data.getLongExtra("newsid",0);

        if(newsid<=0)
            return;
        // Only the first item with the returned id is updated, storing the boolean as 1 or 0.
        for(ImsNews imsNews : m_declareList){
            if(imsNews.m_ulNewsID == newsid){
                imsNews.m_ulIsCollection = iscollection? 1 : 0;
                m_adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchTypeNews() {
        INewsResource service = UtilHttpRequest.getINewsResource();
        Call<Object> getData = service.FetchAssociationNotice(MyApplication.m_szSessionId, m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchTypeNews((BaseActivity) getActivity(), getData, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List data) {
                // On refresh the old rows are cleared before adding, so the first page replaces
                // them; on load-more the rows are appended.
                if (m_bIsRefresh) {
                    m_declareList.clear();
                }
                m_declareList.addAll(data);
                // For example, starting at 0 and receiving 10 rows sets the offset to 10, so the
                // next load-more asks from row 10.
                m_nStartRow += data.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page (10 or more rows) means more may follow; a short page, such as 7
                // rows, turns load-more off.
                if (data.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                updateSuccessView();
                onRefreshComplete();
                if (msg != null) {
                    // Only an empty-result code during a refresh clears the list; a failed
                    // load-more or any other error keeps the rows already shown.
                    if (msg.equals(String.valueOf(Cmd.HttpResultEmpty)) && m_bIsRefresh) {
                        m_declareList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Ends the refresh and the load-more indicators together, whichever of them started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
}
