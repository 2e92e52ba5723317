/*
 * Lists one fixed category of decision items with pull-down refresh and pull-up paging, and opens
 * a tapped item in NewsViewActivity. initVariables creates the backing list and adapter, and
 * initViews binds them to the list view. loadData, a pull-down and a type -1 search event reset
 * paging in setRefresh before calling FetchTypeNews, while a pull-up fetches the next page from
 * the current offset. m_bIsRefresh tells the success callback whether to replace or extend
 * m_decisionList, and onActivityResult syncs a returned collection flag into the matching row.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.adapter.MyDecisionFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class DecisionOpinionFragment extends BaseFragment {
    /**
     * Row offset for the next request; zero on refresh, then increased by each page's item count.
     */
    private int m_nStartRow = 0;
    /**
     * Number of rows asked for per request; a page this large keeps loading more enabled.
     */
    private int m_nRowCount = 10;
    private PullRefreshListView m_listviewNews;
    private List<ImsNews> m_decisionList;
    private MyApplication m_application;
    private MyDecisionFragmentAdapter m_adapter;
    /**
     * Selects replace (true) or append (false) when results arrive; pull-up sets it false before
     * fetching.
     */
    private boolean m_bIsRefresh = true;
    /**
     * Set from setUserVisibleHint and checked before clearing the list on an empty-result failure.
     */
    private boolean m_isVisible = false;

    private String m_szSearch = "";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getViewById(R.id.layout_head).setVisibility(View.GONE);
        m_listviewNews = getViewById(R.id.list_news);
        //listView
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();

            }

            @Override
            public void onLoad() {
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // Indexes m_decisionList directly, the same list the adapter shows.
                ImsNews decision = m_decisionList.get(position);
                //打开新的界面
                Intent intent = new Intent(getActivity(), NewsViewActivity.class);
                intent.putExtra("newsid", decision.m_ulNewsID);
                intent.putExtra("type", "\u653f\u7b56\u5feb\u8baf");
                intent.putExtra("place", decision.m_szPlace);
                intent.putExtra("department", decision.m_szDepartment);
                intent.putExtra("province", decision.m_szProvince);
                intent.putExtra("city", decision.m_szCity);
                intent.putExtra("isCollection", decision.m_ulIsCollection);
                // The detail screen's result comes back to onActivityResult with request code 0.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

    }

    private void setRefresh() {
        // Throws ClassCastException unless the host activity is a DecisionSupportActivity.
        m_szSearch = ((DecisionSupportActivity) getActivity()).m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        // Reuses the existing list on a repeat call, so the new adapter wraps the same items.
        if (m_decisionList == null) {
            m_decisionList = new ArrayList<>();
        }
        m_adapter = new MyDecisionFragmentAdapter((BaseActivity) getActivity(), m_decisionList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        // getLongExtra falls back to 0, which the check below treats as no id.
        long ulNewsid = data.getLongExtra("newsid", 0);
        if (ulNewsid > 0) {
            for (ImsNews decisionModel : m_decisionList) {
                // Stops at the first matching id; the collection flag becomes 1 or 0 and the list
                // redraws.
                if (decisionModel.m_ulNewsID == ulNewsid) {
                    decisionModel.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        if (event.getType() == -1) {
            m_szSearch = event.getMsg();
            // Posting to a Handler on the current thread's Looper defers the reload until this
            // event delivery has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setRefresh();
                    reloadData();
                }
            });
        }

    }

    private void FetchTypeNews() {

        String szProvince = m_application.m_myConcernKeysModel.m_szProvince;

        // Fetches up to m_nRowCount rows from offset m_nStartRow for this fragment's fixed
        // category string, with the province and search text as filters.
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchDecisionList(MyApplication.m_szSessionId, szProvince, "\u4ed6\u5c71\u4e4b\u77f3", m_szSearch, m_nStartRow, m_nRowCount);


        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNews> listNewsTemp = ImsNews.parse(jsonArray);
                // The list is emptied only once new data is in hand, so a slow refresh keeps
                // showing the old rows.
                if (m_bIsRefresh) {
                    m_decisionList.clear();
                }
                m_decisionList.addAll(listNewsTemp);
                // Example: starting at 0, a page of 10 moves the offset to 10, and a next page of
                // 3 moves it to 13.
                m_nStartRow += listNewsTemp.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                /**判断是否显示加载更多 */
                if (listNewsTemp.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String err_msg) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code reaches the clearing step; other failures keep the
                // current rows.
                if (err_msg != null && err_msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isVisible && m_bIsRefresh) {
                        m_decisionList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    //刷新完成
    private void onRefreshComplete() {
        // Closes whichever indicator started this fetch, pull-down or pull-up.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }


    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
