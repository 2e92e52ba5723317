/*
 * Robolectric test of the calendar opened from the home tab's mine grid. It expects exactly two
 * notices for today, the one starting today ahead of the running one, and no ended one. The second
 * row opens CalendarDetailActivity. From that detail, consult sends the user, still not logged in,
 * to the login screen. After that screen closes, the detail link opens the related news item.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.CalendarActivity;
import cn.drarorio.activity.homePage.CalendarDetailActivity;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;

/** Calendar jobs: today's notices of the month, a notice's detail and its news. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends AppTest {

    @Test
    public void todaysNoticesOpenDetailAndNews() throws Exception {
        ((GridView) m_host.Tab().findViewById(R.id.gridview_mine)).performItemClick(null, 0, 0);
        Activity calendar = m_host.Open();
        assertTrue(calendar instanceof CalendarActivity);
        ListView list = (ListView) calendar.findViewById(R.id.list_calendar);
        // Rows 0 and 1 are read below, so the assertions run only once the adapter holds exactly
        // two notices.
        Host.Until(() -> list.getAdapter().getCount() == 2);
        // starting today comes before running ones; the ended one is not listed
        String szRows = Host.Text(list.getAdapter().getView(0, null, list)) + Host.Text(list.getAdapter().getView(1, null, list));
        // Both rows are joined and the two titles' index positions are compared. This checks the
        // order: the project starting today comes first.
        assertTrue(szRows, szRows.indexOf("中小企业数字化转型项目申报") < szRows.indexOf("2025年度软件企业认定申报"));
        assertTrue(szRows, !szRows.contains("软件产品评估集中受理"));

        // Position 1 is the recognition notice, which the order check above puts second.
        list.performItemClick(null, 1, 0);
        Activity detail = m_host.Open();
        assertTrue(detail instanceof CalendarDetailActivity);
        assertTrue(Shown(detail), Shown(detail).contains("2025年度软件企业认定申报"));
        assertTrue(Shown(detail), Shown(detail).contains("请在截止日期前提交材料"));
        // 咨询 asks a guest to log in first
        detail.findViewById(R.id.layout_consult).performClick();
        // No login happens in this test, so consult must open LoginActvity; closing it returns to
        // the detail.
        assertTrue(m_host.Open() instanceof cn.drarorio.activity.login.LoginActvity);
        m_host.Close();
        detail.findViewById(R.id.layout_detail).performClick();
        Activity news = m_host.Open();
        assertTrue(news instanceof NewsViewActivity);
        Host.Until(() -> Shown(news).contains("关于组织申报2025年度软件企业认定的通知\n发布时间"));
    }
}
