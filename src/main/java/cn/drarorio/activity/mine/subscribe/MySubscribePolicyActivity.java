/*
 * Shows the user's subscriptions as two pages, policy subscriptions and followed projects, in the
 * order kept in the "subscribePolicy" setting. The pages appear only when the application reports
 * a logged-in user. initViews parses the setting into the static menu array and labels the tabs.
 * When logged in, it builds the fragments and pager at once; otherwise it shows the login panel
 * and builds them only after LoginActvity returns RESULT_OK for request 1000. SelectTab, reached
 * from clicks and swipes, stores the tab index that the add icon later uses to pick a subscription
 * editor.
 */
package cn.drarorio.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.impl.SetMgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 我订阅的政策
 */
public class MySubscribePolicyActivity extends BaseActivity {
    private TextView m_textMenu1,m_textMenu2,m_textMore;
    private LinearLayout m_layoutArrow;//移动的箭头

    private ViewPager m_viewPager;
    private MainFragmentPagerAdapter m_adapter;
    private List<Fragment> m_fragmentsList;

    /**
     * Static, and separate from the favourites screen's fields of the same name, so each screen
     * keeps its own menu list.
     */
    static String []   m_menusPolicyList;
    static  String          m_menus;     //菜单

    private int m_nLeftMargin;
    private int m_nTextWidth;
    /**
     * Index of the highlighted tab. action_Right1Image opens the news editor for 0 and the project
     * editor for any other value, whatever menu name sits at that index.
     */
    private int m_nPosition;

    private LinearLayout    m_layoutUnlogin;
    private TextView        m_textLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_subcribe_policy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我订阅的政策");
        setShowRight1Image(true);
        updateSuccessView();

        m_textMenu1  = (TextView)getViewById(R.id.text_menu_declare);
        m_textMenu2  = (TextView)getViewById(R.id.text_menu_policy);

        m_layoutUnlogin = (LinearLayout)getViewById(R.id.layout_unlogin);
        m_textLogin     = (TextView)getViewById(R.id.button_login);
        m_viewPager   = (ViewPager)getViewById(R.id.vPager);
        m_layoutArrow = (LinearLayout)getViewById(R.id.layout_arrow);

        // Parsed here in initViews, before the label lines that read it.
        MenusList();
        m_textMenu1.setText(m_menusPolicyList[0].toString().trim());
        m_textMenu2.setText(m_menusPolicyList[1].toString().trim());


        // Pages exist only for a logged-in user. Otherwise the pager is hidden and has no adapter
        // until a login succeeds.
        if(((MyApplication)getApplication()).IsLogin()){
            m_layoutUnlogin.setVisibility(View.GONE);
            m_viewPager.setVisibility(View.VISIBLE);
            FragmentList();
            InitViewPager();
            GetPolicyNotifyList();
        }
        else{
            m_layoutUnlogin.setVisibility(View.VISIBLE);
            m_viewPager.setVisibility(View.GONE);
        }

        //默认选中第一个页面
        m_textMenu2.post(new Runnable() {
            public void run() {
                m_viewPager.setCurrentItem(0);
                /**算出每个tab的宽度*/
                m_nTextWidth = CMTool.getWindowWidth()/2;
                SelectTab(0);
            }
        });

