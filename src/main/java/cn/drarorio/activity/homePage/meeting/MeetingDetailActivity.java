/*
 * Shows one meeting's details and lets the user sign up for it, save it as a favourite, contact
 * its creator, open its address or groups, or, in manage mode, edit it. initVariables reads the
 * meeting ID and mode from the launching intent, and loadData then starts FetchMeeting. Its
 * callback stores the returned ImsMeeting in m_imsMeeting and fills every view through
 * OnFetchMeeting. The click listeners set up in initViews read m_imsMeeting only when tapped, so
 * they act on whatever meeting was loaded last, including one delivered later through the EventBus
 * subscriber. The favourite flag m_bIsCollection is shared by the toolbar icon, the add and delete
 * requests, and the back handler.
 */
package cn.drarorio.activity.homePage.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.server.MapDetailActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.mymeeting.MeetingPlaceManagerActivity;
import cn.drarorio.activity.mine.mymeeting.MeetingTicketActivity;
import cn.drarorio.activity.mine.mymeeting.MyMeetingPostMeetingActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IMeetingResource;
import cn.drarorio.listener.ResultMapCallBack;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.model.BasePopUpWindowModel;
import cn.drarorio.model.ImsMeeting;
import cn.drarorio.model.ImsMeetingTicket;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.viewModel.MeetingViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 会议详情
 */
public class MeetingDetailActivity extends BaseActivity {

    private MyApplication m_application;

    /**
     * Read from the "meetingid" extra, and 0 when that extra is absent; it is sent in the detail
     * request and to the ticket screen.
     */
    private long m_ulMeetingID;//会议ID
    /**
     * Main ticket ID handed to sign-up when the user already holds a ticket for this meeting; 0
     * means no earlier ticket, and then sign-up gets no "continue" mark.
     */
    private long m_ulMajorTicketID = 0;
    /**
     * Starts as an empty ImsMeeting so listeners tapped before the fetch returns read default
     * fields; it is replaced wholesale by the fetched or event-delivered meeting.
     */
    private ImsMeeting m_imsMeeting;//会议实体类

    private ImageView m_imageBander;//banner
    private TextView m_textTitle;//会议主题
    private TextView m_textCreatTime;//创建时间
    private RelativeLayout m_layoutCheck;//查看票信息
    private RelativeLayout m_layoutSignupState;//报名状态
    private TextView m_textStartTime;//开始时间
    private TextView m_textEndTime;//结束时间
    private LinearLayout m_layoutAddress;//地址
    private TextView m_textAddress;//地址
    private TextView m_textCreater;//创建者
    private ImageView m_viewHeader;//头像
    private RelativeLayout m_LayoutMessage;//一对一联系
    private TextView m_textSponsor;//主办方
    private TextView m_textOrganizer;//承办方
    private LinearLayout m_layoutGroup;//添加交流群
    private TextView m_textContent;//会议详情
    /**
     * Shows the meeting brief as HTML; OnFetchMeeting hides m_textContent and uses this view
     * instead.
     */
    private WebView m_webContent;
    private TextView m_btnEnter;//立即报名
    private LinearLayout m_layoutEnter;//立即报名
    private ImageView m_imgSignUp;

    /**
     * True when the current user has saved this meeting; it decides whether the toolbar icon
     * deletes or adds the favourite, and which icon is shown.
     */
    private boolean m_bIsCollection = false;
    /**
     * Set from the "manage" extra; it turns the toolbar icon from a favourite toggle into an edit
     * menu and hides the sign-up state row.
     */
    private boolean m_bIsManage = false;

    private LinearLayout m_layoutMsg;//发消息

