/*
 * Shows the contacts screen: when the application reports a logged-in user it shows four pages
 * (recent, friends, groups, colleagues) in a ViewPager with a tab strip and a sliding arrow, and
 * otherwise it shows a login prompt. onResume decides which layout is visible and builds the pages
 * once through SetContact. Tab clicks and page swipes both end in SelectTab, which restyles the
 * four titles and positions the arrow through MoveArrow using the tab width stored in
 * m_nTextWidth. The reminder view is toggled by OnMessageRemind, which runs on resume, on an
 * EventBus message and on incoming packets while the screen is registered with the application.
 */
package cn.drarorio.activity.contacts;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.AddContactActivity;
import cn.drarorio.activity.contacts.add.QRGroupActivity;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactsActivity extends BaseActivity implements IPacketNotify {

    /**
     * Login prompt layout; onResume shows it when the user is not logged in and shows
     * m_layoutConatct otherwise, so exactly one of the two is visible.
     */
    private LinearLayout     m_layoutUnLogin;
    private Button           m_buttonLogin;

    private LinearLayout     m_layoutConatct;
    private LinearLayout     m_linearSearch;


    private ViewPager        m_viewPager;

    private MyApplication    m_application;


    /**
     * Comma-separated tab titles, static and therefore shared by every instance; MenusList splits
     * it into m_menusList, whose order sets both the tab labels and the page order.
     */
    static String                       m_menus;
    static String[]                     m_menusList;
    /**
     * Pages in tab order; onResume treats null or empty as "pager not built yet" and calls
     * SetContact only then.
     */
    private List<android.support.v4.app.Fragment>        m_fragmentsList;
    private TextView                    m_textMenu1;
    private TextView                    m_textMenu2;
    private TextView                    m_textMenu3;
    private TextView                    m_textMenu4;

    private TextView                    m_textMessagesRemind;

    /**
     * Width in pixels of one tab, a quarter of the window width; it stays zero until the posted
     * Runnable in SetContact sets it, and MoveArrow computes arrow width and offset from it.
     */
    private int                         m_nTextWidth;
    /**
     * Left inset of the arrow under the first tab, 15dp converted to pixels in initVariables;
     * MoveArrow adds whole tab widths to it for later tabs.
     */
    private int                         m_nLeftMargin;

    private LinearLayout                m_layoutArrow;

    private BroadcastReceiver m_broadcastReceiver;
    private MainFragmentPagerAdapter m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.activity_contacts;
    }

    @Override
    protected void initVariables() {

        m_application = (MyApplication) getApplication();

        m_nLeftMargin = CMTool.dip2px(this, 15);

    }

    /**
     * Shows a popup with two entries for the title bar's right image. The listener maps popup
     * position 0 to AddContactActivity and position 1 to QRGroupActivity, so the order of the
     * list.add calls must match the switch cases.
     */
    @Override
    public void action_Right1Image(View v) {

            List<BasePopUpWindowModel> list = new ArrayList<>();
            BasePopUpWindowModel model = new BasePopUpWindowModel();
            model.m_nId = R.mipmap.icon_main_add;
            model.m_szName = "添加联系人";
            list.add(model);

            BasePopUpWindowModel model1 = new BasePopUpWindowModel();
            model1.m_nId = R.mipmap.icon_main_scan;
            model1.m_szName = "扫一扫";
            list.add(model1);

            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            jumpActivity(new Intent(ContactsActivity.this, AddContactActivity.class));
                            break;
                        case 1:
                            jumpActivity(new Intent(ContactsActivity.this, QRGroupActivity.class));
                            break;
                        default:
                            break;
                    }
                }
            };

            ShowPopupWindow(v, list, listener);
    }

    /**
     * The slide transition is set on getParent(), the activity that hosts this one, not on this
     * activity itself.
     */
    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }

    /**
     * Binds views and click handlers only; the pages are built later in onResume, once the
     * application reports a login.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("联系人");
        m_textBack.setVisibility(View.GONE);
        setResourceRight1Image(R.mipmap.icon_add);

        m_buttonLogin = (Button) findViewById(R.id.btn_login);
        m_layoutUnLogin = (LinearLayout) findViewById(R.id.layout_unlogin);

        m_layoutConatct = (LinearLayout) findViewById(R.id.layout_contact);
        m_linearSearch = (LinearLayout)findViewById(R.id.linear_search);

        m_layoutArrow = (LinearLayout)findViewById(R.id.layout_arrow);

        m_buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ContactsActivity.this, LoginActvity.class);
                intent.putExtra("mark", "login");
                startActivity(intent);
                getParent().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        m_linearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsActivity.this, SearchActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                // Search opens with a bottom-to-top transition, unlike the right-to-left one used
                // by jumpActivity.
                getParent().overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
            }
        });

        m_viewPager = (ViewPager) findViewById(R.id.vPager);

        m_textMenu1 = (TextView) findViewById(R.id.text_menu_1);
        m_textMenu2 = (TextView) findViewById(R.id.text_menu_2);
        m_textMenu3 = (TextView) findViewById(R.id.text_menu_3);
        m_textMenu4 = (TextView) findViewById(R.id.text_menu_4);

        m_textMessagesRemind = (TextView) findViewById(R.id.text_recent_remind);
        Receiver();
    }

    private void Receiver()
    {

    }

    /**
     * EventBus subscriber; only the "UpdateContactCount" message has an effect, and it recomputes
     * the reminder visibility. Every other message is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel event) {

        String msg = event.getMsg();
        if(msg.equals("UpdateContactCount")){
            OnMessageRemind();
        }
    }
    /**
     * Fetches nothing itself; it only moves the base screen to its success state.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Shows the reminder when the IM and group managers together report any pending messages and
     * hides it when the sum is zero; e.g. 2 IM plus 0 group messages gives 2, so the reminder is
     * shown.
     */
    private void OnMessageRemind() {
        if (m_application.m_IMCImpl.GetMessageCount() + m_application.m_GroupMgrImpl.GetMessageCount() == 0) {
            m_textMessagesRemind.setVisibility(View.GONE);
        } else {
            m_textMessagesRemind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The call order matters: FragmentList reads m_menusList, which MenusList fills, and
     * InitViewPager reads m_fragmentsList, which FragmentList fills.
     */
    private void SetContact() {

        MenusList();
        FragmentList();
        InitViewPager();

        // Deferred with post so it runs after the current setup pass. Only then is m_nTextWidth
        // set, which MoveArrow needs; e.g. a 1080 px wide window gives 270 px per tab.
        m_textMenu2.post(new Runnable() {
            @Override
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth() / 4;
                SelectTab(0);
            }

        });
        // 点击标题更改ViewPager内容
        m_textMenu1.setOnClickListener(new View.OnClickListener() {
            // Each title moves the pager and also calls SelectTab. onPageSelected calls SelectTab
            // again when the page changes, and the repeated call gives the same styling.
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });

        m_textMenu2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });

        m_textMenu3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
                SelectTab(2);
            }
        });

        m_textMenu4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_viewPager.setCurrentItem(3);
                SelectTab(3);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with AddPacketNotifyListener in onResume, which adds it again.
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * Login is checked again on every resume. Returning from the login screen after signing in
     * therefore switches this screen from the prompt to the contacts. The packet listener is
     * registered only in the logged-in branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_application.IsLogin()) {
            m_application.AddPacketNotifyListener(this);
            OnMessageRemind();
            m_layoutConatct.setVisibility(View.VISIBLE);
            m_layoutUnLogin.setVisibility(View.GONE);

            // The pages are built only once; later resumes keep the existing fragments and
            // adapter.
            if(m_fragmentsList == null || m_fragmentsList.size()==0){
                SetContact();
            }
            // The right image, and with it the add/scan popup, is available only when logged in.
            setShowRight1Image(true);
        } else {
            setShowRight1Image(false);
            m_layoutUnLogin.setVisibility(View.VISIBLE);
            m_layoutConatct.setVisibility(View.GONE);
        }

    }

    //初始化菜单
    private void MenusList() {
        // The fixed string splits into exactly four titles, one per tab view. MenusList reads
        // indexes 0 to 3, so the string must hold at least four entries.
        String szMenus = "最近,好友,群组,同事";
        m_menus = szMenus;
        m_menusList = m_menus.split(",");
        m_textMenu1.setText(m_menusList[0].toString().trim());
        m_textMenu2.setText(m_menusList[1].toString().trim());
        m_textMenu3.setText(m_menusList[2].toString().trim());
        m_textMenu4.setText(m_menusList[3].toString().trim());
    }

    /**
     * Adds one fragment per recognised title in title order, so page index equals tab index; a
     * title that matches none of the four adds no page.
     */
    private void FragmentList() {

        m_fragmentsList = new ArrayList<android.support.v4.app.Fragment>();
        Fragment recentFragment = new RecentContactFragment();
        Fragment friendFragment = new FriendFragment();
        Fragment groupFragment = new ContactGroupFragment();
        Fragment departFragment = new ContactsDepartFragment();

        for (String menu : m_menusList) {

            String szMenu = menu.trim();
            if(szMenu.equals("最近")){
                m_fragmentsList.add(recentFragment);
            }
            else if(szMenu.equals("好友")){
                m_fragmentsList.add(friendFragment);
            }
            else if(szMenu.equals("群组")) {
                m_fragmentsList.add(groupFragment);
            }
            else if(szMenu.equals("同事")) {
                m_fragmentsList.add(departFragment);
            }
        }
    }

    private void InitViewPager() {
        m_adapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Pager adapter over the list it is given; it keeps the reference, so it serves whatever
     * m_fragmentsList holds.
     */
    private class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
        //界面列表
        private List<Fragment> fragmentsList;

        public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentsList.get(arg0);
        }

        /**
         * Returning POSITION_NONE makes the pager treat every page as changed on
         * notifyDataSetChanged, so pages are recreated rather than reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Only page selection is handled; it keeps the tab styling and arrow in step with swipes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        //滑动中
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        //滑动后
        @Override
        public void onPageSelected(int arg0) {
             SelectTab(arg0);
        }

        //滑动状态变化
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }




    /**
     * Runs for packets only while registered, which happens between a logged-in onResume and
     * onPause. Packets are matched first by namespace, then by command. Only the listed IM and
     * group commands refresh the reminder, and everything else is ignored.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM"))
        {
            if (szCmd.equals("MESSAGE")||szCmd.equals("FETCH_LEAVEWORD")||szCmd.equals("FETCH_BULLETIN")||szCmd.equals("DELETE_FRIEND")||szCmd.equals("DELETE_RECENT_FRIEND") )
            {
                OnMessageRemind();
            }
        }

        else if (szXNS.equals("XNS_GROUP"))
        {

            if (szCmd.equals("GROUP_MSG")||szCmd.equals("GET_LEAVE_WORD")||szCmd.equals("BULLETIN_ITEM")||szCmd.equals("DELETE_GROUP_MEMBER")||szCmd.equals("EXIT_GROUP") ||szCmd.equals("DELETE_GROUP") ||szCmd.equals("UPDATE_MEMBER_STATUS"))
            {
                OnMessageRemind();
            }
        }
    }

    /**
     * Resets all four titles to unselected at 16sp, moves the arrow, then marks the chosen title
     * selected at 20sp. A position outside 0 to 3 leaves every title unselected.
     */
    private void SelectTab(int tab_postion) {

        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu3.setSelected(false);
        m_textMenu4.setSelected(false);

        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);
        m_textMenu3.setTextSize(16);
        m_textMenu4.setTextSize(16);

        MoveArrow(tab_postion);

        if (tab_postion == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextSize(20);
        } else if (tab_postion == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextSize(20);
        } else if (tab_postion == 2) {
            m_textMenu3.setSelected(true);
            m_textMenu3.setTextSize(20);
        } else if (tab_postion == 3) {
            m_textMenu4.setSelected(true);
            m_textMenu4.setTextSize(20);
        }
    }

    private void MoveArrow(int nPosition)
    {

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)m_layoutArrow.getLayoutParams();

        // The arrow is 30dp narrower than a tab, and with the 15dp inset it sits centred. For
        // example, if 15dp is 30 px and a tab is 270 px, the arrow is 210 px wide and starts 30 px
        // into the tab, leaving 30 px on each side.
        layoutParams.width = m_nTextWidth - CMTool.dip2px(this, 30);

        if(nPosition == 0){
            layoutParams.leftMargin = m_nLeftMargin;
            m_layoutArrow.setLayoutParams(layoutParams);
        }
        else if (nPosition == 1){
            // Each later tab adds one tab width to the inset; with 270 px tabs and a 30 px inset,
            // position 1 gives 300 px and position 3 gives 840 px.
            layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(layoutParams);
        }
        else if(nPosition == 2) {
            layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth*2;
            m_layoutArrow.setLayoutParams(layoutParams);
        }
        else if(nPosition == 3) {
            layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth*3;
            m_layoutArrow.setLayoutParams(layoutParams);
        }
    }
}
