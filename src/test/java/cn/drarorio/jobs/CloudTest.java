/*
 * Robolectric tests of the personal cloud space opened from the home tab's mine grid after logging
 * in. OpenCloud waits until the seeded plan file is listed, and the other helpers build on it.
 * OpenRow finds a row by its ImsFileItem file name and opens its detail. Download presses the
 * detail's download button, sets a task list whose top screen is the download manager, and polls
 * the application's file manager for the finished file. OpenLocal writes a file to external
 * storage and picks it in the local file screen. The tests cover the list and its used space,
 * download then open, delete from the cloud or the download manager, and upload, including a
 * repeated name.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.model.ImsFileItem;
import cn.drarorio.activity.homePage.cloud.FileDownloadActivity;
import cn.drarorio.activity.homePage.cloud.FileLocalActivity;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.cloud.FileCloudActivity;
import cn.drarorio.activity.homePage.cloud.FileDetailActivity;

/** Cloud space: the personal file list, a file's detail, delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTest {

    /** Logs in, then opens 云空间 from the home tab's 我的 grid. */
    private FileCloudActivity OpenCloud() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity home = m_host.Tab();
        GridView grid = (GridView) home.findViewById(R.id.gridview_mine);
        // Mine grid item 4 is expected to start the cloud screen. The cast on the next line fails
        // if it starts anything else.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        FileCloudActivity cloud = (FileCloudActivity) m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("2025年工作计划.txt"));
        return cloud;
    }

    @Test
    public void cloudListShowsMyFilesAndSpace() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        String szList = Host.Text(cloud.findViewById(R.id.list_view));
        assertTrue(szList, szList.contains("合同资料"));
        // The draft report must not appear among this account's files.
        assertTrue(szList, !szList.contains("评估报告初稿.txt"));
        // The used space reads 186. That figure matches the 186 bytes the download test expects of
        // the plan file.
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:186"));
    }

    /** Opens the row of the cloud list that shows the name. */
    private FileDetailActivity OpenRow(FileCloudActivity cloud, String szName) throws Exception {
        ListView list = (ListView) cloud.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows whose item is not an ImsFileItem are skipped. Only an exact file name match
            // opens a detail.
            if (item instanceof ImsFileItem && szName.equals(((ImsFileItem) item).m_szFileName)) {
                list.performItemClick(null, i, i);
                return (FileDetailActivity) m_host.Open();
            }
        }
        // Throwing here makes a missing name fail with that name instead of a later cast or index
        // error.
        throw new AssertionError(szName + " not in the list");
    }

    /** "下载至手机" queues the download and shows the download manager; the finished copy then opens. */
    private File Download(FileCloudActivity cloud, String szName) throws Exception {
        FileDetailActivity detail = OpenRow(cloud, szName);
        assertEquals("下载至手机", Host.Text(detail.findViewById(R.id.text_download)).trim());
        // the download manager is the task's top screen when the download finishes
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(detail, FileDownloadActivity.class);
        // The shadow ActivityManager now reports this single task, so code that asks for the
        // running tasks sees FileDownloadActivity on top.
        shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        detail.findViewById(R.id.layout_download).performClick();
        // The detail finishes as soon as the download is queued, and the download manager screen
        // opens in its place.
        assertTrue(detail.isFinishing());
        assertTrue(m_host.Open() instanceof FileDownloadActivity);
        MyApplication app = (MyApplication) cloud.getApplication();
        // The wait ends once the application's file manager returns a file for the name; a null
        // means the download has not finished yet.
        Host.Until(() -> app.m_FileMgrImpl.GetDownloadFile(szName) != null);
        return app.m_FileMgrImpl.GetDownloadFile(szName);
    }

    @Test
    public void cloudFileDownloadsThenOpens() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        File file = Download(cloud, "2025年工作计划.txt");
        // 186 bytes, the same figure the cloud list shows as used space.
        assertEquals(186, file.length());
        m_host.Close();
        // After the two Close calls the cloud list is used again. This time the row's label
        // reports the finished download.
        m_host.Close();
        FileDetailActivity detail = OpenRow(cloud, "2025年工作计划.txt");
        assertEquals("已下载，点击打开", Host.Text(detail.findViewById(R.id.text_download)).trim());
        detail.findViewById(R.id.layout_download).performClick();
        // Tapping an already downloaded file starts an ACTION_VIEW intent, read here from the
        // shadow's queue of started activities.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }

    @Test
    public void cloudFileDeleteRemovesRow() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        FileDetailActivity detail = OpenRow(cloud, "2025年工作计划.txt");
        // a covered screen's window is hidden, as the window manager does while the detail is on top
        cloud.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        detail.findViewById(R.id.layout_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the confirmation dialog performs the delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        m_host.Close();
        // The list window is made visible again before the waits, undoing the hiding done above,
        // so its text is read once more.
        cloud.getWindow().getDecorView().setVisibility(View.VISIBLE);
        Host.Until(() -> !Host.Text(cloud.findViewById(R.id.list_view)).contains("2025年工作计划.txt"));
        // Used space falls from 186 to 0B, so the plan file accounted for all of the used space.
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:0B"));
    }

    @Test
    public void downloadManagerListsFinishedFileAndDeletesIt() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        File file = Download(cloud, "2025年工作计划.txt");
        // After Download the download manager is the top screen, so its file tab is used directly.
        Activity manager = m_host.Top();
        manager.findViewById(R.id.layout_tab_file).performClick();
        ListView files = (ListView) manager.findViewById(R.id.list_file);
        Host.Until(() -> Host.Text(files).contains("2025年工作计划.txt"));
        // Position 0 is taken to be the file just downloaded, which the wait above has seen
        // listed.
        files.performItemClick(null, 0, 0);
        FileDetailActivity detail = (FileDetailActivity) m_host.Open();
        assertEquals("打开", Host.Text(detail.findViewById(R.id.text_download)).trim());
        detail.findViewById(R.id.layout_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(detail::isFinishing);
        // Deleting from the download manager's detail removes the downloaded file from disk, not
        // only its row.
        assertTrue(!file.exists());
        m_host.Close();
        Host.Until(() -> !Host.Text(files).contains("2025年工作计划.txt"));
    }

    /** "上传" opens the phone files; the named one's detail screen. */
    private FileDetailActivity OpenLocal(FileCloudActivity cloud, String szName) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), szName);
        file.getParentFile().mkdirs();
        // The file is written to external storage before the upload screen opens, so the local
        // file list can find it. The text is stored as UTF-8 bytes.
        Files.write(file.toPath(), "第一季度会议纪要：软件企业认定工作推进情况。".getBytes("UTF-8"));
        cloud.findViewById(R.id.layout_upload).performClick();
        Activity local = m_host.Open();
        assertTrue(local instanceof FileLocalActivity);
        ListView files = (ListView) local.findViewById(R.id.list_file);
        Host.Until(() -> Host.Text(files).contains(szName));
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // The loop does not break; each item with a matching name is clicked, and the file
            // name makes it one.
            if (((File) files.getAdapter().getItem(i)).getName().equals(szName)) files.performItemClick(null, i, i);
        }
        FileDetailActivity detail = (FileDetailActivity) m_host.Open();
        // For a local file the delete slot reads 上传至网盘. The tests' clicks on layout_delete
        // therefore upload rather than delete.
        assertEquals("上传至网盘", Host.Text(detail.findViewById(R.id.text_delete)).trim());
        return detail;
    }

    @Test
    public void phoneFileUploadsToCloud() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        FileDetailActivity detail = OpenLocal(cloud, "季度总结.txt");
        detail.findViewById(R.id.layout_delete).performClick();
        Host.Until(detail::isFinishing);
        // The start toast comes first and the completion toast later, so the first is checked
        // through showedToast and the second by waiting on the latest toast.
        assertTrue(ShadowToast.showedToast("文件开始上传"));
        Host.Until(() -> "季度总结.txt上传完成".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("季度总结.txt"));
    }

    // a name the cloud already holds is not sent again
    @Test
    public void uploadOfARepeatedNameIsRefused() throws Exception {
        FileCloudActivity cloud = OpenCloud();
        FileDetailActivity detail = OpenLocal(cloud, "2025年工作计划.txt");
        detail.findViewById(R.id.layout_delete).performClick();
        Host.Until(() -> "该文件已存在网盘中".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload leaves the detail screen open.
        assertTrue(!detail.isFinishing());
    }
}
