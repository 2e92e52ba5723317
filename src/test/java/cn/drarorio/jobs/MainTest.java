/*
 * Robolectric tests that drive the running MainActivity that the inherited host holds. They cover
 * its bottom tabs and label colours, the unread badges after login, the kick-out dialog when the
 * same account logs in from a raw socket, notification intents replayed through onNewIntent,
 * re-login on a connectivity broadcast, the update prompt, listener clean-up when screens end, and
 * the back-key warning. The helpers open a second socket session, wait for the next started
 * activity of a given class, and push an intent into the live MainActivity. Each result that
 * depends on a server reply is awaited with Host.Until polling rather than asserted straight away.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.StandIns;
import cn.drarorio.activity.contacts.ContactGroupFragment;
import cn.drarorio.activity.contacts.ContactsActivity;
import cn.drarorio.activity.contacts.RecentContactFragment;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.homePage.MainPageActivity;
import cn.drarorio.activity.mine.PersonalCenterActivity;
import cn.drarorio.activity.toDo.SysMsgListActivity;
import cn.drarorio.activity.toDo.ToDoActivity;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.main.MainActivity;
import cn.drarorio.utils.impl.SetMgr;

/** MainActivity's frame: tabs, badges, kick-out, notifications, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    /**
     * The cast is unchecked, so an id whose view is not a TextView throws ClassCastException. An
     * id missing from the main window gives null, which fails at the caller's first use.
     */
    private TextView View(int nId) {
        return (TextView) m_host.Main().findViewById(nId);
    }

    /**
     * Reaches the application through the host's main activity, so that activity must already
     * exist; the cast assumes the manifest's application class is MyApplication.
     */
    private MyApplication App() {
        return (MyApplication) m_host.Main().getApplication();
    }

    /** Another client logs in over the app's own frames, as a second device does. */
    private Socket LoginElsewhere(String szName) throws Exception {
        // Delegates to the static form so other test classes can pass their own fixture object.
        // The returned socket keeps the second session alive until the caller closes it.
        return LoginSocket(m_standIns, szName);
    }

    /**
     * Writes one LOGIN frame with the given name, a fixed password and client android to the port
     * the fixture reports. It then reads exactly one reply, framed as a four-byte big-endian
     * length followed by that many body bytes, and fails the test unless the reply's ret attribute
     * is 0.
     */
    static Socket LoginSocket(StandIns standIns, String szName) throws Exception {
        Socket socket = new Socket(Cmd.m_c2nHost, standIns.m_im.getC2sPort());
        CmdPacket login = new CmdPacket("XNS_IM", "LOGIN", 0, 0);
        login.PutAttrib("username", szName);
        login.PutAttrib("userpass", "123456");
        login.PutAttrib("client", "android");
        OutputStream out = socket.getOutputStream();
        out.write(login.GetFrame());
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // readFully blocks until the whole body has arrived and throws EOFException if the stream
        // ends first, so a truncated reply fails rather than being parsed partially.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals(0, CmdPacket.FromFrameBody(body).GetAttribUS("ret"));
        return socket;
    }

    /** The next screen of that class that the app has started (earlier ones are passed over). */
    static Intent Started(Class<?> cls) throws Exception {
        // A one-element array because the lambda may capture only effectively final locals; it
        // carries the match out of the polling block.
        Intent[] found = new Intent[1];
        Host.Until(() -> {
            // getNextStartedActivity removes each intent it returns, so skipped intents and the
            // match itself are consumed and later calls will not see them again.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()))
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = intent;
            // Host.Until gets false until an intent of the wanted class has turned up, so a screen
            // started later, after a server reply, is still found.
            return intent != null;
        });
        return found[0];
    }

    /** An intent for the singleTask MainActivity reaches the running one. */
    private void NewIntent(Intent intent) {
        // Refuses to replay an intent aimed at another screen, because onNewIntent itself would
        // accept any intent.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // onNewIntent is protected on Activity, so it is called through reflection on that class,
        // as the system would call it on the instance that is already running.
        ReflectionHelpers.callInstanceMethod(Activity.class, m_host.Main(), "onNewIntent",
                ClassParameter.from(Intent.class, intent));
    }

    @Test
    public void tabsSwitchAndStartOnHome() throws Exception {
        assertTrue(m_host.Tab() instanceof MainPageActivity);
        // A selected tab's label is drawn in R.color.red. The loop checks that each clicked tab
        // takes that colour and that the home label loses it.
        int nRed = m_host.Main().getResources().getColor(R.color.red);
        assertEquals(nRed, View(R.id.text_main_page).getCurrentTextColor());
        // tabs, texts and classes are parallel arrays: index i pairs a clickable layout with its
        // label and the activity class expected inside the tab.
        int[] tabs = {R.id.layout_subscribe, R.id.layout_personal_center};
        int[] texts = {R.id.text_subscribe, R.id.text_personal_center};
        Class<?>[] classes = {ToDoActivity.class, PersonalCenterActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            m_host.Main().findViewById(tabs[i]).performClick();
            assertTrue(classes[i].isInstance(m_host.Tab()));
            assertEquals(nRed, View(texts[i]).getCurrentTextColor());
            assertTrue(nRed != View(R.id.text_main_page).getCurrentTextColor());
        }
    }

    // the offline chat message from 李娜 and the pending to-dos after login
    @Test
    public void loginShowsChatAndToDoBadges() throws Exception {
        // The to-do badge is hidden before login, so the later wait shows that login made it
        // appear rather than finding it already set.
        assertEquals(View.GONE, View(R.id.text_subscribe_update).getVisibility());
        m_host.Login("zhangwei", "123456");
        // Badges fill in only after replies arrive. The chat badge must then read exactly one
        // unread message.
        Host.Until(() -> View(R.id.text_messages_count).getVisibility() == View.VISIBLE);
        assertEquals("1", View(R.id.text_messages_count).getText().toString());
        Host.Until(() -> View(R.id.text_subscribe_update).getVisibility() == View.VISIBLE);
        // The to-do count depends on the data, so only a positive number is required.
        assertTrue(Integer.parseInt(View(R.id.text_subscribe_update).getText().toString()) > 0);
    }

    @Test
    public void kickOutAsksToLogInAgain() throws Exception {
        m_host.Login("zhangwei", "123456");
        // The second login for the same account ends this session; the app reacts by starting
        // MainActivity again, and Started picks that intent up.
        Socket other = LoginElsewhere("zhangwei");
        try {
            // MainActivity starts itself (singleTask): the system hands the intent to onNewIntent
            NewIntent(Started(MainActivity.class));
        } finally {
            // Runs even if no MainActivity intent arrives, so the second session never outlives
            // the test.
            other.close();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的帐号已经从其他地方登录，重新登录？", shadowOf(dialog).getMessage().toString());
        // Being kicked clears the logged-in flag and blanks the saved password. The default x must
        // not come back, so the stored value exists and is empty.
        assertTrue(!App().IsLogin());
        assertEquals("", SetMgr.GetString("user_password", "x"));
        // The positive button must lead to the login screen with logbackin set to true.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = Started(LoginActvity.class);
        assertTrue(login.getBooleanExtra("logbackin", false));
    }

    // tapping the chat and the system-message notifications
    @Test
    public void notificationsOpenChatAndSystemMessages() throws Exception {
        m_host.Login("zhangwei", "123456");
        // the intents that MyApplication.NotifyChat and NotifySysMsg put in their notifications
        NewIntent(new Intent(m_host.Main(), MainActivity.class).putExtra("type", "user").putExtra("id", 103L));
        // The replayed intent carries type user and id 103, and the chat that opens must show that
        // contact's name. The sysmsg intent that follows carries no id.
        Activity chat = m_host.Open();
        assertTrue(chat instanceof UserChatActivity);
        assertTrue(Host.Text(chat.getWindow().getDecorView()).contains("李娜"));
        m_host.Close();

        NewIntent(new Intent(m_host.Main(), MainActivity.class).putExtra("type", "sysmsg"));
        assertTrue(m_host.Open() instanceof SysMsgListActivity);
    }

    // 在线客服 is no friend; adding it as a temporary friend opens the chat
    @Test
    public void temporaryFriendOpensChat() throws Exception {
        m_host.Login("zhangwei", "123456");
        // Id 105 is not a friend. Adding it as a temporary friend starts the chat on its own, so
        // the wait peeks at the started queue without consuming the intent and leaves it for Open.
        App().m_IMCImpl.AddTempFriend(105);
        Host.Until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity chat = m_host.Open();
        assertTrue(chat instanceof UserChatActivity);
        assertTrue(Host.Text(chat.getWindow().getDecorView()).contains("刘洋"));
    }

    // the connection drops; a network change logs in again with the saved account
    @Test
    public void networkChangeLogsInAgain() throws Exception {
        m_host.Login("zhangwei", "123456");
        // Logging out and blanking the session id make only a fresh login able to set the id
        // again.
        App().Logout();
        MyApplication.m_szSessionId = "";
        // The connectivity broadcast is the only trigger. The wait passes once the app is logged
        // in again and the session id equals the fixture's s101.
        m_host.Main().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.Until(() -> App().IsLogin() && MyApplication.m_szSessionId.equals("s101"));
    }

    // an older installed version is told of the stand-in's 1.0, 5 s after the home tab shows
    @Test
    public void homeTabOffersANewerVersion() throws Exception {
        // Overwriting versionName in the shadow package manager makes the installed version older
        // than the one the server offers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // Showing the home tab starts the version check, and the dialog comes later, so the test
        // polls for it.
        m_host.Tab();
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // startsWith is used because the message continues after the version line.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("最新版本：1.0"));
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    // screens take packets once while they are shown, and neither packets nor events once they end
    @Test
    public void screensStopListeningWhenTheyEnd() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        contacts.findViewById(R.id.text_menu_3).performClick();     // 群组; 最近 leaves the pager
        // The 300 ms idles let each pager switch finish before the next step.
        Host.Idle(300);
        contacts.findViewById(R.id.text_menu_1).performClick();     // 最近 again; 群组 leaves
        Host.Idle(300);
        // m_listener is the application's private list of packet receivers, read by reflection.
        // After the switches, the recent fragment must be listed exactly once, with no second
        // registration on return, and the group fragment not at all.
        java.util.List<?> listeners = ReflectionHelpers.getField(App(), "m_listener");
        assertEquals(1, listeners.stream().filter(RecentContactFragment.class::isInstance).count());
        assertEquals(0, listeners.stream().filter(ContactGroupFragment.class::isInstance).count());
        // A fresh ContactsActivity paused and resumed twice must still be listed once, so repeated
        // resumes must not add it again. listeners is the same list object as long as the field is
        // not reassigned.
        Activity shown = Robolectric.buildActivity(ContactsActivity.class).setup().pause().resume().pause().resume().get();
        assertEquals(1, listeners.stream().filter(shown::equals).count());
        for (Class<? extends Activity> cls : java.util.Arrays.asList(MainActivity.class, ToDoActivity.class, PersonalCenterActivity.class)) {
            // Each screen is taken through its full lifecycle to destroy, and the class name
            // labels the failure message.
            Activity ended = Robolectric.buildActivity(cls).setup().pause().stop().destroy().get();
            assertTrue(cls.getSimpleName(), !listeners.contains(ended) && !EventBus.getDefault().isRegistered(ended));
        }
    }

    // the first back press only warns; the menu's 退出 asks
    @Test
    public void firstBackPressWarns() throws Exception {
        // A single ACTION_DOWN is enough to show the warning toast, and the activity stays open.
        m_host.Main().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出软件通", ShadowToast.getTextOfLatestToast());
        assertTrue(!m_host.Main().isFinishing());
        // the menu's 退出 asks first (its 确认 ends the process, which a test cannot run)
        shadowOf(m_host.Main()).clickMenuItem(R.id.action_settings);
        assertEquals("退出软件通？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
