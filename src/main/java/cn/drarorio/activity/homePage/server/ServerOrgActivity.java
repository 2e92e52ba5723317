/*
 * Shows an organisation's detail page: a name label, a favourite toggle, a contact button and
 * three tabs (services, team, cases) hosted in a ViewPager. initVariables reads the org id, the
 * name and the starting favourite flag from the launching Intent. initViews wires the views and
 * builds one fragment per tab, giving each the org id under "id". Clicking a tab header moves the
 * pager, and page changes repaint the headers through setPageSelected. Tapping the favourite asks
 * the server to add or remove the org, then updates m_bIsCollection and its icon; onBtnCancel
 * returns that flag as the activity result.
 */
package cn.drarorio.activity.homePage.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.utils.CMTool;
import cn.drarorio.viewModel.UtilModel;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 服务企业首页
 */
public class ServerOrgActivity extends BaseActivity{

    /**
     * Contact button; it opens a chat keyed by the org id, but only when the user is logged in.
     */
    private LinearLayout layoutContact;
    protected ImageView m_imageHead;
    /** 服务页面布局 */
    private LinearLayout m_layoutServer;
    /** 团队页面布局 */
    private LinearLayout m_layoutOrg;
    /** 案例页面布局 */
    private LinearLayout m_layoutCase;
    /**
     * Tapping this layout toggles the favourite state; the icon inside it is m_imageFavorite.
     */
    private LinearLayout m_layoutFavorite;
    /** 服务标签 */
    private TextView m_textServer;
    /** 团队标签 */
    private TextView m_textOrg;
    /** 案例标签 */
    private TextView m_textCase;
    /** 服务下划线 */
    private ImageView m_lineServer;
    /** 团队下划线 */
    private ImageView m_lineOrg;
    /** 案例下划线 */
    private ImageView m_lineCase;
    /** 页面切换 */
    private ViewPager m_viewPager;
    /** fragment容器 */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private MyApplication m_application;
    /**
     * Org id from the "uid" extra; it goes to all three fragments and to the favourite and contact
     * calls. getStringExtra returns null when the extra is absent, which replaces this empty
     * default.
     */
    private String m_szOrgId = "";
    private String m_szOrgName = "";
    /**
     * Starting favourite flag from the Intent; it is only copied into m_bIsCollection, which holds
     * the live state.
     */
    private boolean m_isCollect;
    /** 收藏按钮 */
    public ImageView m_imageFavorite;
    /**
     * Current favourite state, shown by the icon and returned in onBtnCancel; after startup it
     * changes only when the server replies.
     */
    public boolean m_bIsCollection;//收藏用
    protected TextView m_textOrgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Baidu's map SDK is initialised with the application context before super.onCreate, so it
        // is ready before anything the base class sets up.
        SDKInitializer.initialize(getApplicationContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The name label and the tab fragments below read m_szOrgName and m_szOrgId, so
        // initVariables must have run first; otherwise they get the empty defaults.
        setTitle("机构详情");
        updateSuccessView();
        m_imageHead = (ImageView) findViewById(R.id.image_head);
        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
        layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        m_layoutFavorite = (LinearLayout) findViewById(R.id.layout_favorite);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_lineServer = (ImageView) findViewById(R.id.line_server);
        m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
        m_textOrg = (TextView) findViewById(R.id.text_org);
        m_lineOrg = (ImageView) findViewById(R.id.line_org);
        m_layoutCase = (LinearLayout) findViewById(R.id.layout_case);
        m_textCase = (TextView) findViewById(R.id.text_case);
        m_lineCase = (ImageView) findViewById(R.id.line_case);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        m_textOrgName = (TextView) findViewById(R.id.text_orgname);
        m_textOrgName.setText(m_szOrgName);
        // Paints the icon from the flag taken from the Intent, before any server reply.
        updateFavorite();

        layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user is sent to the login screen instead.
                if(!((MyApplication)(getApplication())).IsLogin()){
                    jumpActivity(new Intent(ServerOrgActivity.this, LoginActvity.class));
                } else {
                    long ulUserID;
                    try {
                        // The org id doubles as the contact's user id. A null or non-numeric id,
                        // e.g. "abc", makes parseLong throw, and the tap is then ignored without
                        // any message.
                        ulUserID = Long.parseLong(m_szOrgId);
                    } catch (Exception e) {
                        return;
                    }

                    CMTool.jumpContact(ServerOrgActivity.this, ulUserID);
                }
            }
        });

        m_layoutFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_bIsCollection starts from the "isCollect" extra and is then set by the server
                // replies in AddFavorite and DeleteFavorite.
                if (m_bIsCollection){
                    DeleteFavorite();
                } else {
                    AddFavorite();
                }

            }
        });

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices 0, 1 and 2 match the order in which the fragments are added to
                // m_listFragment below.
                m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });

        m_layoutCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });

        // Each tab fragment gets its own Bundle with the org id under "id"; the case fragment
        // reads it in its initVariables.
        Fragment fragServer = new ServerOrgServerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", m_szOrgId);
        fragServer.setArguments(arguments);
        m_listFragment.add(fragServer);

        Fragment fragOrg = new ServerOrgFragment();
        arguments = new Bundle();
        arguments.putString("id", m_szOrgId);
        fragOrg.setArguments(arguments);
        m_listFragment.add(fragOrg);

        Fragment fragCase = new ServerOrgCaseFragment();
        arguments = new Bundle();
        arguments.putString("id", m_szOrgId);
        fragCase.setArguments(arguments);
        m_listFragment.add(fragCase);

        // This listener keeps the tab headers in step when the user swipes between pages.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pragmentPagerAdapter);


    }

    public void updateFavorite(){
        // Picks the selected or plain star icon from m_bIsCollection; each branch that changes the
        // flag calls this right after.
        if (m_bIsCollection){
            m_imageFavorite.setImageResource(R.mipmap.server_collect_sel);
        }else {
            m_imageFavorite.setImageResource(R.mipmap.server_collect);
        }

    }

    private void AddFavorite() {
        // A logged-out user is sent to login. Otherwise the org id is posted with type "agency"
        // and the session id. Both "ok" and "exist" mean the org is now a favourite, so both set
        // the flag; any other reply, or a failure, leaves the state and the icon unchanged.
        if(!m_application.IsLogin()){
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource requestService = UtilHttpRequest.getIServerResource();
            Call<Object> call = requestService.AddFavorite(m_szOrgId, "agency", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mResult) {
                    if (mResult != null) {
                        String result = mResult.get("ret");
                        if(result.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();

                        } else if(result.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }

    private void DeleteFavorite() {
        // Mirrors AddFavorite, but only an "ok" reply clears the flag, so a failed or rejected
        // delete keeps the icon selected.
        if(!((MyApplication)(getApplication())).IsLogin()){
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            IServerResource requestService = UtilHttpRequest.getIServerResource();
            Call<Object> call = requestService.DeleteFavorite(m_szOrgId, "agency", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mResult) {
                    if (mResult != null) {
                        String result = mResult.get("ret");
                        if(result.equals("ok")){
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
    }


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_szOrgId = getIntent().getStringExtra("uid");
        m_szOrgName = getIntent().getStringExtra("orgname");
        m_isCollect = getIntent().getBooleanExtra("isCollect", false);
        // The live flag starts from isCollect, which is false when the extra is missing.
        m_bIsCollection = m_isCollect;
    }

    @Override
    protected void loadData() {
            // The click moves the pager to page 0. If the pager is already there, ViewPager
            // reports no page change, so the headers are painted directly on the next line.
            m_layoutServer.performClick();
            setPageSelected(0);
    }

    @Override
    public int getMainLayout() {  return R.layout.activity_server_company; }

    /**
     * 设置页面选中
     */
    private void setPageSelected(int index) {

        // All three headers are first reset to grey text with a hidden underline, and then only
        // the one at index is highlighted. An index outside 0..2 leaves every header unselected.
        // The underline is red in both states, so its visibility alone marks the active tab.
        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor((R.color.tvc6)));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor((R.color.tvc6)));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        m_textCase.setSelected(false);
        m_textCase.setTextColor(getResources().getColor((R.color.tvc6)));
        m_lineCase.setVisibility(View.INVISIBLE);
        m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));

        if (index == 0) {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));

        } else if (index == 1) {
            m_textOrg.setSelected(true);
            m_textOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineOrg.setVisibility(View.VISIBLE);
            m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));

        } else if (index == 2) {
            m_textCase.setSelected(true);
            m_textCase.setTextColor(getResources().getColor(R.color.red));
            m_lineCase.setVisibility(View.VISIBLE);
            m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
    /**
     * Serves the fragments already built in m_listFragment, so there are 3 pages, in the order
     * they were added in initViews.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }
        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }
    /**
     * Only page selection is handled; the scroll callbacks are left empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageSelected(int index) {
            setPageSelected(index);

        }
    }

    @Override
    public void onBtnCancel() {
        Intent intent = new Intent();

        // Hands the final favourite flag back to the launching screen under "m_bIsCollection"
        // before the base class handles the cancel.
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(Activity.RESULT_OK, intent);
        super.onBtnCancel();
    }
}