    @Override
    public int getMainLayout() {
        return R.layout.activity_meeting_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Only outside manage mode is the save icon set here; OnFetchMeeting later makes the icon
        // visible, and UpdateCollection swaps it to match the saved state.
        if (!m_bIsManage)
            setResourceRight1Image(R.mipmap.icon_news_save);

        setTitle("会议详情");

        m_imageBander = (ImageView) findViewById(R.id.image_bander);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textCreatTime = (TextView) findViewById(R.id.text_create_time);
        m_layoutSignupState = (RelativeLayout) findViewById(R.id.layout_signup_state);
        m_layoutCheck = (RelativeLayout) findViewById(R.id.layout_check);
        m_textStartTime = (TextView) findViewById(R.id.text_start_time);
        m_textEndTime = (TextView) findViewById(R.id.text_end_time);
        m_layoutAddress = (LinearLayout) findViewById(R.id.layout_address);
        m_layoutGroup = (LinearLayout) findViewById(R.id.layout_group);
        m_textAddress = (TextView) findViewById(R.id.text_address);
        m_textCreater = (TextView) findViewById(R.id.text_creater);
        m_viewHeader = getViewById(R.id.view_header);
        m_LayoutMessage = getViewById(R.id.layout_message);
        m_textSponsor = (TextView) findViewById(R.id.text_sponsor);
        m_textOrganizer = (TextView) findViewById(R.id.text_organizer);
        m_webContent = (WebView) findViewById(R.id.web_content);
        m_textContent = (TextView) findViewById(R.id.text_content);
        m_btnEnter = (TextView) findViewById(R.id.button_enter);
        m_imgSignUp = getViewById(R.id.image_signup);
        m_layoutEnter = (LinearLayout) findViewById(R.id.layout_enter);
        m_layoutMsg = (LinearLayout) findViewById(R.id.layout_msg);

        //查看电子票
        m_layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingDetailActivity.this, MeetingTicketActivity.class);
                intent.putExtra("meetingid", m_ulMeetingID);
                jumpActivity(intent);
            }
        });

        //联系创建者
        m_LayoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login with the "login" mark, and the tap ends there.
                if (!m_application.IsLogin()) {
                    Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                    return;
                }
                // If the creator's info is known locally the chat opens at once; otherwise the
                // creator is added as a temporary friend and no screen opens on this tap.
                ImsUserInfo info = m_application.GetUserInfo(m_imsMeeting.m_ulCreatorID);
                if (info != null) {
                    Intent intent = new Intent(MeetingDetailActivity.this, UserChatActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putParcelable("cn.drarorio.ImsUserInfo", info);
                    intent.putExtras(mbundle);
                    jumpActivity(intent);
                } else {
                    m_application.m_IMCImpl.AddTempFriend(m_imsMeeting.m_ulCreatorID);
                }
            }
        });
        //发消息(可能是好友)
        m_layoutMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_application.IsLogin()) {
                    Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                    return;
                }
                // Chatting with oneself is refused with a toast before any user lookup.
                if (m_imsMeeting.m_ulCreatorID == m_application.GetLocalUserID()) {
                    toast("不能与自己聊天");
                    return;
                }
                ImsUserInfo info = m_application.GetUserInfo(m_imsMeeting.m_ulCreatorID);
                if (info != null) {
                    Intent mintent = new Intent(MeetingDetailActivity.this, UserChatActivity.class);
                    Bundle mbundle = new Bundle();
                    mbundle.putParcelable("cn.drarorio.ImsUserInfo", info);
                    mintent.putExtras(mbundle);
                    jumpActivity(mintent);
                } else {
                    m_application.m_IMCImpl.AddTempFriend(m_imsMeeting.m_ulCreatorID);
                }
            }
        });


        //会议地址
        m_layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Address and city are passed as plain text for the map screen to show.
                Intent intent = new Intent(MeetingDetailActivity.this, MapDetailActivity.class);
                intent.putExtra("address", m_imsMeeting.m_szAddress);
                intent.putExtra("city", m_imsMeeting.m_szCity);
                jumpActivity(intent);
            }
        });
        m_layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the meeting's group ID and group list so the add-group screen can show
                // the groups.
                Intent intent = new Intent(MeetingDetailActivity.this, MeetingAddGroupActivity.class);
                intent.putExtra("groupid", m_imsMeeting.m_ulGroupID);
                intent.putExtra("grouplist", m_imsMeeting.m_szGroupList);
                jumpActivity(intent);
            }
        });
        //立即报名
        m_layoutEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing once sign-up has closed or is full, matching the labels
                // OnFetchMeeting sets; for example, quota 100 with 100 people gives 100 <= 100, so
                // the tap is ignored.
                if (m_imsMeeting == null || CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime) ||
                        m_imsMeeting.m_ulQuota <= m_imsMeeting.m_ulPeople)
                    return;
                Intent signUpIntent = new Intent(MeetingDetailActivity.this, MeetingSignUpActivity.class);
                signUpIntent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                signUpIntent.putExtra("meeting_name", m_imsMeeting.m_szName);
                signUpIntent.putExtra("quota", m_imsMeeting.m_ulQuota);
                signUpIntent.putExtra("people", m_imsMeeting.m_ulPeople);
                signUpIntent.putExtra("ticket_price", m_imsMeeting.m_szTicketPrice);
                signUpIntent.putExtra("ticket_overtime", m_imsMeeting.m_ulTicketOverTime);
                signUpIntent.putExtra("ticket_setting", m_imsMeeting.m_szTicketSetting);
                // A non-zero main ticket ID marks this as a continued sign-up tied to the existing
                // ticket; a first sign-up carries neither extra.
                if (m_ulMajorTicketID != 0) {
                    signUpIntent.putExtra("mark", "continue");
                    signUpIntent.putExtra("ticket_majorticketid", m_ulMajorTicketID);
                }
                // Started directly with a right-to-left slide instead of through jumpActivity.
                startActivity(signUpIntent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void action_Right1(View v) {

    }

    /**
     * When the meeting is not saved, the current meeting object is posted on EventBus before the
     * base back handling runs, so subscribers for ImsMeeting receive it; a saved meeting posts
     * nothing.
     */
    @Override
    public void onBtnCancel() {
        if (!m_bIsCollection) {
            EventBus.getDefault().post(m_imsMeeting);
        }
        super.onBtnCancel();
    }

    /**
     * Manage mode opens the edit menu; otherwise guests go to login and return early, skipping the
     * base call, and logged-in users toggle the favourite by the current flag.
     */
    @Override
    public void action_Right1Image(View v) {
        if (m_bIsManage) {
            ShowPopupWindow(v);
        } else {
            if (!m_application.IsLogin()) {
                Intent intent = new Intent(MeetingDetailActivity.this, LoginActvity.class);
                intent.putExtra("mark", "login");
                jumpActivity(intent);
                return;
            }

            if (m_bIsCollection) {
                DeleteFavourite();
            } else {
                OnAddFavorite();
            }
        }
        super.action_Right1Image(v);
    }

    /**
     * The menu position follows list order: 0 opens meeting editing and 1 opens venue management.
     */
    private void ShowPopupWindow(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__find_technology;
        model.m_szName = "修改会议";
        list.add(model);
        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        model1.m_nId = R.mipmap.icon__have_technology;
        model1.m_szName = "编辑会场";
        list.add(model1);
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Hands the whole current meeting as a parcelable so the edit screen
                        // starts from the loaded values.
                        Intent _intent = new Intent(MeetingDetailActivity.this, MyMeetingPostMeetingActivity.class);
                        Bundle _bundle = new Bundle();
                        _bundle.putParcelable("model", m_imsMeeting);
                        _intent.putExtras(_bundle);
                        jumpActivity(_intent);
                        break;
                    case 1:
                        _intent = new Intent(MeetingDetailActivity.this, MeetingPlaceManagerActivity.class);
                        _intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        jumpActivity(_intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Refreshes the toolbar icon to match m_bIsCollection; in manage mode the icon is left as it
     * is.
     */
    private void UpdateCollection() {
        if (!m_bIsManage) {
            Intent intent = new Intent();
            intent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
            if (m_bIsCollection) {
                intent.putExtra("isCollection", true);
                setResourceRight1Image(R.mipmap.icon_news_save_on);
            } else {
                intent.putExtra("isCollection", false);
                setResourceRight1Image(R.mipmap.icon_news_save);
            }
        }
    }

    @Override
    protected void initVariables() {
        // The application object supplies login state, the cached user lookup and the IM
        // implementation used by the listeners.
        m_application = (MyApplication) getApplication();
        m_imsMeeting = new ImsMeeting();

        // A missing ID becomes 0 and is still sent to the server as is.
        m_ulMeetingID = getIntent().getLongExtra("meetingid", 0);
        m_bIsManage = getIntent().getBooleanExtra("manage", false);
    }

    @Override
    protected void loadData() {
        FetchMeeting();
    }

    /**
     * Sends the meeting ID with the session ID. The meeting and the creator's user info are read
     * from the result map separately, so either one can fill its views without the other.
     */
    private void FetchMeeting() {
        IMeetingResource resource = UtilHttpRequest.getIMeetingResource();
        Call<Object> call = resource.FetchMeetingDetail(m_ulMeetingID, MyApplication.m_szSessionId);
        MeetingViewModel.FetchMeetingDetail(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                ImsMeeting meeting = (ImsMeeting) map.get("meeting");
                // A result without a meeting leaves the previous meeting and views untouched.
                if (meeting != null) {
                    m_imsMeeting = meeting;
                    OnFetchMeeting();
                    updateSuccessView();
                }
                ImsUserInfo user = (ImsUserInfo) map.get("userinfo");
                if (user != null) {
                    OnFetchUserBaseInfo(user);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Only meetings flagged m_bIsChange replace the current one and redraw the views; any other
     * posted meeting is ignored, and updateSuccessView is not called on this path.
     */
    @Subscribe
    public void onEventMainThread(ImsMeeting meeting) {
        if (meeting.m_bIsChange) {
            m_imsMeeting = meeting;
            OnFetchMeeting();
        }
    }

    private void OnFetchMeeting() {
        // The toolbar icon is shown only once meeting data has arrived.
        setShowRight1Image(true);
        //加载banner
        m_imageBander.setImageResource(R.mipmap.image_load);
        String url = m_imsMeeting.m_szBanner;
        if (!TextUtils.isEmpty(url))
            ImageLoaderUtil.defaultImage(m_imageBander, url);
        m_textTitle.setText(m_imsMeeting.m_szName);
        m_textCreatTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulAddTime));
        m_textStartTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulStartTime));
        m_textEndTime.setText(CMTool.getDayTime(m_imsMeeting.m_ulEndTime));
        m_textAddress.setText(m_imsMeeting.m_szAddress);
        m_textSponsor.setText(m_imsMeeting.m_szSponsor);
        m_textOrganizer.setText(m_imsMeeting.m_szOrganizer);
        //加载会议详情
        m_textContent.setVisibility(View.GONE);
        m_webContent.setVisibility(View.VISIBLE);
        // Every "<img" gains a max width of 100% and auto height, so "<img src=a>" becomes "<img
        // style="max-width:100%;height:auto;" src=a>" and fits the screen width; tables are then
        // set to full width, and the whole brief is wrapped in a span with 180% line height and
        // word breaking.
        String szContentString = m_imsMeeting.m_szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        szContentString = szContentString.replace("<table", "<table width=\"100%\"");
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
        // With a null base URL, relative links in the brief have no base to resolve against.
        m_webContent.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        m_webContent.getSettings().setDefaultFontSize(16);

        //判断是否报名
        ImsMeetingTicket ticket = m_application.m_IMCImpl.GetMeetingTicketExist(m_imsMeeting.m_ulMeetingID);
        if (ticket != null) {
            m_layoutSignupState.setVisibility(View.VISIBLE);
            m_btnEnter.setText("继续报名");
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_continue);
            // A ticket with main ID 0 is itself the main ticket: ticket 57 with main ID 0 gives
            // 57, while a ticket with main ID 12 gives 12.
            if (ticket.m_ulMajorTicketID == 0) {
                m_ulMajorTicketID = ticket.m_ulTicketID;
            } else {
                m_ulMajorTicketID = ticket.m_ulMajorTicketID;
            }
        } else {
            getViewById(R.id.layout_meetgroup).setVisibility(View.GONE);
            getViewById(R.id.layout_meetinggroup).setVisibility(View.GONE);
        }

        //判断报名时间是否结束
        if (CMTool.getCompareToTime(m_imsMeeting.m_ulTicketOverTime)) {
            m_btnEnter.setText("报名结束");
            m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_over);
        } else if (m_imsMeeting.m_ulQuota <= m_imsMeeting.m_ulPeople) {
            m_btnEnter.setText("报名已满");
            m_btnEnter.setTextColor(getResources().getColor(R.color.gray));
            m_imgSignUp.setImageResource(R.mipmap.icon_signup_full);
        }
        // Only the server value 1 counts as saved; any other value means not saved.
        m_bIsCollection = m_imsMeeting.m_ulIsCollection == 1;
        UpdateCollection();
        // Manage mode hides the sign-up state row even when the user holds a ticket.
        if (m_bIsManage) {
            m_layoutSignupState.setVisibility(View.GONE);
        }
        //会议状态为0时不显示报名按钮
        if (m_imsMeeting.m_ulStatus == 0) {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }
        //不显示报名按钮
        if (m_imsMeeting.m_ulIsShowJoinBtn == 0) {
            m_layoutEnter.setVisibility(View.GONE);
            findViewById(R.id.layout_foot_line).setVisibility(View.GONE);
        }

    }

    /**
     * Fills the creator row with the avatar and nickname returned alongside the meeting.
     */
    private void OnFetchUserBaseInfo(ImsUserInfo user) {
        ImageLoaderUtil.setHeader(m_viewHeader, user);
        m_textCreater.setText(user.m_szNickName);
    }

    /**
     * The flag and the model are updated only on success, so a failed request leaves the icon as
     * it was.
     */
    private void OnAddFavorite() {
        IMeetingResource resource = UtilHttpRequest.getIMeetingResource();
        Call<Object> call = resource.AddFavorite(MyApplication.m_szSessionId, m_imsMeeting.m_ulMeetingID);
        MeetingViewModel.AddFavorite(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_bIsCollection = true;
                m_imsMeeting.m_ulIsCollection = 1;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * This request takes the meeting ID before the session ID, the reverse of AddFavorite; on
     * success the flag and model are cleared and the icon reset.
     */
    private void DeleteFavourite() {
        IMeetingResource resource = UtilHttpRequest.getIMeetingResource();
        Call<Object> call = resource.DeleteFavourite(m_imsMeeting.m_ulMeetingID, MyApplication.m_szSessionId);
        MeetingViewModel.DeleteFavourite(this, call, new ResultMapCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                m_bIsCollection = false;
                m_imsMeeting.m_ulIsCollection = 0;
                UpdateCollection();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
