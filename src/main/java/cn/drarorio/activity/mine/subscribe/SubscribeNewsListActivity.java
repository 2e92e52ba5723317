/*
 * Shows a paged, pull-to-refresh list of policy news for a subscription, fetching either a
 * recommendation feed or the news of one alert depending on the "subscribetype" extra. Intent
 * extras read in initVariables become filters that are sent to the server and forwarded to the
 * detail screen. loadData and pull-down reset the offset and raise a refresh flag, and the fetch
 * callbacks use that flag to clear the list before appending a page of up to ten. Taps record the
 * clicked id for the adapter and open the detail page, and onActivityResult copies the favourite
 * state back into the matching item.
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
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.ImsNews;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SubscribeNewsListActivity extends BaseActivity {

    private PullRefreshListView m_listview;
    /**
     * Backing list shared by the adapter, fetch callbacks, favourite callbacks and packet handler;
     * after changing it the adapter must be notified before the rows reflect the change.
     */
    private List<ImsNews> m_lists = new ArrayList<>();
    private MySubscribeNewsListAdapter m_adapter;
    private MyApplication m_application;

    private String m_szPlace = "";
    private String m_szDepartment = "";

    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szIndustry = "";
    private String m_szField = "";
    private String m_szScale = "";
    private String m_szType;


    /**
     * Handed to the adapter constructor; 0 when the extra is absent.
     */
    private long m_ulMatchNum;
    /**
     * Ids of every item tapped in this screen, in tap order; a repeated tap appends the same id
     * again.
     */
    private List<Long> m_clickOnList = new ArrayList<>();
    /**
     * Alert whose news is fetched when not in recommend mode; 0 when the extra is absent.
     */
    private long m_ulAlertID;
    /**
     * Exactly "recommend" selects the recommendation feed; any other value, including null,
     * selects the alert list.
     */
    private String m_szFlag;

    /**
     * Offset of the next page; reset to 0 on refresh and advanced by the size of each non-empty
     * page, so two full pages give 20.
     */
    private int m_nIndex = 0;
    /**
     * True means the next handled response replaces the list instead of appending to it; the
     * callback that clears the list also clears this flag.
     */
    private boolean m_bIsRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void initVariables() {
        // Missing string extras leave these fields null, which is then passed on to requests and
        // intents as is.
        m_szPlace = getIntent().getStringExtra("place");
        m_szDepartment = getIntent().getStringExtra("department");

        m_szProvince = getIntent().getStringExtra("province");
        m_szCity = getIntent().getStringExtra("city");
        m_szDistrict = getIntent().getStringExtra("district");
        m_szIndustry = getIntent().getStringExtra("industry");
        m_szField = getIntent().getStringExtra("field");
        m_szScale = getIntent().getStringExtra("scale");
        m_szType = getIntent().getStringExtra("type");
        m_ulMatchNum = getIntent().getLongExtra("matchnum", 0L);
        m_ulAlertID = getIntent().getLongExtra("alertid", 0L);
        m_szFlag = getIntent().getStringExtra("subscribetype");


        // The adapter is built here and attached in initViews, so m_adapter stays null until this
        // method has run.
        m_adapter = new MySubscribeNewsListAdapter(this, m_lists, R.layout.list_top_news_item, false, m_ulMatchNum);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政策订阅");

        m_listview = (PullRefreshListView) getViewById(R.id.list_news);


        // Kept for the tap handler, AddFavorite and OnFetchNewsList, which all reach m_IMCImpl or
        // the login state through it.
        m_application = (MyApplication) this.getApplication();
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImsNews imsNews = m_lists.get(position);
                // The id is recorded before the detail page opens so the adapter receives the
                // updated click list at once.
                m_clickOnList.add(imsNews.m_ulNewsID);
                m_adapter.UpdateClickItem(m_clickOnList);
                m_application.m_IMCImpl.AddPolicyInfomation(imsNews.m_ulNewsID);
                Intent intent = new Intent(SubscribeNewsListActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", imsNews.m_ulNewsID);
                // The type is always forwarded empty, whatever m_szType holds.
                intent.putExtra("type", "");
                intent.putExtra("place", m_szPlace);
                intent.putExtra("department", m_szDepartment);
                intent.putExtra("province", m_szProvince);
                intent.putExtra("city", m_szCity);
                intent.putExtra("district", m_szDistrict);
                intent.putExtra("industry", m_szIndustry);
                intent.putExtra("field", m_szField);
                intent.putExtra("scale", m_szScale);
                // The current favourite flag seeds the detail page; any change made there comes
                // back through onActivityResult.
                intent.putExtra("isCollection", imsNews.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps the current offset and list; clearing the flag makes the
                // response append.
                m_bIsRefresh = false;
                FetchNewsList();
            }
        });
    }

    private void setRefresh() {
        m_nIndex = 0;
        m_bIsRefresh = true;
        FetchNewsList();

    }

    @Override
    protected void loadData() {
        setRefresh();
    }


    private void FetchNewsList() {

        // The constant-free check keeps a null flag on the alert-list path instead of throwing.
        if (m_szFlag != null && m_szFlag.equals("recommend")) {
            FetchNewsRecommend();
        } else {
            FetchMyNewsAlertList();
        }
    }

    // Sync the favourite state reported back by the news detail page
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras default to false and 0.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        long ulNewsid = data.getLongExtra("newsid", 0L);

        // An id of 0 means none came back, so nothing changes; only the first item with a matching
        // id is updated.
        if (ulNewsid > 0) {
            for (ImsNews imsNews : m_lists) {
                if (imsNews.m_ulNewsID == ulNewsid) {
                    imsNews.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    private void FetchMyNewsAlertList() {

        // Offset and page size are sent as strings, e.g. "0" and "10" for the first page.
        Call<Object> call = UtilHttpRequest.getINewsResource().GetMyNewsAlertList("" + m_ulAlertID, MyApplication.m_szSessionId, "" + m_nIndex, "10");
        PolicyViewModel.GetMyNewsAlertList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                System.out.println("list:::" + list.size());
                // Clearing here, inside the response, keeps the old rows visible until new data
                // arrives.
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }
                updateSuccessView();
                onRefreshComplete();
                // setMore decides from this page's size whether load-more stays enabled.
                setMore(list);
                if (StringUtils.isEmpty(list)) {
                } else {
                    m_lists.addAll(list);
                    // The offset advances by the real count: a page of 7 after a full page of 10
                    // gives 17.
                    m_nIndex = m_nIndex + list.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szError) {
                updateSuccessView();
                onRefreshComplete();
                // Only the empty-result code ends paging; any other error leaves the list and
                // load-more state unchanged.
                if (szError != null && szError.equals(Cmd.HttpResultEmpty)) {
                    if (m_bIsRefresh) {
                        m_bIsRefresh = false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    // An empty list makes setMore disable load-more.
                    setMore(new ArrayList<>());
                }
            }
        });
    }

    private void FetchNewsRecommend() {

        // The recommendation request sends type, place, department and region filters; industry,
        // field and scale are not sent.
        Call<Object> call = UtilHttpRequest.getINewsResource().GetNewsRecommendList("" + m_nIndex, "10", m_szType, m_szPlace, m_szDepartment, m_szProvince, m_szCity, m_szDistrict);
        PolicyViewModel.GetNewsRecommendList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // Apart from calling updateSuccessView first, this follows the same refresh,
                // paging and offset steps as the alert-list callback.
                updateSuccessView();
                System.out.println("list:::" + list.size());
                if (m_bIsRefresh) {
                    m_bIsRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (StringUtils.isEmpty(list)) {
                } else {
                    m_lists.addAll(list);
                    m_nIndex = m_nIndex + list.size();
                }
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szError) {
                updateSuccessView();
                onRefreshComplete();
                if (szError != null && szError.equals(Cmd.HttpResultEmpty)) {
                    if (m_bIsRefresh) {
                        m_bIsRefresh = false;
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    setMore(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Only the XNS_IM namespace with the FETCH_REGION_NEWS_LIST command is handled; every other
     * packet is ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_REGION_NEWS_LIST")) {
                OnFetchNewsList(InCmdPacket);
            }
        }
    }

    private void OnFetchNewsList(CmdPacket InCmdPacket) {
        // A non-empty packet yields one ImsNews appended to the list; the adapter is not notified
        // here, so the row shows after the next notify.
        if (InCmdPacket.GetAttrib("ret").equals("empty")) {

        } else {
            ImsNews imsNews = new ImsNews();
            m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNews);
            m_lists.add(imsNews);
        }
    }

    /**
     * Ends both the refresh and load-more indicators, since a callback cannot tell which one
     * started the fetch.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Paging rule: null leaves hasMore true without touching pull-load; at least 10 items keeps
     * loading on; fewer turns it off, so a page of 10 allows another load and a page of 9 ends it.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);

        }
    }

    /**
     * Favouriting needs a login; without one the login screen opens with a slide animation and no
     * request is sent.
     */
    private void AddFavorite(final BaseActivity context, String m_szSessionId, long m_ulNewsID, final int ItemId) {
        if (m_application.IsLogin()) {

            Call<Object> call = UtilHttpRequest.getINewsResource().AddFavorite(m_szSessionId, m_ulNewsID);
            PolicyViewModel.AddFavorite(context, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // ItemId indexes m_lists when the response arrives; on failure the item keeps
                    // its old state.
                    m_lists.get(ItemId).m_ulIsCollection = 1;
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String szError) {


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
     * Unlike AddFavorite this makes no login check and uses the application's stored session id.
     */
    private void DeleteFavourite(long ulNewsID, final BaseActivity context, final int ItemId) {

        Call<Object> call = UtilHttpRequest.getINewsResource().DeleteMyFavourite("" + ulNewsID, MyApplication.m_szSessionId);
        PolicyViewModel.DeleteMyFavourite(context, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {

                // Clears the flag on the item at ItemId; a failed delete changes nothing.
                m_lists.get(ItemId).m_ulIsCollection = 0;
                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szError) {
            }
        });
    }


}
