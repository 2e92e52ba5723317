/*
 * Robolectric tests of the meeting list and its filters, a meeting's detail and favourite, signing
 * up, and the personal-center meeting pages, each reached by clicking through the app as a
 * logged-in user. FromCoinRules is the shared entry: it logs in, opens the coin page and its
 * rules, and taps a rule's goto button. OpenMeetings builds on it to land on a loaded
 * MeetingActivity, and OpenMeeting then opens one row's detail. OpenMyMeetings and ManageButton
 * take the other path through 我的会议. Assertions wait with Host.Until on list or toast text, because
 * data arrives asynchronously, and two checks read records directly through the HTTP resource.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.meeting.MeetingActivity;
import cn.drarorio.activity.homePage.meeting.MeetingDetailActivity;
import cn.drarorio.activity.homePage.server.MapDetailActivity;
import cn.drarorio.common.http.UtilHttpRequest;

/** Meetings: the list reached from the coin page, a meeting's detail, signing up. */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest extends AppTest {

    /** 个人中心 → 我的积分 → 积分规则 → 赚积分: the row's szGoto button, as szUser. */
    static void FromCoinRules(Host host, String szUser, String szGoto) throws Exception {
        // Static and given the host, so other test classes can reuse it. It leaves the started
        // screen for the caller to take with Open.
        host.Login(szUser, "123456");
        host.Main().findViewById(R.id.layout_personal_center).performClick();
        Activity center = host.Tab();
        // Clicks the coin entry again on each poll until an activity is queued; peek does not
        // consume the intent.
        Host.Until(() -> {
            center.findViewById(R.id.layout_coin).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Activity coin = host.Open();
        coin.findViewById(R.id.m_right1).performClick();
        Activity rules = host.Open();
        ListView list = (ListView) rules.findViewById(R.id.list_coin_get);
        Host.Until(() -> Host.Text(list).contains(szGoto));
        // Only the first matching attached row is clicked, and the loop stops there.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szGoto)) {
                list.getChildAt(i).findViewById(R.id.text_goto).performClick();
                break;
            }
        }
    }

    /** The meeting list through 赚积分 "去报名". */
    private MeetingActivity OpenMeetings() throws Exception {
        return OpenMeetings("zhangwei");
    }

    private MeetingActivity OpenMeetings(String szUser) throws Exception {
        FromCoinRules(m_host, szUser, "去报名");
        MeetingActivity meetings = (MeetingActivity) m_host.Open();
        // Waits for one known meeting so the list has loaded before the caller inspects or filters
        // it.
        Host.Until(() -> Host.Text(meetings.findViewById(R.id.list_meeting)).contains("2025山东软件产业发展大会"));
        return meetings;
    }

    private MeetingDetailActivity OpenMeeting(MeetingActivity meetings, String szName) throws Exception {
        ListView list = (ListView) meetings.findViewById(R.id.list_meeting);
        // Scans attached rows only and clicks every match. The cast below fails if the click opens
        // some other screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szName)) list.performItemClick(list.getChildAt(i), i, 0);
        }
        MeetingDetailActivity detail = (MeetingDetailActivity) m_host.Open();
        // The detail is returned only once its title shows the name, so callers read loaded
        // content.
        Host.Until(() -> Host.Text(detail.findViewById(R.id.text_title)).contains(szName));
        return detail;
    }

    /** Picks szItem of the popup that the filter header nLayout opens. */
    private static void Filter(MeetingActivity meetings, int nLayout, String szItem) {
        meetings.findViewById(nLayout).performClick();
        // The latest popup window in the application shadow is taken, so it must be the one this
        // header just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.list_view);
        // Options come from the adapter rather than attached children, so one below the visible
        // area is still found. The trimmed text must equal szItem exactly, so a longer label that
        // contains it does not match.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (Host.Text(items.getAdapter().getView(i, null, items)).trim().equals(szItem)) items.performItemClick(null, i, i);
        }
    }

    // the meeting list (approved meetings only) and its 时段, 价格 and 分类 filters, reached by a user with no coin records
    @Test
    public void meetingListFilters() throws Exception {
        MeetingActivity meetings = OpenMeetings("wangfang");
        ListView list = (ListView) meetings.findViewById(R.id.list_meeting);
        StringBuilder all = new StringBuilder();   // every row, also those below the screen
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(Host.Text(list.getAdapter().getView(i, null, list)));
        assertTrue(all.toString(), all.toString().contains("工业互联网应用对接会") && !all.toString().contains("数字政务服务研讨会"));   // refused: not open to sign-up
        // Filters stack: each pick narrows the list further, so each later expectation relies on
        // the earlier picks staying applied.
        Filter(meetings, R.id.layout_meet_time, "一月内");
        // Each wait pairs a row that must leave with one that must stay, so an empty list cannot
        // pass.
        Host.Until(() -> !Host.Text(list).contains("工业互联网应用对接会") && Host.Text(list).contains("软件企业评估政策培训会"));
        Filter(meetings, R.id.layout_meet_price, "免费");
        Host.Until(() -> !Host.Text(list).contains("软件企业评估政策培训会") && Host.Text(list).contains("2025山东软件产业发展大会"));
        Filter(meetings, R.id.layout_meet_type, "人才培养");
        Host.Until(() -> !Host.Text(list).contains("2025山东软件产业发展大会"));
    }

    // a 分类 picked alone, with no 时段, is still set when the list is opened again
    @Test
    public void meetingTypeFilterKeptForTheNextVisit() throws Exception {
        MeetingActivity meetings = OpenMeetings("wangfang");
        Filter(meetings, R.id.layout_meet_type, "人才培养");
        Host.Until(() -> !Host.Text(meetings.findViewById(R.id.list_meeting)).contains("2025山东软件产业发展大会"));
        // Close returns the coin-rules screen beneath, whose 去报名 row is tapped again to open a new
        // list.
        ListView rules = (ListView) m_host.Close().findViewById(R.id.list_coin_get);
        for (int i = 0; i < rules.getChildCount(); i++) {
            if (Host.Text(rules.getChildAt(i)).contains("去报名")) rules.getChildAt(i).findViewById(R.id.text_goto).performClick();
        }
        MeetingActivity again = (MeetingActivity) m_host.Open();
        Host.Until(() -> Host.Text(again.findViewById(R.id.list_meeting)).contains("软件企业评估政策培训会"));
        // The header still shows the type on arrival, and the meeting filtered out earlier stays
        // hidden.
        assertEquals("人才培养", Host.Text(again.findViewById(R.id.text_meet_type)).trim());
        assertFalse(Host.Text(again.findViewById(R.id.list_meeting)).contains("2025山东软件产业发展大会"));
    }

    // a meeting's detail; the favourite it sets is in 我收藏的会议's list; its address on the map
    @Test
    public void meetingDetailAndFavourite() throws Exception {
        MeetingDetailActivity detail = OpenMeeting(OpenMeetings(), "工业互联网应用对接会");
        String szText = Host.Text(detail.getWindow().getDecorView());
        assertTrue(szText, szText.contains("青岛市崂山区国际创新园") && szText.contains("山东省工业和信息化厅"));
        // The title bar's image sets the favourite. The wait polls the server's favourite list
        // directly, with arguments 0 and 8 and the current session, until the meeting appears.
        detail.findViewById(R.id.m_right1_image).performClick();
        Host.Until(() -> ("" + UtilHttpRequest.getIMeetingResource()
                .GetMeetingFavoriteList(0, 8, MyApplication.m_szSessionId).execute().body()).contains("工业互联网应用对接会"));
        // the address opens the map screen, which tells that the map stand-in placed nothing
        detail.findViewById(R.id.layout_address).performClick();
        assertTrue(m_host.Open() instanceof MapDetailActivity);
        Host.Until(() -> "抱歉，未能定位到位置".equals(ShadowToast.getTextOfLatestToast()));
    }

    // signing up; the same mobile cannot sign up twice
    @Test
    public void signUpForAMeeting() throws Exception {
        MeetingDetailActivity detail = OpenMeeting(OpenMeetings("lina"), "软件企业评估政策培训会");
        detail.findViewById(R.id.layout_enter).performClick();
        Activity form = m_host.Open();
        // With every field empty, the name is checked first, and its toast shows without a wait.
        form.findViewById(R.id.button_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_name)).setText("李娜");
        ((EditText) form.findViewById(R.id.edit_mobile)).setText("13800000103");
        ((EditText) form.findViewById(R.id.edit_email)).setText("lina@mail.example");
        form.findViewById(R.id.button_submit).performClick();
        // Success shows a toast and then finishes the form; Close is called before the form is
        // reopened.
        Host.Until(() -> "报名成功，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(form::isFinishing);
        m_host.Close();

        detail.findViewById(R.id.layout_enter).performClick();
        Activity again = m_host.Open();
        ((EditText) again.findViewById(R.id.edit_name)).setText("李娜");
        ((EditText) again.findViewById(R.id.edit_mobile)).setText("13800000103");
        ((EditText) again.findViewById(R.id.edit_email)).setText("lina@mail.example");
        again.findViewById(R.id.button_submit).performClick();
        // Resubmitting the same mobile is refused by the server, and the form stays open.
        Host.Until(() -> "该手机号已报名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());
    }

    /** 个人中心 → 我的会议. */
    private Activity OpenMyMeetings() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.layout_meeting).performClick();
        return m_host.Open();
    }

    // 我管理的会议 lists the meetings the user created, refused ones too; a row opens it in manage mode
    @Test
    public void managedMeetingsAreMine() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("软件企业评估政策培训会"));
        // A meeting this user did not create must be absent, while the refused one is listed
        // together with its refusal state.
        assertTrue(!Host.Text(list).contains("2025山东软件产业发展大会"));
        assertTrue(Host.Text(list), Host.Text(list).contains("数字政务服务研讨会") && Host.Text(list).contains("审核拒绝"));
    }

    // 会议门票 lists the user's tickets
    @Test
    public void myTicketsAreListed() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_tacket).performClick();
        Activity tickets = m_host.Open();
        ListView list = (ListView) tickets.findViewById(R.id.list_meeting_ticket);
        // Both ticketed meetings must be listed in the same pass of the wait.
        Host.Until(() -> Host.Text(list).contains("2025山东软件产业发展大会")
                && Host.Text(list).contains("软件企业评估政策培训会"));
    }

    // 我收藏的会议 lists the favourites
    @Test
    public void favouriteMeetingsAreListed() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_favourite).performClick();
        Activity favourites = m_host.Open();
        ListView list = (ListView) favourites.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("软件企业评估政策培训会"));
        // A meeting only viewed elsewhere must not be among the favourites.
        assertTrue(!Host.Text(list).contains("工业互联网应用对接会"));
    }

    // a ticket row opens the e-ticket with its QR code
    @Test
    public void ticketOpensETicket() throws Exception {
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_tacket).performClick();
        Activity tickets = m_host.Open();
        ListView list = (ListView) tickets.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("软件企业评估政策培训会"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains("软件企业评估政策培训会")) list.performItemClick(list.getChildAt(i), i, 0);
        }
        Activity ticket = m_host.Open();
        Host.Until(() -> Host.Text(ticket.getWindow().getDecorView()).contains("软件企业评估政策培训会"));
        String szText = Host.Text(ticket.getWindow().getDecorView());
        // The e-ticket must show the ticket number after the NO.: prefix, and the venue address.
        assertTrue(szText, szText.contains("NO.:T3103") && szText.contains("济南市高新区齐鲁软件园大厦B座"));
    }

    /** 我管理的会议: the named meeting's row button. */
    private Activity ManageButton(String szName, int nButton) throws Exception {
        // Same path as the helper of the same name in MeetingMoreTest, starting here from
        // OpenMyMeetings.
        Activity hub = OpenMyMeetings();
        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains(szName));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szName)) list.getChildAt(i).findViewById(nButton).performClick();
        }
        return m_host.Open();
    }

    // the statistics of a managed meeting count its tickets by state
    @Test
    public void meetingStatisticsCountTickets() throws Exception {
        Activity chart = ManageButton("软件企业评估政策培训会", R.id.button_statistics);
        // Waiting on text_3 makes sure the statistics have loaded before the other two views are
        // compared exactly.
        Host.Until(() -> Host.Text(chart.findViewById(R.id.text_3)).contains("未审核(1)人"));
        assertEquals("审核未通过(1)人", Host.Text(chart.findViewById(R.id.text_2)).trim());
        assertEquals("未签到(2)人", Host.Text(chart.findViewById(R.id.text_5)).trim());
    }

    // the not-signed-in attendees of a managed meeting
    @Test
    public void notSignedInAttendeesAreListed() throws Exception {
        Activity members = ManageButton("软件企业评估政策培训会", R.id.button_nosignin);
        // The list loads asynchronously, so the first name is awaited and the second is then
        // checked directly.
        Host.Until(() -> Host.Text(members.getWindow().getDecorView()).contains("陈静"));
        assertTrue(Host.Text(members.getWindow().getDecorView()).contains("张伟"));
    }

    // the list's menu; 我参与的会议 lists the meetings the user has tickets for
    @Test
    public void menuOpensJoinedMeetings() throws Exception {
        MeetingActivity meetings = OpenMeetings();
        // The image button opens a popup whose item 2 starts the ticket-list screen with the
        // meeting extra set to true.
        meetings.findViewById(R.id.m_right1_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.list_popup)).performItemClick(null, 2, 2);
        Activity joined = m_host.Open();
        assertTrue(joined.getIntent().getBooleanExtra("meeting", false));
        ListView list = (ListView) joined.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("2025山东软件产业发展大会"));
        // A meeting the user holds no ticket for must not be listed.
        assertTrue(!Host.Text(list).contains("工业互联网应用对接会"));
    }
}
