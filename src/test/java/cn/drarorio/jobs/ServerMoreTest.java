/*
 * Runs service-posting and report-request jobs from login onward. Menu reaches the 服务通 title menu
 * and returns the screen the chosen item opens. Type fills one form field through its own text
 * screen, and PickPicture with OpenGallery supplies the picture the form requires. The form tests
 * post a service, find it among the user's own services and rename it, then walk the form's
 * validation messages in the order the form reports them.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;

/** More 服务通 / 政务通 jobs, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServerMoreTest extends AppTest {

    /**
     * Logs in, switches to the home tab, opens the 服务通 tool, and returns the screen that the
     * title-menu item szItem starts.
     */
    private Activity Menu(String szItem) throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity server = ServerTest.OpenTool(m_host, "服务通");
        server.findViewById(R.id.m_right1_image).performClick();
        ServerTest.Pick(szItem);
        return m_host.Open();
    }

    /**
     * Each form row opens its own edit screen. The text is typed there, confirmed with the title
     * button, and that screen is closed to return to the form.
     */
    private void Type(Activity form, int nRow, String szText) throws Exception {
        form.findViewById(nRow).performClick();
        Activity edit = m_host.Open();
        ((android.widget.EditText) edit.findViewById(R.id.set_editText)).setText(szText);
        edit.findViewById(R.id.m_right1).performClick();
        m_host.Close();
    }

    @Test
    public void postAServiceWithItsPictureAndSeeItAmongMine() throws Exception {
        Activity post = Menu("发布服务");
        post.findViewById(R.id.layout_post).performClick();
        // With nothing filled in, the first complaint is about the picture.
        assertEquals("请选择产品图片！", ShadowToast.getTextOfLatestToast());

        PickPicture(post);

        post.findViewById(R.id.layout_type).performClick();
        Activity kinds = m_host.Open();
        kinds.findViewById(R.id.layout_industry1).performClick();
        // These are two popup picks, the kind and then its sub-kind, which the form shows joined
        // by a hyphen.
        ServerTest.Pick("工程咨询");
        ServerTest.Pick("项目评估");
        kinds.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        Type(post, R.id.layout_describe, "研发项目可行性评估");
        Type(post, R.id.layout_price, "18000");
        Type(post, R.id.layout_server_describe, "为企业研发中心和技改项目出具第三方可行性评估报告，十个工作日交付。");
        ServerTest.UntilShown(post, "工程咨询-项目评估", "研发项目可行性评估", "18000");
        post.findViewById(R.id.layout_post).performClick();
        ServerTest.UntilToast("发布成功");
        // Close returns the screen underneath, and its title menu is reused.
        Activity server = m_host.Close();

        server.findViewById(R.id.m_right1_image).performClick();
        ServerTest.Pick("我的服务");
        Activity mine = m_host.Open();
        ServerTest.UntilShown(mine, "研发项目可行性评估", "软件产品登记测试");
        // edit it: the row's first button opens the form with the service, 发布 saves the new name
        assertTrue(OrgTest.ClickIn(mine.getWindow().getDecorView(), "研发项目可行性评估", R.id.image_more));
        // The first click in the row opens its actions, and the idle comes before the second click
        // in the same row.
        Host.Idle(100);
        assertTrue(OrgTest.ClickIn(mine.getWindow().getDecorView(), "研发项目可行性评估", R.id.text_contact));
        Activity edit = m_host.Open();
        // The edit form is used once m_kind2 is no longer empty. A null field would also end the
        // wait, because "".equals(null) is false.
        Host.Until(() -> !"".equals(ReflectionHelpers.getField(edit, "m_kind2")));
        Type(edit, R.id.layout_describe, "研发项目评估");
        edit.findViewById(R.id.layout_post).performClick();
        Host.Until(edit::isFinishing);
        m_host.Close();
        // The old name is not a substring of the new one, so both checks together prove a rename
        // rather than an added row.
        Host.Until(() -> Shown(mine).contains("研发项目评估") && !Shown(mine).contains("研发项目可行性评估"));
    }

    @Test
    public void askForAReportChatsWithTheOnlineService() throws Exception {
        m_host.Login("wangfang", "123456");
        // The peer client is set up before the chat so it can record what the app sends, and Got
        // is polled until it stops returning null.
        ContactsTest.Peer kefu = new ContactsTest.Peer(m_standIns, "kefu");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity org = ServerTest.OpenTool(m_host, "政务通");
        ServerTest.UntilShown(org, "决策支持");
        assertTrue(ServerTest.TapRow(org.findViewById(R.id.gridview), "决策支持"));
        // The report screen starts only after a call comes back, so OpenWhenStarted retries until
        // it appears.
        Activity decision = ServerTest.OpenWhenStarted(m_host);
        decision.findViewById(R.id.img_right1).performClick();
        ServerTest.Pick("索 取 报 告");
        Activity chat = m_host.Open();
        assertTrue(chat instanceof cn.drarorio.activity.contacts.user.UserChatActivity);
        ServerTest.UntilShown(chat, "在线客服");
        ((android.widget.EditText) chat.findViewById(R.id.edit_message)).setText("请发一份软件产业发展报告");
        chat.findViewById(R.id.button_send).performClick();
        Host.Until(() -> kefu.Got("MESSAGE") != null);
        assertEquals("请发一份软件产业发展报告", kefu.Got("MESSAGE").GetAttrib("msg"));
    }

    /** Picks a gallery picture through the form's image dialog, crops it and waits for its upload. */
    private static void PickPicture(Activity post) throws Exception {
        OpenGallery(post);
        Host.PickPicture(post, "office.jpg", 454, 414);
        // Both the shown image and a non-empty upload URL are required, because the picture is set
        // before the upload finishes.
        Host.Until(() -> ((android.widget.ImageView) post.findViewById(R.id.view_header)).getDrawable() != null
                && !"".equals(ReflectionHelpers.getField(post, "m_imsgeUrl")));
    }

    private static void OpenGallery(Activity post) {
        post.findViewById(R.id.userset_headview_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text must match exactly, so only the gallery entry of the dialog is clicked.
        assertTrue(Click(dialog.getWindow().getDecorView(), "从相册选择"));
    }

    @Test
    public void rulesOfTheServiceForm() throws Exception {
        Activity post = Menu("发布服务");
        OpenGallery(post);
        // A .bmp file answers the gallery request. The form must reject it with a toast and start
        // no crop screen, which the empty queue of started-for-result activities shows.
        Host.Answer(post, new Intent().setData(Uri.fromFile(new File("/sdcard/office.bmp"))));
        assertEquals("相片格式不支持", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult());
        PickPicture(post);
        post.findViewById(R.id.layout_post).performClick();
        // With a picture present, the next missing item reported is the category.
        assertEquals("请选择选择服务分类！", ShadowToast.getTextOfLatestToast());

        post.findViewById(R.id.layout_type).performClick();
        Activity kinds = m_host.Open();
        kinds.findViewById(R.id.layout_industry1).performClick();
        ServerTest.Pick("工程咨询");
        ServerTest.Pick("项目评估");
        kinds.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        Type(post, R.id.layout_describe, "研发中心与技改项目的第三方可行性评估");
        post.findViewById(R.id.layout_post).performClick();
        // The 18-character description exceeds the 15-character limit, while the 9-character one
        // typed next passes.
        assertEquals("服务简要描述字数在15个之内！", ShadowToast.getTextOfLatestToast());
        Type(post, R.id.layout_describe, "研发项目可行性评估");
        Type(post, R.id.layout_server_describe, "十个工作日交付。");
        post.findViewById(R.id.layout_post).performClick();
        // The 8-character detail is under the minimum of 20. The 33-character text typed next
        // falls between 20 and 600, which leaves only the price missing.
        assertEquals("服务详细信息字数限制20~600字！", ShadowToast.getTextOfLatestToast());
        Type(post, R.id.layout_server_describe, "为企业研发中心和技改项目出具第三方可行性评估报告，十个工作日交付。");
        post.findViewById(R.id.layout_post).performClick();
        assertEquals("请填写可提供价格！", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view under root that shows exactly szText. */
    static boolean Click(android.view.View root, String szText) {
        // Only text views with exactly equal text count, buttons included. The search is
        // depth-first and stops at the first hit.
        if (root instanceof android.widget.TextView && szText.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (Click(((ViewGroup) root).getChildAt(i), szText)) return true;
            }
        }
        return false;
    }
}
