/*
 * Shows the news items that match a search key and type, fetched from the server in pages of ten
 * and shown in a pull-to-refresh list. initVariables reads the "key" and "type" extras and wraps
 * m_policyList in the adapter. loadData rewrites two type labels and then calls setRefresh, which
 * resets the offset so that FetchPolicy starts from row 0. Pull-to-load calls FetchPolicy again at
 * the advanced offset. Tapping a row opens NewsViewActivity, and onActivityResult copies that
 * screen's collection flag back into the matching row.
 */
package cn.drarorio.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 新闻搜索界面
 */
public class PolicySearchActivity extends BaseActivity {
    private MyApplication m_application;
    private MyNewsFragmentAdapter m_adapter;

    private PullRefreshListView m_listviewNews;
    /**
     * Backing list for the adapter and the click handler; row position i indexes it directly, so
     * it must stay in the order shown.
     */
    private List<ImsNews> m_policyList = new ArrayList<>();
    /**
     * Offset of the next page to request; it grows by the number of rows each success returns, so
     * it is 20 after two full pages.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a reply shorter than this means the server has no further rows.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    private String m_szType = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_policy_search;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_szKey = getIntent().getStringExtra("key");
        m_szType = getIntent().getStringExtra("type");
        // The adapter is handed m_policyList itself; fetches fill that list in place and then call
        // notifyDataSetChanged.
        m_adapter = new MyNewsFragmentAdapter(this, m_policyList, R.layout.list_top_news_item, false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szType);
        m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);

        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchPolicy();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                final ImsNews data = m_policyList.get(i);
                Intent intent = new Intent(PolicySearchActivity.this, NewsViewActivity.class);
                // Only the news id, the type and the collection flag carry data; the place filters
                // are sent empty.
                intent.putExtra("newsid", data.m_ulNewsID);
                intent.putExtra("type", m_szType);
                intent.putExtra("place", "");
                intent.putExtra("department", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("isCollection", data.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
    }

    //回退到第一页
    private void setRefresh() {
        // Offset 0 makes onSuccess clear the list before adding, so a refresh replaces rows
        // instead of appending duplicates.
        m_nStartRow = 0;
        FetchPolicy();
    }

    private void FetchPolicy() {
        Call<Object> call = UtilHttpRequest.getINewsResource().
                SearchTypeNews(m_nStartRow, m_nRowCount, m_szKey, m_szType);
        PolicyViewModel.FetchTypeNews(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List resultData) {
                // At offset 0 the page replaces the list; at offset 10 it is appended after the
                // first ten rows.
                if (m_nStartRow == 0) {
                    m_policyList.clear();
                }
                m_policyList.addAll(resultData);
                m_nStartRow = m_nStartRow + resultData.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();

                updateSuccessView();

                // For example, 10 rows keeps loading on; 7 rows marks the end. Pull-load is
                // switched back on only in this branch.
                if (resultData.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                    m_listviewNews.setPullLoadEnabled(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code disables further loading; other failures leave it as
                // it was, so the user can pull again.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listviewNews.setHasMoreData(false);
                    m_listviewNews.setPullLoadEnabled(false);
                }
                onRefreshComplete();
            }
        });
    }

    /**
     * Ends both the refresh and the load indicators, whichever of them started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    protected void loadData() {
        // Maps two display labels to the type sent in the query: "最新政策" becomes "政策快讯", and "政策资讯"
        // becomes empty. This happens before the first fetch.
        switch (m_szType) {
            case "最新政策":
                m_szType = "政策快讯";
                break;
            case "政策资讯":
                m_szType = "";
                break;
            default:
                break;
        }
        setRefresh();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        long newsid = data.getLongExtra("newsid", 0);
        // The id defaults to 0, so a result without "newsid" changes nothing; otherwise the first
        // row with that id gets the flag as 1 or 0.
        if (newsid > 0) {
            for (ImsNews news : m_policyList) {
                if (news.m_ulNewsID == newsid) {
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


}
