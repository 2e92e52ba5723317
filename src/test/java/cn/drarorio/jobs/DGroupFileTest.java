package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.StandIns;
import cn.drarorio.activity.contacts.group.GroupFileCloudActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.model.ImsFileItem;

/** Area D, group space: the group's file list, folders, a file's detail. */
@RunWith(RobolectricTestRunner.class)
public class DGroupFileTest {
    private StandIns m_standIns;
    private Host m_host;

    @Before
    public void start() throws Exception {
        m_standIns = new StandIns();
        // the app keeps its retrofit services in static fields: a new JVM test starts with none
        for (Field field : UtilHttpRequest.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        m_host = new Host();
    }

    @After
    public void stop() {
        m_standIns.Stop();
    }

    /** Contacts → 群组 → the group's chat → group info → 群文件 → 群空间. */
    private GroupFileCloudActivity OpenGroupFiles() throws Exception {
        Activity contacts = m_host.Login("zhangwei", "123456");
        contacts.findViewById(R.id.text_menu_3).performClick();
        ListView groups = (ListView) contacts.findViewById(R.id.list_my_group);
        Host.Until(() -> Host.Text(groups).contains("软件产业交流群"));
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            if (Host.Text(groups.getChildAt(i)).contains("软件产业交流群")) groups.performItemClick(groups.getChildAt(i), i, i);
        }
        Activity chat = m_host.Open();
        chat.findViewById(R.id.m_right1).performClick();
        Activity info = m_host.Open();
        Host.Until(() -> info.findViewById(R.id.group_file_layout).hasOnClickListeners());
        info.findViewById(R.id.group_file_layout).performClick();
        Activity helper = m_host.Open();
        helper.findViewById(R.id.layout_user).performClick();
        GroupFileCloudActivity cloud = (GroupFileCloudActivity) m_host.Open();
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.list_view)).contains("软件企业认定办法.txt"));
        return cloud;
    }

    private static void Click(ListView list, String szName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (szName.equals(((ImsFileItem) list.getAdapter().getItem(i)).m_szFileName)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(szName + " not in the list");
    }

    // D7
    @Test
    public void groupFilesShowFoldersAndSpace() throws Exception {
        GroupFileCloudActivity cloud = OpenGroupFiles();
        ListView list = (ListView) cloud.findViewById(R.id.list_view);
        // folders first
        assertEquals("申报材料", ((ImsFileItem) list.getAdapter().getItem(0)).m_szFileName);
        assertTrue(!Host.Text(list).contains("政策解读"));
        Host.Until(() -> Host.Text(cloud.findViewById(R.id.text_space)).contains("已使用:303B"));

        // a new folder inside 申报材料
        Click(list, "申报材料");
        Host.Until(() -> Host.Text(list).contains("申报表.txt"));
        assertTrue(!Host.Text(list).contains("软件企业认定办法.txt"));
        cloud.findViewById(R.id.m_right1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowView(dialog)).setText("营业执照");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(() -> Host.Text(list).contains("营业执照"));

        // back to the root: the new folder is not there
        cloud.findViewById(R.id.m_back).performClick();
        Host.Until(() -> Host.Text(list).contains("软件企业认定办法.txt"));
        assertTrue(!Host.Text(list).contains("营业执照"));
    }

    private static android.view.View shadowView(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getView();
    }
}
