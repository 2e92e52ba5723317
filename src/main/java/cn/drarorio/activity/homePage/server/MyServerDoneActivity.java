/*
 * Hosts an order screen with three tabs backed by a ViewPager. The "type" extra picks the title
 * and the fragment class: service-order lists for "1", need-order lists for "2". Each fragment
 * gets its own type "1" to "3", matching tab positions 0 to 2. Tapping a header moves the pager,
 * and the page-change listener restyles the headers through setPageSelected. The right title
 * button opens a popup for posting a need, and also a service when the user is marked as a service
 * provider.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务---订单
 */
public class MyServerDoneActivity extends BaseActivity {
    private LinearLayout m_layoutNotconfirm, m_layoutIng, m_layoutFinish;
    private TextView m_textNotconfirm, m_textIng, m_textFinish;
    private ImageView m_lineNotconfirm, m_lineIng, m_lineFinish;
    private ViewPager m_viewPager;
    /**
     * Filled once in initViews and served by index through MyFragmentPagerAdapter, so each list
     * index is also the tab position.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private String m_type = "";//1服务 2需求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Any value other than "1" or "2" sets no title and adds no fragments, which leaves the
        // pager with zero pages.
        m_type = getIntent().getStringExtra("type");
        if ("1".equals(m_type)) {
            setTitle("我的服务订单");
        } else if ("2".equals(m_type)) {
            setTitle("我的需求订单");
        }
        // Tapping this button calls action_Right1, which opens the posting popup.
        setShowRight1(true);
        setTvRight1("发布");

        updateSuccessView();
        m_layoutNotconfirm = (LinearLayout) findViewById(R.id.layout_notconfirm);
        m_textNotconfirm = (TextView) findViewById(R.id.text_notconfirm);
        m_lineNotconfirm = (ImageView) findViewById(R.id.line_notconfirm);

        m_layoutIng = (LinearLayout) findViewById(R.id.layout_ing);
        m_textIng = (TextView) findViewById(R.id.text_ing);
        m_lineIng = (ImageView) findViewById(R.id.line_ing);

        m_layoutFinish = (LinearLayout) findViewById(R.id.layout_finish);
        m_textFinish = (TextView) findViewById(R.id.text_finish);
        m_lineFinish = (ImageView) findViewById(R.id.line_finish);

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        // Header clicks only move the pager; the highlight follows through MyOnPageChangeListener.
        m_layoutNotconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutIng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layoutFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(2);
            }
        });

        //服务
        if ("1".equals(m_type)) {
            // Each fragment gets its own Bundle, and the "type" of "1", "2" or "3" is what tells
            // the three same-class fragments apart; the fragment reads it.
            Fragment fragment1 = new MyServerDoneServerListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "1");
            fragment1.setArguments(bundle1);
            m_listFragment.add(fragment1);

            Fragment fragment2 = new MyServerDoneServerListFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "2");
            fragment2.setArguments(bundle2);
            m_listFragment.add(fragment2);

            Fragment fragment3 = new MyServerDoneServerListFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("type", "3");
            fragment3.setArguments(bundle3);
            m_listFragment.add(fragment3);
        }
        //需求
        else if ("2".equals(m_type)) {
            Fragment fragment1 = new MyServerDoneNeedListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("type", "1");
            fragment1.setArguments(bundle1);
            m_listFragment.add(fragment1);

            Fragment fragment2 = new MyServerDoneNeedListFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "2");
            fragment2.setArguments(bundle2);
            m_listFragment.add(fragment2);

            Fragment fragment3 = new MyServerDoneNeedListFragment();
            Bundle bundle3 = new Bundle();
            bundle3.putString("type", "3");
            fragment3.setArguments(bundle3);
            m_listFragment.add(fragment3);
        }

        // The listener restyles headers on every page change, including changes caused by header
        // clicks.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {
        // The pager is already on page 0, so the click may not produce onPageSelected.
        // setPageSelected(0) is therefore called directly to highlight the first header.
        m_layoutNotconfirm.performClick();
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_buying_list;
    }

    /*-----------------------------工具函数-----------------------------*/
    private void setPageSelected(int pos) {
        //state1
        m_textNotconfirm.setSelected(false);
        m_textNotconfirm.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNotconfirm.setVisibility(View.INVISIBLE);
        m_lineNotconfirm.setBackgroundColor(getResources().getColor(R.color.red));

        //state2
        m_textIng.setSelected(false);
        m_textIng.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIng.setVisibility(View.INVISIBLE);
        m_lineIng.setBackgroundColor(getResources().getColor(R.color.red));

        //state3
        m_textFinish.setSelected(false);
        m_textFinish.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinish.setVisibility(View.INVISIBLE);
        m_lineFinish.setBackgroundColor(getResources().getColor(R.color.red));

        // Every header has just been reset to grey with a hidden underline; only the one at pos
        // turns red with a visible underline. A pos outside 0 to 2 leaves none highlighted.
        if (pos == 0) {
            m_textNotconfirm.setSelected(true);
            m_textNotconfirm.setTextColor(getResources().getColor(R.color.red));
            m_lineNotconfirm.setVisibility(View.VISIBLE);
            m_lineNotconfirm.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 1) {
            m_textIng.setSelected(true);
            m_textIng.setTextColor(getResources().getColor(R.color.red));
            m_lineIng.setVisibility(View.VISIBLE);
            m_lineIng.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 2) {
            m_textFinish.setSelected(true);
            m_textFinish.setTextColor(getResources().getColor(R.color.red));
            m_lineFinish.setVisibility(View.VISIBLE);
            m_lineFinish.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /*-----------------------------内部类----------------------------*/
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions it has no fragment for, and it
            // expects an index below getCount.
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            // Zero when the type matched neither branch, so no page is shown.
            return m_listFragment.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Only page selection matters; scroll progress and scroll state are ignored.
         */
        @Override
        public void onPageSelected(final int pos) {
            setPageSelected(pos);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(v);
    }

    private void ShowPopupWindow(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        // "Post need" is always popup item 0, whatever kind of user is signed in.
        model1.m_nId = R.mipmap.icon__have_service;
        model1.m_szName = "发布需求";
        list.add(model1);

        MyApplication mMyApplication = (MyApplication) getApplication();
        // "Post service" is added as item 1 only for service-provider users, so the case-1 branch
        // below can be reached only by them.
        if (mMyApplication.m_bIsService) {
            BasePopUpWindowModel model2 = new BasePopUpWindowModel();
            model2.m_nId = R.mipmap.icon__find_service;
            model2.m_szName = "发布服务";
            list.add(model2);
        }

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index maps directly onto the order the items were added in: 0 opens
                // MyServerPostNeedActivity, and 1 opens MyServerPostServerActivity.
                switch (i) {
                    case 0:
                        Intent intent = new Intent(MyServerDoneActivity.this, MyServerPostNeedActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(MyServerDoneActivity.this, MyServerPostServerActivity.class);
                        jumpActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
