package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.StandIns;
import cn.drarorio.activity.homePage.cloud.FileCloudActivity;
import cn.drarorio.activity.homePage.cloud.FileDetailActivity;

/** Area D, cloud space: the personal file list, a file's detail, delete. */
@RunWith(RobolectricTestRunner.class)
public class DCloudTest {
    private StandIns m_standIns;
    private Host m_host;

    @Before
    public void start() throws Exception {
        m_standIns = new StandIns();
        m_host = new Host();
    }

    @After
    public void stop() {
        m_standIns.Stop();
    }

    /** Logs in, then opens 云空间 from the home tab's 我的 grid. */
    private FileCloudActivity OpenCloud() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity home = m_host.Tab();
        GridView grid = (GridView) home.findViewById(R.id.gridview_mine);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        FileCloudActivity cloud = (FileCloudActivity) m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("2025年工作计划.txt"));
        return cloud;
    }

    private static int Row(ListView list, String szName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(szName)
                    || Host.Text(list.getChildAt(i)).contains(szName)) return i;
        }
        throw new AssertionError(szName + " not in list");
    }

    // D1
    @Test
    public void cloudListShowsMyFilesAndSpace() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        String szList = Host.Text(cloud.findViewById(R.id.list_view));
        assertTrue(szList, szList.contains("合同资料"));
        assertTrue(szList, !szList.contains("评估报告初稿.txt"));
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:186"));
    }
}
