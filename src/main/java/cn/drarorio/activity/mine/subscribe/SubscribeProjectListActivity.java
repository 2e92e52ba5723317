/*
 * Shows a paged, pull-to-refresh list of news items for one policy, whose id and match count
 * arrive as intent extras. Loading the screen and pulling down both go through setRefresh, which
 * resets the start index and marks the next reply to replace the list; pulling up calls
 * FetchNewsList with that mark cleared, so the reply is appended instead. Each request asks for 10
 * items from m_index, and on success m_index moves forward by the number received, while setMore
 * turns pull-to-load off once a page comes back shorter than 10. Tapping a row records its news id
 * as clicked, reports the read through the application, and opens the article view. The two
 * favourite helpers set or clear the collected flag of the row at a given position once the server
 * call succeeds.
 */
package cn.drarorio.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.MySubscribeNewsListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SubscribeProjectListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    /**
     * Backing rows for the adapter, which is built with this same list object, so rows are cleared
     * and added in place rather than the list being replaced.
     */
    private List<ImsNews> m_lists = new ArrayList<ImsNews>();
    private MySubscribeNewsListAdapter m_adapter;
    private MyApplication m_application;
    private long m_ulPolicyID;
    /**
     * Passed only to the adapter's constructor.
     */
    private long m_ulMatchNum;
    /**
     * These filter strings are forwarded unchanged as extras on every item tap.
     */
    private String m_szPlace = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szIndustry = "";
    private String m_szField = "";
    private String m_szScale = "";
    /**
     * Ids of rows tapped in this screen, in tap order; tapping a row twice adds its id twice.
     */
    private List<Long> m_clickOnList=new ArrayList<Long>();//点击过的新闻id
    /**
     * Start index of the next page request: 0 after a refresh, then the count of rows loaded so
     * far, e.g. 20 after two full pages.
     */
    private int m_index = 0;
    /**
     * When true, the next successful reply replaces the rows instead of being appended; it starts
     * true so the first load clears the list.
     */
    private boolean m_isRefresh=true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void initVariables() {
        // Both numbers default to 0 when the extras are absent.
        m_ulPolicyID = getIntent().getLongExtra("policyid", 0);
        m_ulMatchNum = getIntent().getLongExtra("matchnum", 0);
        String title=getIntent().getStringExtra("title");
        if(!StringUtils.isEmpty(title))
           this.setTitle(title);

        m_application = (MyApplication) getApplication();
        m_adapter = new MySubscribeNewsListAdapter(this, m_lists, R.layout.list_top_news_item, false,m_ulMatchNum);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_news);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                ImsNews imsNews =m_lists.get(arg2);

                // The whole list is handed to the adapter so every tapped row, not only this one,
                // is shown as read.
                m_clickOnList.add(imsNews.m_ulNewsID);
                m_adapter.UpdateClickItem(m_clickOnList);//更新一下已点击过的新闻
                m_application.m_IMCImpl.AddPolicyInfomation(imsNews.m_ulNewsID);//记录行为-阅读了政策的某篇新闻
                Intent intent = new Intent(SubscribeProjectListActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", imsNews.m_ulNewsID);
                intent.putExtra("type", "");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("district", m_szDistrict);
                intent.putExtra("industry",m_szIndustry);
                intent.putExtra("field", m_szField);
                intent.putExtra("scale", m_szScale);
                // Lets the article view know whether this row is already collected.
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Pull-down restarts from index 0 and replaces the rows.
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Pull-up keeps m_index, so the request continues after the rows already shown.
                m_isRefresh=false;
                FetchNewsList();
            }
        });
    }

    /**
     * Index and flag must be reset before fetching, or the reply would be appended after the old
     * rows.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh=true;
        FetchNewsList();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    /**
     * Requests one page of 10 items starting at m_index and merges the reply according to
     * m_isRefresh; the page size of 10 matches the threshold in setMore.
     */
    private void FetchNewsList(){
        // 获取网络接口实例
        INewsResource iNewsResource = UtilHttpRequest.getINewsResource();
        /* 1:配置号 2:sessionid 3:startindex 4:getnum 5:policyid */
        Call<Object> call = iNewsResource.GetPolicyNewsList(""+m_ulPolicyID,
                m_application.m_szSessionId, ""+ m_index, "10",""+m_ulPolicyID);

        PolicyViewModel.GetPolicyNewsList(SubscribeProjectListActivity.this,call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                System.out.println("list:::" +list.size());
                // Old rows are cleared only when the reply arrives, so they stay visible during a
                // refresh, and the flag is reset so later pages append.
                if(m_isRefresh){
                    m_isRefresh=false;
                    m_lists.clear();
                }
                SubscribeProjectListActivity.this.onRefreshComplete();
                // Runs before the emptiness check, so an empty page also switches pull-to-load
                // off.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // Example: with 10 rows shown and a page of 4 returned, m_index becomes 14.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
                System.out.println("adapter:::" +m_adapter.getCount());
            }

            @Override
            public void onFailure(String message) {
                // A failed request leaves the rows and m_index unchanged, so the next pull-up
                // retries the same start index.
                updateSuccessView();
                SubscribeProjectListActivity.this.onRefreshComplete();
                if (message != null && message.equals(Cmd.HttpResultEmpty)) {
                }
            }
        });
    }

    /**
     * Ends the header and footer indicators together, because one callback finishes either a
     * pull-down or a pull-up.
     */
    private void onRefreshComplete() {
        this.m_listview.setRefreshing(false);
        this.m_listview.onRefreshComplete();
        this.m_listview.onLoadComplete();
    }

    /**
     * Example: a page of 10 keeps more-data and pull-to-load on; a page of 7 turns both off; a
     * null page sets more-data true and leaves pull-to-load as it was.
     */
    private void setMore(List mResult) {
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

    /**
     * When the user is logged in, asks the server to collect the news item and then marks the row
     * at ItemId; otherwise opens the login screen with a "mark" extra of "login".
     */
    private void AddFavorite(BaseActivity context, String m_szSessionId, long m_ulNewsID,
                             final int ItemId) {
        if (m_application.IsLogin()) {
            Call<Object> call = UtilHttpRequest.getINewsResource().AddFavorite(m_szSessionId, m_ulNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // ItemId is read when the reply arrives, so it must still be a valid position
                    // in m_lists then.
                    m_lists.get(ItemId).m_ulIsCollection = 1;
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                }
            });

        } else {
            Intent intent = new Intent(context, LoginActvity.class);
            intent.putExtra("mark", "login");
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Asks the server to remove one news id from the favourites and then clears the flag of the
     * row at ItemId; unlike AddFavorite it does not check login first.
     */
    private void DeleteFavourite(long ulNewsID, BaseActivity context, final int ItemId) {
         //删除收藏 4:SessionID，用户登录标识 5:newsids，要删除的新闻列表（只有一条的情况， newsid之间分号分隔，最后不加分号）
        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavourite(ulNewsID + "", m_application.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_lists.get(ItemId).m_ulIsCollection = 0;//放弃收藏
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
            }
        });

    }
}
