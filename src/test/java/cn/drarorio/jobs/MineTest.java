/*
 * Robolectric tests that drive the Mine tab from the main screen, through login and into the
 * screens it opens, checking on-screen text, toasts, dialogs and application state. Every test
 * except mineLoggedOutThenLoggedIn and questionnaireLoadsWithSession starts from the tab that
 * LoginFromMine returns. LoginFromMine clicks the personal-center entry, logs in as zhangwei and
 * waits until the tab shows that account's balance and points. A click that starts a screen is
 * followed by m_host.Open() to get that screen and later by m_host.Close() to go back. Values
 * loaded in the background are checked through Host.Until, not with a direct assertion.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.mine.MySettingActivity;
import cn.drarorio.activity.mine.SetTrafficStatsActivity;
import cn.drarorio.activity.mine.VoteActivity;
import cn.drarorio.activity.mine.info.DefaultImageActivity;
import cn.drarorio.activity.mine.info.SetGenderActivity;
import cn.drarorio.activity.mine.info.SetUserInfoActivity;
import cn.drarorio.activity.mine.mycoin.MyCoinActivity;
import cn.drarorio.activity.mine.mycoin.MyCoinDetailActivity;
import cn.drarorio.activity.mine.wealth.EncashmentActivity;
import cn.drarorio.activity.mine.wealth.EncashmentBankActivity;
import cn.drarorio.activity.mine.wealth.EncashmentRecordListActivity;
import cn.drarorio.activity.mine.wealth.EncashmentRecordViewActivity;
import cn.drarorio.activity.mine.wealth.EncashmentSuccessActivity;
import cn.drarorio.activity.mine.wealth.MyWealthActivity;
import cn.drarorio.utils.impl.SetMgr;

/** The Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

    /**
     * Passes the window's decor view to Host.Text, so an assertion can find a string anywhere on
     * the screen, including inside nested layouts.
     */
    private static String Text(Activity activity) {
        return Host.Text(activity.getWindow().getDecorView());
    }

    /**
     * findViewById returns null when the id is not in the current layout, so a wrong id fails here
     * with a NullPointerException rather than a failed assertion.
     */
    private static void Click(Activity activity, int nId) {
        activity.findViewById(nId).performClick();
    }

    /**
     * Sets the text directly, with no key events; the cast throws if the id names a view that is
     * not an EditText.
     */
    private static void Type(Activity activity, int nId, String szText) {
        ((EditText) activity.findViewById(nId)).setText(szText);
    }

    /** The Mine tab, logged out; its 登录 row, the login screen, back to the tab. */
    private Activity LoginFromMine() throws Exception {
        // The login row lives on the Mine tab, so the tab is opened from the main screen's
        // personal-center entry before anything else.
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        Activity mine = m_host.Tab();
        Click(mine, R.id.layout_login_no);
        Activity login = m_host.Open();
        assertTrue(login instanceof LoginActvity);
        Type(login, R.id.edit_username, "zhangwei");
        Type(login, R.id.edit_password, "123456");
        Click(login, R.id.button_login);
        // The login screen finishes itself once login succeeds; waiting for that before Close
        // keeps the tab from being read while the request is still running.
        Host.Until(login::isFinishing);
        m_host.Close();
        try {
            // 268.50元 and 135积分 are the balance and points the back end returns for zhangwei. Both
            // must appear before the tab counts as refreshed after login.
            Host.Until(() -> Text(mine).contains("268.50元") && Text(mine).contains("135积分"));
        } catch (AssertionError e) {
            // On timeout the message carries the tab's text and the current session id, so a
            // failed login can be told apart from a tab that did not refresh.
            throw new AssertionError(Text(mine) + "|" + MyApplication.m_szSessionId, e);
        }
        return mine;
    }

    @Test
    public void mineLoggedOutThenLoggedIn() throws Exception {
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        Activity mine = m_host.Tab();
        // Before login the tab shows zero points and zero money, and its login row is visible.
        assertTrue(Text(mine), Text(mine).contains("0积分") && Text(mine).contains("0元"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_login_no).getVisibility());
        LoginFromMine();
        assertTrue(Text(mine).contains("账号：zhangwei"));
        assertTrue(Text(mine).contains("昵称：张伟"));
        // After login the login row is hidden and the account and nickname lines are shown
        // instead.
        assertEquals(View.GONE, mine.findViewById(R.id.layout_login_no).getVisibility());
    }

    // the rows that lead to other areas
    @Test
    public void rowsOpenOtherAreas() throws Exception {
        Activity mine = LoginFromMine();
        // rows and screens are parallel arrays: index i pairs a row id with the simple class name
        // its click must open, so an entry added to one must be added to the other.
        int[] rows = {R.id.layout_policy, R.id.layout_server, R.id.layout_assess};
        String[] screens = {"MyPolicyActivity", "MyServerActivity", "AssessActivity"};
        for (int i = 0; i < rows.length; i++) {
            Click(mine, rows[i]);
            // Only the simple class name is compared, so a same-named class in another package
            // would also pass.
            assertTrue(m_host.Open().getClass().getSimpleName().equals(screens[i]));
            // Closing each screen returns to the tab, so the next row's click lands on it.
            m_host.Close();
        }
        // For this account the meeting and red-bag rows stay hidden after login.
        assertEquals(View.GONE, mine.findViewById(R.id.layout_meeting).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_redbag).getVisibility());
    }

    @Test
    public void cardShowsQrCode() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.image_scan);
        // The scan icon shows a dialog rather than starting an activity, so it is fetched from
        // ShadowDialog and not from m_host.Open().
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.Text(dialog.getWindow().getDecorView()).contains("账号：zhangwei"));
        // the code is kept where the card reads it the next time
        assertTrue(new java.io.File(cn.drarorio.utils.CMTool.PIC_DIR + "/101/101-scan.bmp").isFile());
    }

    @Test
    public void editProfileNicknameAvatarGender() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.person_information);
        Activity info = m_host.Open();
        assertTrue(info instanceof SetUserInfoActivity);

        // An empty nickname is refused with a toast. Host.Idle lets the click's queued work run
        // before the toast is read.
        Click(info, R.id.layout_nickname);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        Click(info, R.id.layout_nickname);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("张总");
        // Each click on the nickname row shows a new dialog, so the latest one is fetched again
        // before the new name is typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Idle(100);

        Click(info, R.id.layout_header);
        Activity images = m_host.Open();
        assertTrue(images instanceof DefaultImageActivity);
        Click(images, R.id.m_right1);
        // Confirming before any picture is chosen is refused with a toast.
        assertEquals("请选择默认头像", ShadowToast.getTextOfLatestToast());
        android.widget.GridView gridView = (android.widget.GridView) images.findViewById(R.id.gridview_image);
        // The default-image grid offers 56 pictures.
        assertEquals(56, gridView.getAdapter().getCount());
        // Position 7 is picked, and the same number 7 is expected as the stored header index once
        // the choice is confirmed.
        gridView.performItemClick(null, 7, 7);
        Click(images, R.id.m_right1);
        m_host.Close();
        MyApplication app = (MyApplication) info.getApplication();
        assertEquals(7, app.GetLocalUserInfo().m_ulUserHeader);

        Click(info, R.id.layout_gender);
        Activity gender = m_host.Open();
        assertTrue(gender instanceof SetGenderActivity);
        Click(gender, R.id.userset_female_layout);
        // Tapping female finishes the gender screen at once, with no confirm step.
        assertTrue(gender.isFinishing());
        m_host.Close();
        assertTrue(Text(info).contains("女"));

        m_host.Close();
        // The new nickname reaches the tab only after the info screen closes, so it is awaited.
        Host.Until(() -> Text(mine).contains("昵称：张总"));
    }

    // the settings: traffic, the version check, logging out
    @Test
    public void settingsTrafficUpdateAndLogout() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.image_setting);
        Activity settings = m_host.Open();
        assertTrue(settings instanceof MySettingActivity);
        ((CheckBox) settings.findViewById(R.id.check_msg_sound)).performClick();
        // The click writes msg_sound as false to SetMgr straight away. The default true passed
        // here means a key that was never written would fail the check.
        assertFalse(SetMgr.GetBoolean("msg_sound", true));

        Click(settings, R.id.layout_update);
        // The version check answers asynchronously, so its toast is awaited.
        Host.Until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        Click(settings, R.id.layout_traffic);
        Activity traffic = m_host.Open();
        assertTrue(traffic instanceof SetTrafficStatsActivity);
        // Only the trailing B of each traffic figure is checked, so the exact byte count and unit
        // prefix do not matter.
        assertTrue(((android.widget.TextView) traffic.findViewById(R.id.text_all)).getText().toString().endsWith("B"));
        assertTrue(((android.widget.TextView) traffic.findViewById(R.id.text_today_rx)).getText().toString().endsWith("B"));
        m_host.Close();

        Click(settings, R.id.text_logout);
        // Logout asks for confirmation; the settings screen finishes only after the positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.Until(settings::isFinishing);
        m_host.Close();
        // Once logged out, the tab shows its login row again with zero points, and the application
        // reports no login.
        Host.Until(() -> mine.findViewById(R.id.layout_login_no).getVisibility() == View.VISIBLE);
        assertTrue(Text(mine).contains("0积分"));
        assertFalse(((MyApplication) mine.getApplication()).IsLogin());
    }

    // the checks of both steps, then a withdrawal that lowers the balance
    @Test
    public void withdrawCash() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.layout_money);
        Activity wealth = m_host.Open();
        assertTrue(wealth instanceof MyWealthActivity);
        // The wealth screen shows the same 268.50 balance, written with a ￥ sign.
        assertTrue(Text(wealth).contains("￥268.50"));
        Click(wealth, R.id.enchashment_btn);
        Activity amount = m_host.Open();
        assertTrue(amount instanceof EncashmentActivity);
        Click(amount, R.id.enchashment_next_btn);
        // The next step with an empty amount is refused.
        assertEquals("请输入您的提现金额。", ShadowToast.getTextOfLatestToast());
        // 1000 is more than the 268.50 available, so it is refused as well.
        Type(amount, R.id.edit_encashment, "1000");
        Click(amount, R.id.enchashment_next_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("提现不能超出可提现金额"));
        // 30.5 passes and opens the bank step; 268.50 − 30.5 = 238.00, the balance both screens
        // must show at the end.
        Type(amount, R.id.edit_encashment, "30.5");
        Click(amount, R.id.enchashment_next_btn);
        Activity bank = m_host.Open();
        assertTrue(bank instanceof EncashmentBankActivity);

        Click(bank, R.id.enchashment_next_btn);
        // The bank type is checked before the card fields.
        assertEquals("银行卡类型不能为空，请输入。", ShadowToast.getTextOfLatestToast());
        Click(bank, R.id.layout_select_bank);
        // The bank list is a popup held in the private field m_popupBank and read by reflection,
        // so renaming that field breaks this test.
        PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(bank, "m_popupBank");
        ListView banks = (ListView) popup.getContentView().findViewById(R.id.list_options);
        shadowOf(banks).performItemClick(0);
        Type(bank, R.id.edit_bank_account, "张伟");
        // 6222 has four digits, under the 16-digit minimum named in the toast.
        Type(bank, R.id.edit_bank_number, "6222");
        Click(bank, R.id.enchashment_next_btn);
        assertEquals("银行卡号不能少于16位，请确认卡号是否正确。", ShadowToast.getTextOfLatestToast());
        // This number has 19 digits and passes the length check.
        Type(bank, R.id.edit_bank_number, "6222021602001234567");
        Type(bank, R.id.edit_moblie, "13800000101");
        Click(bank, R.id.enchashment_next_btn);
        Host.Until(bank::isFinishing);
        // A successful withdrawal finishes both the bank and the amount screens and opens the
        // success screen.
        assertTrue(amount.isFinishing());
        assertTrue(m_host.Open() instanceof EncashmentSuccessActivity);
        Host.Until(() -> Text(wealth).contains("￥238.00"));
        // The lowered balance reaches the Mine tab as well as the wealth screen.
        Host.Until(() -> Text(mine).contains("238.00元"));
    }

    @Test
    public void withdrawalHistoryAndDetail() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.layout_money);
        Activity wealth = m_host.Open();
        Click(wealth, R.id.m_right1);
        Activity records = m_host.Open();
        assertTrue(records instanceof EncashmentRecordListActivity);
        // The wait covers the records loading; an in-progress record for 100.00 and a finished one
        // must both be listed.
        Host.Until(() -> Text(records).contains("提现金额：100.00") && Text(records).contains("正在提现中"));
        assertTrue(Text(records).contains("提现成功"));
        ListView list = (ListView) records.findViewById(R.id.list_news);
        // Row order is not fixed, so the row is picked by which amount's text comes first. If
        // 100.00 appears before 50.00 it is row 0; otherwise, including when 50.00 is absent and
        // indexOf gives -1, it is row 1.
        int nRow = Host.Text(list).indexOf("100.00") < Host.Text(list).indexOf("50.00") ? 0 : 1;
        shadowOf(list).performItemClick(nRow);
        Activity view = m_host.Open();
        assertTrue(view instanceof EncashmentRecordViewActivity);
        // The detail is loaded after the screen opens, so the signed amount -100.00 is awaited.
        Host.Until(() -> Text(view).contains("-100.00"));
        assertTrue(Text(view).contains("34567"));
    }

    @Test
    public void pointsAndHowToEarnThem() throws Exception {
        Activity mine = LoginFromMine();
        Click(mine, R.id.layout_coin);
        Activity coins = m_host.Open();
        assertTrue(coins instanceof MyCoinActivity);
        assertTrue(Text(coins), Text(coins).contains("您已连续登录2天"));   // today and yesterday; three days ago is no longer in the row
        // 37分 must also appear on the coin screen.
        assertTrue(Text(coins).contains("37分"));
        // The points history loads after the header, so the date check waits until some + entry is
        // shown.
        Host.Until(() -> Text(coins).contains("+"));
        assertTrue(Text(coins), Text(coins).contains(java.time.LocalDate.now() + " 00:00:00"));   // today's 每日登录
        Click(coins, R.id.m_right1);
        Activity detail = m_host.Open();
        assertTrue(detail instanceof MyCoinDetailActivity);
        // The rules page loads its earning tasks; 135 must appear as well.
        Host.Until(() -> Text(detail).contains("每天登陆") && Text(detail).contains("去填写"));
        assertTrue(Text(detail).contains("135"));

        // pulled down while the back end is gone: the refresh ends with the network error
        m_host.Close();
        // Stopping m_standIns.m_rest makes the pull-down refresh fail, which the network-error
        // toast shows.
        m_standIns.m_rest.stop();
        View list = coins.findViewById(R.id.list_view);
        Host.PullDown(list);
        // While the refresh runs the list's top padding is positive. It returns to 0 once the
        // refresh ends, even though it failed.
        assertTrue(list.getPaddingTop() > 0);
        Host.Until(() -> "网络请求异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(() -> list.getPaddingTop() == 0);
    }

    // the questionnaire page with the session id
    @Test
    public void questionnaireLoadsWithSession() throws Exception {
        // Logging in first sets session id s101 before the questionnaire builds its URL.
        LoginFromMine();
        android.content.Intent intent = new android.content.Intent(m_host.Main(), VoteActivity.class);
        // VoteActivity is built directly with Robolectric from an Intent, not reached through a
        // row on the tab.
        Activity vote = org.robolectric.Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
        assertTrue(Text(vote).contains("问卷调查"));
        WebView web = (WebView) vote.findViewById(R.id.webView);
        // The page is loaded with the session id passed as the ssid query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("questionList.aspx?ssid=s101"));
    }
}
