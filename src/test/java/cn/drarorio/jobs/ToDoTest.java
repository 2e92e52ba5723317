/*
 * Drives the To-do tab through the shared host harness from AppTest. Each test logs in, opens the
 * tab from the main screen's subscribe entry, and waits until the list adapter holds the expected
 * rows. It then clicks rows, labels or entries and checks the screen that opens or the row's new
 * state. Rows are found by the text they render, not by fixed positions, so indices follow the
 * adapter's current data. Badge reads the main screen's to-do count. Child screens are bracketed
 * by m_host.Open and m_host.Close, and every check that depends on a server reply goes through
 * Host.Until.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.server.ServerDetailActivity;
import cn.drarorio.activity.contacts.add.SearchUserInfoActivity;
import cn.drarorio.activity.mine.mymeeting.MeetingTicketDetailActivity;
import cn.drarorio.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.drarorio.activity.toDo.SysMsgListActivity;
import cn.drarorio.activity.toDo.ToDoActivity;
import cn.drarorio.activity.toDo.ToDoDetailActivity;

/** The To-do tab: list, badges, accept, delete, the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ToDoTest extends AppTest {

    /**
     * Flattens the text of the activity's whole window, dialogs' content excluded, by handing the
     * decor view to Host.Text.
     */
    private static String Text(Activity activity) {
        return Host.Text(activity.getWindow().getDecorView());
    }

    /** Logged in as 张伟, the To-do tab with its list filled. */
    private Activity ToDo() throws Exception {
        m_host.Login("zhangwei", "123456");
        // The tab is reached by clicking the main screen's subscribe layout; m_host.Tab() then
        // returns the activity that layout brought up.
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        Activity todo = m_host.Tab();
        assertTrue(todo instanceof ToDoActivity);
        try {
            // The wait asks for both a service-order row and an accept label, so both kinds of
            // entries have loaded before any test indexes into the list.
            Host.Until(() -> Row(todo, "服务订单") >= 0 && Row(todo, "接受") >= 0);
        } catch (AssertionError e) {
            // On timeout the failure message carries the screen text plus each row's text, joined
            // by |, so a failing run shows what the list really held; the first AssertionError
            // stays as the cause.
            ListAdapter adapter = List(todo).getAdapter();
            StringBuilder sb = new StringBuilder(Text(todo));
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                sb.append("|").append(Host.Text(adapter.getView(i, null, List(todo))));
            throw new AssertionError(sb.toString(), e);
        }
        return todo;
    }

    private static ListView List(Activity todo) {
        return (ListView) todo.findViewById(R.id.list_todo);
    }

    /** The index of the first row that shows the text, or -1. */
    private static int Row(Activity todo, String szText) {
        ListAdapter adapter = List(todo).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no convertView, so the check sees the adapter's data
            // for every position, not only the rows on screen; contains means a label inside a
            // longer row text also matches.
            if (Host.Text(adapter.getView(i, null, List(todo))).contains(szText)) return i;
        }
        return -1;
    }

    private String Badge() {
        View badge = m_host.Main().findViewById(R.id.text_subscribe_update);
        // Empty while the count view is hidden; callers read empty as zero.
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    // logged out, then the list and the two entries' badges
    @Test
    public void listAndEntryBadges() throws Exception {
        // No login happens first, so the tab shows its logged-out layout and its login button.
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        Activity todo = m_host.Tab();
        assertEquals(View.VISIBLE, todo.findViewById(R.id.layout_unlogin).getVisibility());
        todo.findViewById(R.id.btn_login).performClick();
        Activity login = m_host.Open();
        ((android.widget.EditText) login.findViewById(R.id.edit_username)).setText("zhangwei");
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.button_login).performClick();
        // The login screen finishes on its own and is then closed in the host; the tab then
        // refreshes with the user's list, which is waited for.
        Host.Until(login::isFinishing);
        m_host.Close();
        Host.Until(() -> Row(todo, "服务订单") >= 0 && Row(todo, "接受") >= 0);
        assertEquals(View.GONE, todo.findViewById(R.id.layout_unlogin).getVisibility());
        assertTrue(Text(todo).contains("我的待办"));
        assertTrue(Row(todo, "申请需求") >= 0 && Row(todo, "用户咨询") >= 0);
        assertEquals(-1, Row(todo, "会议报名"));   // 李娜's to-do
        // image_new_dot and image_push_dot hold the two entries' counts; the first is waited for,
        // and the second is then read directly.
        Host.Until(() -> "2".equals(((TextView) todo.findViewById(R.id.image_new_dot)).getText().toString()));
        assertEquals("1", ((TextView) todo.findViewById(R.id.image_push_dot)).getText().toString());
        assertFalse(Badge().isEmpty());
    }

    // 接受 on 陈静's friend request (her offline request of the IM seed); the to-do badge drops by one, and stays so when the app counts again
    @Test
    public void acceptFriendRequestInline() throws Exception {
        Activity todo = ToDo();
        // The badge is empty until the counts arrive, and parseInt would throw on an empty string,
        // so it is waited for first.
        Host.Until(() -> !Badge().isEmpty());
        int nBadge = Integer.parseInt(Badge());
        int nRow = Row(todo, "请求加您为好友");
        assertTrue(Host.Text(List(todo).getAdapter().getView(nRow, null, List(todo))).contains("陈静 请求加您为好友"));
        // This view is kept so it can be handed back as convertView further down.
        View row = List(todo).getAdapter().getView(nRow, null, List(todo));
        // The row's state label accepts the request in place, without opening a screen.
        row.findViewById(R.id.text_state).performClick();
        Host.Until(() -> Host.Text(List(todo).getAdapter().getView(nRow, null, List(todo))).contains("已同意"));
        // An empty badge reads as 0, so accepting the last pending item still compares; a badge of
        // 3 must now read 2.
        assertEquals(String.valueOf(nBadge - 1), Badge().isEmpty() ? "0" : Badge());
        // the row drawn again in the same view: its settled label accepts nothing more
        List(todo).getAdapter().getView(nRow, row, List(todo)).findViewById(R.id.text_state).performClick();
        // The idle lets anything the second click started settle before the count is checked
        // again.
        Host.Idle(500);
        assertEquals(String.valueOf(nBadge - 1), Badge().isEmpty() ? "0" : Badge());
        // Opening and closing another row's screen makes the tab count again on return; the badge
        // must stay one lower.
        shadowOf(List(todo)).performItemClick(Row(todo, "服务订单"));
        m_host.Open();
        m_host.Close();
        Host.Idle(500);
        assertEquals(String.valueOf(nBadge - 1), Badge().isEmpty() ? "0" : Badge());
    }

    // the friend request opens 陈静's page, where 拒绝 settles it; her join request's page 忽略s it; the list read again shows both so
    @Test
    public void rejectAndIgnoreRequestsOnPersonScreen() throws Exception {
        Activity todo = ToDo();
        int nRow = Row(todo, "请求加您为好友");
        // This row opens the user's page instead of accepting inline.
        shadowOf(List(todo)).performItemClick(nRow);
        Activity person = m_host.Open();
        assertTrue(person instanceof SearchUserInfoActivity);
        Host.Until(() -> Text(person).contains("陈静"));
        person.findViewById(R.id.btn_reject).performClick();
        // Reject finishes the page at once, so no wait is needed before closing it and reading the
        // row's label.
        assertTrue(person.isFinishing());
        m_host.Close();
        assertTrue(Host.Text(List(todo).getAdapter().getView(nRow, null, List(todo))).contains("已拒绝"));
        shadowOf(List(todo)).performItemClick(Row(todo, "申请加入群"));
        Activity join = m_host.Open();
        Host.Until(() -> Text(join).contains("陈静"));
        // Unlike reject, ignore finishes only after a wait.
        join.findViewById(R.id.btn_ignore).performClick();
        Host.Until(join::isFinishing);
        m_host.Close();
        assertTrue(Host.Text(List(todo).getAdapter().getView(Row(todo, "申请加入群"), null, List(todo))).contains("已忽略"));
        // pulled down, the list comes again from the server
        View list = List(todo);
        // While the refresh header shows, the list has a top padding; its return to 0 marks the
        // reload as done.
        Host.PullDown(list);
        assertTrue(list.getPaddingTop() > 0);
        Host.Until(() -> list.getPaddingTop() == 0);
        // Both states are checked after the reload, so they must have been stored, not only drawn
        // locally.
        assertTrue(Host.Text(List(todo).getAdapter().getView(Row(todo, "请求加您为好友"), null, List(todo))).contains("已拒绝"));
        assertTrue(Host.Text(List(todo).getAdapter().getView(Row(todo, "申请加入群"), null, List(todo))).contains("已忽略"));
    }

    // long press, 确认; the row is gone
    @Test
    public void deleteToDo() throws Exception {
        Activity todo = ToDo();
        int nRow = Row(todo, "申请需求");
        // The long-click listener is called directly, with a null view and the row index as both
        // position and id.
        List(todo).getOnItemLongClickListener().onItemLongClick(List(todo), null, nRow, nRow);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该条记录?", shadowOf(dialog).getMessage().toString());
        // The positive button confirms; the row leaves only after a wait, and another row still
        // being present shows just the one entry went.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Until(() -> Row(todo, "申请需求") < 0);
        assertTrue(Row(todo, "服务订单") >= 0);
    }

    // a service application opens the service; a consultation its sender and phone
    @Test
    public void rowsOpenServiceAndConsultation() throws Exception {
        Activity todo = ToDo();
        shadowOf(List(todo)).performItemClick(Row(todo, "申请需求"));
        Activity service = m_host.Open();
        assertTrue(service instanceof ServerDetailActivity);
        // The service page gets its id as a string extra named id.
        assertEquals("403", service.getIntent().getStringExtra("id"));
        m_host.Close();
        shadowOf(List(todo)).performItemClick(Row(todo, "用户咨询"));
        Activity consult = m_host.Open();
        assertTrue(consult instanceof SendNoticeServerOrgDetailActivity);
        assertTrue(Text(consult).contains("联系人：陈静"));
        assertTrue(Text(consult).contains("联系电话：13800000106"));
    }

    // a meeting to-do opens its ticket, fetched when it is not cached yet: 陈静's 会议报名, her ticket
    @Test
    public void meetingToDoOpensTicket() throws Exception {
        m_host.Login("chenjing", "123456");
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        Activity todo = m_host.Tab();
        Host.Until(() -> Row(todo, "会议报名") >= 0);
        shadowOf(List(todo)).performItemClick(Row(todo, "会议报名"));
        Activity ticket = m_host.Open();
        assertTrue(ticket instanceof MeetingTicketDetailActivity);
        Host.Until(() -> Text(ticket).contains("2025山东软件产业发展大会"));
        assertTrue(Text(ticket).contains("会议票券") && Text(ticket).contains("NO.:T3102"));
    }

    // 陈静's order 601 is submitted; 确认 confirms it and closes the detail
    @Test
    public void confirmServiceOrder() throws Exception {
        Activity todo = ToDo();
        shadowOf(List(todo)).performItemClick(Row(todo, "服务订单"));
        Activity detail = m_host.Open();
        assertTrue(detail instanceof ToDoDetailActivity);
        assertTrue(Text(detail).contains("待办详情"));
        // The click waits until layout_confirm carries the Integer tag 1; a null or any other tag
        // keeps the wait going.
        Host.Until(() -> Integer.valueOf(1).equals(detail.findViewById(R.id.layout_confirm).getTag()));
        detail.findViewById(R.id.layout_confirm).performClick();
        Host.Until(detail::isFinishing);
        // A successful confirm finishes the detail and shows this toast.
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
    }

    // 系统推送 lists the "msg" system message; reading it clears its dot and the tab's count
    @Test
    public void systemMessageList() throws Exception {
        Activity todo = ToDo();
        Host.Until(() -> !Badge().isEmpty());
        int nBadge = Integer.parseInt(Badge());
        // The push entry opens the system message list.
        todo.findViewById(R.id.layout_my_push).performClick();
        Activity list = m_host.Open();
        assertTrue(list instanceof SysMsgListActivity);
        Host.Until(() -> Text(list).contains("平台功能更新"));
        // Only the one message type is listed, so the other notice must be absent.
        assertFalse(Text(list).contains("系统维护通知"));
        m_host.Close();
        // Back on the tab, the push dot hides and the tab badge falls by one, for example from 3
        // to 2.
        Host.Until(() -> todo.findViewById(R.id.image_push_dot).getVisibility() != View.VISIBLE);
        Host.Until(() -> Badge().equals(String.valueOf(nBadge - 1)));
    }
}
