/*
 * Checks the mass-notice flow end to end. Recipients are ticked in an expandable contact list, a
 * notice is written and sent, and each recipient's bulletin is fetched over HTTP to prove
 * delivery. The same picker also forwards a group message, and the recipient's socket is read
 * until the MESSAGE packet arrives. A request to ticked service organisations is checked the same
 * way. ClickItem and Tick find rows by the text their adapters render, so row order does not
 * matter.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.toDo.SelectMemberActivity;
import cn.drarorio.activity.toDo.SendNoticeActivity;
import cn.drarorio.activity.toDo.SendNoticeServerOrgActivity;
import cn.drarorio.activity.homePage.server.ServerSearchOrgListActivity;
import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.utils.Cmd;

/** The mass notice: pick recipients on the home tab's 群发通知, write and send, a forward, a message to service organisations. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeTest extends AppTest {

    /** Clicks the item of an AdapterView under the view that shows the text. */
    private static boolean ClickItem(View view, String szText) {
        // Expandable lists are not scanned as flat lists here. Their rows are reached only by
        // recursing into their children, and Tick handles them. The position is also passed as the
        // item id.
        if (view instanceof AdapterView && !(view instanceof ExpandableListView)) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (Host.Text(list.getAdapter().getView(i, null, list)).contains(szText)) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        // The search is depth-first, so the first matching row anywhere under the view wins. False
        // means no list under the view showed the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (ClickItem(((ViewGroup) view).getChildAt(i), szText)) return true;
        }
        return false;
    }

    /** Ticks the contact of that name in the first section that holds it. */
    private static void Tick(ExpandableListView list, String szName) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group is expanded before its children are searched so that a child has a flat
            // list position to click. Groups searched past stay expanded, and a name found in two
            // groups is ticked only in the first.
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (Host.Text(adapter.getChildView(g, c, false, null, list)).contains(szName)) {
                    // getPackedPositionForChild packs the group and child indexes into one long,
                    // and getFlatListPosition turns that into the row index the list view clicks.
                    list.performItemClick(null,
                            list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no contact " + szName);
    }

    /**
     * Fetches the bulletin with the session id "s" plus the user ID, so 103 gives ssid=s103.
     */
    private String ToDosOf(long ulUserID) throws Exception {
        try (InputStream in = new URL(Cmd.HttpUrl + "v2/bulletin?ssid=s" + ulUserID).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty body throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void massNoticeReachesEachRecipient() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity home = m_host.Tab();
        assertTrue(ClickItem(home.getWindow().getDecorView(), "群发通知"));
        Activity select = m_host.Open();
        assertTrue(select instanceof SelectMemberActivity);
        // Sending with nothing ticked must be refused with a toast before any recipient is picked.
        select.findViewById(R.id.layout_send).performClick();
        assertEquals("请选择要发送的收件人", ShadowToast.getTextOfLatestToast());
        ExpandableListView members = (ExpandableListView) select.findViewById(R.id.list_member);
        Tick(members, "李娜");
        Tick(members, "王芳");
        Tick(members, "陈静");      // a colleague of 软件产业科, no friend
        select.findViewById(R.id.layout_send).performClick();

        Activity send = m_host.Open();
        assertTrue(send instanceof SendNoticeActivity);
        // The count in the header must match the three ticks made above.
        assertTrue(Host.Text(send.getWindow().getDecorView()).contains("您将发通知给3位收件人"));
        send.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写通知标题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("年会通知");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("本周五下午两点召开年会。");
        send.findViewById(R.id.layout_post).performClick();
        // The success dialog appears only once the send call has returned, so the test polls for a
        // dialog with that exact message.
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您已成功发送通知".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Until(send::isFinishing);
        // Each of the three recipients' user IDs must find the notice body in its bulletin.
        assertTrue(ToDosOf(103).contains("本周五下午两点召开年会。"));
        assertTrue(ToDosOf(104).contains("本周五下午两点召开年会。"));
        assertTrue(ToDosOf(106).contains("本周五下午两点召开年会。"));
    }

    // a group message forwarded (the extras of GroupChatLogActivity's 转发) reaches 李娜
    @Test
    public void forwardGroupMessageToAContact() throws Exception {
        m_host.Login("zhangwei", "123456");
        // A second client socket is logged in for the recipient before the forward, so it can
        // receive the frame the forward produces.
        java.net.Socket lina = MainTest.LoginSocket(m_standIns, "lina");
        try {
            ImsGroupMessage message = new ImsGroupMessage();
            message.m_ulGroupID = 201;
            message.m_szMessage = "周五的交流会改到四点。";
            message.m_szFontFace = "宋体";
            // The picker is started directly with the chat-forward extras: ischat is true and the
            // group message is attached. Its send button then asks to forward rather than to write
            // a notice.
            android.content.Intent intent = new android.content.Intent(m_host.Top(), SelectMemberActivity.class);
            intent.putExtra("ischat", true);
            intent.putExtra("groupmessage", message);
            m_host.Top().startActivity(intent);
            Activity select = m_host.Open();
            Tick((ExpandableListView) select.findViewById(R.id.list_member), "李娜");
            select.findViewById(R.id.layout_send).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("转发给1位联系人？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.Until(select::isFinishing);
            assertEquals("已转发", ShadowToast.getTextOfLatestToast());
            java.io.DataInputStream in = new java.io.DataInputStream(lina.getInputStream());
            // A 10-second read timeout makes a missing message fail with SocketTimeoutException
            // instead of blocking the test.
            lina.setSoTimeout(10000);
            while (true) {
                // Each frame is a 4-byte big-endian length followed by that many body bytes, and
                // readFully blocks until the whole body has arrived.
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                cn.drarorio.utils.cmdpacket.CmdPacket packet = cn.drarorio.utils.cmdpacket.CmdPacket.FromFrameBody(body);
                // Packets with other commands are skipped. The loop stops at the first MESSAGE,
                // which must come from user 101 and carry the forwarded text.
                if (packet.GetCmd().equals("MESSAGE")) {
                    assertEquals(101, packet.GetFromUID());
                    assertEquals("周五的交流会改到四点。", packet.GetAttrib("msg"));
                    break;
                }
            }
        } finally {
            // The socket is closed even when an assertion fails.
            lina.close();
        }
    }

    // two service organisations ticked on the org list get the message; the ticks clear
    @Test
    public void messageToServiceOrganisations() throws Exception {
        m_host.Login("lina", "123456");
        m_host.Top().startActivity(new android.content.Intent(m_host.Top(), ServerSearchOrgListActivity.class));
        Activity orgs = m_host.Open();
        android.widget.ListView list = (android.widget.ListView) orgs.findViewById(R.id.list_view);
        // The list loads asynchronously, so the test waits until there are at least two rows and
        // the second one is the expected organisation.
        Host.Until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2
                && Host.Text(list.getAdapter().getView(1, null, list)).contains("华普工程咨询"));
        for (int i = 0; i < 2; i++)
            list.getAdapter().getView(i, null, list).findViewById(R.id.image_check).performClick();
        orgs.findViewById(R.id.image_send).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您选择了2个服务机构", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the screen started from the dialog come up before m_host.Open() looks
        // for it.
        Host.Idle(100);

        Activity send = m_host.Open();
        assertTrue(send instanceof SendNoticeServerOrgActivity);
        assertTrue(Host.Text(send.getWindow().getDecorView()).contains("您将发送给2个服务机构"));
        send.findViewById(R.id.layout_post).performClick();
        // This form's empty-title prompt differs from the notice form's prompt.
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("造价评估方案征集");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("征集办公楼改造造价评估方案。");
        ((EditText) send.findViewById(R.id.text_contactname)).setText("李娜");
        ((EditText) send.findViewById(R.id.text_mobile)).setText("13800000103");
        send.findViewById(R.id.layout_post).performClick();
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您已成功发送方案征集".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The accounts of both ticked organisations, user IDs 101 and 103, must have the request
        // body in their bulletins.
        assertTrue(ToDosOf(101).contains("征集办公楼改造造价评估方案。"));
        assertTrue(ToDosOf(103).contains("征集办公楼改造造价评估方案。"));
    }
}
