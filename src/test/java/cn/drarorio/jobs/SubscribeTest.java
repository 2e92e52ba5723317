/*
 * Robolectric tests that drive the subscription screens as the logged-in user zhangwei, moving
 * between screens with m_host.Open after a click starts one and m_host.Close before going back.
 * Most tests start from OpenSubscribe and read the text under the vPager view, finding rows with
 * Row. Row collects every shown ListView under a root and builds each adapter row to match its
 * text. Dialog buttons, toasts and started activities are reached through Robolectric shadows.
 * Each check first hands Host.Until a condition on the screen text, so lists that load later are
 * filled before anything is asserted.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.drarorio.activity.mine.subscribe.SubscribeNewsListActivity;
import cn.drarorio.activity.mine.subscribe.SubscribeProjectActivity;
import cn.drarorio.activity.mine.subscribe.SubscribeProjectListActivity;

/** Subscription jobs: my news alerts and followed projects, their news, cancel and follow. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest extends AppTest {

    /**
     * Logs in, clicks the main page layout and item 2 of the mine grid, then casts what
     * m_host.Open returns to the subscription screen; the cast throws ClassCastException if that
     * grid position opens another screen.
     */
    private MySubscribePolicyActivity OpenSubscribe() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        ((GridView) m_host.Tab().findViewById(R.id.gridview_mine)).performItemClick(null, 2, 0);
        return (MySubscribePolicyActivity) m_host.Open();
    }

    /** The shown list under the view whose rows hold the text, and the row's index. */
    private static Object[] Row(View root, String szText) throws Exception {
        // Checking first for the text anywhere under root lets a list that loads later fill before
        // the adapters are scanned; otherwise a still-empty list would end in the AssertionError
        // below.
        Host.Until(() -> Host.Text(root).contains(szText));
        List<ListView> lists = new ArrayList<>();
        Lists(root, lists);
        for (ListView list : lists) {
            // Rows are built through getView with a null convertView, so a match is found even for
            // rows not laid out on screen; across lists the first match in tree order wins.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (Host.Text(list.getAdapter().getView(i, null, list)).contains(szText)) return new Object[]{list, i};
            }
        }
        // Reached when the text is under root but in no shown list's adapter rows, for example in
        // a title or header outside the lists.
        throw new AssertionError("no row " + szText);
    }

    /**
     * Depth-first walk that appends each shown ListView, parents before children, so hidden pager
     * pages are left out; a ListView is also a ViewGroup, so it is still descended into.
     */
    private static void Lists(View view, List<ListView> lists) {
        if (view instanceof ListView && view.isShown()) lists.add((ListView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) Lists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /**
     * Clicks at the matched position with a null view and id 0, which reaches the list's
     * OnItemClickListener much as a tap would.
     */
    private static void Tap(View root, String szText) throws Exception {
        Object[] row = Row(root, szText);
        ((ListView) row[0]).performItemClick(null, (Integer) row[1], 0);
    }

    @Test
    public void newsAlertsListCancelAndOpenTheirNews() throws Exception {
        MySubscribePolicyActivity subscribe = OpenSubscribe();
        View pager = subscribe.findViewById(R.id.vPager);
        Host.Until(() -> Host.Text(pager).contains("中央-工信部"));
        assertTrue(Host.Text(pager).contains("新增2"));
        // cancel the 中央 alert
        Object[] row = Row(pager, "中央-工信部");
        ListView list = (ListView) row[0];
        // The cancel control is clicked on a row freshly built by getView rather than on the
        // laid-out view, so this works only while the adapter attaches that listener inside
        // getView.
        list.getAdapter().getView((Integer) row[1], null, list).findViewById(R.id.m_layout_cancle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears only after the confirm dialog's positive button is clicked, so this
        // waits for the list to refresh without it.
        Host.Until(() -> !Host.Text(pager).contains("中央-工信部"));
        // an alert made here, 地方 / 科技系统 / 山东省 / 青岛市: that city's and central 科技 news,
        // not 经信 news, 科技 news of another province nor of one of the city's districts
        subscribe.findViewById(R.id.m_right1_image).performClick();
        Activity add = m_host.Open();
        // Each pair is a list id and the position clicked in it, applied in array order; positions
        // 2, 2, 15 and 2 give the place, department, province and city named above.
        int[][] picks = {{R.id.list_place, 2}, {R.id.list_department, 2}, {R.id.list_province, 15}, {R.id.list_city, 2}};
        for (int[] pick : picks) ((ListView) add.findViewById(pick[0])).performItemClick(null, pick[1], 0);
        add.findViewById(R.id.m_right1).performClick();
        // m_host.Close is called only after saving has made the add screen finish.
        Host.Until(add::isFinishing);
        m_host.Close();
        Tap(pager, "地方-科技系统");
        Activity news = m_host.Open();
        assertTrue(news instanceof SubscribeNewsListActivity);
        View shown = news.getWindow().getDecorView();
        // Both expected notices must appear before the exclusions below are checked, so an empty
        // list cannot pass them.
        Host.Until(() -> Host.Text(shown).contains("青岛市科学技术局关于组织申报2025年度科技型中小企业评价的通知")
                && Host.Text(shown).contains("科技部关于支持科技型中小企业创新发展的通知"));
        assertTrue(!Host.Text(shown).contains("济南市促进数字经济发展若干政策措施") && !Host.Text(shown).contains("江苏省推进工业软件攻关")
                && !Host.Text(shown).contains("崂山区科技创新券申领指南"));
    }

    @Test
    public void addANewsAlertOnceOnly() throws Exception {
        MySubscribePolicyActivity subscribe = OpenSubscribe();
        View pager = subscribe.findViewById(R.id.vPager);
        Host.Until(() -> Host.Text(pager).contains("中央-工信部"));
        // Two passes with the same picks, position 1 of place and 3 of department: the first is
        // expected to save and add the 中央-科技部 row, the second to be refused.
        for (int nTime = 0; nTime < 2; nTime++) {
            subscribe.findViewById(R.id.m_right1_image).performClick();
            Activity add = m_host.Open();
            ((ListView) add.findViewById(R.id.list_place)).performItemClick(null, 1, 0);
            ((ListView) add.findViewById(R.id.list_department)).performItemClick(null, 3, 0);
            add.findViewById(R.id.m_right1).performClick();
            if (nTime == 0) {
                // Success needs both the toast text and the add screen finishing.
                Host.Until(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()) && add.isFinishing());
                m_host.Close();
                Host.Until(() -> Host.Text(pager).contains("中央-科技部"));
            } else {
                // the same alert again is refused
                Host.Idle(200);
                assertTrue(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
                // After a refused save the add screen stays open.
                assertTrue(!add.isFinishing());
            }
        }
    }

    @Test
    public void followAProjectAndOpenItsNews() throws Exception {
        MySubscribePolicyActivity subscribe = OpenSubscribe();
        View pager = subscribe.findViewById(R.id.vPager);
        // Switches the pager to the followed-projects page first, so the same m_right1_image opens
        // the project picker instead of the alert form.
        subscribe.findViewById(R.id.text_menu_policy).performClick();
        Host.Until(() -> Host.Text(pager).contains("软件企业认定"));
        // "+" on the 项目关注 page, a type, then a project
        subscribe.findViewById(R.id.m_right1_image).performClick();
        Activity follow = m_host.Open();
        assertTrue(follow instanceof SubscribeProjectActivity);
        // The first tap picks a project type, the second a project shown after it; both search the
        // picker's whole window.
        Tap(follow.getWindow().getDecorView(), "软件与信息服务");
        Tap(follow.getWindow().getDecorView(), "济南市软件企业奖励");
        Host.Until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        m_host.Close();
        Host.Until(() -> Host.Text(pager).contains("济南市软件企业奖励"));
        // a followed project's news
        Tap(pager, "软件企业认定");
        Activity news = m_host.Open();
        assertTrue(news instanceof SubscribeProjectListActivity);
        Host.Until(() -> Host.Text(news.getWindow().getDecorView()).contains("关于组织申报2025年度软件企业认定的通知"));
        // The news list must hold only the tapped project's notices.
        assertTrue(!Host.Text(news.getWindow().getDecorView()).contains("济南市促进数字经济发展若干政策措施"));
    }

    @Test
    public void subscriptionInboxOpensThePolicyNews() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        m_host.Tab().findViewById(R.id.layout_my_subscribe).performClick();
        Activity inbox = m_host.Open();
        View root = inbox.getWindow().getDecorView();
        Host.Until(() -> Host.Text(root).contains("系统维护通知"));
        // The inbox row linked to a policy; its 查看详情 text is asserted before text_more is clicked.
        Object[] row = Row(root, "订阅资讯更新");
        ListView list = (ListView) row[0];
        View view = list.getAdapter().getView((Integer) row[1], null, list);
        // The row text is the assertion message, so a failure shows what the row held.
        assertTrue(Host.Text(view), Host.Text(view).contains("查看详情"));
        view.findViewById(R.id.text_more).performClick();
        Activity news = m_host.Open();
        // The title followed by the publish-time line shows that the policy detail has loaded.
        Host.Until(() -> Host.Text(news.getWindow().getDecorView()).contains("济南市促进数字经济发展若干政策措施\n发布时间"));
    }

    @Test
    public void myPolicyEntryOpensSubscriptionsAndFavourites() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        m_host.Tab().findViewById(R.id.layout_policy).performClick();
        Activity mine = m_host.Open();
        mine.findViewById(R.id.layout_mysubscribe).performClick();
        Activity subscribe = m_host.Open();
        assertTrue(subscribe instanceof MySubscribePolicyActivity);
        // Closing the subscription screen brings back the entry screen for the favourites click.
        m_host.Close();
        mine.findViewById(R.id.layout_myfavourite).performClick();
        Activity collect = m_host.Open();
        Host.Until(() -> Host.Text(collect.getWindow().getDecorView()).contains("关于组织申报2025年度软件企业认定的通知"));
    }

    @Test
    public void cancelTheLastProjectShowsRecommendedOnes() throws Exception {
        MySubscribePolicyActivity subscribe = OpenSubscribe();
        View pager = subscribe.findViewById(R.id.vPager);
        subscribe.findViewById(R.id.text_menu_policy).performClick();
        Object[] row = Row(pager, "软件企业认定");
        ListView list = (ListView) row[0];
        // As in the alert test, the cancel control is clicked on a row built by getView, then the
        // dialog is confirmed.
        list.getAdapter().getView((Integer) row[1], null, list).findViewById(R.id.m_layout_cancle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(() -> !Host.Text(pager).contains("软件企业认定"));
        // with nothing followed, the page offers the recommended projects when it is shown again
        subscribe.findViewById(R.id.m_right1_image).performClick();
        // Opening and closing the picker with no project chosen makes the subscription screen show
        // again.
        m_host.Open();
        m_host.Close();
        Host.Until(() -> Host.Text(pager).contains("高新技术企业认定"));
    }
    @Test
    public void subscriptionMessageRowOpensItsDetail() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_subscribe).performClick();
        m_host.Tab().findViewById(R.id.layout_my_subscribe).performClick();
        Activity inbox = m_host.Open();
        View root = inbox.getWindow().getDecorView();
        Host.Until(() -> Host.Text(root).contains("订阅资讯更新"));
        // a message without a policy link opens nothing
        org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Drains the intents recorded by earlier navigation, so the assertNull below sees only
        // what the plain message click started.
        while (app.getNextStartedActivity() != null) { }
        Object[] plain = Row(root, "系统维护通知");
        ((ListView) plain[0]).performItemClick(null, (Integer) plain[1], 0);
        // A message without a policy link records no new started activity.
        org.junit.Assert.assertNull(app.getNextStartedActivity());
        Object[] row = Row(root, "订阅资讯更新");
        ((ListView) row[0]).performItemClick(null, (Integer) row[1], 0);
        Activity detail = m_host.Open();
        // Checked by simple class name rather than instanceof.
        org.junit.Assert.assertEquals("SubscibeViewActivity", detail.getClass().getSimpleName());
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("济南市促进数字经济发展若干政策措施\n发布时间"));
        assertTrue(Host.Text(detail.getWindow().getDecorView()).contains("订阅详情"));
    }
}
