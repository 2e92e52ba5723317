/*
 * Shows a three-tab decision-support screen whose pages are fragments in a ViewPager, with a title
 * bar that can switch into a search field. Tapping a tab header or swiping changes the page, and
 * both routes end in setPageSelected, which restyles the headers so the visible page's header is
 * red with its underline shown. A submitted search is posted on the default EventBus rather than
 * handed to a fragment directly. On resume, when the user is logged in and the cached news-alert
 * mark list is empty, that list is filled from the server. Activity results are forwarded to the
 * fragment of the current tab, and MenusList keeps a comma-separated tab-name string in local
 * settings.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsPolicyNotify;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.EditTextWithDel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class DecisionSupportActivity extends BaseActivity {

    private ViewPager m_mViewpager;
    private LinearLayout m_layoutPolicy;
    private TextView m_textPolicy;
    private ImageView m_linePolicy;
    private LinearLayout m_layoutIndustryTrends;
    private TextView m_textIndustryTrends;
    private ImageView m_lineIndustryTrends;
    private LinearLayout m_layoutOpinion;
    private TextView m_textOpinion;
    private ImageView m_lineOpinion;

    /**
     * Fragments in tab order: index i is the page for header i, so the header click handlers, the
     * adapter and setPageSelected all rely on policy, industry trends and opinion being added as
     * 0, 1 and 2.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private MyApplication m_application;

    private List<ImsPolicyNotify> m_data;

    private ImageView m_imgMore;
    private ImageView m_imgSearch;
    private TextView m_mTextTitle;
    private TextView m_textBack;
    private EditTextWithDel m_editSearch;
    private TextView m_textCancel;

    /**
     * Holds the last text submitted from the search field and is updated on each editor action
     * before the query is posted.
     */
    public String m_szSearch = "";

    /**
     * Static, so these are shared by every instance of the activity; MenusList fills them with the
     * stored tab-name string and its comma-split parts.
     */
    static String[] m_menusPolicyList;
    static String m_menus;

    private List<ImsNewsAlertMark> m_newsAlertList; // 资讯预警定制列表
    /**
     * Gates the news-alert check in onResume, together with the login state.
     */
    private boolean m_bfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_decision_support;
    }

    @Override
    public void onResume() {

        // Needs m_application, which initVariables sets. The fetch runs only when the cached mark
        // list is empty, so a non-empty list is not refreshed here.
        if (m_bfirst && m_application.IsLogin()) {
            m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
            if (m_newsAlertList.size() == 0) {
                GetMyNewsAlert();
            }
        }

        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setHiddenTitleView();
        updateSuccessView();

        m_layoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
        m_textPolicy = (TextView) findViewById(R.id.text_policy);
        m_linePolicy = (ImageView) findViewById(R.id.line_policy);

        m_layoutIndustryTrends = (LinearLayout) findViewById(R.id.layout_industry_trends);
        m_textIndustryTrends = (TextView) findViewById(R.id.text_industry_trends);
        m_lineIndustryTrends = (ImageView) findViewById(R.id.line_industry_trends);

        m_layoutOpinion = (LinearLayout) findViewById(R.id.layout_opinion);
        m_textOpinion = (TextView) findViewById(R.id.text_opinion);
        m_lineOpinion = (ImageView) findViewById(R.id.line_opinion);

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        m_imgSearch = (ImageView) getViewById(R.id.img_right2);
        m_imgMore = (ImageView) getViewById(R.id.img_right1);

        m_mTextTitle = (TextView) getViewById(R.id.text_title);
        m_textBack = (TextView) getViewById(R.id.text_back);
        m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
        m_textCancel = (TextView) getViewById(R.id.text_cancel);

        // The search field and cancel text start hidden; the search icon swaps them in, and the
        // cancel text or onBtnCancel swaps them back out.
        m_textCancel.setVisibility(View.GONE);
        m_editSearch.setVisibility(View.GONE);

        m_mTextTitle.setText("　决策支持");

        m_imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_imgSearch.setVisibility(View.GONE);
                m_imgMore.setVisibility(View.GONE);
                m_editSearch.setVisibility(View.VISIBLE);
                // Clearing the text means each new search starts blank instead of showing the
                // previous query.
                m_editSearch.setText("");
                m_textCancel.setVisibility(View.VISIBLE);
                m_mTextTitle.setVisibility(View.GONE);
            }
        });

        m_textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_imgSearch.setVisibility(View.VISIBLE);
                m_imgMore.setVisibility(View.VISIBLE);
                m_editSearch.setVisibility(View.GONE);
                m_textCancel.setVisibility(View.GONE);
                m_mTextTitle.setVisibility(View.VISIBLE);
            }
        });

        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // actionId is not checked, so any editor action on the field submits its current
                // text.
                m_szSearch = m_editSearch.getText().toString();
                // Any EventBus subscriber for EventBaseModel receives the query with -1 as its
                // second value; returning false leaves the action unconsumed, so the field's
                // default handling still runs.
                EventBus.getDefault().post(new EventBaseModel(m_szSearch, -1));
                return false;
            }
        });

        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without the slide animation that onBtnCancel applies.
                finish();
            }
        });


        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更多
                List<BasePopUpWindowModel> list = new ArrayList<>();

                BasePopUpWindowModel m1 = new BasePopUpWindowModel();
                m1.m_nId = R.mipmap.icon_pop_onlineservice;
                m1.m_szName = "索 取 报 告";
                list.add(m1);

                BasePopUpWindowModel m2 = new BasePopUpWindowModel();
                m2.m_nId = R.mipmap.icon_pop_release;
                m2.m_szName = "修改关键词";
                list.add(m2);

                // Item positions follow the order in which the models were added: 0 is the report
                // request and 1 is keyword editing.
                ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        switch (position) {
                            case 0: {
                                // 索取报告
                                MyApplication application = (MyApplication) DecisionSupportActivity.this.getApplication();
                                // User 102 is looked up in the application; if it is found, a chat
                                // with that user opens, flagged as the online service.
                                ImsUserInfo userInfo = application.GetUserInfo(102L);
                                if (userInfo != null) {
                                    // 打开对话框
                                    Intent intent = new Intent(DecisionSupportActivity.this, UserChatActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("cn.drarorio.ImsUserInfo", userInfo);
                                    bundle.putBoolean("isOlineService",true);
                                    intent.putExtras(bundle);
                                    jumpActivity(intent);
                                } else {
                                    // When that user is not yet known, it is only added as a
                                    // temporary friend, and no screen opens on this tap.
                                    application.m_IMCImpl.AddTempFriend(102L);
                                }
                            }
                            break;

                            case 1: {
                                //修改关键词
                                Intent intent = new Intent(DecisionSupportActivity.this, OrgPolicySupport.class);
                                intent.putExtra("update", true);
                                jumpActivity(intent);
                            }
                            break;
                        }
                    }
                });
            }
        });

        // Each header click only moves the pager; the header styling is applied by the page-change
        // listener when the page changes.
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });

        m_layoutIndustryTrends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });

        m_layoutOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });

        Fragment fragment1 = new DecisionPolicyFragment();
        m_listFragment.add(fragment1);
        Fragment fragment2 = new DecisionIndustryTrendsFragment();
        m_listFragment.add(fragment2);
        Fragment fragment3 = new DecisionOpinionFragment();
        m_listFragment.add(fragment3);

        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(pagerAdapter);

        // Page 0 is selected through the header click and then styled directly, so the first tab
        // is highlighted even if no page-change callback fires for the page that is already
        // current.
        m_layoutPolicy.performClick();
        setPageSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the fragment of the tab shown now.
        Fragment fragment = m_listFragment.get(m_mViewpager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {

        // Cached for onResume, which reads the login state and the news-alert marks through it.
        m_application = ((MyApplication) getApplication());

        m_data = new ArrayList<ImsPolicyNotify>();

        // Loads or resets the stored tab-name string and fills the static menu fields.
        MenusList();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onBtnCancel() {
        // The back action first closes an open search, restoring the icons and title as the cancel
        // text does; only when search is closed does it finish, with a slide-out-to-the-right
        // animation.
        if (m_editSearch.getVisibility() == View.VISIBLE) {
            m_imgSearch.setVisibility(View.VISIBLE);
            m_imgMore.setVisibility(View.VISIBLE);
            m_editSearch.setVisibility(View.GONE);
            m_textCancel.setVisibility(View.GONE);
            m_mTextTitle.setVisibility(View.VISIBLE);
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left,  R.anim.out_to_right);
        }
    }

    /**
     * Serves the prebuilt fragments by index, and the page count is the list size, which is three
     * after initViews.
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

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs for swipes and for header clicks alike, so tab styling has a single entry
            // point.
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    //资讯/产业/他山之石保存到本地的字段
    private void MenusList() {

        m_menus = SetMgr.GetString("decision", "");
        // Brackets and spaces are stripped, so a value stored in List.toString form, such as [a,
        // b], reduces to a,b.
        m_menus = m_menus.replace("[", "");
        m_menus = m_menus.replace("]", "");
        m_menus = m_menus.replace(" ", "");

        String szMenus = "政策快讯,产业动态,他山之石";
        // The stored value is kept only if it has the same length as the default. The default is
        // 14 characters (three four-character names and two commas), so a stored string of any
        // other length is replaced by the default and written back.
        if (m_menus.equals("") || m_menus.length() != szMenus.length()) {

            // 表示没有字段保存到缓存文件中
            m_menus = szMenus;
            SetMgr.PutString("decision", m_menus);
        }
        // Splitting the default yields three names, in the same order as the tabs.
        m_menusPolicyList = m_menus.split(",");
    }

    //获取 资讯预警/政策快讯/产业动态/他山之石已订阅收藏和取消的信息接口
    public void GetMyNewsAlert() {
        String szSSID = MyApplication.m_szSessionId;
        // The request carries the current session id held by the application.
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchNewsAlert(szSSID);
        UtilModel.FetchList(DecisionSupportActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {

                // Each parsed alert is wrapped in a new mark entry with only its alert set, and
                // the batch is appended to m_newsAlertList, the list read from the cache in
                // onResume.
                List<ImsNewsAlert> listTemp = ImsNewsAlert.parse(jsonArray);
                List<ImsNewsAlertMark> listMarkTemp = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsAlertMark entity = new ImsNewsAlertMark();
                    entity.m_imsNewsAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                m_newsAlertList.addAll(listMarkTemp);
            }

            // Failure is ignored, which leaves m_newsAlertList as it was.
            @Override
            public void onFailure(String string) {

            }
        });
    }

    private void setPageSelected(int position) {

        // Every header is first reset to the plain colour with its underline hidden. Then only the
        // one at position is turned red with its underline shown; a position other than 0 to 2
        // leaves all three plain.
        m_textPolicy.setSelected(false);
        m_textPolicy.setTextColor(getResources().getColor(R.color.tvc6));
        m_linePolicy.setVisibility(View.INVISIBLE);
        // The underline colour is red in both states, so visibility alone marks the selected tab.
        m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));

        m_textIndustryTrends.setSelected(false);
        m_textIndustryTrends.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIndustryTrends.setVisibility(View.INVISIBLE);
        m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));

        m_textOpinion.setSelected(false);
        m_textOpinion.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOpinion.setVisibility(View.INVISIBLE);
        m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textPolicy.setSelected(true);
            m_textPolicy.setTextColor(getResources().getColor(R.color.red));
            m_linePolicy.setVisibility(View.VISIBLE);
            m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textIndustryTrends.setSelected(true);
            m_textIndustryTrends.setTextColor(getResources().getColor(R.color.red));
            m_lineIndustryTrends.setVisibility(View.VISIBLE);
            m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 2) {
            m_textOpinion.setSelected(true);
            m_textOpinion.setTextColor(getResources().getColor(R.color.red));
            m_lineOpinion.setVisibility(View.VISIBLE);
            m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
