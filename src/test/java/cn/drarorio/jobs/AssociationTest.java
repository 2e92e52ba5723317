/*
 * Robolectric tests that walk the association screens reached from the home tab's tool grid and
 * check what they show. OpenAssociation clicks through to AssociationActivity. Find walks a view
 * tree and collects the shown views of one class, because the pager's pages are reached by type
 * rather than by id. The tests check three things: the rules tab's WebView data carries the rules
 * chapter; a notice row can be favourited and then opened into its detail screen; and the home
 * notice view's more link lists every notice and that list is still intact after the detail
 * closes.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.association.AssociationActivity;
import cn.drarorio.activity.homePage.associationnotice.AssociationNoticeDetailActivity;

/** Association jobs: the about pages, the notice list with its favourite panel, a notice. */
@RunWith(RobolectricTestRunner.class)
public class AssociationTest extends AppTest {

    /**
     * The main page tab is clicked first so that m_host.Tab() yields the home tab. Tool grid item
     * 5 is then clicked, and the cast on the return line expects that item to have started
     * AssociationActivity.
     */
    private AssociationActivity OpenAssociation() throws Exception {
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        ((GridView) m_host.Tab().findViewById(R.id.gridview_tool)).performItemClick(null, 5, 0);
        return (AssociationActivity) m_host.Open();
    }

    private static void Find(View view, Class<?> type, List<View> found) {
        // A view is kept only if it is of the requested class and isShown() is true. Pager pages
        // that are not on screen therefore add nothing.
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            // The recursion is depth-first in child order, so matches are collected in layout
            // order. Callers that read lists.get(0) get the first shown list in that order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) Find(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void aboutTabsShowTheirPages() throws Exception {
        AssociationActivity association = OpenAssociation();
        association.findViewById(R.id.layout_rules).performClick();
        Host.Idle(300);
        List<View> webs = new ArrayList<>();
        Find(association.findViewById(R.id.m_viewpager), WebView.class, webs);
        String szPages = "";
        // The data of the last loadData call on each shown WebView is joined. The check then
        // passes whichever page holds the rules chapter, and the joined text becomes the failure
        // message.
        for (View web : webs) szPages += shadowOf((WebView) web).getLastLoadData().data;
        assertTrue(szPages, szPages.contains("第一章 总则"));
    }

    @Test
    public void noticeListFavouritesAndOpensANotice() throws Exception {
        m_host.Login("zhangwei", "123456");
        AssociationActivity association = OpenAssociation();
        association.findViewById(R.id.layout_dynamic).performClick();
        // The wait ends once the notice title appears anywhere in the pager's text, which means
        // the dynamic list has loaded.
        Host.Until(() -> Host.Text(association.findViewById(R.id.m_viewpager)).contains("协会开展软件企业评估培训的通知"));
        List<View> lists = new ArrayList<>();
        Find(association.findViewById(R.id.m_viewpager), ListView.class, lists);
        ListView list = (ListView) lists.get(0);
        int nIndex = -1;
        // nIndex stays -1 until a row view built by the adapter carries the title. The loop
        // condition stops the search at the first such row.
        for (int i = 0; i < list.getAdapter().getCount() && nIndex < 0; i++) {
            if (Host.Text(list.getAdapter().getView(i, null, list)).contains("协会开展软件企业评估培训的通知")) nIndex = i;
        }
        // the row's "more" panel adds a favourite
        View row = list.getAdapter().getView(nIndex, null, list);
        // The more image opens the row's panel, and its collect text sends the favourite. The
        // success toast checked next confirms the request finished.
        row.findViewById(R.id.image_more).performClick();
        row.findViewById(R.id.text_collect).performClick();
        Host.Until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // The click goes to the list at the found position, not to the detached row, so the list's
        // item handler starts the detail.
        list.performItemClick(null, nIndex, 0);
        Activity detail = m_host.Open();
        assertTrue(detail instanceof AssociationNoticeDetailActivity);
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("公告详情\n协会开展软件企业评估培训的通知\n发布时间"));
        // For this notice the detail screen's region layout stays GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_region).getVisibility());
    }
    @Test
    public void homeNoticeMoreListsAllNotices() throws Exception {
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        cn.drarorio.view.NoticeView notice = (cn.drarorio.view.NoticeView) m_host.Tab().findViewById(R.id.view_notice);
        Host.Until(() -> Host.Text(notice).contains("的通知"));
        notice.getCurrentView().findViewById(R.id.text_more).performClick();
        Activity notices = m_host.Open();
        // The class is matched by its simple name because this file does not import it.
        assertEquals("AssociationNoticeActivity", notices.getClass().getSimpleName());
        View root = notices.getWindow().getDecorView();
        Host.Until(() -> Host.Text(root).contains("协会开展软件企业评估培训的通知"));
        assertTrue(Host.Text(root).contains("协会公告"));
        ListView list = (ListView) notices.findViewById(R.id.list_view);
        int nIndex = -1;
        for (int i = 0; i < list.getAdapter().getCount() && nIndex < 0; i++) {
            if (Host.Text(list.getAdapter().getView(i, null, list)).contains("协会开展软件企业评估培训的通知")) nIndex = i;
        }
        list.performItemClick(null, nIndex, 0);
        Activity detail = m_host.Open();
        assertTrue(detail instanceof AssociationNoticeDetailActivity);
        Host.Until(() -> Host.Text(detail.getWindow().getDecorView()).contains("公告详情\n协会开展软件企业评估培训的通知"));
        // Once the detail is closed, the list screen's root must still hold the notice, so
        // returning from the detail keeps the list's rows.
        m_host.Close();
        assertTrue(Host.Text(root).contains("协会开展软件企业评估培训的通知"));
    }
}
