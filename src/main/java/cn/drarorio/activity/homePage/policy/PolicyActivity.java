/*
 * Runs the policy news screen: a ViewPager of three news fragments with a row of tab layouts, plus
 * menus that lead to search, subscriptions and favorites. Tab clicks call setCurrentItem, and page
 * changes come back through MyOnPageChangeListener to setPageSelected, which restyles the tab row.
 * Subscriptions are kept as ImsNewsAlertMark lists. onResume loads them from the application
 * cache, or from the server through GetMyNewsAlert, and ScribeAletDialog reads the cache to mark
 * dialog rows that are already subscribed. A row click checks login and the 10-item cap, then
 * CheckAndAddNewsAlert screens it and AddNewsAlert posts it and merges the reply.
 */
package cn.drarorio.activity.homePage.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.homePage.collect.MyCollectActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsNewsSubscribeComparator;
import cn.drarorio.model.ImsPolicyNotify;
import cn.drarorio.model.ImsPolicyNotifyComparator;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.cmdpacket.CmdPacketToModel;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class PolicyActivity extends BaseActivity {
    /**
     * The m_image* views are TextViews that act as the subscribe buttons of the three dialog rows.
     * Each one shows the icon_more background until its row is subscribed, then a transparent
     * background with the text 已订阅, and it is disabled. FirstShowSelectSubscribe binds them
     * together with the m_text* row labels.
     */
    private TextView m_textExchange, m_imageFirst, m_imageSecond, m_imageThird,m_textMore,m_textFirst,m_textSecond,m_textThird;
    private ViewPager m_mViewpager;
    /**
     * Pager pages in order. Each entry's index is the tab position used by the click listeners and
     * by setPageSelected: 0 is 政策快讯, 1 is 申报快讯 and 2 is the interpretation page.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();
    private LinearLayout m_layoutPolicyFast,m_layoutDeclare,m_layoutIndustry,m_layoutInterpretation;
    private TextView m_textPolicyFast,m_textDeclare,m_textIndustry,m_textInterpretation;
    private ImageView m_linePolicyFast,m_lineDeclare,m_lineIndustry,m_lineInterpretation;
    /**
     * Gates the subscription load in onResume. It starts as true.
     */
    private boolean m_bfirst = true;
    private MyApplication m_application;
    /**
     * Policy notices collected by OnFetchPolicyNoticeList and kept sorted with
     * ImsPolicyNotifyComparator. initVariables creates the list.
     */
    private List<ImsPolicyNotify> m_data;
    /**
     * Subscription marks, taken from the application cache by a logged-in onResume and then
     * extended by GetMyNewsAlert and AddNewsAlert. The field stays null until that assignment
     * happens.
     */
    private List<ImsNewsAlertMark> m_newsAlertList;
    /**
     * Holds the subscription dialog while it exists. Its close icon dismisses it and clears this
     * field.
     */
    private Dialog m_policySubscriptionDialog;
    /**
     * When true, GetMyNewsAlert re-marks the dialog rows after loading subscriptions, so rows that
     * were shown before the data arrived get their subscribed state.
     */
    private boolean m_bShowDialog = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_policy;
    }

    @Override
    public void onResume() {
        // Only a logged-in user's subscriptions are loaded. The server is asked only when the
        // cached mark list is empty, so a filled cache causes no request.
        if (m_bfirst) {
            if (m_application.IsLogin()) {
                m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
                if (m_newsAlertList.size() == 0) {
                    GetMyNewsAlert();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight1Image(true);//我的订阅
        updateSuccessView();
        m_textTitle.setText("政策通");
        m_textBack.setVisibility(View.VISIBLE);
        m_layoutPolicyFast = (LinearLayout) findViewById(R.id.layout_policy_fast);
        m_textPolicyFast = (TextView) findViewById(R.id.text_policy_fast);
        m_linePolicyFast = (ImageView) findViewById(R.id.line_policy_fast);
        m_layoutDeclare = (LinearLayout) findViewById(R.id.layout_declare);
        m_textDeclare = (TextView) findViewById(R.id.text_declare);
        m_lineDeclare = (ImageView) findViewById(R.id.line_declare);
        m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
        m_textIndustry = (TextView) findViewById(R.id.text_industry);
        m_lineIndustry = (ImageView) findViewById(R.id.line_industry);
        m_layoutInterpretation = (LinearLayout) findViewById(R.id.layout_interpretation);
        m_textInterpretation = (TextView) findViewById(R.id.text_interpretation);
        m_lineInterpretation = (ImageView) findViewById(R.id.line_interpretation);
        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        // The tab listeners only move the pager. Text color and underline follow through the
        // page-change listener.
        m_layoutPolicyFast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        m_layoutInterpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });

        // Both news tabs reuse NewsDeclareFragment and differ only by the "type" argument.
        // setArguments has to happen before the fragment is attached, which is why it is done here
        // before the adapter exists.
        Fragment fastNewsFragment = new NewsDeclareFragment();
        Bundle fastNewsBundle = new Bundle();
        fastNewsBundle.putString("type","政策快讯");
        fastNewsFragment.setArguments(fastNewsBundle);
        m_listFragment.add(fastNewsFragment);

        Fragment declareNewsFragment = new NewsDeclareFragment();
        Bundle declareNewsBundle = new Bundle();
        declareNewsBundle.putString("type","申报快讯");
        declareNewsFragment.setArguments(declareNewsBundle);
        m_listFragment.add(declareNewsFragment);

        Fragment techNewsFragment = new NewsDeclareFragment();
        Bundle techNewsBundle = new Bundle();
        techNewsBundle.putString("type","科技动态");
        techNewsFragment.setArguments(techNewsBundle);

        Fragment interpretationFragment = new NewsInterpretationFragment();
        m_listFragment.add(interpretationFragment);

        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(pagerAdapter);
        // performClick moves the pager to page 0. That page is already current after setAdapter,
        // so onPageSelected may not fire, and setPageSelected(0) styles the first tab directly.
        m_layoutPolicyFast.performClick();
        setPageSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = m_listFragment.get(resultCode);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves m_listFragment by position. FragmentPagerAdapter keeps the fragments it creates in
     * the FragmentManager and asks getItem only for positions that have no fragment yet. Changing
     * the list after setAdapter therefore needs notifyDataSetChanged.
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

    @Override
    public void action_Right2Image(View v) {
        // Search opens with an int extra "type" of 1. overridePendingTransition has to follow
        // startActivity directly so the slide-up animation replaces the default transition.
        Intent intent = new Intent(this,SearchActivity.class);
        intent.putExtra("type",1);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom,R.anim.out_to_top);
    }

    @Override
    public void action_Right1Image(View v) {
        // Menu entries are built in display order, so each one's list index is the position tested
        // in the click handler below: 0 opens subscriptions and 1 opens favorites.
        List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_subscribe;
        model.m_szName = "我的订阅";
        list.add(model);

        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        model1.m_nId = R.mipmap.icon_pop_save;
        model1.m_szName = "我的收藏";
        list.add(model1);

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Both entries need a logged-in user. Without a login the user is sent to
                        // the login screen instead of the target.
                        if(m_application.IsLogin()){
                            jumpActivity(new Intent(PolicyActivity.this, MySubscribePolicyActivity.class));
                        }else{
                            jumpActivity(new Intent(PolicyActivity.this, LoginActvity.class));
                        }
                        break;
                    case 1:
                        if(m_application.IsLogin()){
                            jumpActivity(new Intent(PolicyActivity.this, MyCollectActivity.class));
                        }else{
                            jumpActivity(new Intent(PolicyActivity.this, LoginActvity.class));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void initVariables() {
        // The application object is kept here because onResume, the menus and the subscription
        // code all read login state and the m_IMCImpl cache from it.
        m_application = (MyApplication) this.getApplication();
        m_data = new ArrayList<ImsPolicyNotify>();
    }

    @Override
    protected void loadData() {

    }
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
    {
        // Routes incoming packets by namespace and command. Only XNS_IM with FETCH_POLICY_NOTICE
        // is handled, and every other combination is ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM"))
        {
            if (szCmd.equals("FETCH_POLICY_NOTICE"))
            {
                OnFetchPolicyNoticeList(InCmdPacket);
            }
        }
    }
    /**
     * Appends a new ImsPolicyNotify and re-sorts the list, then shows the list size in the counter
     * view. For example, with two notices stored the counter reads "2".
     */
    private void OnFetchPolicyNoticeList(CmdPacket InCmdPacket) {
        ImsPolicyNotify imsPolicyNotify = new ImsPolicyNotify();
        m_data.add(imsPolicyNotify);
        ImsPolicyNotifyComparator comparator = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, comparator);
        // The counter view may be absent. In that case the list has already been updated before
        // the early return.
        if (m_textMore == null) {
            return;
        }
        if(m_data.size()>0){
            m_textMore.setText(m_data.size()+"");
        }else {
            m_textMore.setText("0");
        }

    }

    //第一次弹出选择订阅提示
    private void FirstShowSelectSubscribe() {
        m_policySubscriptionDialog = new Dialog(PolicyActivity.this, R.style.ActionSheetDialogStyle);
        m_policySubscriptionDialog.setContentView(R.layout.policy_subscription_dialog);
        m_policySubscriptionDialog.getWindow().setGravity(Gravity.CENTER);
        m_policySubscriptionDialog.setCancelable(false);
        m_policySubscriptionDialog.show();
        ImageView imageDelete = (ImageView) m_policySubscriptionDialog.findViewById(R.id.image_delete);
        m_textFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_first);
        m_imageFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_first);
        m_textSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_second);
        m_imageSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_second);
        m_textThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_third);
        m_imageThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_third);
        m_textExchange = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_exchange);
        //订阅状态切换
        ScribeAletDialog("科技部","中央","","","");
        // These three checks cover the 科技 group, where the exchange cycle starts and ends. Each
        // call can mark at most one row button, and which one depends on whether its province and
        // city are empty.
        ScribeAletDialog("科技系统","地方","山东省","","订阅省级及中央资讯");
        ScribeAletDialog("科技系统","地方","山东省","济南市","订阅市级及省级、中央资讯");

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_policySubscriptionDialog.dismiss();
                m_policySubscriptionDialog=null;
            }
        });
        m_imageFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three row buttons follow the same steps. For a logged-in user under the cap,
                // the code builds an alert from the row text and hands it to CheckAndAddNewsAlert.
                // A user at the cap sees a toast, and a user who is not logged in is sent to login
                // with mark=login.
                if (m_application.IsLogin()) {
                    // The cap counts the application's cached marks at click time. With 10 stored,
                    // a click only shows the toast.
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        Toast toast = Toast.makeText(PolicyActivity.this, "最多可以订阅10条", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Central row: place is 中央 and no type is set. m_strType therefore stays
                        // null, and CheckAndAddNewsAlert compares it as an empty string.
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        imsNewsAlert.m_strPlace = "中央";
                        String szFirst = m_textFirst.getText().toString().trim();
                        // The department comes from the row text by replacing 系统+中央 with 部; for
                        // example, 发改系统+中央 gives 发改部. Text that matches no case leaves the
                        // department unset.
                        switch (szFirst) {
                            case "科技系统+中央":
                                imsNewsAlert.m_strDepartment = "科技部";
                                break;
                            case "发改系统+中央":
                                imsNewsAlert.m_strDepartment = "发改部";
                                break;
                            case "经信系统+中央":
                                imsNewsAlert.m_strDepartment = "经信部";
                                break;
                            case "财政系统+中央":
                                imsNewsAlert.m_strDepartment = "财政部";
                                break;
                            case "农业系统+中央":
                                imsNewsAlert.m_strDepartment = "农业部";
                                break;
                            case "商务系统+中央":
                                imsNewsAlert.m_strDepartment = "商务部";
                                break;
                        }
                        // The button switches to its subscribed look right after this call,
                        // whether the call posted the alert or found a duplicate.
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageFirst.setBackgroundResource(R.color.transparent);
                        m_imageFirst.setText("已订阅");
                        m_imageFirst.setEnabled(false);
                    }
                } else {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_imageSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        Toast toast = Toast.makeText(PolicyActivity.this, "最多可以订阅10条", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        // Provincial row: place is 地方 and type is 订阅省级及中央资讯. The department keeps
                        // its 系统 name and the province is fixed to 山东省; for example, 财政系统+山东
                        // yields 财政系统 and 山东省.
                        imsNewsAlert.m_strPlace = "地方";
                        imsNewsAlert.m_strType = "订阅省级及中央资讯";
                        String szSecond = m_textSecond.getText().toString().trim();
                        switch (szSecond) {
                            case "科技系统+山东":
                                imsNewsAlert.m_strDepartment = "科技系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "发改系统+山东":
                                imsNewsAlert.m_strDepartment = "发改系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "经信系统+山东":
                                imsNewsAlert.m_strDepartment = "经信系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "财政系统+山东":
                                imsNewsAlert.m_strDepartment = "财政系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "农业系统+山东":
                                imsNewsAlert.m_strDepartment = "农业系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "商务系统+山东":
                                imsNewsAlert.m_strDepartment = "商务系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                        }
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                    }
                } else {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_imageThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if (m_application.m_IMCImpl.GetNewsAlertMark().size() >= 10) {
                        Toast toast = Toast.makeText(PolicyActivity.this, "最多可以订阅10条", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        // City row: adds 济南市 to the provincial fields and uses type 订阅市级及省级、中央资讯.
                        // For example, 商务系统+济南 yields 商务系统, 山东省 and 济南市.
                        imsNewsAlert.m_strPlace = "地方";
                        imsNewsAlert.m_strType = "订阅市级及省级、中央资讯";
                        String szThird = m_textThird.getText().toString().trim();
                        switch (szThird) {
                            case "科技系统+济南":
                                imsNewsAlert.m_strDepartment = "科技系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "发改系统+济南":
                                imsNewsAlert.m_strDepartment = "发改系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "经信系统+济南":
                                imsNewsAlert.m_strDepartment = "经信系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "财政系统+济南":
                                imsNewsAlert.m_strDepartment = "财政系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "农业系统+济南":
                                imsNewsAlert.m_strDepartment = "农业系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "商务系统+济南":
                                imsNewsAlert.m_strDepartment = "商务系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                        }
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                    }
                } else {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // Cycles the dialog through six departments, keyed on the first row's text: 科技 → 发改 → 经信 →
        // 财政 → 农业 → 商务 → 科技. Each step rewrites all three row labels, resets every button to the
        // enabled icon_more state, and only then runs ScribeAletDialog for the new group. Because
        // of that order, stored subscriptions override the reset; reversing it would show every
        // row as unsubscribed.
        m_textExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szFirst = m_textFirst.getText().toString().trim();
                // If the first-row text is none of the six known values, no case matches and the
                // dialog stays as it is.
                switch (szFirst) {
                    case "科技系统+中央":
                        m_textFirst.setText("发改系统+中央");
                        m_textSecond.setText("发改系统+山东");
                        m_textThird.setText("发改系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        // These department strings must equal the ones the row buttons send (发改部
                        // for central, 发改系统 for local). Otherwise stored subscriptions are not
                        // recognised when the rows are marked.
                        ScribeAletDialog("发改部","中央","","","");
                        ScribeAletDialog("发改系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("发改系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                    case "发改系统+中央":
                        m_textFirst.setText("经信系统+中央");
                        m_textSecond.setText("经信系统+山东");
                        m_textThird.setText("经信系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        ScribeAletDialog("经信部","中央","","","");
                        ScribeAletDialog("经信系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("经信系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                    case "经信系统+中央":
                        m_textFirst.setText("财政系统+中央");
                        m_textSecond.setText("财政系统+山东");
                        m_textThird.setText("财政系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        ScribeAletDialog("财政部","中央","","","");
                        ScribeAletDialog("财政系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("财政系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                    case "财政系统+中央":
                        m_textFirst.setText("农业系统+中央");
                        m_textSecond.setText("农业系统+山东");
                        m_textThird.setText("农业系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        ScribeAletDialog("农业部","中央","","","");
                        ScribeAletDialog("农业系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("农业系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                    case "农业系统+中央":
                        m_textFirst.setText("商务系统+中央");
                        m_textSecond.setText("商务系统+山东");
                        m_textThird.setText("商务系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        ScribeAletDialog("商务部","中央","","","");
                        ScribeAletDialog("商务系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("商务系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                    case "商务系统+中央":
                        m_textFirst.setText("科技系统+中央");
                        m_textSecond.setText("科技系统+山东");
                        m_textThird.setText("科技系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);
                        ScribeAletDialog("科技部","中央","","","");
                        ScribeAletDialog("科技系统","地方","山东省","","订阅省级及中央资讯");
                        ScribeAletDialog("科技系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                        break;
                }
            }
        });

    }


    //检查是否重复订阅
    protected void CheckAndAddNewsAlert(ImsNewsAlert imsNewsAlert) {
        // Null fields become empty strings so the comparisons below can run. A central alert with
        // no type therefore matches stored marks whose type is an empty string.
        String szPlace = imsNewsAlert.m_strPlace == null ? "" : imsNewsAlert.m_strPlace;
        String szType = imsNewsAlert.m_strType == null ? "" : imsNewsAlert.m_strType;
        String szDepartment = imsNewsAlert.m_strDepartment == null ? "" : imsNewsAlert.m_strDepartment;
        String szProvince = imsNewsAlert.m_strProvince == null ? "" : imsNewsAlert.m_strProvince;
        String szCity = imsNewsAlert.m_strCity == null ? "" : imsNewsAlert.m_strCity;
        String szDistrict = imsNewsAlert.m_strDistrict == null ? "" : imsNewsAlert.m_strDistrict;

        // A stored mark with the same place, department and type counts as a duplicate when the
        // new alert stops at a level the mark shares. That means the new alert has no province; or
        // it has the same province and no city; or the same city and no district; or the same
        // district. Example: 科技系统, 地方, 订阅省级及中央资讯, 山东省 with no city matches a stored mark with
        // those values, and the duplicate dialog is shown instead of a request.
        List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
        for (ImsNewsAlertMark newsAlertMark : markList) {
            // Stored mark fields are dereferenced directly, so every mark that reaches a
            // comparison needs that field set.
            if (newsAlertMark.m_imsNewsAlert.m_strPlace.equals(szPlace)
                    && newsAlertMark.m_imsNewsAlert.m_strDepartment.equals(szDepartment)
                    && newsAlertMark.m_imsNewsAlert.m_strType.equals(szType)) {
                if (szProvince == null || szProvince.equals("")) {
                    UNSubScribeAlertDialog();
                    return;
                }
                if (newsAlertMark.m_imsNewsAlert.m_strProvince.equals(szProvince)) {
                    if (szCity == null || "".equals(szCity)) {
                        UNSubScribeAlertDialog();
                        return;
                    }
                    if (newsAlertMark.m_imsNewsAlert.m_strCity.equals(szCity)) {
                        if (szDistrict == null || "".equals(szDistrict)) {
                            UNSubScribeAlertDialog();
                            return;
                        }
                        if (newsAlertMark.m_imsNewsAlert.m_strDistrict.equals(szDistrict)) {
                            UNSubScribeAlertDialog();
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when no cached mark matched, so each request sent from here is for a
        // subscription that is not in the cache.
        AddNewsAlert(imsNewsAlert);

    }

    //添加订阅
    public void AddNewsAlert(ImsNewsAlert newsAlert) {
        // Sends every field as it is, including nulls for unset levels, along with the current
        // session id.
        String szSSID = MyApplication.m_szSessionId;
        String szType = newsAlert.m_strType;
        String szPlace = newsAlert.m_strPlace;
        String szDepartment = newsAlert.m_strDepartment;
        String szProvince = newsAlert.m_strProvince;
        String szCity = newsAlert.m_strCity;
        String szDistrict = newsAlert.m_strDistrict;
        Call<Object> call = UtilHttpRequest.getINewsResource().AddNewsAlertHome(szSSID, szType, szPlace, szDepartment, szProvince, szCity, szDistrict);
        PolicyViewModel.AddNewsAlertHome(PolicyActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The reply is expected to hold at least one alert; on an empty reply, list.get(0)
                // throws. The first alert's id is looked up in m_newsAlertList, and the loop has
                // no early exit, so the last matching mark is kept.
                List<ImsNewsAlert> list = ImsNewsAlert.parse(jsonArray);
                ImsNewsAlertMark imsNewsSubAlertMark = null;
                long ulAlertID = list.get(0).m_ulAlertID;
                for (ImsNewsAlertMark item : m_newsAlertList) {
                    if (item.m_imsNewsAlert.m_ulAlertID == ulAlertID) {
                        imsNewsSubAlertMark = item;
                    }
                }
                // No match means a new subscription: a mark is created around the returned alert
                // and appended to m_newsAlertList.
                if (imsNewsSubAlertMark == null) {
                    imsNewsSubAlertMark = new ImsNewsAlertMark();
                    imsNewsSubAlertMark.m_imsNewsAlert = list.get(0);
                    m_newsAlertList.add(imsNewsSubAlertMark);
                }
                // Every command packet in the reply is applied to that mark's alert through
                // PopCmdPacketToImsNewsAlert. After that the whole list is re-sorted with
                // ImsNewsSubscribeComparator.
                List<CmdPacket> listCmd = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for (int i = 0; i < listCmd.size(); i++) {
                    CmdPacket cmdPacket = listCmd.get(i);
                    m_application.m_IMCImpl.PopCmdPacketToImsNewsAlert(cmdPacket, imsNewsSubAlertMark.m_imsNewsAlert);
                }
                ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
                Collections.sort(m_newsAlertList, comparator);
            }

            // Failures are dropped here. No message is shown, and the button state set by the
            // caller stays as it is.
            @Override
            public void onFailure(String string) {
            }
        });

    }

    //重复订阅弹出框
    public void UNSubScribeAlertDialog() {
        // Shown when CheckAndAddNewsAlert finds a match. Back and outside taps cannot dismiss it,
        // and the confirm button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Marks the dialog row that an existing subscription already covers, using the same
     * place/department/type match as CheckAndAddNewsAlert. An empty province targets the first
     * row; a matching province with an empty city targets the second; a matching city targets the
     * third. Callers pass the three levels of one department group in turn, and the m_image* views
     * must already exist.
     */
    private void ScribeAletDialog(String szDepartment,String szPlace,String szProvince,String szCity,String szType) {
        List<ImsNewsAlertMark> markList = m_application.m_IMCImpl.GetNewsAlertMark();
        for (ImsNewsAlertMark newsAlertMark : markList) {
            if (newsAlertMark.m_imsNewsAlert.m_strPlace.equals(szPlace)
                    && newsAlertMark.m_imsNewsAlert.m_strDepartment.equals(szDepartment)
                    && newsAlertMark.m_imsNewsAlert.m_strType.equals(szType)) {
                if (szProvince == null || szProvince.equals("")) {
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                    // The first two branches stop at the first match. The city branch keeps
                    // scanning, which can only re-mark the same third button.
                    break;
                }
                // Stored province and city are read directly, so any mark that reaches these
                // checks needs those fields set.
                if (newsAlertMark.m_imsNewsAlert.m_strProvince.equals(szProvince)) {
                    if (szCity == null || "".equals(szCity)) {
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                        break;
                    }
                    if (newsAlertMark.m_imsNewsAlert.m_strCity.equals(szCity)) {
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                       }
                }
            }
        }

    }

    //查找所有订阅新闻
    public void GetMyNewsAlert() {
        // Fetches all subscriptions for the session and appends them to m_newsAlertList, which
        // onResume must already have set. Each parsed alert is wrapped in a new ImsNewsAlertMark
        // first.
        String szSSID = MyApplication.m_szSessionId;
        Call<Object> call = UtilHttpRequest.getINewsResource().FetchNewsAlert(szSSID);
        UtilModel.FetchList(PolicyActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNewsAlert> listTemp = ImsNewsAlert.parse(jsonArray);
                List<ImsNewsAlertMark> listMarkTemp = new ArrayList<ImsNewsAlertMark>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsAlertMark entity = new ImsNewsAlertMark();
                    entity.m_imsNewsAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                // Appends without removing existing entries, so a call with a non-empty list keeps
                // both the old and the new marks. onResume only calls this when the cache is
                // empty.
                m_newsAlertList.addAll(listMarkTemp);
                // If the dialog is open, the 科技 rows are re-marked once the data arrives. Other
                // department groups are marked only when the exchange button reaches them.
                if (m_bShowDialog) {
                    ScribeAletDialog("科技部","中央","","","");
                    ScribeAletDialog("科技系统","地方","山东省","","订阅省级及中央资讯");
                    ScribeAletDialog("科技系统","地方","山东省","济南市","订阅市级及省级、中央资讯");
                }
            }

            // A failed fetch leaves m_newsAlertList unchanged.
            @Override
            public void onFailure(String string) {

            }
        });

    }

    /**
     * Only page selection is used. The scroll callbacks are empty, and onPageSelected passes the
     * new index on to setPageSelected.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }

    }

    /**
     * Resets all three tabs to the unselected color tvc6 with the underline hidden, then
     * highlights the tab at position in red with its underline shown. Resetting first leaves at
     * most one tab highlighted after each call. A position other than 0, 1 or 2 leaves every tab
     * unselected.
     */
    private void setPageSelected(int position) {
        m_textPolicyFast.setSelected(false);
        m_textPolicyFast.setTextColor(getResources().getColor(R.color.tvc6));
        m_linePolicyFast.setVisibility(View.INVISIBLE);
        m_linePolicyFast.setBackgroundColor(getResources().getColor(R.color.red));
        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDeclare.setVisibility(View.INVISIBLE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineInterpretation.setVisibility(View.INVISIBLE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));

        if (position == 0) {
            m_textPolicyFast.setSelected(true);
            m_textPolicyFast.setTextColor(getResources().getColor(R.color.red));
            m_linePolicyFast.setVisibility(View.VISIBLE);
            m_linePolicyFast.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position == 1) {
            m_textDeclare.setSelected(true);
            m_textDeclare.setTextColor(getResources().getColor(R.color.red));
            m_lineDeclare.setVisibility(View.VISIBLE);
            m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.red));
        } else if(position == 2){
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.red));
            m_lineInterpretation.setVisibility(View.VISIBLE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
