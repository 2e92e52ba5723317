/*
 * Tests the 双软评估 tool opened from the home tab's grid, using ServerTest's helpers to open the
 * tool, tap an entry by its text and wait for texts. One test logs in and walks the product,
 * company and annual-review applications, checks their step lists, and opens the guide. The other
 * opens a published list without logging in, then checks that an application entry leads to the
 * login screen. Each Open pushes a screen and each Close pops one, so the Close calls bring the
 * tool screen back before the next Pick.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.AppTest;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.assess.AssessActivity;
import cn.drarorio.activity.homePage.assess.AssessNoticeActivity;
import cn.drarorio.activity.homePage.assess.AssessServerListActivity;
import cn.drarorio.activity.homePage.assess.AssessServerStatusActivity;
import cn.drarorio.activity.login.LoginActvity;

/** 双软评估 jobs, run from the home tab's tool grid. */
@RunWith(RobolectricTestRunner.class)
public class AssessTest extends AppTest {

    /**
     * Asserts that a cell with that text exists in the given grid and was tapped, then opens the
     * screen the tap started.
     */
    private Activity Pick(Activity assess, int nGrid, String szName) throws Exception {
        assertTrue(ServerTest.TapRow(assess.findViewById(nGrid), szName));
        return m_host.Open();
    }

    @Test
    public void myApplicationsTheirStepsAndTheGuide() throws Exception {
        // Applications need a logged-in user, as the second test shows.
        m_host.Login("zhangwei", "123456");
        // Login leaves the Contacts tab showing, so the home tab is selected before the tool is
        // opened.
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity assess = ServerTest.OpenTool(m_host, "双软评估");
        assertTrue(assess instanceof AssessActivity);

        Activity products = Pick(assess, R.id.gridview_server, "软件产品评估及认定");
        assertTrue(products instanceof AssessServerListActivity);
        ServerTest.UntilShown(products, "智信财务管理软件V3.0", "智信票据识别系统V1.0");
        ServerTest.Tap(products, "智信财务管理软件V3.0");
        Activity steps = m_host.Open();
        assertTrue(steps instanceof AssessServerStatusActivity);
        ServerTest.UntilShown(steps, "企业提交软件产品评估委托书", "山东省软件行业协会出具软件产品评估认定证书");
        // Two closes pop the step list and then the product list, back to the tool screen.
        m_host.Close();
        m_host.Close();

        Activity company = Pick(assess, R.id.gridview_server, "软件企业评估及认定");
        ServerTest.UntilShown(company, "企业提交软件企业评估委托书", "山东省软件行业协会组织专家进行软件企业评估");
        // Only the steps reached so far are listed, so the company process's final step must be
        // absent.
        assertTrue(!ServerTest.Shown(company).contains("山东省软件行业协会出具软件企业评估认定证书"));
        m_host.Close();

        Activity annual = Pick(assess, R.id.gridview_server, "软件企业年审申报");
        ServerTest.UntilShown(annual, "企业提交软件企业年审委托书", "山东省软件行业协会发送软件企业年审评估受理通知书");
        assertTrue(!ServerTest.Shown(annual).contains("山东省软件行业协会组织专家进行软件企业年审评估"));

        // Clicking m_right1 on the annual-review screen starts the guide screen.
        annual.findViewById(R.id.m_right1).performClick();
        Activity guide = m_host.Open();
        assertTrue(guide instanceof cn.drarorio.activity.homePage.assess.AssessInfoActivity);
        ServerTest.UntilShown(guide, "软件企业年审申报");
    }

    @Test
    public void publishedListsWithoutLoginAndApplicationsNeedLogin() throws Exception {
        Activity assess = ServerTest.OpenTool(m_host, "双软评估");
        Activity list = Pick(assess, R.id.gridview_notice, "软件企业评估及认定名单");
        assertTrue(list instanceof AssessNoticeActivity);
        ServerTest.UntilShown(list, "2025年第一批软件企业评估结果公示");
        // The list holds only the company kind, not the product results.
        assertTrue(!ServerTest.Shown(list).contains("2025年第一批软件产品评估结果公示"));
        m_host.Close();

        // Without a login, an application entry starts LoginActvity instead of its list.
        assertTrue(Pick(assess, R.id.gridview_server, "软件产品评估及认定") instanceof LoginActvity);
    }
}
