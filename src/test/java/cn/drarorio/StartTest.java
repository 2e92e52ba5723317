/*
 * Starts the app on the Host and checks the tab bar, the home page, a login from the Contacts tab,
 * and the login errors. OpenLogin clicks the Contacts tab and then its login button, and opens the
 * screen that click started. TypeAndLogin fills both fields and presses login without waiting, so
 * each check waits for the toast itself.
 */
package cn.drarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.activity.contacts.ContactsActivity;
import cn.drarorio.activity.homePage.MainPageActivity;
import cn.drarorio.activity.login.LoginActvity;

/** The app starts with its four tabs, and a user logs in from the Contacts tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Needs no screen above the tabs, because Host.Open takes the next activity the app started.
     */
    private LoginActvity OpenLogin() throws Exception {
        m_host.Main().findViewById(R.id.layout_contact).performClick();
        Activity contacts = m_host.Tab();
        // Confirms that the tab built ContactsActivity before its login button is pressed.
        assertTrue(contacts instanceof ContactsActivity);
        contacts.findViewById(R.id.btn_login).performClick();
        return (LoginActvity) m_host.Open();
    }

    private void TypeAndLogin(LoginActvity login, String szName, String szPassword) throws Exception {
        ((EditText) login.findViewById(R.id.edit_username)).setText(szName);
        ((EditText) login.findViewById(R.id.edit_password)).setText(szPassword);
        // Server replies land only while the main looper runs, which Host.Until does.
        login.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void showsFourTabsAndTheHomePage() throws Exception {
        String szTabs = Host.Text(m_host.Main().getWindow().getDecorView());
        // Host.Text gives the labels in view-tree order, one per line, so their order matters.
        assertTrue(szTabs, szTabs.contains("首页\n待办\n联系人\n个人中心"));
        Activity home = m_host.Tab();
        assertTrue(home instanceof MainPageActivity);
        // The notice arrives from the REST server after start-up, so this polls for up to ten
        // seconds.
        Host.Until(() -> Host.Text(home.getWindow().getDecorView()).contains("关于召开2025年会员大会的通知"));
    }

    @Test
    public void loginShowsFriendsAndGroups() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");

        contacts.findViewById(R.id.text_menu_2).performClick();
        Host.Idle(500);
        ExpandableListView friends = (ExpandableListView) contacts.findViewById(R.id.list_friend);
        // The group count is zero until the friend list arrives, so groups are expanded again on
        // each poll until a friend's name is shown.
        Host.Until(() -> {
            for (int i = 0; i < friends.getExpandableListAdapter().getGroupCount(); i++) friends.expandGroup(i);
            return Host.Text(friends).contains("王芳");
        });

        contacts.findViewById(R.id.text_menu_3).performClick();
        Host.Until(() -> Host.Text(contacts.getWindow().getDecorView()).contains("软件产业交流群"));
    }

    @Test
    public void loginErrorsAreShown() throws Exception {
        LoginActvity login = OpenLogin();
        TypeAndLogin(login, "", "123456");
        // An empty user name is rejected without a server call, so the toast is read at once.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        TypeAndLogin(login, "zhangwei", "wrong");
        Host.Until(() -> "您输入的密码错误".equals(ShadowToast.getTextOfLatestToast()));

        TypeAndLogin(login, "nobody", "123456");
        Host.Until(() -> "您输入的帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the two server rejections the login screen is still open.
        assertTrue(!login.isFinishing());
    }
}
