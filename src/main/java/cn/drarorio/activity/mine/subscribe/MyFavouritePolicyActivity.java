/*
 * Shows a two-page favourites screen whose tab order comes from a stored comma-separated setting.
 * initVariables parses that setting into the static menu array and builds one fragment per
 * recognised menu name, in that order. initViews then hands that list to the pager and copies the
 * names onto the two tab labels, so initVariables must run before initViews. Tab clicks and pager
 * swipes both end in SelectTab, which records the position, restyles the labels and moves the
 * arrow bar under the chosen tab. Taps on the title-bar delete icon go to the fragment on the
 * current page.
 */
package cn.drarorio.activity.mine.subscribe;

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
import cn.drarorio.activity.homePage.collect.NewsFavoriteInterpretListFragment;
import cn.drarorio.activity.homePage.collect.NewsFavoriteListFragment;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsPolicyNotify;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.impl.SetMgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

/**
 *  我的收藏
 */
public class MyFavouritePolicyActivity extends BaseActivity {
    /**
     * Two-tab screen whose labels come from the stored "favouritePolicy" setting: news favourites
     * and interpretation favourites. MyCollectActivity is this screen.
     */
    private TextView m_textMenu1,m_textMenu2,m_textMore;
    private LinearLayout m_layoutArrow;//移动的箭头

    private ViewPager m_viewPager;
    private MainFragmentPagerAdapter m_adapter;
    /**
     * Pages in tab order. The adapter holds this same list object, so its order decides which
     * fragment each tab index shows.
     */
    private List<Fragment> m_fragmentsList;

    /**
     * Static, so every instance of this activity shares the parsed menu names until MenusList runs
     * again.
     */
    static String []   m_menusPolicyList;
    static  String          m_menus;     //菜单

    /**
     * Left inset of the arrow for tab 0, set once in initVariables.
     */
    private int m_nLeftMargin;
    /**
     * Half the window width. It stays 0 until the runnable posted in initViews sets it, and
     * MoveArrow sizes and offsets the arrow from it.
     */
    private int m_nTextWidth;
    private int m_nPosition;

    private List<ImsPolicyNotify> m_data;



    private MyApplication m_application;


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
        // The right-hand title icon becomes the delete icon, and its taps arrive in
        // action_Right1Image.
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();
        m_textTitle.setText("我的收藏");
        m_textBack.setVisibility(View.VISIBLE);
        m_textMenu1  = (TextView)getViewById(R.id.text_menu_declare);
        m_textMenu1.setText("资讯");
        m_textMenu2  = (TextView)getViewById(R.id.text_menu_policy);
        m_textMenu2.setText("解读");

        m_viewPager   = (ViewPager)getViewById(R.id.vPager);
        m_layoutArrow = (LinearLayout)getViewById(R.id.layout_arrow);
        InitViewPager();


        // Replaces the fixed labels with the stored order. If the setting lists 解读 first, the left
        // tab reads 解读 and also shows the interpretation page, because FragmentList used the same
        // order.
        m_textMenu1.setText(m_menusPolicyList[0].toString().trim());
        m_textMenu2.setText(m_menusPolicyList[1].toString().trim());

        //默认选中第一个页面
        m_textMenu2.post(new Runnable() {
            public void run() {
                m_viewPager.setCurrentItem(0);
                /**算出每个tab的宽度*/
                m_nTextWidth = CMTool.getWindowWidth()/2;
                SelectTab(0);
            }
        });

