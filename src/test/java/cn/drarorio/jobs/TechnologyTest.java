/*
 * Robolectric tests of the home-tab search and the technology detail screens. Each test goes
 * through Search, which opens the search screen, enters words, clicks the offered row whose text
 * holds the category, and returns the results screen that m_host opens. A test waits for the
 * expected entry, checks that a non-matching one is absent, clicks the first row after the list
 * headers and inspects the detail. Favourite checks read either the detail's result intent and
 * code or the favourite-expert query made through UtilHttpRequest with
 * MyApplication.m_szSessionId.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.homePage.technology.SearchRequrieActivity;
import cn.drarorio.activity.homePage.technology.TechnologyViewActivity;
import cn.drarorio.common.http.UtilHttpRequest;

/** Technology: the lists reached from the home search, a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class TechnologyTest extends AppTest {

    /** The home tab's search box: types the words and picks the row of the category. */
    private Activity Search(String szWords, String szCategory) throws Exception {
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        m_host.Tab().findViewById(R.id.text_search).performClick();
        Activity search = m_host.Open();
        ((EditText) search.findViewById(R.id.edit_search)).setText(szWords);
        ListView list = (ListView) search.findViewById(R.id.list_search);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.Text(list.getAdapter().getView(i, null, list)).contains(szCategory)) {
                // The position also serves as the id; the first row whose text contains the
                // category wins, so a category name held inside an earlier row's text would select
                // that row instead.
                list.performItemClick(null, i, i);
                return m_host.Open();
            }
        }
        // Thrown when no row's text contains the category.
        throw new AssertionError(szCategory + " not offered");
    }

    // a requirement found by its words, its detail, and the favourite toggle
    @Test
    public void requirementSearchOpensDetailAndFavourite() throws Exception {
        m_host.Login("zhangwei", "123456");
        Activity results = Search("远程运维", "技术需求");
        assertTrue(results instanceof SearchRequrieActivity);
        ListView list = (ListView) results.findViewById(R.id.list_news);
        Host.Until(() -> Host.Text(list).contains("寻求工业设备远程运维平台技术合作"));
        // The supply record must not show among requirement results.
        assertTrue(!Host.Text(list).contains("一种基于区块链的电子合同存证方法"));
        // ListView positions count header views, so getHeaderViewsCount is the first data row; the
        // child at that index is passed as the clicked view.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        TechnologyViewActivity detail = (TechnologyViewActivity) m_host.Open();
        Host.Until(() -> Host.Text(detail.findViewById(R.id.text_name)).contains("寻求工业设备远程运维平台技术合作"));
        String szText = Host.Text(detail.getWindow().getDecorView());
        assertTrue(szText, szText.contains("制造业") && szText.contains("工业互联网"));

        detail.findViewById(R.id.m_right2_image).performClick();
        // After the star is clicked, waits for the result intent to carry isCollection true, then
        // expects result code 2.
        Host.Until(() -> shadowOf(detail).getResultIntent().getBooleanExtra("isCollection", false));
        assertEquals(2, shadowOf(detail).getResultCode());
    }

    // a supply found by its words opens as a supply
    @Test
    public void supplySearchOpensDetail() throws Exception {
        Activity results = Search("区块链", "技术供应");
        ListView list = (ListView) results.findViewById(R.id.list_news);
        Host.Until(() -> Host.Text(list).contains("一种基于区块链的电子合同存证方法"));
        assertTrue(!Host.Text(list).contains("寻求工业设备远程运维平台技术合作"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        TechnologyViewActivity detail = (TechnologyViewActivity) m_host.Open();
        // The detail receives its type through the technologytype extra.
        assertEquals("supply", detail.getIntent().getStringExtra("technologytype"));
        Host.Until(() -> Host.Text(detail.findViewById(R.id.text_name)).contains("一种基于区块链的电子合同存证方法"));
        // Result code 1 with no favourite action, against 2 after the star in the requirement
        // test.
        assertEquals(1, shadowOf(detail).getResultCode());
    }

    // experts found by name, the row opens the expert's detail
    @Test
    public void expertSearchOpensDetail() throws Exception {
        Activity results = Search("刘建国", "专家");
        ListView list = (ListView) results.findViewById(R.id.list_expert);
        Host.Until(() -> Host.Text(list).contains("刘建国"));
        assertTrue(!Host.Text(list).contains("陈敏"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity detail = m_host.Open();
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("刘建国"));
    }

    // companies found by name open the company's page
    @Test
    public void companySearchOpensCompany() throws Exception {
        Activity results = Search("智信", "企业");
        ListView list = (ListView) results.findViewById(R.id.list_expert);
        Host.Until(() -> Host.Text(list).contains("北京智信软件有限公司"));
        assertTrue(!Host.Text(list).contains("深圳云帆数据科技有限公司"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        assertTrue(m_host.Open() instanceof CompanyActivity);
    }

    // the expert's detail keeps the favourite the star sets, and drops it again
    @Test
    public void expertFavouriteToggles() throws Exception {
        // Logs in first because the favourite query below sends MyApplication.m_szSessionId.
        m_host.Login("zhangwei", "123456");
        Activity results = Search("陈敏", "专家");
        ListView list = (ListView) results.findViewById(R.id.list_expert);
        Host.Until(() -> Host.Text(list).contains("陈敏"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity detail = m_host.Open();
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("陈敏"));
        detail.findViewById(R.id.m_right1_image).performClick();
        // Runs the favourite-expert query synchronously with execute and arguments 0 and 10;
        // prefixing "" turns a null body into the text "null", so the condition is false instead
        // of throwing.
        Host.Until(() -> ("" + UtilHttpRequest.getITechnologyResource()
                .FetchFavoriteExpert(MyApplication.m_szSessionId, 0, 10).execute().body()).contains("陈敏"));
        // A second star click removes the favourite, and the same query must then no longer
        // contain the name.
        detail.findViewById(R.id.m_right1_image).performClick();
        Host.Until(() -> !("" + UtilHttpRequest.getITechnologyResource()
                .FetchFavoriteExpert(MyApplication.m_szSessionId, 0, 10).execute().body()).contains("陈敏"));
    }
}
