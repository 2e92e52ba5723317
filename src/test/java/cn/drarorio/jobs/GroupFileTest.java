/*
 * Exercises the group file space end to end. OpenGroupFiles logs in, opens the group from the
 * contacts group list, and goes through its chat and info screens to the file helper. It then
 * opens the group's cloud list and waits until a known file shows. Tests browse and create
 * folders, delete a file as the group's creator, are refused deletion as a plain member, download
 * a file into the download manager and open it, and upload a file from external storage.
 * m_bHelperOnly makes OpenGroupFiles stop at the helper screen, and Click picks rows by their
 * item's file name.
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
import android.os.Environment;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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
import cn.drarorio.R;
import cn.drarorio.activity.homePage.cloud.GroupFileDetailActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.drarorio.activity.contacts.group.GroupFileCloudActivity;
import cn.drarorio.model.ImsFileItem;

/** Group space: the group's file list, folders, a file's detail. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTest extends AppTest {
    /**
     * Set only by the upload test before it calls OpenGroupFiles. JUnit builds a new instance for
     * each test method, so the flag starts false everywhere else.
     */
    private boolean m_bHelperOnly;

    /** Contacts → 群组 → the group's chat → group info → 群文件 → 群空间. */
    private GroupFileCloudActivity OpenGroupFiles() throws Exception {
        // The default account is the one that deletes as the group's creator in
        // creatorDeletesAGroupFile.
        return OpenGroupFiles("zhangwei");
    }

    private GroupFileCloudActivity OpenGroupFiles(String szUser) throws Exception {
        Activity contacts = m_host.Login(szUser, "123456");
        // The third menu entry shows the group list. Its rows load asynchronously, hence the wait
        // for the group's name.
        contacts.findViewById(R.id.text_menu_3).performClick();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        Host.Until(() -> Host.Text(groups).contains("软件产业交流群"));
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            // getChildAt reads attached row views, so the group must be among the rows laid out.
            // Every matching row is clicked.
            if (Host.Text(groups.getChildAt(i)).contains("软件产业交流群")) groups.performItemClick(groups.getChildAt(i), i, i);
        }
        Activity chat = m_host.Open();
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        // The file row does nothing until its click listener is set, so the click waits for it.
        Host.Until(() -> info.findViewById(R.id.group_file_layout).hasOnClickListeners());
        info.findViewById(R.id.group_file_layout).performClick();
        Activity helper = m_host.Open();
        // Returning here leaves the helper screen on top, and the caller fetches it with
        // m_host.Top.
        if (m_bHelperOnly) return null;
        helper.findViewById(R.id.layout_user).performClick();
        GroupFileCloudActivity cloud = (GroupFileCloudActivity) m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("软件企业认定办法.txt"));
        return cloud;
    }

    /**
     * Matches on the adapter item's m_szFileName rather than on row text, so a name that is only
     * part of another row's text does not match. The first exact match is clicked and the method
     * returns.
     */
    private static void Click(ListView list, String szName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (szName.equals(((ImsFileItem) list.getAdapter().getItem(i)).m_szFileName)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item has that name, which fails the test with the missing name.
        throw new AssertionError(szName + " not in the list");
    }

    @Test
    public void groupFilesShowFoldersAndSpace() throws Exception {
        GroupFileCloudActivity cloud = OpenGroupFiles();
        ListView list = (ListView) cloud.findViewById(R.id.list_view);
        // folders first
        assertEquals("申报材料", ((ImsFileItem) list.getAdapter().getItem(0)).m_szFileName);
        assertTrue(!Host.Text(list).contains("政策解读"));
        // The used-space label fills separately from the list, so it is waited on rather than read
        // at once.
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:303B"));

        // a new folder inside 申报材料
        Click(list, "申报材料");
        Host.Until(() -> Host.Text(list).contains("申报表.txt"));
        assertTrue(!Host.Text(list).contains("软件企业认定办法.txt"));
        // The right title button opens a name prompt whose custom view is the EditText for the new
        // folder's name.
        cloud.findViewById(R.id.m_right1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowView(dialog)).setText("营业执照");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(() -> Host.Text(list).contains("营业执照"));

        // back to the root: the new folder is not there
        cloud.findViewById(R.id.m_back).performClick();
        // Waiting for a root file proves the list has reloaded. Otherwise the absence check could
        // run against the folder's old rows.
        Host.Until(() -> Host.Text(list).contains("软件企业认定办法.txt"));
        assertTrue(!Host.Text(list).contains("营业执照"));
    }

    private static android.view.View shadowView(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getView();
    }

    /**
     * Presses OK on the most recent dialog and idles briefly so the button's effects settle before
     * the next step.
     */
    private static void Confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
    }

    // the group's creator deletes a file another member uploaded
    @Test
    public void creatorDeletesAGroupFile() throws Exception {
        GroupFileCloudActivity cloud = OpenGroupFiles();
        ListView list = (ListView) cloud.findViewById(R.id.list_view);
        Click(list, "软件企业认定办法.txt");
        GroupFileDetailActivity detail = (GroupFileDetailActivity) m_host.Open();
        // The list screen stays invisible while the detail screen is in front. It is made visible
        // again only after the detail closes and before the list is checked.
        cloud.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        detail.findViewById(R.id.layout_delete).performClick();
        // This first dialog asks for confirmation. After Confirm presses OK on it, the success
        // message becomes the latest dialog and needs its own OK.
        assertEquals("确认删除该文件？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Confirm();
        // Concatenating with "" turns a null message into the text "null" rather than throwing
        // inside the wait.
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "文件删除成功".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Confirm();
        // Acknowledging the success finishes the detail screen. m_host.Close then drops it so the
        // list screen is back on top.
        Host.Until(detail::isFinishing);
        m_host.Close();
        cloud.getWindow().getDecorView().setVisibility(View.VISIBLE);
        // The folder's presence shows the list has reloaded, and the deleted file must be absent
        // from it.
        Host.Until(() -> Host.Text(list).contains("申报材料") && !Host.Text(list).contains("软件企业认定办法.txt"));
    }

    // a plain member may not delete another member's file
    @Test
    public void memberMayNotDeleteOthersFile() throws Exception {
        // This account is not the uploader, the creator or an admin, so the delete tap brings up
        // the refusal message instead of the confirmation.
        GroupFileCloudActivity cloud = OpenGroupFiles("wangfang");
        Click((ListView) cloud.findViewById(R.id.list_view), "软件企业认定办法.txt");
        GroupFileDetailActivity detail = (GroupFileDetailActivity) m_host.Open();
        detail.findViewById(R.id.layout_delete).performClick();
        assertEquals("只有文件上传者、群主、管理员才能删除文件!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // "下载至手机" downloads into the group download manager, whose finished file opens
    @Test
    public void groupFileDownloadsIntoTheManager() throws Exception {
        GroupFileCloudActivity cloud = OpenGroupFiles();
        Click((ListView) cloud.findViewById(R.id.list_view), "软件企业认定办法.txt");
        GroupFileDetailActivity detail = (GroupFileDetailActivity) m_host.Open();
        assertEquals("下载至手机", Host.Text(detail.findViewById(R.id.text_download)).trim());
        // A fake running task with the download manager on top is installed before the download
        // tap. After the tap, the detail screen finishes and the manager opens.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(detail, GroupFileDownloadActivity.class);
        shadowOf((ActivityManager) detail.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        detail.findViewById(R.id.layout_download).performClick();
        assertTrue(detail.isFinishing());
        Activity manager = m_host.Open();
        assertTrue(manager instanceof GroupFileDownloadActivity);
        MyApplication app = (MyApplication) manager.getApplication();
        // The download completes in the background, so the manager's record for the name is polled
        // until it exists, and only then is its byte length compared.
        Host.Until(() -> app.m_FileGroupMgrImpl.GetDownloadFile("软件企业认定办法.txt") != null);
        assertEquals(203, app.m_FileGroupMgrImpl.GetDownloadFile("软件企业认定办法.txt").length());
        manager.findViewById(R.id.layout_tab_file).performClick();
        ListView files = (ListView) manager.findViewById(R.id.list_file);
        Host.Until(() -> Host.Text(files).contains("软件企业认定办法.txt"));
        // Row 0 is opened once the finished file's name shows in the file tab.
        files.performItemClick(null, 0, 0);
        GroupFileDetailActivity done = (GroupFileDetailActivity) m_host.Open();
        done.findViewById(R.id.layout_download).performClick();
        // For a downloaded file, the same button opens it with an ACTION_VIEW intent instead of
        // downloading again.
        assertEquals(Intent.ACTION_VIEW, shadowOf(done).getNextStartedActivity().getAction());
    }

    // a phone file is uploaded into the group's space
    @Test
    public void phoneFileUploadsToGroup() throws Exception {
        // The file goes in external storage so the helper's local file list can show it. mkdirs
        // makes sure the directory exists before the write.
        File file = new File(Environment.getExternalStorageDirectory(), "交流会签到表.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "张伟 李娜 王芳 刘洋".getBytes("UTF-8"));
        // Set before OpenGroupFiles so navigation stops at the helper, whose local entry lists the
        // phone's files.
        m_bHelperOnly = true;
        OpenGroupFiles();
        Activity helper = m_host.Top();
        helper.findViewById(R.id.layout_local).performClick();
        Activity local = m_host.Open();
        ListView files = (ListView) local.findViewById(R.id.list_file);
        Host.Until(() -> Host.Text(files).contains("交流会签到表.txt"));
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Items in the local list are File objects, so the match is on File.getName rather
            // than on row text.
            if (((File) files.getAdapter().getItem(i)).getName().equals("交流会签到表.txt")) files.performItemClick(null, i, i);
        }
        GroupFileDetailActivity detail = (GroupFileDetailActivity) m_host.Open();
        // On a local file's detail screen, layout_delete acts as the upload button. Tapping it
        // finishes the screen and starts the upload, which is reported by the two toasts checked
        // next.
        detail.findViewById(R.id.layout_delete).performClick();
        Host.Until(detail::isFinishing);
        assertTrue(ShadowToast.showedToast("文件开始上传"));
        Host.Until(() -> "交流会签到表.txt上传完成".equals(ShadowToast.getTextOfLatestToast()));
        // The two closes drop the detail and local screens, putting the helper back on top before
        // the group's space is opened.
        m_host.Close();
        m_host.Close();
        helper.findViewById(R.id.layout_user).performClick();
        Activity cloud = m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("交流会签到表.txt"));
    }
}
