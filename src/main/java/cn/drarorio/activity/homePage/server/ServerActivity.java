/*
 * Shows a service-listing screen: a pull-to-refresh list of service entries sits under a scrolling
 * header that holds a search box, a category grid and a three-tab ViewPager of fragments. Two
 * static filters hold the chosen category (m_kind1) and the chosen city (m_City); the city is kept
 * in SetMgr under "serverCity". setRefresh and the city-picker result both reset the list offset,
 * reload the main list and ask each of the three fragments to reload. The main list is paged ten
 * rows at a time, using m_index as the offset and m_isRefresh to decide whether a response
 * replaces or extends the list. Categories are first filled from the cached "serverType" JSON and
 * then replaced by a network fetch.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.ServerListServerAdapter;
import cn.drarorio.adapter.ServerTypeListAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.MyGridView;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.drarorio.viewModel.UtilModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Fields named m_* are all set up in initVariables, initViews or createView, and the header
 * widgets stay null until createView has run.
 */
public class ServerActivity extends BaseActivity {

    /**
     * 项目选中项
     */
    protected static String m_kind1 = "";// 项目id
    /**
     * An empty string means nationwide. A trailing 市 is removed only when the request is built, so
     * the stored and displayed value keeps it.
     */
    protected static String m_City = "";// 城市

    // 服务通
    private int m_index = 0;// 解析数据 索引
    /**
     * When true, the next successful or empty response clears m_listLike before new rows are
     * added, and the flag then drops to false. A load-more sets it false so rows are appended.
     */
    private boolean m_isRefresh = true; // 是否是刷新
    /**
     * A one-shot flag read and reset by setRefresh. Only a category-grid tap sets it true, so a
     * pull-to-refresh never shows the progress dialog.
     */
    private boolean m_isShow = false;//不显示进度条


    /**
     * List表服务通
     */
    private ArrayList<ServerListEntity> m_listLike;
    /**
     * Row 0 of this list is the m_Header view, so adapter rows start at list position 1.
     */
    private PullRefreshListViewViewpaper m_listview;
    private ServerListServerAdapter m_adapterLike;


    /**
     * Holds the category grid, the tab headers and the ViewPager. Its measured height feeds
     * m_HeaderHeight.
     */
    private View m_Header;
    private TextView m_textSearch;
    private MyGridView m_gridview;
    private List<ServerTypeListEntity> m_lists;
    private ServerTypeListAdapter m_adapter;
    /**
     * Stays null until a grid item is tapped. setMore only passes it to the "more" screens when it
     * is non-null.
     */
    private ServerTypeListEntity m_entityType;

    private TextView m_textMore;
    private TextView m_textMoreBottom;

    private LinearLayout m_layoutServer;
    private TextView m_textServer;
    private ImageView m_lineServer;

    private LinearLayout m_layoutNeed;
    private TextView m_textNeed;
    private ImageView m_lineNeed;

    private LinearLayout m_layoutOrg;
    private TextView m_textOrg;
    private ImageView m_lineOrg;

    private ViewPager m_viewPager;

    /**
     * Stays 0 until the first global layout after setHeaderHeight. getScrollY adds it once the
     * header has scrolled out of view.
     */
    private int m_HeaderHeight;
    /**
     * The order here is fixed: 0 is the org fragment, 1 the server fragment and 2 the need
     * fragment. The tab clicks, setMore and the index-based casts in setRefresh and
     * onActivityResult all depend on it.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    /**
     * The tab index last passed to setPageSelected. It picks which list screen setMore opens.
     */
    private int m_indexServer = 0;

    protected ImageView m_imageSend;// 发布
    private ImageView m_imageTop;//返回顶部
    private ImageView m_imageMap;// 地图
    /**
     * The scroll offset from the previous onScroll call, used to skip work when the offset has not
     * changed.
     */
    private int m_oldScrollY = 0;

    /**
     * m_kind1 is static, so it would keep the category from an earlier instance of this screen
     * unless it is cleared here.
     */
    @Override
    protected void initVariables() {
        m_kind1 = "";
        m_lists = new ArrayList<ServerTypeListEntity>();
        m_listLike = new ArrayList<ServerListEntity>();
    }


