/*
 * Shows a four-tab screen whose header strips drive a ViewPager of fragments, with a search button
 * and a popup menu in the toolbar. initViews looks up each header's layout, text and underline,
 * binds each header click to a fixed page index, then fills m_listFragment in that same index
 * order before attaching the adapter and page-change listener. Every page change, whether from a
 * header click or a swipe, goes through setPageSelected, which resets all four headers and then
 * highlights the one at the new index. Popup entries open subscription or collection screens for a
 * logged-in user and the login screen otherwise, reading login state from m_application.
 */
package cn.drarorio.activity.homePage.association;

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
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.homePage.collect.MyCollectActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class AssociationActivity extends BaseActivity {

    /**
     * Each tab has three views: a layout that takes the click, a text that changes color and
     * selected state, and an underline image that is shown only for the current page.
     */
    private LinearLayout m_layoutInfo;
    private TextView m_textInfo;
    private ImageView m_lineInfo;

    private LinearLayout m_layoutRules;
    private TextView m_textRules;
    private ImageView m_lineRules;

    private LinearLayout m_layoutDynamic;
    private TextView m_textDynamic;
    private ImageView m_lineDynamic;

    private LinearLayout m_layoutContact;
    private TextView m_textContact;
    private ImageView m_lineContact;

    /**
     * Pages 0 to 3 are intro, rules, dynamic and contact, matching the header click indices and
     * the branches in setPageSelected.
     */
    private ViewPager m_mViewpager;

    //当前fragment的集合
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Assigned in initVariables by casting getApplication; read only inside the popup click
     * handler to check login state.
     */
    private MyApplication m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_association;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The right-2 image becomes the search icon handled by action_Right2Image, and the right-1
        // image opens the popup in action_Right1Image.
        setShowRight2Image(true);
        setResourceRight2Image(R.mipmap.icon_search);
        setShowRight1Image(true);

        updateSuccessView();

        m_textTitle.setText("关于协会");
        m_textBack.setVisibility(View.VISIBLE);

        m_layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
        m_textInfo = (TextView) findViewById(R.id.text_info);
        m_lineInfo = (ImageView) findViewById(R.id.line_info);

        m_layoutRules = (LinearLayout) findViewById(R.id.layout_rules);
        m_textRules = (TextView) findViewById(R.id.text_rules);
        m_lineRules = (ImageView) findViewById(R.id.line_rules);

        m_layoutDynamic = (LinearLayout) findViewById(R.id.layout_dynamic);
        m_textDynamic = (TextView) findViewById(R.id.text_dynamic);
        m_lineDynamic = (ImageView) findViewById(R.id.line_dynamic);

        m_layoutContact = (LinearLayout) findViewById(R.id.layout_contact);
        m_textContact = (TextView) findViewById(R.id.text_contact);
        m_lineContact = (ImageView) findViewById(R.id.line_contact);

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        // A header click only moves the pager; the highlight follows through
        // MyOnPageChangeListener when the page actually changes.
        m_layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });

        m_layoutRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });

        m_layoutDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });

        m_layoutContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(3);
            }
        });

        // Fragments are added in page order, so list index equals pager position; three pages
        // reuse AssociationInfoFragment and differ only by the string passed under the "type"
        // argument.
        Fragment fragmentInfo = new AssociationInfoFragment();
        Bundle bundleInfo = new Bundle();
        bundleInfo.putString("type", "协会介绍");
        fragmentInfo.setArguments(bundleInfo);
        m_listFragment.add(fragmentInfo);


        Fragment fragmentRules = new AssociationInfoFragment();
        Bundle bundleRules = new Bundle();
        bundleRules.putString("type", "协会章程");
        fragmentRules.setArguments(bundleRules);
        m_listFragment.add(fragmentRules);

        // The dynamic page takes no arguments; it loads its own list.
        Fragment fragmentDynamic = new AssociationDynamicFragment();
        m_listFragment.add(fragmentDynamic);

        Fragment fragmentContact = new AssociationInfoFragment();
        Bundle bundleContact = new Bundle();
        bundleContact.putString("type", "联系方式");
        fragmentContact.setArguments(bundleContact);
        m_listFragment.add(fragmentContact);

        // Registered so that swipes, not just header clicks, update the header highlight.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The adapter serves the prebuilt fragments from m_listFragment, so getCount is 4 here.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(pagerAdapter);

        // The pager already sits at index 0, and ViewPager does not report a selection when asked
        // for the index it already shows, so the highlight is applied directly afterwards.
        m_layoutInfo.performClick();

        setPageSelected(0);
    }

    @Override
    public void action_Right2Image(View view) {
        // The "type" extra of 1 is passed to SearchActivity along with a bottom-to-top transition.
        Intent searchIntent = new Intent(AssociationActivity.this, SearchActivity.class);
        searchIntent.putExtra("type", 1);
        startActivity(searchIntent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);

    }

    @Override
    public void action_Right1Image(View view) {
        // Popup order decides the click position: the first entry added (subscriptions) is
        // position 0 and the second (collections) is position 1.
        List<BasePopUpWindowModel> arrCollect = new ArrayList<>();
        BasePopUpWindowModel mine = new BasePopUpWindowModel();
        mine.m_nId = R.mipmap.icon_pop_subscribe;
        mine.m_szName = "我的订阅";
        arrCollect.add(mine);

        BasePopUpWindowModel subscribe = new BasePopUpWindowModel();
        subscribe.m_nId = R.mipmap.icon_pop_save;
        subscribe.m_szName = "我的收藏";
        arrCollect.add(subscribe);

        ShowPopupWindow(view, arrCollect, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both entries need a logged-in user; otherwise either one opens the login screen
                // instead.
                switch (position) {
                    case 0:
                        if (m_application.IsLogin()) {
                            jumpActivity(new Intent(AssociationActivity.this, MySubscribePolicyActivity.class));
                        } else {
                            jumpActivity(new Intent(AssociationActivity.this, LoginActvity.class));
                        }

                        break;
                    case 1:
                        if (m_application.IsLogin()) {
                            jumpActivity(new Intent(AssociationActivity.this, MyCollectActivity.class));
                        } else {
                            jumpActivity(new Intent(AssociationActivity.this, LoginActvity.class));

                        }
                        break;
                }
            }
        });

    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void loadData() {
    }

    /**
     * getItem returns the existing instances rather than creating new ones, so the arguments set
     * in initViews stay with each page.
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
     * Only onPageSelected does any work; scroll progress and state changes are ignored.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }
    }

    /**
     * All four headers are first reset to unselected, grey text (tvc6) and a hidden underline,
     * then only the header at position is made selected, red and underlined; for example position
     * 2 highlights the dynamic tab, and a position outside 0 to 3 leaves every header reset.
     */
    private void setPageSelected(int position) {
        m_textInfo.setSelected(false);
        m_textInfo.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInfo.setVisibility(View.INVISIBLE);
        m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));

        m_textRules.setSelected(false);
        m_textRules.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineRules.setVisibility(View.INVISIBLE);
        m_lineRules.setBackgroundColor(getResources().getColor(R.color.red));

        m_textDynamic.setSelected(false);
        m_textDynamic.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDynamic.setVisibility(View.INVISIBLE);
        m_lineDynamic.setBackgroundColor(getResources().getColor(R.color.red));

        m_textContact.setSelected(false);
        m_textContact.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineContact.setVisibility(View.INVISIBLE);
        m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
        if (position == 0) {
            m_textInfo.setSelected(true);
            m_textInfo.setTextColor(getResources().getColor(R.color.red));
            m_lineInfo.setVisibility(View.VISIBLE);
            m_lineInfo.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textRules.setSelected(true);
            m_textRules.setTextColor(getResources().getColor(R.color.red));
            m_lineRules.setVisibility(View.VISIBLE);
            m_lineRules.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textDynamic.setSelected(true);
            m_textDynamic.setTextColor(getResources().getColor(R.color.red));
            m_lineDynamic.setVisibility(View.VISIBLE);
            m_lineDynamic.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 3) {
            m_textContact.setSelected(true);
            m_textContact.setTextColor(getResources().getColor(R.color.red));
            m_lineContact.setVisibility(View.VISIBLE);
            m_lineContact.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

}