        /**资讯*/
        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // SelectTab is called directly because ViewPager reports no page change when the
                // item is already current. When the page does change, onPageSelected calls
                // SelectTab as well, which only restyles the same tab again.
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });
        /**解读*/
        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });
    }

    @Override
    protected void initVariables() {
        // MoveArrow uses this inset for tab 0 and adds one tab width to it for tab 1.
        m_nLeftMargin = CMTool.dip2px(this,15);
        m_application = (MyApplication)getApplication();

        m_data = new ArrayList<ImsPolicyNotify>();
        MenusList();
        FragmentList();
        GetPolicyNotifyList();
    }

    @Override
    protected void loadData() {

    }

    /**
     * 编辑：当前页显示删除栏
     */
    @Override
    public void action_Right1Image(View v) {
        // Looks up the fragment by pager index in the same list the adapter serves. A fragment of
        // neither favourite type is left alone.
        Fragment fragment = m_fragmentsList.get(m_viewPager.getCurrentItem());
        if (fragment instanceof NewsFavoriteListFragment) {
            ((NewsFavoriteListFragment) fragment).setVisible();
        } else if (fragment instanceof NewsFavoriteInterpretListFragment) {
            ((NewsFavoriteInterpretListFragment) fragment).setVisible();
        }
    }

    /**
     *  获取菜单列表
     */
    private void MenusList(){
        m_menus = SetMgr.GetString("favouritePolicy", "");

        // Strips list brackets and spaces, so a stored value like "[资讯, 解读]" becomes "资讯,解读".
        String menuStr = m_menus.replace("[", "").replace("]", "").replace(" ","");
        m_menus = menuStr;
        String  szMenus = "资讯,解读";
        // Only the length is compared with the five-character default. An empty value, or one like
        // "资讯" (2 chars), is replaced and written back. "解读,资讯" is also five characters, so it is
        // kept and reverses the tab order.
        if(m_menus.equals("") || m_menus.length() != szMenus.length()){
            m_menus = szMenus;
            SetMgr.PutString("favouritePolicy",m_menus);
        }
        // Splitting "资讯,解读" yields two names, which both FragmentList and the tab labels read.
        m_menusPolicyList = m_menus.split(",");

    }


    /**
     *  构建Fragment列表
     */
    private void FragmentList(){
        m_fragmentsList = new ArrayList<Fragment>();
        // One instance of each type is created up front. A name matching neither label adds no
        // page, and a name listed twice adds the same instance twice.
        Fragment  newsFragment        = new NewsFavoriteListFragment();
        Fragment  interpretFragment  = new NewsFavoriteInterpretListFragment();
        for(String strMenu : m_menusPolicyList){
            String menu = strMenu.trim();
            if(menu.equals("资讯")){
                m_fragmentsList.add(newsFragment);
            }
            else if(menu.equals("解读")){
                m_fragmentsList.add(interpretFragment);
            }
        }
    }


    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // The adapter keeps the m_fragmentsList reference, so FragmentList must have filled it
        // first. The listener routes swipes to SelectTab.
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 选中tab
     * @param tab_postion
     */
    private void SelectTab(int tab_postion){
        // Both tabs are reset to the unselected 16 sp style first, so only the chosen one ends at
        // 20 sp. A position other than 0 or 1 leaves both plain and does not move the arrow.
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);
        m_nPosition = tab_postion;
        MoveArrow(m_nPosition);

        switch (tab_postion) {
            case 0:
                m_textMenu1.setSelected(true);
                m_textMenu1.setTextSize(20);
                break;
            case 1:
                m_textMenu2.setSelected(true);
                m_textMenu2.setTextSize(20);
                break;
        }

    }


    /**
     * 移动箭头的位置
     * @param nPosition
     */
    private void MoveArrow(int nPosition){
        // The cast requires the arrow's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_layoutArrow.getLayoutParams();
        // The arrow spans one tab minus dip2px(this,30). With a 540 px tab, and dip2px giving 90
        // and 45, it is 450 px wide and sits at 45 px for tab 0 or 45+540=585 px for tab 1.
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
        // Takes today's date from Joda-Time in the default zone and passes its year, month and day
        // to both boundary helpers.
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
        // Month and day are not zero-padded, so month 3 gives "-3-"; SimpleDateFormat's default
        // lenient parsing still reads it.
        String dateString=""+year+"-"+month+"-"+day+" 00:00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateString);
            // Parsed in the device's default time zone and cut from milliseconds to whole seconds.
            // A parse failure prints the message and returns 0.
            startDate = date.getTime()/1000;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return startDate;
    }

    //得到当天结束时间
    public static long getTodayEnd(int year,int month,int day){
        long endDate = 0l;
        // Last second of the day, so on a day without a clock change the result is getTodayStart
        // plus 86399 seconds.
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
            // Holds the activity's list by reference, so page count and order follow
            // m_fragmentsList.
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {

            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the instance already in the list instead of creating a new fragment each
            // time the adapter asks.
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
            // Swipes do not pass through the click listeners, so this keeps the tabs and arrow in
            // step with them.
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
