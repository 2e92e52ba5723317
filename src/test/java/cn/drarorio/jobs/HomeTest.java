/*
 * Covers the home tab's entry points with Robolectric: the banner pager, the notice ticker, the
 * tool and mine grids for guests and logged-in users, the "+" popup menu, the update check and the
 * tool ordering screen. Most tests call Started before clicking to drain the application's
 * started-activity queue. That way the next intent read is the one the click produced, and
 * StartedClass reduces it to a bare class name. Page finds a banner view by its tag, and Tiles
 * joins a grid's labels so order can be compared as one string.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.MainWebActivity;
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;
import cn.drarorio.activity.homePage.meeting.MeetingDetailActivity;
import cn.drarorio.view.NoticeView;

/** Home page jobs: banner, notice ticker, tool and mine grids, online service, "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The app keeps its retrofit services and event bus for good (one process, one server); each
     *  test's stand-in listens on a new port and its screens are new. */
    private static Intent Started() {
        // Pops the next intent that startActivity queued on the application shadow, or null when
        // there is none. When its result is ignored, it just discards a pending intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String StartedClass() {
        Intent intent = Started();
        // The regex removes everything up to the last dot. For example,
        // ".activity.homePage.PolicyActivity" becomes "PolicyActivity".
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static View Page(ViewPager pager, String szImage) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are matched by tag text containing the image name. String.valueOf
            // turns a missing tag into "null" instead of throwing.
            if (String.valueOf(pager.getChildAt(i).getTag()).contains(szImage)) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void bannerOpensMeetingOrWebPage() throws Exception {
        Activity home = m_host.Tab();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_ad);
        // The adapter fills after the banner data arrives, and there must be exactly three pages,
        // with one indicator dot for each.
        Host.Until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.layout_dot)).getChildCount());
        // Jumping to page 0 without smooth scrolling and then idling lets the pager settle before
        // its child is clicked.
        pager.setCurrentItem(0, false);
        Host.Idle(100);
        Started();
        Page(pager, "ad-meeting").performClick();
        Activity meeting = m_host.Open();
        assertTrue(meeting instanceof MeetingDetailActivity);
        // The meeting banner passes its meeting id as a long extra. The 0 default would show up if
        // the extra were missing.
        assertEquals(301L, meeting.getIntent().getLongExtra("meetingid", 0));
        m_host.Close();

        pager.setCurrentItem(1);
        Host.Idle(100);
        Page(pager, "ad-policy").performClick();
        Activity web = m_host.Open();
        assertTrue(web instanceof MainWebActivity);
        assertEquals("详情", web.getIntent().getStringExtra("title"));
        // the page answers, so the web view loads it
        android.webkit.WebView webView = (android.webkit.WebView) web.findViewById(R.id.webView);
        // The web view is visible and has a loaded URL only after the page answers, so both
        // conditions are polled together.
        Host.Until(() -> webView.getVisibility() == View.VISIBLE
                && String.valueOf(shadowOf(webView).getLastLoadedUrl()).endsWith("ad/policy.html"));
    }

    @Test
    public void noticeTickerOpensNoticeDetail() throws Exception {
        Activity home = m_host.Tab();
        NoticeView notice = (NoticeView) home.findViewById(R.id.view_notice);
        // The ticker fills asynchronously. The current row's title is captured so the detail
        // screen can be checked for it under the 公告详情 heading.
        Host.Until(() -> Host.Text(notice).contains("的通知"));
        View row = notice.getCurrentView();
        String szTitle = Host.Text(row.findViewById(R.id.text_title)).trim();
        row.performClick();
        Activity detail = m_host.Open();
        assertTrue(detail instanceof AssociationNoticeDetailActivity);
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("公告详情\n" + szTitle));
    }

    @Test
    public void toolGridOpensEachHub() throws Exception {
        Activity home = m_host.Tab();
        GridView grid = (GridView) home.findViewById(R.id.gridview_tool);
        // Expected screens for tool tiles 0 to 5 in order. Position 6 is the 更多 tile, which the
        // sort test covers.
        String[] szExpected = {"PolicyActivity", "ServerActivity", "OrgActivity", "EntrepreneurshipActivity",
                "AssessActivity", "AssociationActivity"};
        Started();
        for (int i = 0; i < szExpected.length; i++) {
            grid.performItemClick(null, i, 0);
            assertEquals(szExpected[i], StartedClass());
        }
    }

    @Test
    public void mineGridOpensFreeScreensAndAsksGuestsToLogIn() throws Exception {
        Activity home = m_host.Tab();
        GridView grid = (GridView) home.findViewById(R.id.gridview_mine);
        Started();
        grid.performItemClick(null, 0, 0);
        assertEquals("CalendarActivity", StartedClass());
        grid.performItemClick(null, 1, 0);
        assertEquals("DayListenActivity", StartedClass());
        // For a guest, tiles 2 to 5 each lead to the login screen instead of their own screen.
        for (int i = 2; i < 6; i++) {
            grid.performItemClick(null, i, 0);
            assertEquals("LoginActvity", StartedClass());
        }
    }

    @Test
    public void mineGridAfterLoginOpensSubscribeCloudNoticeAndOnlineService() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity home = m_host.Tab();
        GridView grid = (GridView) home.findViewById(R.id.gridview_mine);
        Started();
        grid.performItemClick(null, 2, 0);
        assertEquals("MySubscribePolicyActivity", StartedClass());
        grid.performItemClick(null, 3, 0);
        assertEquals("SelectMemberActivity", StartedClass());
        grid.performItemClick(null, 4, 0);
        assertEquals("FileCloudActivity", StartedClass());
        // the service account becomes a temporary friend, then its chat opens
        Host.Until(() -> {
            // The click is repeated inside the wait because a tap may start nothing until the
            // temporary friend is ready. Each round idles, reads one intent, and succeeds only
            // once the user info parcelable is present.
            grid.performItemClick(null, 5, 0);
            Host.Idle(200);
            Intent intent = Started();
            if (intent == null) return false;
            assertEquals("cn.drarorio.activity.contacts.user.UserChatActivity", intent.getComponent().getClassName());
            assertTrue(intent.getBooleanExtra("isOlineService", false));
            return intent.getExtras().getParcelable("cn.drarorio.ImsUserInfo") != null;
        });
    }

    @Test
    public void plusMenuAddsContactOrScansAfterLogin() throws Exception {
        Activity home = m_host.Tab();
        home.findViewById(R.id.m_right1_image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.list_popup);
        // For a guest, row 0 of the two entries leads to login with mark "login". After login, row
        // 0 adds a contact and row 1 scans.
        assertEquals(2, list.getAdapter().getCount());
        Started();
        list.performItemClick(null, 0, 0);
        Intent login = Started();
        assertEquals("LoginActvity", login.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("login", login.getStringExtra("mark"));

        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        m_host.Tab().findViewById(R.id.m_right1_image).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = (ListView) popup.getContentView().findViewById(R.id.list_popup);
        Started();
        list.performItemClick(null, 0, 0);
        assertEquals("AddContactActivity", StartedClass());
        list.performItemClick(null, 1, 0);
        assertEquals("QRGroupActivity", StartedClass());
    }

    @Test
    public void olderAppIsOfferedTheUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to 0.9 makes the check report a newer version, which
        // the message shows as 1.0.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
        m_host.Tab();
        // the check runs five seconds after the home page is set up
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // The dialog must be both created and showing before its title and message are read.
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最新版本：1.0"));
    }
    /**
     * Joins each tile's trimmed label with single spaces, building every row view fresh. This lets
     * order and hidden tiles be checked with one string comparison.
     */
    private static String Tiles(GridView grid) {
        String szTiles = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) szTiles += Host.Text(grid.getAdapter().getView(i, null, grid)).trim() + " ";
        return szTiles.trim();
    }

    @Test
    public void moreTileSortsTheToolsAndTheHomeKeepsTheOrder() throws Exception {
        GridView grid = (GridView) m_host.Tab().findViewById(R.id.gridview_tool);
        assertEquals("政策通 服务通 政务通 创业通 双软评估 关于协会 更多", Tiles(grid));
        // Position 6 is the 更多 tile, which opens the sort screen.
        grid.performItemClick(null, 6, 0);
        Activity sort = m_host.Open();
        assertEquals("MainPageSortActivity", sort.getClass().getSimpleName());
        android.widget.ListView list = (android.widget.ListView) sort.findViewById(R.id.list_view);
        // 创业通 starts unchecked; the user unchecks 服务通 too
        ((android.widget.CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).setChecked(false);
        // The back key on the sort screen applies the selection. The screen is then closed and the
        // home grid is read again.
        sort.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        m_host.Close();
        GridView shown = (GridView) m_host.Tab().findViewById(R.id.gridview_tool);
        assertEquals("政策通 政务通 双软评估 关于协会 更多", Tiles(shown));
        // the saved order is shown again when the app starts anew
        GridView restarted = (GridView) new Host().Tab().findViewById(R.id.gridview_tool);
        assertEquals("政策通 政务通 双软评估 关于协会 更多", Tiles(restarted));
    }
}
