/*
 * Robolectric tests that click through the app's screens as a user would, to reach meeting
 * management. They add and delete a managed meeting's venues, sign in by a typed ticket number,
 * join or open a meeting's group, edit a meeting, and forward a news attachment to cloud space.
 * Navigation helpers log in, click along a fixed path, wait with Host.Until for lists to load, and
 * return the screen or list under test. Small static helpers find a row by text, click the
 * innermost clickable view showing a text, find the shown ListView holding a text, and confirm the
 * latest dialog. The edit test ends by reading the stored meeting directly through the HTTP
 * resource.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.R;

/** Meeting management: venues, typed check-in, meeting groups; news attachments. */
@RunWith(RobolectricTestRunner.class)
public class MeetingMoreTest extends AppTest {

    /** 个人中心 → 我的会议 → 我管理的会议: the named meeting's row button. */
    private Activity ManageButton(String szName, int nButton) throws Exception {
        // Each click is followed by m_host.Open, which takes the screen that click started, so the
        // clicks must follow the app's own navigation order.
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.layout_meeting).performClick();
        Activity hub = m_host.Open();
        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        // The list loads asynchronously; waiting for the name keeps the row loop below from
        // scanning an empty list.
        Host.Until(() -> Host.Text(list).contains(szName));
        // Only attached child views are scanned, so the row must be on screen. Every matching row
        // gets its button clicked, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szName)) list.getChildAt(i).findViewById(nButton).performClick();
        }
        return m_host.Open();
    }

    /**
     * Takes the most recent dialog as an AlertDialog. With text, the dialog's custom view must
     * itself be an EditText and gets the text before the positive button is clicked. null confirms
     * without typing, as for a delete prompt, while an empty string still sets the field, which is
     * how the empty-name check is reached.
     */
    private static void Positive(String szText) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (szText != null) ((EditText) shadowOfDialogView(dialog)).setText(szText);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static android.view.View shadowOfDialogView(AlertDialog dialog) {
        // Returns the custom view that was set on the dialog, read through its Robolectric shadow.
        return org.robolectric.Shadows.shadowOf(dialog).getView();
    }

    /**
     * Returns the first attached child whose text contains the given text, or -1. The index counts
     * visible children, so it equals the adapter position only while the list is scrolled to the
     * top, which the callers assume when they pass it to performItemClick.
     */
    private static int Row(ListView list, String szText) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains(szText)) return i;
        }
        return -1;
    }

    // a managed meeting's venues; a venue added shows in the list, a deleted one leaves it
    @Test
    public void venuesAddAndDelete() throws Exception {
        Activity places = ManageButton("软件企业评估政策培训会", R.id.button_place);
        ListView list = (ListView) places.findViewById(R.id.list_view);
        // Waits for the venue list to load; the second name must be absent from this meeting's
        // venues.
        Host.Until(() -> Host.Text(list).contains("齐鲁软件园报告厅"));
        assertTrue(!Host.Text(list).contains("山东大厦主会场"));

        // m_right1 opens the add-venue dialog. Confirming it with an empty name must give the
        // empty-name toast before the second attempt.
        places.findViewById(R.id.m_right1).performClick();
        Positive("");
        Host.Until(() -> "会场名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        places.findViewById(R.id.m_right1).performClick();
        Positive("第二报告厅");
        // Waits for the toast and the new row together, since either may come first.
        Host.Until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && Host.Text(list).contains("第二报告厅"));

        int nRow = Row(list, "第二报告厅");
        // The row click opens an option dialog whose item 3 is taken as the delete choice, and a
        // confirmation dialog follows.
        list.performItemClick(list.getChildAt(nRow), nRow, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // The short idle lets the confirmation dialog appear before Positive takes the latest
        // dialog.
        Host.Idle(100);
        Positive(null);
        Host.Until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !Host.Text(list).contains("第二报告厅"));
        // The original venue is still listed, so the delete removed only the added one.
        assertTrue(Host.Text(list).contains("齐鲁软件园报告厅"));
    }

    // a venue's 扫码签到 → 输入票号; an unknown code fails, the ticket's code shows its holder
    @Test
    public void typedTicketCodeSignsIn() throws Exception {
        Activity places = ManageButton("软件企业评估政策培训会", R.id.button_place);
        ListView list = (ListView) places.findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(list).contains("齐鲁软件园报告厅"));
        int nRow = Row(list, "齐鲁软件园报告厅");
        // Item 0 of the venue's option dialog starts the scanner screen.
        list.performItemClick(list.getChildAt(nRow), nRow, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the scanner beeps only in normal ringer mode (Robolectric's player cannot load the sound)
        ((android.media.AudioManager) places.getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        Activity scan = m_host.Open();
        // m_right1 on the scanner switches to typed ticket entry.
        scan.findViewById(R.id.m_right1).performClick();
        Activity input = m_host.Open();
        input.findViewById(R.id.button_scan).performClick();
        // An empty ticket number is rejected at once with a toast, so this assertion needs no
        // wait.
        assertEquals("票号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.text_ticket_no)).setText("T9999");
        input.findViewById(R.id.button_scan).performClick();
        // An unknown number reaches the server and fails with a toast, and the input screen stays
        // open for the next try.
        Host.Until(() -> "签到失败！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.findViewById(R.id.text_ticket_no)).setText("T3103");
        input.findViewById(R.id.button_scan).performClick();
        // A valid number closes the input screen and opens a result screen. Its holder name loads
        // later, and the mobile number is checked only after that.
        Host.Until(input::isFinishing);
        Activity result = m_host.Open();
        Host.Until(() -> Host.Text(result.getWindow().getDecorView()).contains("张伟"));
        assertTrue(Host.Text(result.getWindow().getDecorView()).contains("13800000101"));
    }

    /** 个人中心 → 我的积分 → 积分规则 → 赚积分 "去报名" → the meeting list → the named meeting → 会议群. */
    private ListView OpenMeetingGroups(String szUser, String szMeeting) throws Exception {
        m_host.Login(szUser, "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        Activity center = m_host.Tab();
        // The coin entry is clicked again on every poll until an activity has been queued, in case
        // early clicks come before the tab responds. peek leaves the intent for Open.
        Host.Until(() -> {
            center.findViewById(R.id.layout_coin).performClick();
            return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .peekNextStartedActivity() != null;
        });
        Activity coin = m_host.Open();
        coin.findViewById(R.id.m_right1).performClick();
        Activity rules = m_host.Open();
        ListView coins = (ListView) rules.findViewById(R.id.list_coin_get);
        Host.Until(() -> Host.Text(coins).contains("去报名"));
        // Row gives -1 if 去报名 is not attached, and getChildAt(-1) would return null; the wait
        // above makes sure the row exists.
        coins.getChildAt(Row(coins, "去报名")).findViewById(R.id.text_goto).performClick();
        Activity meetings = m_host.Open();
        ListView list = (ListView) meetings.findViewById(R.id.list_meeting);
        Host.Until(() -> Host.Text(list).contains(szMeeting));
        int nRow = Row(list, szMeeting);
        list.performItemClick(list.getChildAt(nRow), nRow, 0);
        Activity detail = m_host.Open();
        // Waits for the detail title so that the group entry is clicked only after the meeting has
        // loaded.
        Host.Until(() -> Host.Text(detail.findViewById(R.id.text_title)).contains(szMeeting));
        detail.findViewById(R.id.layout_group).performClick();
        ListView groups = (ListView) m_host.Open().findViewById(R.id.list_result);
        // Every caller looks for the same group, so the helper waits for it before returning.
        Host.Until(() -> Host.Text(groups).contains("软件产业交流群"));
        return groups;
    }

    // a meeting's group the user is not in: 添加 sends a join request
    @Test
    public void meetingGroupJoinRequest() throws Exception {
        ListView groups = OpenMeetingGroups("chenjing", "软件企业评估政策培训会");
        // A user outside the group sees the add button, which opens a dialog for the request
        // message.
        groups.getChildAt(Row(groups, "软件产业交流群")).findViewById(R.id.button_add_group).performClick();
        Positive("我是陈静");
        // The outcome is a message dialog, not a toast, so the wait reads the latest dialog's
        // message.
        Host.Until(() -> ShadowAlertDialog.getLatestDialog() != null
                && "已发送请求".equals(org.robolectric.Shadows.shadowOf(
                        (AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()));
    }

    // a meeting's group the user is in opens its chat
    @Test
    public void meetingGroupOpensChat() throws Exception {
        ListView groups = OpenMeetingGroups("zhangwei", "软件企业评估政策培训会");
        // A member sees no add button. Clicking the row opens the group chat, checked by simple
        // class name and by the groupid extra 201.
        assertEquals(android.view.View.GONE,
                groups.getChildAt(Row(groups, "软件产业交流群")).findViewById(R.id.button_add_group).getVisibility());
        int nRow = Row(groups, "软件产业交流群");
        groups.performItemClick(groups.getChildAt(nRow), nRow, 0);
        Activity chat = m_host.Open();
        assertEquals("GroupChatActivity", chat.getClass().getSimpleName());
        assertEquals(201L, chat.getIntent().getLongExtra("groupid", 0));
    }

    // a news item's attachment row opens the attachment; 转发 puts it into the user's cloud space, which 云空间 lists
    @Test
    public void newsAttachmentForwardsToCloud() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        ((android.widget.GridView) m_host.Tab().findViewById(R.id.gridview_tool)).performItemClick(null, 0, 0);
        Activity policy = m_host.Open();
        String szNews = "关于组织申报2025年度软件企业认定的通知";
        Host.Until(() -> Host.Text(policy.getWindow().getDecorView()).contains(szNews));
        // The screen may hold several lists; Shown picks the visible one whose attached rows
        // include the headline.
        ListView list = Shown(policy.getWindow().getDecorView(), szNews);
        // Rows are built from the adapter without a convertView, so the item is found even when it
        // is not attached. performItemClick gets that fresh row and its adapter position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (Host.Text(row).contains(szNews)) {
                list.performItemClick(row, i, 0);
                break;
            }
        }
        Activity detail = m_host.Open();
        android.view.ViewGroup files = (android.view.ViewGroup) detail.findViewById(R.id.layout_file_list);
        Host.Until(() -> Host.Text(files).contains("软件企业认定申报指南.txt"));
        // Tap reaches the clickable view inside the attachment layout that shows the file name.
        Tap(files, "软件企业认定申报指南.txt");
        Activity file = m_host.Open();
        assertEquals("NewsFileActivity", file.getClass().getSimpleName());
        assertEquals("软件企业认定申报指南.txt", Host.Text(file.findViewById(R.id.text_filename)).trim());
        assertTrue(Host.Text(file.findViewById(R.id.text_filelength)).contains("文件大小"));
        // Forwarding copies the file into the user's cloud space, which the toast confirms, and
        // button_cloud then opens that space.
        file.findViewById(R.id.button_forward).performClick();
        Host.Until(() -> "已转发到您的云空间，点击云空间查看".equals(ShadowToast.getTextOfLatestToast()));
        file.findViewById(R.id.button_cloud).performClick();
        Activity cloud = m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("软件企业认定申报指南.txt"));
        // The usage line must contain 已使用:303B exactly, so the space holds only what the fixture
        // and this forward put there.
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:303B"));
    }

    /** Clicks the innermost clickable view that shows the text. */
    private static boolean Tap(android.view.View view, String szText) {
        // Depth-first: children are tried before the view itself, so a clickable descendant
        // showing the text wins over a clickable ancestor. The result is performClick's return
        // value.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (Tap(((android.view.ViewGroup) view).getChildAt(i), szText)) return true;
            }
        }
        if (view.hasOnClickListeners() && Host.Text(view).contains(szText)) return view.performClick();
        return false;
    }

    /** The shown list that holds a row with the text. */
    private static ListView Shown(android.view.View view, String szText) {
        // isShown needs the view and all its ancestors visible and attached, so a list on a hidden
        // page is skipped. The search returns the first match in child order, or null.
        if (view instanceof ListView && view.isShown() && Row((ListView) view, szText) >= 0) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = Shown(((android.view.ViewGroup) view).getChildAt(i), szText);
                if (list != null) return list;
            }
        }
        return null;
    }

    // a managed meeting's 修改会议 renames it; the store holds the new name, and the
    // approved meeting is back under review (status 0) with its group kept
    @Test
    public void editedMeetingIsStored() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.layout_meeting).performClick();
        Activity hub = m_host.Open();
        hub.findViewById(R.id.layout_meeting_manage).performClick();
        Activity manage = m_host.Open();
        ListView list = (ListView) manage.findViewById(R.id.list_meeting_ticket);
        Host.Until(() -> Host.Text(list).contains("软件企业评估政策培训会"));
        int nRow = Row(list, "软件企业评估政策培训会");
        list.performItemClick(list.getChildAt(nRow), nRow, 0);
        Activity detail = m_host.Open();
        Host.Until(() -> Host.Text(detail.findViewById(R.id.text_title)).contains("软件企业评估政策培训会"));
        // The title bar's image opens a popup whose item 0 starts the edit form.
        detail.findViewById(R.id.m_right1_image).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.list_popup)).performItemClick(null, 0, 0);
        Activity form = m_host.Open();
        // The name row opens its own editor. m_right1 saves it, and Close returns to the form
        // before submitting.
        form.findViewById(R.id.layout_name).performClick();
        Activity name = m_host.Open();
        ((EditText) name.findViewById(R.id.set_editText)).setText("软件企业评估政策培训会（第二期）");
        name.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        form.findViewById(R.id.layout_submit).performClick();
        Host.Until(() -> "已成功提交审核".equals(ShadowToast.getTextOfLatestToast()));
        // Fetches meeting 302 directly through the HTTP resource with the current session,
        // bypassing the UI. Concatenating with an empty string turns a null body into the text
        // null, which then fails the check.
        String szStored = "" + UtilHttpRequest.getIMeetingResource()
                .FetchMeetingDetail(302, MyApplication.m_szSessionId).execute().body();
        // The whole stored text is the assertion message, so a failure shows which field differed.
        assertTrue(szStored, szStored.contains("<name=软件企业评估政策培训会（第二期）>")
                && szStored.contains("<status=0>") && szStored.contains("<groupid=201>"));
    }
}
