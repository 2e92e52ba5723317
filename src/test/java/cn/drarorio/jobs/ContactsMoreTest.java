/*
 * Robolectric tests of further contacts and account jobs. Each test drives screens by clicks and
 * checks toasts, intents, notifications, SMS and receivers through Robolectric shadows. Helpers
 * carry the shared steps: OpenScan and Scan feed the scan screen a generated code until it
 * finishes; Background and Notice handle status bar notices; OpenLogin, LogIn and Type fill the
 * login, reset and register forms; Push delivers a payload broadcast to PushReceiver. The nested
 * PhoneContacts provider answers address book queries with three fixed rows, and ContactsTest.Peer
 * acts as a second logged-in user who sends packets through m_standIns.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import cn.drarorio.utils.CMTool;
import cn.drarorio.activity.contacts.add.SearchUserInfoActivity;
import cn.drarorio.activity.contacts.group.GroupFileCloudActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileLocalActivity;
import cn.drarorio.view.camera.CameraManager;
import cn.drarorio.activity.contacts.add.SearchGroupInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.app.PushReceiver;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;

/** Further contacts jobs: company detail, scanning, group files, phone contacts, notifications. */
@RunWith(RobolectricTestRunner.class)
public class ContactsMoreTest extends AppTest {

    // a company of the expert page's company list shows its record; call dials the landline, chat opens the chat.
    @Test
    public void companyDetailDialsAndChats() throws Exception {
        m_host.Login("lina", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        m_host.Tab().findViewById(R.id.text_search).performClick();
        Activity search = m_host.Open();
        ((EditText) search.findViewById(R.id.edit_search)).setText("智信");
        // ContactsTest.Click is given the row text 企业, which opens the company results for the
        // typed keyword.
        ContactsTest.Click((ListView) search.findViewById(R.id.list_search), "企业");
        Activity results = m_host.Open();
        ListView list = (ListView) results.findViewById(R.id.list_expert);
        Host.Until(() -> Host.Text(list).contains("北京智信软件有限公司"));
        // Header views come before the first company row, so the click passes
        // getHeaderViewsCount() as the position and the child at that index as the view.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity company = m_host.Open();
        assertTrue(company instanceof CompanyActivity);
        Host.Until(() -> Shown(company).contains("北京市海淀区中关村大街1号"));
        assertTrue(Shown(company), Shown(company).contains("智能财务SaaS系统") && Shown(company).contains("企业管理软件"));
        company.findViewById(R.id.layout_call).performClick();
        Intent dial = shadowOf(company).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the company's landline as a tel URI and only opens the dialer;
        // nothing is called.
        assertEquals("tel:010-62000101", dial.getDataString());
        company.findViewById(R.id.layout_im).performClick();
        assertTrue(m_host.Open() instanceof UserChatActivity);
    }
    // "+" → 扫一扫 reads a group's card code from the camera and opens the group's card (a user's code: utils/decoding/ScanTest).
    @Test
    public void scanOpensGroupAndUserCards() throws Exception {
        // The phone is on silent (the host plays no beep sound file)
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        Activity contacts = m_host.Login("wangfang", "123456");
        Activity scan = OpenScan(contacts);
        // The code carries a groupid parameter, and the scan resolves it to that group's card.
        Scan(scan, "http://app.example/site_app/edm.aspx?id=42&groupid=202");
        Activity card = m_host.Open();
        assertTrue(card instanceof SearchGroupInfoActivity);
        Host.Until(() -> Shown(card).contains("每日分享最新产业政策。"));
    }

    private Activity OpenScan(Activity contacts) throws Exception {
        contacts.findViewById(R.id.m_right1_image).performClick();
        // The right image of the contacts title shows a popup. The shadow application yields the
        // latest one, and its list row 扫一扫 starts the scan screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ContactsTest.Click((ListView) popup.getContentView().findViewById(R.id.list_popup), "扫一扫");
        return m_host.Open();
    }

    /** Shows the camera the code of the text until the scan screen closes. */
    private static void Scan(Activity scan, String szText) throws Exception {
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        // Each registered surface callback is told directly that the surface exists, which lets
        // the scan screen open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(preview.getHolder());
        // The camera is read from CameraManager's m_camera field by reflection. Its preview size
        // then sets the dimensions of the frame built next.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The image from CMTool.Create2DCode is handed to Host.Frame together with the preview
        // size, giving the bytes passed to the preview callback.
        byte[] frame = Host.Frame(CMTool.Create2DCode(scan, szText), size.width, size.height);
        // Each pass delivers the frame, idles 200 ms and reports done once the scan screen is
        // finishing. Decoding may therefore take several frames.
        Host.Until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            Host.Idle(200);
            return scan.isFinishing();
        });
    }
    // 群文件 of the group info offers the group's cloud (its files listed), the downloads and the local files.
    @Test
    public void groupFileSpaceRowsOpenScreens() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        // text_menu_3 switches the contacts screen to the list_my_group list, which must show the
        // group before it is clicked.
        contacts.findViewById(R.id.text_menu_3).performClick();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        Host.Until(() -> Host.Text(groups).contains("软件产业交流群"));
        ContactsTest.Click(groups, "软件产业交流群");
        Activity chat = m_host.Open();
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        info.findViewById(R.id.group_file_layout).performClick();
        Activity helper = m_host.Open();
        // The helper screen's three rows lead to the group cloud, the downloads and the local
        // files in turn. Each screen is closed before the next row is clicked.
        helper.findViewById(R.id.layout_user).performClick();
        Activity cloud = m_host.Open();
        assertTrue(cloud instanceof GroupFileCloudActivity);
        ListView files = (ListView) cloud.findViewById(R.id.list_view);
        Host.Until(() -> ContactsTest.Rows(files).contains("软件企业认定办法.txt"));
        assertTrue(ContactsTest.Rows(files), ContactsTest.Rows(files).contains("申报材料"));
        m_host.Close();
        helper.findViewById(R.id.layout_download).performClick();
        assertTrue(m_host.Open() instanceof GroupFileDownloadActivity);
        m_host.Close();
        helper.findViewById(R.id.layout_local).performClick();
        assertTrue(m_host.Open() instanceof GroupFileLocalActivity);
    }
    /** The phone's address book: three mobile numbers. */
    public static class PhoneContacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns the same three rows whatever the uri or selection. MatrixCursor
         * takes its columns from the caller's projection, so each row fits only a two-column
         * projection, name then number.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{"李娜", "13800000103"});
            // This number has a country prefix and spaces, yet the test expects it to match a
            // user: its row shows 添加 and opens a card with userid 106.
            cursor.addRow(new Object[]{"陈静", "+86 138 0000 0106"});
            cursor.addRow(new Object[]{"老王", "13911112222"});
            return cursor;
        }
        /**
         * The remaining operations change nothing and report no type and no affected rows.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    // 通讯录好友 matches the phone's numbers to users: a friend shows 已添加, a stranger 添加 (opens the card), others 邀请 (an SMS).
    @Test
    public void phoneContactsRecommendFriends() throws Exception {
        // The provider is registered under ContactsContract.AUTHORITY, so the recommend screen's
        // address book queries reach PhoneContacts.
        org.robolectric.Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
        Activity contacts = m_host.Login("zhangwei", "123456");
        contacts.findViewById(R.id.m_right1_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ContactsTest.Click((ListView) popup.getContentView().findViewById(R.id.list_popup), "添加联系人");
        Activity hub = m_host.Open();
        hub.findViewById(R.id.layout_contact_recommend).performClick();
        Activity recommend = m_host.Open();
        ListView list = (ListView) recommend.findViewById(R.id.listView);
        // The wait covers both a friend row and the row of the prefixed number, so the matching
        // results have arrived.
        Host.Until(() -> ContactsTest.Rows(list).contains("已添加") && ContactsTest.Rows(list).contains("手机联系人: 陈静"));
        String szRows = ContactsTest.Rows(list);
        assertTrue(szRows, szRows.contains("老王") && szRows.contains("邀请") && szRows.contains("添加"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Each row is built fresh through the adapter. The unmatched number gets the invite
            // click, and the stranger must show 添加, not 已添加, before its row is opened.
            if (Host.Text(row).contains("老王")) row.findViewById(R.id.text_add).performClick();
            if (Host.Text(row).contains("陈静")) {
                assertTrue(Host.Text(row), Host.Text(row).contains("添加") && !Host.Text(row).contains("已添加"));
                row.findViewById(R.id.layout_contact_item).performClick();
            }
        }
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // The invite SMS went to the number that matched no user.
        assertEquals("13911112222", sms.getDestinationAddress());
        assertTrue(sms.getText(), cn.drarorio.utils.Cmd.GetInviteSMS("张伟").endsWith(sms.getText()));   // its last part
        Activity card = m_host.Open();
        assertTrue(card instanceof SearchUserInfoActivity);
        // The card opened from the stranger's row carries userid 106.
        assertEquals(106L, card.getIntent().getLongExtra("userid", 0));
        // leaving the list lets go of the receiver that waited for the invitation to be sent
        m_host.Close();
        m_host.Close();
        // The broadcast action is the invited number. After both screens close, no receiver is
        // left for it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new android.content.Intent("13911112222")).isEmpty());
    }
    // with the app in the background, lina's message puts a notice in the status bar; tapping it opens her chat, also after a group's notice.
    @Test
    public void chatNotificationOpensChat() throws Exception {
        m_host.Login("zhangwei", "123456");
        android.app.NotificationManager manager = Background();
        // cancelAll clears the notices posted at login, so Notice only finds those caused by the
        // packets below.
        manager.cancelAll();
        ContactsTest.Peer lina = new ContactsTest.Peer(m_standIns, "lina");
        // The peer sends nothing until it has got a LOGIN packet.
        Host.Until(() -> lina.Got("LOGIN") != null);
        // A plain message packet. The tap intent checked below must carry 103, the packet's first
        // id.
        cn.drarorio.utils.cmdpacket.CmdPacket message = new cn.drarorio.utils.cmdpacket.CmdPacket("XNS_IM", "MESSAGE", 103, 101);
        message.PutAttrib("msg", "下午三点的材料发您了");
        lina.Send(message);
        Host.Until(() -> Notice(manager, "李娜") != null);
        android.app.Notification notice = Notice(manager, "李娜");
        assertEquals("李娜", shadowOf(notice).getContentTitle().toString());
        assertTrue(shadowOf(notice).getContentText().toString().contains("下午三点的材料发您了"));
        // a group's notice after hers leaves hers opening her chat
        cn.drarorio.utils.cmdpacket.CmdPacket word = new cn.drarorio.utils.cmdpacket.CmdPacket("XNS_GROUP", "GROUP_MSG", 103, 201);
        // The group notice's intent must carry this groupid, 201, as its id.
        word.PutAttribUL("groupid", 201);
        word.PutAttrib("msg", "周五例会改到周四");
        lina.Send(word);
        Host.Until(() -> Notice(manager, "软件产业交流群") != null);
        assertEquals(201L, shadowOf(Notice(manager, "软件产业交流群").contentIntent).getSavedIntent().getLongExtra("id", 0));
        // The user notice's intent is read after the group notice was posted. It must still hold
        // type user and id 103, so the later notice must not overwrite it.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals("user", tap.getStringExtra("type"));
        assertEquals(103L, tap.getLongExtra("id", 0));
        // MainActivity is singleTask: the tap hands the intent to the running one
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(m_host.Main(), "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        Activity chat = m_host.Open();
        assertTrue(chat instanceof UserChatActivity);
        Host.Until(() -> Shown(chat).contains("下午三点的材料发您了"));
    }
    /** The app goes to the background (its notices are no longer withdrawn at once); returns the notification manager. */
    private static android.app.NotificationManager Background() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        return (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private static android.app.Notification Notice(android.app.NotificationManager manager, String szTitle) {
        for (android.app.Notification notice : shadowOf(manager).getAllNotifications())
            if (szTitle.equals(String.valueOf(shadowOf(notice).getContentTitle()))) return notice;
        return null;
    }

    // a system message arriving at login puts 电子公告 in the status bar; after a chat notice, tapping it still opens the system messages (系统推送: the list of type msg; the seeded messages are notices).
    @Test
    public void sysMsgNotificationOpensSysMsgList() throws Exception {
        // The app is put in the background before login, so the system message arriving at login
        // posts a notice that stays.
        android.app.NotificationManager manager = Background();
        m_host.Login("zhangwei", "123456");
        Host.Until(() -> Notice(manager, "电子公告") != null);
        ContactsTest.Peer lina = new ContactsTest.Peer(m_standIns, "lina");
        Host.Until(() -> lina.Got("LOGIN") != null);
        // A message packet with no text; only the notice titled with the sender's name is awaited.
        lina.Send(new cn.drarorio.utils.cmdpacket.CmdPacket("XNS_IM", "MESSAGE", 103, 101));
        Host.Until(() -> Notice(manager, "李娜") != null);
        // The system message notice is tapped after the chat notice was posted, and it must still
        // carry type sysmsg.
        Intent tap = shadowOf(Notice(manager, "电子公告").contentIntent).getSavedIntent();
        assertEquals("sysmsg", tap.getStringExtra("type"));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(m_host.Main(), "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        Activity list = m_host.Open();
        assertEquals("SysMsgListActivity", list.getClass().getSimpleName());
        assertTrue(Shown(list), Shown(list).contains("系统推送"));
    }
    // a code of another site: the scan screen says the user was not found and closes.
    @Test
    public void scanOfForeignCodeFindsNoUser() throws Exception {
        ((android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT);
        Activity contacts = m_host.Login("wangfang", "123456");
        // The code's host differs from the app's site, so the scan finds no user and the screen
        // closes after the toast.
        Scan(OpenScan(contacts), "http://other.example/card?userid=106");
        assertEquals("未查询到该用户！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // 忘记密码 logs in with the old password and sets the new one; after logging out only the new one logs in.
    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Activity login = OpenLogin();
        login.findViewById(R.id.button_password).performClick();
        Activity reset = m_host.Open();
        // A wrong old password needs the back end's reply, so its toast is awaited.
        Type(reset, "lina", "12345", "abc123", "abc123");
        Host.Until(() -> "您输入的原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Type(reset, "lina", "123456", "abc123", "abc1234");
        // Mismatching new passwords are refused before any request, so the toast is checked at
        // once.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        Type(reset, "lina", "123456", "abc123", "abc123");
        Host.Until(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        m_host.Close();
        // The two Close calls leave the finished reset screen and the login screen.
        m_host.Close();

        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.image_setting).performClick();
        Activity settings = m_host.Open();
        settings.findViewById(R.id.text_logout).performClick();
        // The positive button confirms logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        m_host.Close();
        Activity again = OpenLogin();
        LogIn(again, "lina", "123456");
        // After the reset, the old password is refused.
        Host.Until(() -> "您输入的密码错误".equals(ShadowToast.getTextOfLatestToast()));
        LogIn(again, "lina", "abc123");
        Host.Until(again::isFinishing);
    }

    // 注册 creates the account on the back end and hands it back to the login screen, which logs in with it; a taken name is refused.
    @Test
    public void registerCreatesTheAccountThatLogsIn() throws Exception {
        Activity login = OpenLogin();
        login.findViewById(R.id.m_right1).performClick();
        Activity register = m_host.Open();
        // The register form has no old password field, so null tells Type to skip it.
        Type(register, "", null, "123456", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // The empty name and the five-character password are refused locally, so their toasts are
        // checked at once; the taken name needs the back end and is awaited.
        Type(register, "lina", null, "12345", "12345");
        assertEquals("密码为6-20位", ShadowToast.getTextOfLatestToast());
        Type(register, "lina", null, "123456", "123456");
        Host.Until(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        Type(register, "xiaoming", null, "abc123", "abc123");
        Host.Until(register::isFinishing);
        m_host.Close();
        Host.Until(login::isFinishing);
        // Finishing the register screen also finishes the login screen, which keeps the new name
        // in its username field.
        assertEquals("xiaoming", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
    }

    private Activity OpenLogin() throws Exception {
        m_host.Main().findViewById(R.id.layout_contact).performClick();
        m_host.Tab().findViewById(R.id.btn_login).performClick();
        return m_host.Open();
    }

    private static void LogIn(Activity login, String szName, String szPassword) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(szName);
        ((EditText) login.findViewById(R.id.edit_password)).setText(szPassword);
        login.findViewById(R.id.button_login).performClick();
    }

    private static void Type(Activity form, String szName, String szOld, String szNew, String szAgain) {
        ((EditText) form.findViewById(R.id.edit_username)).setText(szName);
        // A null old password leaves that field untouched, so the same helper fills both the reset
        // and the register forms.
        if (szOld != null) ((EditText) form.findViewById(R.id.edit_oldpassword)).setText(szOld);
        ((EditText) form.findViewById(R.id.edit_password)).setText(szNew);
        ((EditText) form.findViewById(R.id.edit_password_again)).setText(szAgain);
        form.findViewById(R.id.button_submit).performClick();
    }

    // a pushed message naming a news item opens it; a payload without a news id opens nothing.
    @Test
    public void pushedNewsOpens() throws Exception {
        // A payload without a newsid must start no activity, which the peek on the next line
        // confirms.
        Push("{\"title\":\"x\"}");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Push("{\"newsid\":\"1003\"}");
        Activity news = m_host.Open();
        assertTrue(news instanceof NewsViewActivity);
        Host.Until(() -> Shown(news).contains("济南市促进数字经济发展若干政策措施\n发布时间"));
    }

    /** The push service hands a payload message to the app's receiver as a broadcast. */
    private static void Push(String szPayload) throws Exception {
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), PushReceiver.class);
        intent.putExtra("action", 10001);
        intent.putExtra("payload", szPayload.getBytes("UTF-8"));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling 200 ms lets the receiver run and start any screen before the caller checks.
        Host.Idle(200);
    }
}
