/*
 * Drives the search screen from two entry points and checks the screen each category row opens.
 * Each test sets a key, either by tapping a hot word or by typing it, and then taps a category row
 * through TapCategory. It then waits on the opened screen for a title that holds the key and
 * asserts that a title without the key is absent.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.SearchActivity;
import cn.drarorio.activity.homePage.daylisten.DayListenActivity;
import cn.drarorio.activity.homePage.policy.PolicySearchActivity;

/** Search jobs: hot words, category rows, and the screens they open with the key. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    /**
     * Builds each row's view from the adapter and matches its text as a substring, then clicks the
     * first row that matches. If no row holds the category, it fails with an AssertionError that
     * names it.
     */
    private static void TapCategory(Activity search, String szCategory) throws Exception {
        ListView list = (ListView) search.findViewById(R.id.list_search);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Host.Text(list.getAdapter().getView(i, null, list)).contains(szCategory)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no category " + szCategory);
    }

    @Test
    public void hotWordSearchesDailyListen() throws Exception {
        m_host.Tab().findViewById(R.id.text_search).performClick();
        Activity search = m_host.Open();
        assertTrue(search instanceof SearchActivity);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.gridview_hot);
        // The hot-word grid fills after it loads, so the test polls until the word appears before
        // clicking the first child.
        Host.Until(() -> Host.Text(hot).contains("软件产业"));
        // Tapping the first hot word must copy it into the search box and make the category list
        // visible, and the next two asserts check both.
        hot.getChildAt(0).performClick();
        assertEquals("软件产业", ((EditText) search.findViewById(R.id.edit_search)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.list_search).getVisibility());
        TapCategory(search, "每日一听");
        Activity listen = m_host.Open();
        assertTrue(listen instanceof DayListenActivity);
        Host.Until(() -> Shown(listen).contains("每日聆听：软件产业高质量发展政策要点"));
        assertFalse(Shown(listen).contains("济南数字经济政策解读"));
    }

    /**
     * Opens the first tool of the home grid by position 0 rather than by its text, then reaches
     * search through that screen's title button.
     */
    @Test
    public void policySearchFindsLatestPolicies() throws Exception {
        ((GridView) m_host.Tab().findViewById(R.id.gridview_tool)).performItemClick(null, 0, 0);
        Activity policy = m_host.Open();
        policy.findViewById(R.id.m_right2_image).performClick();
        Activity search = m_host.Open();
        ((EditText) search.findViewById(R.id.edit_search)).setText("软件");
        TapCategory(search, "最新政策");
        Activity result = m_host.Open();
        assertTrue(result instanceof PolicySearchActivity);
        // The result must hold a policy whose title contains the typed word, and must not hold one
        // that lacks it.
        Host.Until(() -> Shown(result).contains("工业和信息化部关于促进软件产业高质量发展的通知"));
        assertFalse(Shown(result).contains("关于组织申报2025年度软件企业认定的通知"));
    }
}
