/*
 * Walks from the home tab's tool grid into the 创业通 hub, then opens its two detail screens in turn.
 * For each it checks the title text and that the background image view holds a drawable. The tile
 * is found by its label rather than a fixed position. m_host.Close returns to the hub between the
 * two screens, so the second click lands on the hub.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.entrepreneurship.EntrepreneurshipActivity;

/** 创业通: the hub from the home tool grid and its process images. */
@RunWith(RobolectricTestRunner.class)
public class EntrepreneurshipTest extends AppTest {

    // 创业通 → 领证照 / 开账户
    @Test
    public void hubShowsTheProcessImages() throws Exception {
        // The home tab is selected first, so that the grid read next is the home page's tool grid.
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        GridView tools = (GridView) m_host.Tab().findViewById(R.id.gridview_tool);
        int nPos = -1;
        // The scan does not stop at a match, so if several tiles contain the label, the last one
        // is clicked.
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (Host.Text(tools.getAdapter().getView(i, null, tools)).contains("创业通")) nPos = i;
        }
        tools.performItemClick(null, nPos, nPos);
        EntrepreneurshipActivity hub = (EntrepreneurshipActivity) m_host.Open();
        hub.findViewById(R.id.layout_card).performClick();
        Activity card = m_host.Open();
        assertEquals("领证照", Host.Text(card.findViewById(R.id.m_title)).trim());
        // Only a non-null drawable is required; which image it is goes unchecked.
        assertNotNull(((ImageView) card.findViewById(R.id.iamge_bg)).getDrawable());
        m_host.Close();
        hub.findViewById(R.id.layout_account).performClick();
        Activity account = m_host.Open();
        assertEquals("开账户", Host.Text(account.findViewById(R.id.m_title)).trim());
        assertNotNull(((ImageView) account.findViewById(R.id.iamge_bg)).getDrawable());
    }
}