    @Override
    public int getMainLayout() {
        return R.layout.activity_server;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("服务通");
        setShowRight1Image(true);
        setShowRight2(true);
        // Restores the last chosen city. An empty value makes the title button read 全国.
        m_City = SetMgr.GetString("serverCity", "");
        if (StringUtils.isEmpty(m_City)) {
            setRight2TvDrawableRight("全国", R.mipmap.ico_map);
        } else {
            setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
        }

        m_imageTop = (ImageView) findViewById(R.id.image_top);
        m_imageSend = (ImageView) getViewById(R.id.image_send);
        m_imageMap = (ImageView) getViewById(R.id.image_map);
        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);


        // createView must run before any listeners below are set, because m_textSearch, the tab
        // layouts, m_textMore and m_viewPager are assigned only inside it.
        m_Header = createView();
        m_listview.addHeaderView(m_Header);
        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The button shows only past 1.5 window heights. For example, with a window height
                // of 1920 it appears once scrollY is above 2880.
                int scrollY = getScrollY(view);
                // When the offset is unchanged, the button's visibility is left as it is.
                if (m_oldScrollY == scrollY) {
                    m_oldScrollY = scrollY;
                } else {
                    m_oldScrollY = scrollY;
                    if (scrollY > CMTool.getWindowsHeight(ServerActivity.this) * 1.5) {
                        m_imageTop.setVisibility(View.VISIBLE);
                    } else {
                        m_imageTop.setVisibility(View.GONE);
                    }
                }
            }
        });


        m_textSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerActivity.this, SearchActivity.class);
                // Opens the shared search screen with type 6.
                intent.putExtra("type", 6);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });


        // The tab headers map to pages org→0, server→1 and need→2, the same order as
        // m_listFragment.
        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        m_layoutNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });


        m_textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMore();
            }
        });

        m_textMoreBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMore();
            }
        });


        // These three fragments must be added in this order, since every index-based lookup
        // assumes org, server, need.
        Fragment fragmentOrg = new ServerHomeOrgListFragment();
        m_listFragment.add(fragmentOrg);

        Fragment fragmentServer = new ServerHomeServerListFragment();
        m_listFragment.add(fragmentServer);

        Fragment fragmentNeed = new ServerHomeNeedListFragment();
        m_listFragment.add(fragmentNeed);

        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
        // setPageSelected(0) is also called directly, so the highlight and m_indexServer are set
        // whether or not the page listener fires for the first page.
        m_layoutOrg.performClick();
        setPageSelected(0);

        /**
         * 项目选择模块
         */
        m_adapter = new ServerTypeListAdapter(this, m_lists, R.layout.list_item_server_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Marks the tapped category in the adapter and records it for setMore.
                m_adapter.changeState(m_lists.get(position));
                m_entityType = m_lists.get(position);
                // A null or empty uid, as on the 全部 placeholder, stores "" and so removes the
                // category filter.
                m_kind1 = StringUtils.isEmpty(m_lists.get(position).m_szUid) ? "" : m_lists.get(position).m_szUid;
                // Makes the refresh this tap starts show the progress dialog once.
                m_isShow = true;
                setRefresh();
            }
        });

        /**
         * 猜你喜欢 listView
         */
        m_adapterLike = new ServerListServerAdapter(this, m_listLike, R.layout.list_item_server_like, listener);
        m_listview.setAdapter(m_adapterLike);

        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {
            @Override
            public void onRefresh() {
                // Starts over from offset 0 and also reloads the three fragments.
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Appends the next page from the current m_index offset instead of replacing the
                // list.
                m_isRefresh = false;
                FetchFwtservice();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts HidePopEntity("-1") on the EventBus before leaving the screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerActivity.this, ServerDetailActivity.class);
                // Subtracts one because the header view takes list position 0.
                intent.putExtra("item", m_listLike.get(position - 1));
                jumpActivity(intent);
            }
        });

        m_imageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to position 0, which is the header, not just the first data row.
                m_listview.getListView().setSelection(0);
            }
        });
        m_imageMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerActivity.this, ServerMapActivity.class);
                // Uses request code 1000, the same as the city picker, so a RESULT_OK from this
                // screen goes through the same city branch in onActivityResult.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Reuses the running location client if it is started, or else starts it, with a listener
        // that stores the fix in MyApplication.
        if (((MyApplication) getApplication()).isStartedLocationClient()) {
            ((MyApplication) getApplication()).requestLocationClient(new MyLocationListenner());
        } else {
            ((MyApplication) getApplication()).startLocationClient(new MyLocationListenner());
        }
    }

    /**
     * Opens the full list for the current tab: 0 opens the org search, 1 the service search, and
     * any other value the need search. The tapped category goes along when one exists.
     */
    private void setMore() {
        if (m_indexServer == 0) {
            Intent intent = new Intent(ServerActivity.this, ServerSearchOrgListActivity.class);
            if (m_entityType != null) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        } else if (m_indexServer == 1) {
            Intent intent = new Intent(ServerActivity.this, ServerSearchServerListActivity.class);
            if (m_entityType != null) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        } else {
            Intent intent = new Intent(ServerActivity.this, ServerSearchNeedListActivity.class);
            if (m_entityType != null) {
                intent.putExtra("item", m_entityType);
            }
            jumpActivity(intent);
        }
    }

    @Override
    public void action_Right1Image(View view) {
        // Users who are not logged in are sent to the login screen and see no menu.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerActivity.this, LoginActvity.class));
        } else {
            final List<BasePopUpWindowModel> list = new ArrayList<>();
            BasePopUpWindowModel model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon__have_service;
            model.m_szName = "发布需求";
            list.add(model);
            // The two publish/my-service entries appear only when m_bIsService is set, so the menu
            // has four or six entries.
            if (((MyApplication) getApplication()).m_bIsService) {
                BasePopUpWindowModel model1 = new BasePopUpWindowModel();
                model1.m_nId = R.mipmap.icon__find_service;
                model1.m_szName = "发布服务";
                list.add(model1);
            }
            BasePopUpWindowModel model1 = new BasePopUpWindowModel();
            model1.m_nId = R.mipmap.icon_pop_need;
            model1.m_szName = "我的需求";
            list.add(model1);
            if (((MyApplication) getApplication()).m_bIsService) {
                BasePopUpWindowModel model2 = new BasePopUpWindowModel();
                model2.m_nId = R.mipmap.icon_pop_need_no;
                model2.m_szName = "我的服务";
                list.add(model2);
            }
            BasePopUpWindowModel model2 = new BasePopUpWindowModel();
            model2.m_nId = R.mipmap.icon_pop_release;
            model2.m_szName = "我的订单";
            list.add(model2);
            BasePopUpWindowModel model3 = new BasePopUpWindowModel();
            model3.m_nId = R.mipmap.icon_pop_save;
            model3.m_szName = "我的收藏";
            list.add(model3);
            ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatches on the entry's label rather than its position, because positions
                    // shift when the service-only entries are left out.
                    switch (list.get(position).m_szName) {
                        case "发布需求":
                            Intent intent = new Intent(ServerActivity.this,
                                    MyServerPostNeedActivity.class);
                            jumpActivity(intent);
                            break;
                        case "发布服务":
                            intent = new Intent(ServerActivity.this,
                                    MyServerPostServerActivity.class);
                            jumpActivity(intent);
                            break;
                        case "我的需求":
                            intent = new Intent(ServerActivity.this,
                                    MyServerDoneNoNeedListActivity.class);
                            jumpActivity(intent);
                            break;
                        case "我的服务":
                            intent = new Intent(ServerActivity.this,
                                    MyServerDoneNoServerListActivity.class);
                            jumpActivity(intent);
                            break;
                        case "我的订单":
                            intent = new Intent(ServerActivity.this,
                                    MyServerOrderActivity.class);
                            jumpActivity(intent);
                            break;
                        case "我的收藏":
                            jumpActivity(new Intent(ServerActivity.this,
                                    MyServerCollectActivity.class));
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void action_Right2(View v) {
        // Request code 1000 makes onActivityResult read the "city" extra and reload.
        Intent intent = new Intent(this, CityListActivity.class);
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        // With no cache the default "[]" gives an empty list, so the grid starts with only the
        // placeholder.
        String json = SetMgr.GetString("serverType", "[]");
        List<ServerTypeListEntity> list = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>() {
        }.getType());
        for (int i = 0; i < list.size(); i++) {
            // Only top-level categories, whose parent id is "0", are shown in the grid.
            if ("0".equals(list.get(i).m_szParentid)) {
                m_lists.add(list.get(i));
            }
        }
        // The "全部" placeholder has an empty uid, so tapping it sets m_kind1 to "" and clears the
        // category filter. It must stay at index 0.
        ServerTypeListEntity entityTemp = new ServerTypeListEntity();
        entityTemp.m_szUid = "";
        entityTemp.m_szUserid = "全部";
        entityTemp.m_szParentid = "0";
        m_lists.add(0, entityTemp);
        m_adapter.notifyDataSetChanged();
        // This runs asynchronously. On success it clears m_lists and rebuilds it, placeholder
        // included, from the server response.
        FetchFwtservicekind();

        // Loads the first page of the main list and tells each fragment to fetch.
        setRefresh();
    }


    /**
     * Refreshes the city label, then asks for up to 10 services starting at offset m_index for the
     * current city. The type argument is "6" and the last three filters are empty.
     */
    private void FetchFwtservice() {
        System.out.println("city:" + m_City);
        if (StringUtils.isEmpty(m_City)) {
            setRight2TvDrawableRight("全国", R.mipmap.ico_map);
        } else {
            setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
        }
        String cityTemp = m_City;
        // Removes one trailing 市 before the request, so a stored "杭州市" is sent as "杭州". An empty
        // city is sent as empty.
        if (m_City.endsWith("市")) {
            cityTemp = m_City.substring(0, m_City.length() - 1);
        }
        System.out.println("cityTemp:" + cityTemp);
        // The page size of 10 here matches the threshold in setMore(List), which decides whether
        // load-more stays on.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtservice(m_index, 10, "6", cityTemp, "", "", "");
        UtilModel.FetchList(ServerActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // On the first response after a reset, the old rows are dropped before the new
                // page is added.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listLike.clear();
                }


                onRefreshComplete();
                // Full pages keep load-more on and short pages turn it off. This is decided before
                // the rows are added.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listLike.addAll(list);
                    // The offset moves forward by the number of rows received. For example, after
                    // two full pages m_index is 20 and the next load asks from 20.
                    m_index += list.size();
                }
                m_adapterLike.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String message) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                // Only the HttpResultEmpty code counts as an empty result. It clears the list when
                // a reset is pending and turns off load-more. Any other failure leaves the rows
                // and paging as they were.
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_isRefresh = false;
                        m_listLike.clear();
                        m_adapterLike.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }


    /**
     * Inflates the header with no parent and binds every header widget into fields. It has to run
     * before anything touches those fields.
     */
    private View createView() {
        View mContainer = LayoutInflater.from(ServerActivity.this).inflate(
                R.layout.activity_server_view, null);

        m_textSearch = (TextView) getViewById(mContainer, R.id.text_search);
        m_gridview = (MyGridView) getViewById(mContainer, R.id.gridview);

        m_textMore = (TextView) getViewById(mContainer, R.id.text_more);
        m_textMoreBottom = (TextView) getViewById(mContainer, R.id.text_more_bottom);

        m_layoutServer = (LinearLayout) getViewById(mContainer, R.id.layout_server);
        m_textServer = (TextView) getViewById(mContainer, R.id.text_server);
        m_lineServer = (ImageView) getViewById(mContainer, R.id.line_server);

        m_layoutNeed = (LinearLayout) getViewById(mContainer, R.id.layout_need);
        m_textNeed = (TextView) getViewById(mContainer, R.id.text_need);
        m_lineNeed = (ImageView) getViewById(mContainer, R.id.line_need);

        m_layoutOrg = (LinearLayout) getViewById(mContainer, R.id.layout_org);
        m_textOrg = (TextView) getViewById(mContainer, R.id.text_org);
        m_lineOrg = (ImageView) getViewById(mContainer, R.id.line_org);

        // The ViewPager sits inside the list header, so it scrolls with the list.
        m_viewPager = (ViewPager) getViewById(mContainer, R.id.m_viewpager);

        return mContainer;
    }

    /**
     * Shows the progress dialog only if m_isShow is set and then clears it. It resets the offset,
     * marks the next response as a replacement, reloads the main list and asks each fragment to
     * reload.
     */
    private void setRefresh() {
        CMTool.progressDialogShow(ServerActivity.this, m_isShow);
        m_isShow = false;
        m_index = 0;
        m_isRefresh = true;

        FetchFwtservice();

        // Each fragment call is wrapped on its own, so an exception from one, including a
        // ClassCastException if m_listFragment's order changed, is ignored and the others still
        // run.
        try {
            ((ServerHomeOrgListFragment) m_listFragment.get(0)).FetchFwtagency();
        } catch (Exception e) {

        }
        try {
            ((ServerHomeServerListFragment) m_listFragment.get(1)).FetchFwtservice();
        } catch (Exception e) {

        }
        try {
            ((ServerHomeNeedListFragment) m_listFragment.get(2)).FetchFwtdemand();
        } catch (Exception e) {

        }
    }

    /**
     * Ends the refresh, pull-refresh and load-more indicators together, since either kind of pull
     * may have started the request.
     */
    private void onRefreshComplete() {

        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A null result sets hasMoreData without touching pull-load. Ten or more rows enable both, and
     * fewer, for example 7, disable both, which ends paging.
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

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight and m_indexServer in step when the user swipes pages.
            setPageSelected(position);
        }
    }

    /**
     * Serves the pre-built fragments from m_listFragment. It also counts down after each data
     * change so that pages are reported as POSITION_NONE.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Set to the page count on each notifyDataSetChanged and used up by getItemPosition calls.
         */
        private int mChildCount = 0;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the existing instance at that index and never builds a new fragment.
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Records the count before the superclass call, because the superclass call is what
            // triggers getItemPosition for each page.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后让每个页面重新创建一次
            if (mChildCount > 0) {
                mChildCount--;
                // With three fragments, the first three calls after a change return POSITION_NONE.
                // Later calls fall back to the default, which is POSITION_UNCHANGED.
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Schedules a header re-measure, records the tab, notifies the pager adapter, greys all three
     * tab headers and then colours the chosen one red. A position outside 0–2 leaves every tab
     * grey.
     */
    private void setPageSelected(int position) {
        setHeaderHeight();

        m_indexServer = position;
        // This starts the adapter's POSITION_NONE countdown on every tab change, not only on data
        // refresh.
        m_viewPager.getAdapter().notifyDataSetChanged();
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textNeed.setSelected(false);
        m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNeed.setVisibility(View.INVISIBLE);
        m_lineNeed.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        if (position == 0) {
            m_textOrg.setSelected(true);
            m_textOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineOrg.setVisibility(View.VISIBLE);
            m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textNeed.setSelected(true);
            m_textNeed.setTextColor(getResources().getColor(R.color.red));
            m_lineNeed.setVisibility(View.VISIBLE);
            m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
        }

    }

    /**
     * Adds a one-shot layout listener that records the header's height after the next layout pass.
     * It does not measure at once, so m_HeaderHeight lags until that pass.
     */
    protected void setHeaderHeight() {
        ViewTreeObserver mViewTreeObserver = m_Header.getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so it does not run on every later layout.
                m_Header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                m_HeaderHeight = m_Header.getHeight();
            }
        });
    }

    /**
     * 服务项目分类
     */
    public void FetchFwtservicekind() {


        // Asks for categories with parent "0". On success it rebuilds m_lists from the top-level
        // entries and puts the 全部 placeholder back at index 0.
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("0");
        UtilModel.FetchList(ServerActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Clears the cached entries that loadData added, so the server list replaces them
                // instead of doubling them.
                m_lists.clear();
                List<ServerTypeListEntity> list = ServerTypeListEntity.parse(jsonArray);
                for (int i = 0; i < list.size(); i++) {
                    if ("0".equals(list.get(i).m_szParentid)) {
                        m_lists.add(list.get(i));
                    }
                }
                // Caches the whole parsed list, which loadData filters again later. It is cached
                // only when non-empty, so an empty response keeps the previous cache.
                if (!StringUtils.isEmpty(list)) {
                    SetMgr.PutString("serverType", JsonUtil.getJson(list));
                }
                ServerTypeListEntity entityTemp = new ServerTypeListEntity();
                entityTemp.m_szUid = "";
                entityTemp.m_szUserid = "全部";
                entityTemp.m_szParentid = "0";
                m_lists.add(0, entityTemp);
                m_adapter.notifyDataSetChanged();

                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // On failure m_lists is not cleared, so the grid keeps its cached entries and
                // placeholder. Only an empty-result code turns off the main list's load-more.
                onRefreshComplete();
                updateSuccessView();
                if (message != null && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * 列表项按钮回调
     */
    private ICustomListener listener = new ICustomListener() {

        // Handles row-button events from ServerListServerAdapter. Type 3 opens a contact for the
        // row's agency id, type 4 adds the row to favourites, and other types are ignored. data
        // must be a ServerListEntity in both handled cases.
        @Override
        public void onCustomListener(int type, Object data, int position) {
            switch (type) {
                case 3: // 联系
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(ServerActivity.this,
                                LoginActvity.class));
                    } else {
                        ServerListEntity result1 = (ServerListEntity) data;
                        // Contact needs a login and goes to the login screen otherwise.
                        CMTool.jumpContact(ServerActivity.this, result1.m_ulAgencyid);
                    }

                    break;
                case 4: // 收藏

                    ServerListEntity result = (ServerListEntity) data;
                    // The login check for favourites is done inside AddFavorite.
                    AddFavorite(result.m_szUid);

                    break;

            }
        }
    };


    /**
     * 收藏
     */
    private void AddFavorite(String id) {
        // Sends a login-only request to add the service id to favourites under kind "service" with
        // the static session id. Only "ok" and "exist" in the "ret" field give a toast. Other
        // replies and failures show nothing.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(ServerActivity.this,
                    LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            MyApplication application = (MyApplication) getApplication();
            // The session id is read from the static MyApplication field.
            Call<Object> call = iServerResource.AddFavorite(id, "service", MyApplication.m_szSessionId);
            UtilModel.FetchMap(ServerActivity.this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {

                        String result = map.get("ret");
                        if ("ok".equals(result)) {
                            toast("收藏成功");
                        } else if ("exist".equals(result)) {
                            toast("已经收藏");
                        }

                    }
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }


    /**
     * Acts only on RESULT_OK with request code 1000, from either the city picker or the map
     * screen. It reads the "city" extra, saves it and reloads like setRefresh, but without the
     * progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:

                    m_City = data.getStringExtra("city");
                    setRight2TvDrawableRight(m_City, R.mipmap.ico_map);
                    // The nationwide choice is stored as an empty string, so requests send no city
                    // and the label shows 全国.
                    if ("全国".equals(m_City)) {
                        m_City = "";
                        setRight2TvDrawableRight("全国", R.mipmap.ico_map);
                    }
                    // Saving the city lets the next start of this screen and the location callback
                    // read the same city back.
                    SetMgr.PutString("serverCity", m_City);
                    // Resets paging so the new city's results replace the old rows.
                    m_index = 0;
                    m_isRefresh = true;

                    FetchFwtservice();


                    // Each fragment reload is wrapped on its own, as in setRefresh, so one failing
                    // does not stop the rest.
                    try {
                        ((ServerHomeOrgListFragment) m_listFragment.get(0)).FetchFwtagency();
                    } catch (Exception e) {

                    }
                    try {
                        ((ServerHomeServerListFragment) m_listFragment.get(1)).FetchFwtservice();
                    } catch (Exception e) {

                    }
                    try {
                        ((ServerHomeNeedListFragment) m_listFragment.get(2)).FetchFwtdemand();
                    } catch (Exception e) {

                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Estimates the list's scroll offset from the first visible child: its hidden top part, plus
     * the rows above times that child's height, plus the header height once the header is
     * off-screen. For example, with first position 3, child top -40, child height 200 and header
     * 600, it gives 40 + 600 + 600 = 1240.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        // Gives 0 when there is no child yet, such as before the first layout.
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();
        // Assumes every row above is as tall as the first visible child. When position 0 is
        // showing, the child is the header itself, so the result is just -top.
        return -top + firstVisiblePosition * c.getHeight() + ((firstVisiblePosition >= 1 ? m_HeaderHeight : 0));
    }

    /**
     * 定位
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Ignores a null fix. Otherwise it stores the coordinates and address parts in
         * MyApplication's static fields for other screens to use.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                String currentAddress = location.getAddrStr();
                System.out.println("currentAddress:" + currentAddress);
                System.out.println("" + location.getLatitude());
                System.out.println("" + location.getLongitude());

                MyApplication.m_ulatitude = location.getLatitude();
                MyApplication.m_ulongitude = location.getLongitude();
                MyApplication.m_szLocationProvince = location.getProvince();
                MyApplication.m_szLocationCity = location.getCity();
                MyApplication.m_szLocationDistrict = location.getDistrict();
                MyApplication.m_szLocationStreet = location.getStreet();

                // Reloads the saved city rather than the located one and starts no refresh, so the
                // list filter does not change.
                m_City = SetMgr.GetString("serverCity", "");
            }
        }

    }
}