        /**政策订阅*/
        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });
        /**项目关注*/
        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });

        m_textLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MySubscribePolicyActivity.this, LoginActvity.class);
                intent.putExtra("mark", "login");
                // Request code 1000 is the one onActivityResult checks before building the pages.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both RESULT_OK and request 1000, so a cancelled login leaves the login panel
        // showing. Each successful result creates fresh fragments and a new adapter.
        if(resultCode == RESULT_OK && requestCode == 1000){
            m_layoutUnlogin.setVisibility(View.GONE);
            m_viewPager.setVisibility(View.VISIBLE);
            FragmentList();
            InitViewPager();
            GetPolicyNotifyList();
        }
    }

    @Override
    public void action_Right1Image(View v){
        // Checks login again at tap time rather than relying on what initViews saw.
        if(((MyApplication)getApplication()).IsLogin()){
            if (m_nPosition == 0) {
                Intent intent = new Intent(this, SubscribeNewsActivity.class);
                jumpActivity(intent);
            } else {
                Intent intent = new Intent(this, SubscribeProjectActivity.class);
                jumpActivity(intent);
            }
        }else{
            Intent intent =new Intent(this,LoginActvity.class);
            intent.putExtra("mark", "login");
            // Uses the same request code, so a successful login started from the icon also builds
            // the pages.
            startActivityForResult(intent,1000);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    }

    @Override
    protected void initVariables() {
        // Only the arrow inset is set here; menus and pages are prepared in initViews.
        m_nLeftMargin = CMTool.dip2px(this,15);
    }

    @Override
    protected void loadData() {

    }



    /**
     *  获取菜单列表
     */
    private void MenusList(){
        m_menus = SetMgr.GetString("subscribePolicy", "");

        // Same parsing as the favourites screen: brackets and spaces are stripped, so "[政策订阅,
        // 项目关注]" becomes the nine-character default itself. A value of any other length is
        // replaced with the default and saved.
        String menuStr = m_menus.replace("[", "").replace("]", "").replace(" ","");
        m_menus = menuStr;
        String  szMenus = "政策订阅,项目关注";
        if(m_menus.equals("") || m_menus.length() != szMenus.length()){
            m_menus = szMenus;
            SetMgr.PutString("subscribePolicy",m_menus);
        }
        m_menusPolicyList = m_menus.split(",");

    }




    /**
     * fragment
     */
    private void FragmentList(){
        m_fragmentsList = new ArrayList<Fragment>();
        // Each recognised name adds its page in menu order; an unknown name adds nothing.
        Fragment  policyFragment        = new SubscribePolicyFragment();
        Fragment  problemFragment  = new SubscribeProjectFragment();
        for(String strMenu : m_menusPolicyList){
            String menu = strMenu.trim();
            if(menu.equals("政策订阅")){
                m_fragmentsList.add(policyFragment);
            }
            else if(menu.equals("项目关注")){
                m_fragmentsList.add(problemFragment);
            }
        }
    }



    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // Runs again after each successful login, replacing the adapter and the listener.
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 选中tab
     * @param tab_postion
     */
    private void SelectTab(int tab_postion){
        // Every tab change resets the title icon to the add icon. Unselected tabs get the tvc3
        // colour and the chosen one red; a position other than 0 or 1 leaves both unselected.
        setResourceRight1Image(R.mipmap.icon_add);
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextColor(getResources().getColor(R.color.tvc3));
        m_textMenu2.setTextColor(getResources().getColor(R.color.tvc3));
        m_nPosition = tab_postion;
        MoveArrow(m_nPosition);

        switch (tab_postion) {
            case 0:
                m_textMenu1.setSelected(true);
                m_textMenu1.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                m_textMenu2.setSelected(true);
                m_textMenu2.setTextColor(getResources().getColor(R.color.red));
                break;
        }

    }


    /**
     * 移动箭头的位置
     * @param nPosition
     */
    private void MoveArrow(int nPosition){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_layoutArrow.getLayoutParams();
        // The arrow is one tab wide minus dip2px(this,30). Tab 1 is offset by an extra tab width,
        // e.g. 45+540=585 px on a 1080 px window if the 15-dip inset is 45 px.
        layoutParams.width = m_nTextWidth-CMTool.dip2px(this,30);

        switch (nPosition)
        {
            case 0:
                layoutParams.leftMargin = m_nLeftMargin;
                m_layoutArrow.setLayoutParams(layoutParams);
                break;
            case 1:
                layoutParams.leftMargin = m_nLeftMargin+m_nTextWidth;
                m_layoutArrow.setLayoutParams(layoutParams);
                break;

        }
    }


    /**
     * 计算当天的起止时间
     */
    private void GetPolicyNotifyList(){
        // Today's bounds are computed as on the favourites screen; the helpers return Unix
        // seconds, or 0 when parsing fails.
        LocalDate localDate = LocalDate.now();
        int nYear = localDate.getYear();
        int nMonth = localDate.getMonthOfYear();
        int nDay = localDate.getDayOfMonth();

        getTodayStart(nYear,nMonth,nDay);
        getTodayEnd(nYear,nMonth,nDay);
    }

    //得到当天开始时间
    public static long getTodayStart(int year,int month,int day){
        long startDate = 0l;
        // Unpadded fields such as "-3-" still parse under SimpleDateFormat's lenient default.
        String dateString=""+year+"-"+month+"-"+day+" 00:00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateString);
            startDate = date.getTime()/1000;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return startDate;
    }

    //得到当天结束时间
    public static long getTodayEnd(int year,int month,int day){
        long endDate = 0l;
        // On a day without a clock change this is the start value plus 86399 seconds.
        String dateString=""+year+"-"+month+"-"+day+" 23:59:59";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateString);
            endDate = date.getTime()/1000;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return endDate;
    }


    /**
     * ViewPager适配器
     *
     */
    private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentsList;
        private FragmentManager fm;

        public MainFragmentPagerAdapter(FragmentManager fragmentManager,
                                        List<Fragment> fragments) {
            super(fragmentManager);
            this.fm = fragmentManager;
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {

            // The count follows m_fragmentsList, which FragmentList fills before this adapter is
            // created.
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        /**
         * 每次刷新都重新创建页面
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Swipes reach SelectTab only through here, which keeps m_nPosition current for the
            // add icon.
            SelectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
