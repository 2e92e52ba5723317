/*
 * Robolectric tests that drive the app through its own screens and check what it shows and sends.
 * Each test logs in through m_host, moves between tabs and activities by clicking views, then
 * polls Host.Until on a condition and asserts on views, toasts, dialogs and activity results. Peer
 * opens a second socket to the IM server held by m_standIns and logs in as another account, so a
 * test can push packets to the app and check which packets the app's actions deliver. The static
 * helpers read rows through the list adapter instead of the laid-out children, and the private
 * helpers chain the common navigation steps.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Intent;
import android.net.ConnectivityManager;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.R;
import cn.drarorio.StandIns;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.model.ImsUserInfo;

/** App shell, login, contacts pages and chat, run from the tabs against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTest {

    /** A second IM client: logs in as another user over the app's own frames and keeps what it receives. */
    static class Peer {
        /**
         * Connection to the IM server's client port; shared by the reader thread (input) and Send
         * (output).
         */
        final Socket m_socket;
        /**
         * Appended by the reader thread while the test thread iterates it in Got or directly; a
         * CopyOnWriteArrayList lets both happen without ConcurrentModificationException.
         */
        final List<CmdPacket> m_listIn = new CopyOnWriteArrayList<>();

        /**
         * The constructor returns once LOGIN is written, not once the server answers; tests that
         * need the login to have taken effect wait for a LOGIN packet in m_listIn.
         */
        Peer(StandIns standIns, String szName) throws Exception {
            // Cmd.m_c2nHost is the same host constant the app connects to, so the Peer reaches the
            // server that m_standIns started.
            m_socket = new Socket(Cmd.m_c2nHost, standIns.m_im.getC2sPort());
            // Starts before the LOGIN packet is sent, so the reply to the login is not missed.
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(m_socket.getInputStream());
                    while (true) {
                        // Each frame is a 4-byte big-endian length followed by that many body
                        // bytes; a negative length throws NegativeArraySizeException and, like EOF
                        // or a closed socket, ends the loop through the catch below.
                        byte[] body = new byte[in.readInt()];
                        // readFully blocks until the whole body is in, so a frame split over
                        // several TCP reads is still parsed as one.
                        in.readFully(body);
                        m_listIn.add(CmdPacket.FromFrameBody(body));
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon thread does not keep the JVM running after the tests, since nothing closes
            // the socket.
            reader.setDaemon(true);
            reader.start();
            // Packets are built from a namespace and command name plus two numeric arguments, then
            // filled with named attributes.
            CmdPacket login = new CmdPacket("XNS_IM", "LOGIN", 0, 0);
            login.PutAttrib("username", szName);
            login.PutAttrib("userpass", "123456");
            login.PutAttrib("client", "android");
            // The password is the one every test account logs in with.
            Send(login);
        }

        /**
         * GetFrame yields the whole frame to write, so one write sends one packet; flush pushes it
         * out at once.
         */
        void Send(CmdPacket packet) throws Exception {
            OutputStream out = m_socket.getOutputStream();
            out.write(packet.GetFrame());
            out.flush();
        }

        /**
         * Returns the earliest received packet with that command, or null while none has arrived;
         * a later packet of the same command is never returned, which is why the card test scans
         * m_listIn itself.
         */
        CmdPacket Got(String szCmd) {
            for (CmdPacket packet : m_listIn) if (packet.GetCmd().equals(szCmd)) return packet;
            return null;
        }
    }

    /** The text of every row of the list, laid out or not. */
    static String Rows(ListView list) {
        // Views are built afresh per position with a null convertView, so rows scrolled out or
        // never laid out are read as well.
        StringBuilder sb = new StringBuilder();
        // For an ExpandableListView, getAdapter returns the flattened adapter, so only groups and
        // the children of expanded groups are counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(Host.Text(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /**
     * Clicks the first row, in adapter order, whose text contains szText; performItemClick with
     * the row, its position and id fires the list's item click handling as a tap would.
     */
    static void Click(ListView list, String szText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.Text(row).contains(szText)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // The failure message carries the list's shown text so a missing row can be diagnosed from
        // the test output.
        throw new AssertionError("no row shows " + szText + ": " + Host.Text(list));
    }

    // after login the Contacts tab shows the unread badge (lina's offline message), back asks to press again.
    @Test
    public void shellShowsUnreadBadgeAndAsksBeforeExit() throws Exception {
        // Login is given the account and password and the test then works from the main activity
        // of m_host.
        m_host.Login("zhangwei", "123456");
        TextView badge = (TextView) m_host.Main().findViewById(R.id.text_messages_count);
        // The badge must both read 1 and be visible; a hidden badge holding 1 does not end the
        // wait.
        Host.Until(() -> "1".equals(badge.getText().toString()) && badge.isShown());
        // A single back press is sent; the app is expected to ask for a second press instead of
        // closing.
        m_host.Main().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出软件通", ShadowToast.getTextOfLatestToast());
    }

    // the same account logs in elsewhere; the app asks to log in again, and logging in closes the question.
    @Test
    public void kickOutAsksToLogInAgain() throws Exception {
        m_host.Login("zhangwei", "123456");
        // A Peer logging in with the same username as the app makes the server end the app's
        // session.
        new Peer(m_standIns, "zhangwei");
        // The kick-out starts a new activity; waiting until one is queued keeps Open from running
        // before it exists.
        Host.Until(() -> shadowOf(m_host.Main().getApplication()).peekNextStartedActivity() != null);
        m_host.Open();
        // The question is shown as an AlertDialog on the opened activity, read through
        // Robolectric's latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的帐号已经从其他地方登录，重新登录？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle lets the positive button's work start the login screen before Open looks for it.
        Host.Idle(100);
        Activity login = m_host.Open();
        // The login screen is started with the logbackin extra set to true; false is the default
        // when the extra is missing.
        assertTrue(login.getIntent().getBooleanExtra("logbackin", false));
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        // Only the password is typed, so the username is expected to be filled in already.
        login.findViewById(R.id.button_login).performClick();
        // Success is the login screen finishing and the earlier dialog no longer showing.
        Host.Until(() -> login.isFinishing() && !dialog.isShowing());
    }

    // the recent page lists lina's message; tapping it opens the chat, and a reply reaches lina.
    @Test
    public void recentMessageOpensChatAndReplyReachesFriend() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // The Peer logs in after the app, so it is online to receive the reply.
        Peer lina = new Peer(m_standIns, "lina");
        // text_menu_1 switches the contacts page to the recent list.
        contacts.findViewById(R.id.text_menu_1).performClick();
        ListView recent = (ListView) contacts.findViewById(R.id.list_recent);
        Host.Until(() -> Host.Text(recent).contains("张总，明天上午十点开会"));
        assertTrue(Host.Text(recent), Host.Text(recent).contains("李娜"));
        // Click picks the row by the friend's display name rather than a position.
        Click(recent, "李娜");
        UserChatActivity chat = (UserChatActivity) m_host.Open();
        // The chat opened from the recent row shows the offline message already on the recent
        // list.
        Host.Until(() -> Shown(chat).contains("张总，明天上午十点开会"));
        ((EditText) chat.findViewById(R.id.edit_message)).setText("收到，准时参加");
        chat.findViewById(R.id.button_send).performClick();
        // The reply is checked at the Peer end: a MESSAGE packet whose msg attribute is the typed
        // text.
        Host.Until(() -> lina.Got("MESSAGE") != null);
        assertEquals("收到，准时参加", lina.Got("MESSAGE").GetAttrib("msg"));
        // The sent message also shows in the sender's own chat.
        Host.Until(() -> Shown(chat).contains("收到，准时参加"));
    }

    // the colleagues page lists the departments, not their members; a department shows its members.
    @Test
    public void colleaguesShowDepartmentsAndMembers() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // text_menu_4 switches to the departments page.
        contacts.findViewById(R.id.text_menu_4).performClick();
        ListView departs = (ListView) contacts.findViewById(R.id.list_depart);
        Host.Until(() -> Host.Text(departs).contains("综合办公室"));
        Click(departs, "综合办公室");
        // Clicking a department opens a new activity holding that department's member list.
        Activity members = m_host.Open();
        Host.Until(() -> Host.Text(members.findViewById(R.id.list_member)).contains("王芳"));
        // the top level holds departments and members of none, also once every department's members are in
        MyApplication app = (MyApplication) members.getApplication();
        // The wait lasts until GetMemberOfDepart holds 4 entries, so the check below runs after
        // member data has come in.
        Host.Until(() -> app.m_DepartMgrImpl.GetMemberOfDepart().size() == 4);
        // Closing returns to the contacts page, and the Idle gives its list time to redraw from
        // the new data.
        m_host.Close();
        Host.Idle(200);
        // The names checked are department members; neither may appear at the top level.
        assertTrue(Host.Text(departs), !Host.Text(departs).contains("王芳") && !Host.Text(departs).contains("陈静"));
    }

    // the groups page lists my groups; a group opens its chat and a message reaches the members.
    @Test
    public void groupOpensChatAndMessageReachesMembers() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Peer lina = new Peer(m_standIns, "lina");
        // text_menu_3 switches to the groups page.
        contacts.findViewById(R.id.text_menu_3).performClick();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        // Waiting for one group name shows the list has loaded; the click then targets a different
        // group.
        Host.Until(() -> Host.Text(groups).contains("政策解读学习群"));
        Click(groups, "软件产业交流群");
        Activity chat = m_host.Open();
        ((EditText) chat.findViewById(R.id.edit_message)).setText("周五见");
        chat.findViewById(R.id.button_send).performClick();
        // The peer, a member of the group, receives a GROUP_MSG packet.
        Host.Until(() -> lina.Got("GROUP_MSG") != null);
        assertEquals("周五见", lina.Got("GROUP_MSG").GetAttrib("msg"));
        // The packet's groupid is 201, the id the group clicked above is expected to carry.
        assertEquals(201, lina.Got("GROUP_MSG").GetAttribUL("groupid"));
        Host.Until(() -> Shown(chat).contains("周五见"));
    }

    // a friend of the friends page opens the profile with the contact fields.
    @Test
    public void friendOpensProfile() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // text_menu_2 switches to the friends page, an ExpandableListView.
        contacts.findViewById(R.id.text_menu_2).performClick();
        ExpandableListView friends = (ExpandableListView) contacts.findViewById(R.id.list_friend);
        Host.Until(() -> {
            // Groups may load after the first check, so every group is expanded again on each
            // poll; collapsed groups hide their members from the flattened adapter.
            for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) friends.expandGroup(i);
            return Host.Text(friends).contains("王芳");
        });
        Click(friends, "王芳");
        Activity info = m_host.Open();
        // The profile may load its fields after the activity opens, so the e-mail field is waited
        // for.
        Host.Until(() -> Shown(info).contains("wangfang@mail.example"));
        assertTrue(Shown(info).contains("政策咨询"));
    }

    // the search bar finds a friend by name; the friend opens the chat.
    @Test
    public void searchFindsFriendAndOpensChat() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // The search bar opens a separate search activity.
        contacts.findViewById(R.id.linear_search).performClick();
        Activity search = m_host.Open();
        ((EditText) search.findViewById(R.id.edit_search)).setText("李");
        // Idle lets the typed key fill the suggestion list before it is clicked.
        Host.Idle(300);
        // The row containing 好友 is clicked to open the friend results.
        Click((ListView) search.findViewById(R.id.list_search), "好友");
        Activity found = m_host.Open();
        ListView list = (ListView) found.findViewById(R.id.list_result);
        Host.Until(() -> Host.Text(list).contains("李娜"));
        // The result list must hold only matches; a friend whose name lacks the key must not be
        // listed.
        assertTrue(Host.Text(list), !Host.Text(list).contains("王芳"));
        // a new key typed on the result screen searches again
        ((EditText) found.findViewById(R.id.edit_search)).setText("王");
        // The list is re-read on each poll, since the new key replaces the old results instead of
        // adding to them.
        Host.Until(() -> Host.Text(list).contains("王芳") && !Host.Text(list).contains("李娜"));
        Click(list, "王芳");
        // A found friend opens a UserChatActivity rather than a profile.
        assertTrue(m_host.Open() instanceof UserChatActivity);
    }

    // "+" → 添加联系人 shows my account; 添加好友 finds a stranger and sends the request.
    @Test
    public void addContactFindsStrangerAndSendsRequest() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Peer chenjing = new Peer(m_standIns, "chenjing");
        // m_right1_image is the "+" button in the contacts page's title bar; it shows a
        // PopupWindow.
        contacts.findViewById(R.id.m_right1_image).performClick();
        // Robolectric records the latest PopupWindow on the application shadow, which is how the
        // menu is reached.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Click((ListView) popup.getContentView().findViewById(R.id.list_popup), "添加联系人");
        Activity hub = m_host.Open();
        // The hub shows the logged-in account's username.
        assertTrue(Shown(hub), Shown(hub).contains("zhangwei"));
        hub.findViewById(R.id.layout_add_friend).performClick();
        Activity add = m_host.Open();
        ((EditText) add.findViewById(R.id.edit_search)).setText("chenjing");
        ((EditText) add.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = (ListView) add.findViewById(R.id.list_result);
        Host.Until(() -> Host.Text(list).contains("陈静"));
        Click(list, "陈静");
        Activity info = m_host.Open();
        info.findViewById(R.id.layout_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
        // After the send, the latest dialog is a new one reporting the request as sent.
        assertEquals("已发送好友请求", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Host.Until(() -> chenjing.Got("FETCH_BULLETIN") != null);
        // The stranger's Peer receives a FETCH_BULLETIN packet whose type attribute is 1.
        assertEquals(1, chenjing.Got("FETCH_BULLETIN").GetAttribUL("type"));
    }

    // 添加好友's search pages by 10: a shorter or empty page ends paging, a new key pages again,
    // and a key without matches clears the results of the one before.
    @Test
    public void addFriendSearchPagesAndNewKeys() throws Exception {
        // Records are added while holding the lock of m_standIns.m_rest, so the adds don't
        // interleave with other code that synchronizes on it.
        synchronized (m_standIns.m_rest) {
            // Adds users 401 to 412, named tester1 to tester12; the first 10 get realname 组员 and
            // the last 2 get 访客.
            for (int i = 1; i <= 12; i++) {
                CmdPacket user = new CmdPacket();
                // The record is parsed from the same bracketed attribute text the app's packets
                // use.
                user.SetString("<xns=XNS_IM><cmd=FETCH_USER_BASEINFO><userid=" + (400 + i) + "><username=tester" + i
                        + "><nickname=测试" + i + "><realname=" + (i <= 10 ? "组员" : "访客") + ">");
                m_standIns.m_rest.Records("users").add(user);
            }
        }
        m_host.Login("zhangwei", "123456");
        OpenHub().findViewById(R.id.layout_add_friend).performClick();
        Activity add = m_host.Open();
        ListView list = (ListView) add.findViewById(R.id.list_result);
        // getCount includes the footer row, so subtracting 1 counts users; a full first page is
        // 10.
        Host.Until(() -> list.getCount() - 1 == 10);     // the first page of every user, before a key
        Search(add, "tester");
        // 12 users match tester: the first page holds 10 and, being full, offers to load more.
        Host.Until(() -> Found(list, "tester") == 10 && Footer(list).getText().toString().equals("点击加载更多"));
        Footer(list).performClick();
        // The second page adds the last 2 of the 12.
        Host.Until(() -> Found(list, "tester") == 12);
        // The 2-row page is shorter than 10, so paging ends.
        assertEquals("没有更多了", Footer(list).getText().toString());
        Search(add, "组员");
        // Exactly 10 users match 组员, so the first page is full and still offers more.
        Host.Until(() -> Found(list, "组员") == 10 && Footer(list).getText().toString().equals("点击加载更多"));
        Footer(list).performClick();
        // The footer reads 正在加载... while the next page loads; waiting past it lets the result
        // settle.
        Host.Until(() -> !Footer(list).getText().toString().equals("正在加载..."));
        // The page after a full page comes back empty, and an empty page also ends paging.
        assertEquals("没有更多了", Footer(list).getText().toString());
        Search(add, "访客");
        // Only users 411 and 412 match 访客, a short first page.
        Host.Until(() -> Found(list, "访客") == 2);
        // A short first page ends paging at once, with no extra request needed.
        assertEquals("没有更多了", Footer(list).getText().toString());
        Search(add, "tester");
        Host.Until(() -> Found(list, "tester") == 10);
        // Going back to a key that has more pages re-enables loading more, so the end state of the
        // last key does not carry over.
        assertEquals("点击加载更多", Footer(list).getText().toString());
        Search(add, "nobody");
        // No user matches, so only the footer remains; the rows of the previous key are gone.
        Host.Until(() -> list.getCount() - 1 == 0);
    }

    /** How many rows the search list shows, or -1 while one of them doesn't hold the key. */
    private static int Found(ListView list, String szKey) {
        // The footer is the last row and holds no user, so it is left out.
        int nRows = list.getCount() - 1;
        for (int i = 0; i < nRows; i++) {
            // Every non-footer row's item is expected to be an ImsUserInfo.
            ImsUserInfo user = (ImsUserInfo) list.getItemAtPosition(i);
            // The key may match either the username or the realname; e.g. tester3 matches tester
            // by name and 组员 by realname.
            if (!(user.m_szUserName + user.m_szRealName).contains(szKey)) return -1;
        }
        return nRows;
    }

    /**
     * Types the key and fires the keyboard's search action, which is what starts a search on this
     * screen.
     */
    private static void Search(Activity add, String szKey) {
        ((EditText) add.findViewById(R.id.edit_search)).setText(szKey);
        ((EditText) add.findViewById(R.id.edit_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The list's last row: its "加载更多" line. */
    private static TextView Footer(ListView list) {
        // The footer row is a ViewGroup whose first child is the TextView holding the paging text.
        return (TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    /**
     * Starts from the activity m_host.Top() returns, which must be the contacts page holding the
     * "+" button.
     */
    private Activity OpenHub() throws Exception {
        Activity contacts = m_host.Top();
        contacts.findViewById(R.id.m_right1_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The menu row 添加联系人 opens the hub of add and create actions.
        Click((ListView) popup.getContentView().findViewById(R.id.list_popup), "添加联系人");
        return m_host.Open();
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText FindEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            EditText edit = FindEdit(group.getChildAt(i));
            if (edit != null) return edit;
        }
        return null;
    }

    /**
     * The dialog's input has no id used here, so it is found by walking the window's decor view.
     */
    private static void TypeInDialog(String szText) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = FindEdit(dialog.getWindow().getDecorView());
        assertTrue("no input in the dialog", edit != null);
        edit.setText(szText);
        // The positive button submits the typed text; Idle lets the resulting toast or list update
        // happen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
    }

    // 创建分组 adds a friend group (not a duplicate, at most 10 characters); the friends page shows it.
    @Test
    public void manageFriendGroupsAddsGroup() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Activity hub = OpenHub();
        hub.findViewById(R.id.layout_create_user_group).performClick();
        Activity manage = m_host.Open();
        ListView groups = (ListView) manage.findViewById(R.id.list_group_manager);
        // 同事 already exists, which makes it the duplicate case below.
        assertTrue(Host.Text(groups), Host.Text(groups).contains("同事"));
        manage.findViewById(R.id.layout_add).performClick();
        // Re-using an existing name is refused with a toast.
        TypeInDialog("同事");
        assertEquals("已存在该分组", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.layout_add).performClick();
        // Eleven characters, one past the limit of 10.
        TypeInDialog("一二三四五六七八九十一");
        assertEquals("群组长度不能超过10个字", ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.layout_add).performClick();
        // A new name within the limit succeeds.
        TypeInDialog("合作伙伴");
        assertEquals("创建分组成功", ShadowToast.getTextOfLatestToast());
        // The manager's list shows the new group without reopening.
        Host.Until(() -> Host.Text(groups).contains("合作伙伴"));
        m_host.Close();
        // Two closes leave the manager and then the hub, back to the contacts page.
        m_host.Close();
        contacts.findViewById(R.id.text_menu_2).performClick();
        // The friends page lists the new group as a group header.
        Host.Until(() -> Host.Text(contacts.findViewById(R.id.list_friend)).contains("合作伙伴"));
    }

    /**
     * Needs the contacts page as the top activity, since it switches tabs and clicks in that
     * page's list.
     */
    private Activity OpenGroupChat(Activity contacts, String szGroup) throws Exception {
        contacts.findViewById(R.id.text_menu_3).performClick();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        Host.Until(() -> Host.Text(groups).contains(szGroup));
        Click(groups, szGroup);
        return m_host.Open();
    }

    // a member opens the group info (members counted) and exits; the group leaves the list.
    @Test
    public void groupInfoShowsMembersAndExitLeavesGroup() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Activity chat = OpenGroupChat(contacts, "政策解读学习群");
        // m_right1 in the chat's title bar opens the group info.
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        // The info shows the member count; this group has 3.
        Host.Until(() -> Shown(info).contains("共3人"));
        assertTrue(Shown(info), Shown(info).contains("每日分享最新产业政策。"));
        // An ordinary member sees an exit question; the owner sees a different one (see
        // createGroupAddsItToMyGroups).
        info.findViewById(R.id.group_exit_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出该群？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving the group finishes both the info page and the chat behind it.
        Host.Until(() -> info.isFinishing() && chat.isFinishing());
        m_host.Close();
        m_host.Close();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        // The groups list drops the left group and keeps the others.
        Host.Until(() -> !Host.Text(groups).contains("政策解读学习群"));
        assertTrue(Host.Text(groups).contains("软件产业交流群"));
    }

    // chat → profile → 聊天记录 shows the history with lina only, her offline message of the seed too; 清空 empties it for good and returns 10.
    @Test
    public void chatHistoryShowsAndClears() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        contacts.findViewById(R.id.text_menu_1).performClick();
        ListView recent = (ListView) contacts.findViewById(R.id.list_recent);
        Host.Until(() -> Host.Text(recent).contains("李娜"));
        Click(recent, "李娜");
        // m_right1 in the chat opens the friend's profile.
        m_host.Open().findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        info.findViewById(R.id.layout_showlog).performClick();
        Activity log = m_host.Open();
        // The history shows earlier messages with this friend, not only the offline one.
        Host.Until(() -> Shown(log).contains("张总，评估报告初稿已发您邮箱。"));
        assertTrue(Shown(log), Shown(log).contains("好的，我看完回复您。") && Shown(log).contains("张总，明天上午十点开会，别忘了。"));
        log.findViewById(R.id.m_right1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle lets the clear finish and the list redraw before the check.
        Host.Idle(300);
        assertTrue(!Shown(log).contains("评估报告"));
        log.findViewById(R.id.m_back).performClick();
        // Going back after a clear sets result code 10.
        assertEquals(10, shadowOf(log).getResultCode());
        m_host.Close();
        // Reopening from the same profile page reads the history again.
        info.findViewById(R.id.layout_showlog).performClick();
        Activity again = m_host.Open();
        Host.Idle(500);
        // The reopened history still lacks the cleared messages, so they were removed from
        // storage, not only from the view.
        assertTrue(Shown(again), !Shown(again).contains("评估报告") && !Shown(again).contains("好的，我看完"));
    }

    // profile → 修改分组 moves 王芳 into 同事; the friends page lists her under it.
    @Test
    public void moveFriendToAnotherGroup() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        contacts.findViewById(R.id.text_menu_2).performClick();
        ExpandableListView friends = (ExpandableListView) contacts.findViewById(R.id.list_friend);
        // Every call expands all groups first, so the flattened rows include each member.
        Callable<String> shown = () -> {
            for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) friends.expandGroup(i);
            return Rows(friends);
        };
        Host.Until(() -> shown.call().contains("王芳"));
        // Rows are concatenated in list order; her name before 同事 means she sits in a group listed
        // earlier than 同事.
        assertTrue(shown.call(), shown.call().indexOf("王芳") < shown.call().indexOf("同事"));
        Click(friends, "王芳");
        Activity info = m_host.Open();
        // From the profile, 修改分组 opens a list of the user's friend groups.
        info.findViewById(R.id.layout_update_friend_group).performClick();
        Activity move = m_host.Open();
        // Tapping a group moves the friend at once and shows a toast.
        Click((ListView) move.findViewById(R.id.list_user_group), "同事");
        assertEquals("移动好友成功", ShadowToast.getTextOfLatestToast());
        m_host.Close();
        // Two closes leave the group list and the profile, back to the friends page.
        m_host.Close();
        // After the move her name comes after the 同事 header; indexOf finds the first occurrence of
        // each.
        Host.Until(() -> shown.call().indexOf("王芳") > shown.call().indexOf("同事"));
    }

    // group info → 聊天记录 shows the group's history, the message just sent too; a search word keeps the matching message.
    @Test
    public void groupChatHistoryShowsAndSearches() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Activity chat = OpenGroupChat(contacts, "软件产业交流群");
        ((EditText) chat.findViewById(R.id.edit_message)).setText("下周继续");
        // The message is sent before opening the info, so the history must include it.
        chat.findViewById(R.id.button_send).performClick();
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        // This group has 4 members.
        Host.Until(() -> Shown(info).contains("共4人"));
        info.findViewById(R.id.layout_showlog).performClick();
        Activity log = m_host.Open();
        ListView rows = (ListView) log.findViewById(R.id.list_chat);
        // History rows are read through Rows, so rows not laid out count too.
        Host.Until(() -> Rows(rows).contains("各位好，省里的软件企业认定申报本月底截止。"));
        assertTrue(Rows(rows), Rows(rows).contains("收到，材料已经在准备了。") && Rows(rows).contains("下周继续"));
        EditText search = (EditText) log.findViewById(R.id.edit_search);
        search.setText("材料");
        // The search word is applied on the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Rows without the word leave the list.
        Host.Until(() -> !Rows(rows).contains("各位好"));
        assertTrue(Rows(rows), Rows(rows).contains("收到，材料已经在准备了。"));
    }

    // 创建群 needs a name; the created group joins my groups list, with me as its one member and owner, who dissolves it.
    @Test
    public void createGroupAddsItToMyGroups() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Activity hub = OpenHub();
        hub.findViewById(R.id.layout_create_group).performClick();
        Activity create = m_host.Open();
        // m_right1 here saves; with no name it only shows a toast.
        create.findViewById(R.id.m_right1).performClick();
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.edit_groupname)).setText("评估工作小组");
        create.findViewById(R.id.m_right1).performClick();
        // Creating needs a server reply, so the success toast is waited for.
        Host.Until(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The create page finishes after a successful creation.
        assertTrue(create.isFinishing());
        m_host.Close();
        m_host.Close();
        // The new group is opened by name from the groups list.
        Activity chat = OpenGroupChat(contacts, "评估工作小组");
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        // The creator is its only member.
        Host.Until(() -> Shown(info).contains("共1人"));
        info.findViewById(R.id.group_exit_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // As owner, exiting asks to dissolve the group instead of leaving it.
        assertEquals("您为群主，是否确定解散该群?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Until(() -> info.isFinishing() && chat.isFinishing());
        m_host.Close();
        m_host.Close();
        // After dissolving, the group is gone from the list.
        Host.Until(() -> !Rows((ListView) contacts.findViewById(R.id.list_my_group)).contains("评估工作小组"));
    }

    // a friend request that arrived before the to-do tab opened is listed there; it opens the stranger's card; 接受 makes her a friend.
    @Test
    public void acceptFriendRequestFromToDo() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        Peer chenjing = new Peer(m_standIns, "chenjing");
        // The request is sent from the stranger's account while the app is logged in.
        CmdPacket request = new CmdPacket("XNS_IM", "ADD_FRIEND", 106, 101);
        // friendid names the app's account as the target of the request.
        request.PutAttribUL("friendid", 101);
        request.PutAttrib("msg", "想加您为好友");
        chenjing.Send(request);
        // Idle lets the app receive the request before the to-do tab exists.
        Host.Idle(300);
        // layout_subscribe switches the main shell to the to-do tab.
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        // Tab returns the activity of the tab now shown.
        Activity todo = m_host.Tab();
        ListView list = (ListView) todo.findViewById(R.id.list_todo);
        Host.Until(() -> Rows(list).contains("想加您为好友"));
        Click(list, "想加您为好友");
        Activity card = m_host.Open();
        // The card shows the requester's username.
        Host.Until(() -> Shown(card).contains("chenjing"));
        card.findViewById(R.id.btn_accept).performClick();
        // Accepting sets result code 1.
        assertEquals(1, shadowOf(card).getResultCode());
        // The requester receives both a USER_ITEM and a FETCH_BULLETIN packet.
        Host.Until(() -> chenjing.Got("USER_ITEM") != null && chenjing.Got("FETCH_BULLETIN") != null);
        // The bulletin's type is 2, unlike the 1 of a request.
        assertEquals(2, chenjing.Got("FETCH_BULLETIN").GetAttribUL("type"));
        m_host.Close();
        // layout_contact switches back to the Contacts tab.
        m_host.Main().findViewById(R.id.layout_contact).performClick();
        m_host.Tab().findViewById(R.id.text_menu_2).performClick();
        // contacts is the activity from login, still the Contacts tab's page.
        ExpandableListView friends = (ExpandableListView) contacts.findViewById(R.id.list_friend);
        Host.Until(() -> {
            for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) friends.expandGroup(i);
            // Groups are expanded on each poll, since the new friend's group may arrive later.
            return Rows(friends).contains("陈静");
        });
    }

    // 添加群 searches groups by name; a group's card sends a join request to its creator.
    @Test
    public void findGroupAndAskToJoin() throws Exception {
        // Logs in as an account that is not a member of the group searched for below.
        m_host.Login("wangfang", "123456");
        // The Peer logs in as the account that is expected to receive the join request.
        Peer lina = new Peer(m_standIns, "lina");
        Activity hub = OpenHub();
        hub.findViewById(R.id.layout_add_group).performClick();
        Activity add = m_host.Open();
        ListView list = (ListView) add.findViewById(R.id.list_result);
        // Before any key, the list shows groups, including one the search should drop.
        Host.Until(() -> Rows(list).contains("软件产业交流群"));
        EditText search = (EditText) add.findViewById(R.id.edit_search);
        search.setText("政策");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting first for the old results to go means the check below sees the new search, not
        // the list from before.
        Host.Until(() -> !Rows(list).contains("软件产业交流群"));
        Host.Until(() -> Rows(list).contains("政策解读学习群"));
        assertTrue(Rows(list), !Rows(list).contains("软件产业交流群"));
        Click(list, "政策解读学习群");
        Activity card = m_host.Open();
        Host.Until(() -> Shown(card).contains("每日分享最新产业政策。"));
        card.findViewById(R.id.layout_onlychat).performClick();
        // The join request takes a message typed into a dialog.
        TypeInDialog("想一起学习政策");
        assertEquals("已发送请求", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Host.Until(() -> lina.Got("BULLETIN_ITEM") != null);
        // The creator's Peer receives a BULLETIN_ITEM of type 4 naming group 202.
        assertEquals(4, lina.Got("BULLETIN_ITEM").GetAttribUL("type"));
        assertEquals(202, lina.Got("BULLETIN_ITEM").GetAttribUL("groupid"));
    }

    // the creator invites a friend who is not a member; the friend gets the invitation.
    @Test
    public void inviteFriendToGroup() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // The Peer logs in as the friend to invite.
        Peer kefu = new Peer(m_standIns, "kefu");
        Activity chat = OpenGroupChat(contacts, "软件产业交流群");
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        Host.Until(() -> Shown(info).contains("共4人"));
        // add_group_member_layout opens the list of friends to invite.
        info.findViewById(R.id.add_group_member_layout).performClick();
        Activity invite = m_host.Open();
        ListView list = (ListView) invite.findViewById(R.id.list_friend);
        // Friends who are already members are left out of the invite list.
        assertTrue(Rows(list), Rows(list).contains("在线客服") && !Rows(list).contains("李娜"));
        invite.findViewById(R.id.m_right1).performClick();
        // Sending with nobody selected is refused with a toast.
        assertEquals("请选择要邀请的好友", ShadowToast.getTextOfLatestToast());
        Click(list, "在线客服");
        invite.findViewById(R.id.m_right1).performClick();
        assertEquals("已发送邀请", ShadowToast.getTextOfLatestToast());
        Host.Until(() -> kefu.Got("BULLETIN_ITEM") != null);
        // The invited friend's Peer receives a BULLETIN_ITEM of type 5 naming group 201.
        assertEquals(5, kefu.Got("BULLETIN_ITEM").GetAttribUL("type"));
        assertEquals(201, kefu.Got("BULLETIN_ITEM").GetAttribUL("groupid"));
    }

    // an invitation that arrived before the to-do tab opened is listed there; it opens the group card; 接受 joins the group.
    @Test
    public void acceptGroupInvitationFromToDo() throws Exception {
        Activity contacts = m_host.Login("kefu", "123456");
        Peer zhangwei = new Peer(m_standIns, "zhangwei");
        // The invite is sent only after the Peer's own LOGIN reply has arrived, so the server has
        // its session.
        Host.Until(() -> zhangwei.Got("LOGIN") != null);
        CmdPacket invite = new CmdPacket("XNS_GROUP", "INVITE_GROUP_MEMBER", 101, 0);
        invite.PutAttribUL("groupid", 201);
        // userids names the app's account as the one invited.
        invite.PutAttrib("userids", "102");
        zhangwei.Send(invite);
        // Idle lets the app receive the invitation before the to-do tab opens.
        Host.Idle(300);
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        Activity todo = m_host.Tab();
        ListView list = (ListView) todo.findViewById(R.id.list_todo);
        Host.Until(() -> Rows(list).contains("软件产业交流群"));
        Click(list, "软件产业交流群");
        Activity card = m_host.Open();
        // The card shows the group's details loaded after it opens.
        Host.Until(() -> Shown(card).contains("本周五下午三点"));
        card.findViewById(R.id.btn_accept).performClick();
        // Accepting an invitation sets result code 5.
        assertEquals(5, shadowOf(card).getResultCode());
        m_host.Close();
        m_host.Main().findViewById(R.id.layout_contact).performClick();
        m_host.Tab().findViewById(R.id.text_menu_3).performClick();
        // The group now appears in the groups list of the invited account.
        Host.Until(() -> Rows((ListView) contacts.findViewById(R.id.list_my_group)).contains("软件产业交流群"));
    }

    /**
     * Starts from the activity m_host.Top() returns, which must be the contacts page.
     */
    private Activity OpenGroupInfo(String szGroup) throws Exception {
        Activity chat = OpenGroupChat(m_host.Top(), szGroup);
        chat.findViewById(R.id.m_right1).performClick();
        return m_host.Open();
    }

    // the creator opens the members, a member's detail, and removes the member from the group.
    @Test
    public void creatorRemovesMember() throws Exception {
        m_host.Login("zhangwei", "123456");
        // The Peer logs in as the member to be removed, to see the removal packet.
        Peer liuyang = new Peer(m_standIns, "liuyang");
        Activity info = OpenGroupInfo("软件产业交流群");
        Host.Until(() -> Shown(info).contains("共4人"));
        // group_member_layout opens the group's member list.
        info.findViewById(R.id.group_member_layout).performClick();
        Activity members = m_host.Open();
        ListView list = (ListView) members.findViewById(R.id.list_member);
        Host.Until(() -> Rows(list).contains("刘洋"));
        Click(list, "刘洋");
        Activity member = m_host.Open();
        // The member detail shows the member's role.
        assertTrue(Shown(member), Shown(member).contains("专家"));
        // button_delete starts the removal, which asks for confirmation.
        member.findViewById(R.id.button_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定将该成员移出本群？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The detail page finishes once the removal is done.
        Host.Until(member::isFinishing);
        assertEquals("已移出该群", ShadowToast.getTextOfLatestToast());
        // The removed member receives a DELETE_GROUP_MEMBER packet.
        Host.Until(() -> liuyang.Got("DELETE_GROUP_MEMBER") != null);
        m_host.Close();
        // Back on the member list, the removed member is no longer listed.
        Host.Until(() -> !Rows(list).contains("刘洋"));
    }

    // 群名片 saves my card in the group (a wrong e-mail is refused); the members see the new card.
    @Test
    public void myGroupCardIsSaved() throws Exception {
        m_host.Login("zhangwei", "123456");
        Peer lina = new Peer(m_standIns, "lina");
        Activity info = OpenGroupInfo("软件产业交流群");
        Host.Until(() -> Shown(info).contains("共4人"));
        // group_card_layout opens the user's own card in this group.
        info.findViewById(R.id.group_card_layout).performClick();
        Activity card = m_host.Open();
        ((EditText) card.findViewById(R.id.edit_memberemail)).setText("wrong");
        card.findViewById(R.id.m_right1).performClick();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.edit_memberemail)).setText("zw@mail.example");
        ((EditText) card.findViewById(R.id.edit_memberremark)).setText("负责评估");
        card.findViewById(R.id.m_right1).performClick();
        // The toast comes synchronously on the click, while the push to members follows later.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Host.Until(() -> {
            // Got would return only the first GROUP_MEMBER_ITEM, which may not carry the new
            // remark, so every received packet is checked.
            for (CmdPacket packet : lina.m_listIn)
                if (packet.GetCmd().equals("GROUP_MEMBER_ITEM") && packet.GetAttrib("memberremark").equals("负责评估")) return true;
            return false;
        });
    }

    // with an account saved, a connectivity change logs in by itself; the Contacts tab then shows the lists.
    @Test
    public void savedAccountLogsInOnConnectivityChange() throws Exception {
        // SetMgr holds the saved username, password and a flag set as if a login had been kept;
        // the three together allow the automatic login.
        SetMgr.PutString("user_name", "lina");
        SetMgr.PutString("user_password", "123456");
        SetMgr.PutBoolean("user_login", true);
        MyApplication app = (MyApplication) m_host.Main().getApplication();
        // The app reacts to the connectivity broadcast by logging in with the saved account.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The local user id becomes 103 once that login completes.
        Host.Until(() -> app.GetLocalUserID() == 103);
        m_host.Main().findViewById(R.id.layout_contact).performClick();
        Activity contacts = m_host.Tab();
        // layout_unlogin is hidden, so the page treats the user as logged in without a login
        // screen.
        assertTrue(!contacts.findViewById(R.id.layout_unlogin).isShown());
        contacts.findViewById(R.id.text_menu_3).performClick();
        // The groups list loads for the automatically logged-in account.
        Host.Until(() -> Rows((ListView) contacts.findViewById(R.id.list_my_group)).contains("政策解读学习群"));
    }
}
