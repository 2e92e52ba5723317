/*
 * Covers the 政策通 policy hub, signed in or as a guest: the news, declare and interpretation lists,
 * news and interpretation details, favourites and the favourites screen. Each test opens the hub
 * through OpenPolicy and finds rows with TapRow, which looks only at lists that are shown and
 * builds every row through its adapter. Favourite state is read from the resource id of the star
 * icon's drawable. ReportError checks the detail menu's error report twice: once by its toast and
 * once by the record that reaches the back end's feedbacks collection through m_standIns.m_rest.
 * Other tests cover the copy-link, share, comment, image-viewer and failed-fetch paths.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.activity.homePage.collect.MyCollectActivity;
import cn.drarorio.activity.homePage.collect.NewsHistoryViewActivity;
import cn.drarorio.activity.homePage.policy.NewsInterpretationViewActivity;
import cn.drarorio.activity.homePage.policy.NewsViewActivity;
import cn.drarorio.activity.homePage.policy.PolicyActivity;

/** Policy jobs: the 政策通 hub, its lists and details, favourites and the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest extends AppTest {
    /**
     * The title of news 1003; the copy-link and share tests expect the link for this item to end
     * in id=1003.
     */
    private static final String NEWS_1003 = "济南市促进数字经济发展若干政策措施";

    /**
     * Works with or without a login; the guest tests call it without one.
     */
    private PolicyActivity OpenPolicy() throws Exception {
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        ((GridView) m_host.Tab().findViewById(R.id.gridview_tool)).performItemClick(null, 0, 0);
        return (PolicyActivity) m_host.Open();
    }

    /** The row of the visible list that shows the title, clicked as a user taps it. */
    private static void TapRow(View root, int nListId, String szTitle) throws Exception {
        // Waits until the title is shown anywhere under root before looking for its row.
        Host.Until(() -> Host.Text(root).contains(szTitle));
        // Several lists can share one id, one per pager page, so only those for which isShown
        // holds are collected.
        java.util.ArrayList<View> lists = new java.util.ArrayList<>();
        Lists(root, nListId, lists);
        for (View view : lists) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are built from the adapter with no recycled view, so rows scrolled out of
                // sight are found as well; the first row whose text contains the title is clicked
                // at its position.
                View row = list.getAdapter().getView(i, null, list);
                if (Host.Text(row).contains(szTitle)) {
                    list.performItemClick(row, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + szTitle);
    }

    private static void Lists(View view, int nId, java.util.List<View> lists) {
        // A matching list is still searched below, so nested lists with the same id are found too.
        if (view.getId() == nId && view.isShown()) lists.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Lists(((android.view.ViewGroup) view).getChildAt(i), nId, lists);
            }
        }
    }

    private static int Icon(Activity activity, int nId) {
        // The drawable's source resource id tells the favourite state, icon_news_save or
        // icon_news_save_on.
        return shadowOf(((ImageView) activity.findViewById(nId)).getDrawable()).getCreatedFromResId();
    }

    /** 报错 of the detail's menu sends the chosen error of its news to the back end, as the news detail does. */
    private void ReportError(Activity detail) throws Exception {
        java.util.List<CmdPacket> stored;
        synchronized (m_standIns.m_rest) {     // the stand-in's threads make and fill its collections under its lock
            stored = m_standIns.m_rest.Records("feedbacks");
        }
        // Opens the detail menu, picks its 报错 row, and then chooses the second error kind in the
        // dialog.
        detail.findViewById(R.id.m_right1image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_bug).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The thanks toast is asserted at once, before anything has reached the back end.
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // For news 1003 the expected text is "newsid:1003内容有误"; with no newsid extra it would be
        // "newsid:0内容有误".
        String szReport = "newsid:" + detail.getIntent().getLongExtra("newsid", 0) + "内容有误";
        // Reads the same list object again under the lock until its first record carries that
        // feedback text.
        Host.Until(() -> {
            synchronized (m_standIns.m_rest) {
                return !stored.isEmpty() && stored.get(0).GetAttrib("feedback").equals(szReport);
            }
        });
    }

    /**
     * Clicks row nPosition of the latest popup's list; row 1 of the hub's right-hand menu opens
     * MyCollectActivity.
     */
    private void PopupItem(int nPosition) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.list_popup)).performItemClick(null, nPosition, 0);
    }

    @Test
    public void newsListOpensDetailAndFavouriteShowsInMyFavourites() throws Exception {
        m_host.Login("zhangwei", "123456");
        PolicyActivity policy = OpenPolicy();
        View page = policy.findViewById(R.id.m_viewpager);
        Host.Until(() -> Shown(policy).contains("工业和信息化部关于促进软件产业高质量发展的通知"));
        TapRow(page, R.id.list_news, NEWS_1003);
        Activity detail = m_host.Open();
        assertTrue(detail instanceof NewsViewActivity);
        Host.Until(() -> Shown(detail).contains(NEWS_1003 + "\n发布时间"));
        // The news starts out not favourited for this user; the click turns the icon on.
        assertEquals(R.mipmap.icon_news_save, Icon(detail, R.id.m_right2image));
        detail.findViewById(R.id.m_right2image).performClick();
        Host.Until(() -> Icon(detail, R.id.m_right2image) == R.mipmap.icon_news_save_on);
        m_host.Close();

        // the new favourite is listed; its detail un-favourites it, and the list drops it
        policy.findViewById(R.id.m_right1_image).performClick();
        PopupItem(1);
        Activity collect = m_host.Open();
        assertTrue(collect instanceof MyCollectActivity);
        // The favourites screen's pager holds lists under the same list_news id, and TapRow looks
        // only at the shown ones.
        TapRow(collect.findViewById(R.id.vPager), R.id.list_news, NEWS_1003);
        Activity history = m_host.Open();
        assertTrue(history instanceof NewsHistoryViewActivity);
        Host.Until(() -> Shown(history).contains(NEWS_1003 + "\n发布时间"));
        // The report path is checked from the favourites detail as well as from the news detail.
        ReportError(history);
        history.findViewById(R.id.m_right2image).performClick();
        Host.Until(() -> Icon(history, R.id.m_right2image) == R.mipmap.icon_news_save);
        // Back is pressed and the host closes the screen, so the favourites list sees the
        // un-favourite when it comes back.
        history.findViewById(R.id.text_back).performClick();
        m_host.Close();
        Host.Until(() -> !Shown(collect).contains(NEWS_1003));
        // The other favourite stays; the user had it before, as favouritedNewsOpensWithTheIconOn
        // shows.
        assertTrue(Shown(collect).contains("工业和信息化部关于促进软件产业高质量发展的通知"));
    }

    @Test
    public void deleteAllFavouritesEmptiesTheList() throws Exception {
        m_host.Login("zhangwei", "123456");
        OpenPolicy().findViewById(R.id.m_right1_image).performClick();
        PopupItem(1);
        Activity collect = m_host.Open();
        Host.Until(() -> Shown(collect).contains("关于组织申报2025年度软件企业认定的通知"));
        // The right-hand icon enters edit mode, where button_all_delete is offered.
        collect.findViewById(R.id.m_right1_image).performClick();
        Host.Idle(100);
        collect.findViewById(R.id.button_all_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Deletion only happens after the confirm dialog's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Until(() -> !Shown(collect).contains("关于组织申报2025年度软件企业认定的通知"));
        assertFalse(Shown(collect).contains("工业和信息化部关于促进软件产业高质量发展的通知"));
    }

    @Test
    public void guestFavouriteAsksToLogIn() throws Exception {
        PolicyActivity policy = OpenPolicy();
        TapRow(policy.findViewById(R.id.m_viewpager), R.id.list_news, NEWS_1003);
        Activity detail = m_host.Open();
        Host.Until(() -> Shown(detail).contains(NEWS_1003));
        detail.findViewById(R.id.m_right2image).performClick();
        // Compared by simple name, spelled LoginActvity as the class is named.
        assertEquals("LoginActvity", m_host.Open().getClass().getSimpleName());
    }

    @Test
    public void declareAndInterpretationPagesOpenTheirDetails() throws Exception {
        PolicyActivity policy = OpenPolicy();
        ViewPager pager = (ViewPager) policy.findViewById(R.id.m_viewpager);
        policy.findViewById(R.id.layout_declare).performClick();
        Host.Until(() -> Shown(policy).contains("2025年省级中小企业数字化转型项目申报指南"));
        policy.findViewById(R.id.layout_interpretation).performClick();
        // Lets the interpretation page's list load before TapRow searches it.
        Host.Idle(200);
        // the interpretation opens with its own title and text
        TapRow(pager, R.id.list_news, "一图读懂");
        Activity interp = m_host.Open();
        assertTrue(interp instanceof NewsInterpretationViewActivity);
        Host.Until(() -> Shown(interp).contains("一图读懂：软件产业高质量发展政策要点"));
    }

    @Test
    public void detailMenuCopiesLinkAndReportsAnError() throws Exception {
        PolicyActivity policy = OpenPolicy();
        TapRow(policy.findViewById(R.id.m_viewpager), R.id.list_news, NEWS_1003);
        Activity detail = m_host.Open();
        Host.Until(() -> Shown(detail).contains(NEWS_1003 + "\n发布时间"));
        // copy link
        detail.findViewById(R.id.m_right1image).performClick();
        // The menu is fetched from the application's latest popup, which is the one the click just
        // showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_copy_link).performClick();
        assertEquals("复制链接成功", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                detail.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard text is also the assertion message, so a failure shows the whole link.
        assertTrue(clipboard.getText().toString(), clipboard.getText().toString().endsWith("id=1003"));
        // report an error
        detail.findViewById(R.id.m_right1image).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_bug).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.Until(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // the page's script hands a tapped image to the app
        Object listener = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_content)).getJavascriptInterface("imagelistener");
        java.lang.reflect.Method open = listener.getClass().getMethod("openImage", String.class, int.class);
        // On current Android versions a WebView only exposes methods carrying @JavascriptInterface
        // to scripts, so the annotation is part of what is tested.
        assertTrue(open.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // Two comma-separated images with index 1 (zero-based) make the viewer show "2/2".
        open.invoke(listener, "http://a.example/1.png,http://a.example/2.png", 1);
        Activity images = m_host.Open();
        assertEquals("ShowWebImageActivity", images.getClass().getSimpleName());
        assertTrue(Shown(images), Shown(images).contains("2/2"));
    }

    @Test
    public void interpretationFavouriteShowsInMyFavourites() throws Exception {
        m_host.Login("zhangwei", "123456");
        PolicyActivity policy = OpenPolicy();
        ViewPager pager = (ViewPager) policy.findViewById(R.id.m_viewpager);
        policy.findViewById(R.id.layout_interpretation).performClick();
        Host.Idle(200);
        // Switching to the interpretation tab and idling first lets its list load before the
        // search.
        TapRow(pager, R.id.list_news, "济南市数字经济");
        Activity interp = m_host.Open();
        Host.Until(() -> Shown(interp).contains("解读：济南市数字经济发展政策措施"));
        ReportError(interp);
        interp.findViewById(R.id.m_right2image).performClick();
        Host.Until(() -> Icon(interp, R.id.m_right2image) == R.mipmap.icon_news_save_on);
        m_host.Close();
        policy.findViewById(R.id.m_right1_image).performClick();
        PopupItem(1);
        Activity collect = m_host.Open();
        // text_menu_policy switches the favourites screen to the tab where interpretations are
        // listed.
        collect.findViewById(R.id.text_menu_policy).performClick();
        Host.Until(() -> Host.Text(collect.findViewById(R.id.vPager)).contains("济南市数字经济"));
    }

    @Test
    public void failedNewsFetchTellsTheUser() throws Exception {
        // The REST server is stopped before the hub opens, so its first news fetch fails.
        m_standIns.m_rest.stop();
        PolicyActivity policy = OpenPolicy();
        Host.Until(() -> "网络请求异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing from the failed fetch is shown.
        assertFalse(Shown(policy).contains("工业和信息化部关于促进软件产业高质量发展的通知"));
    }
    @Test
    public void favouritedNewsOpensWithTheIconOn() throws Exception {
        m_host.Login("zhangwei", "123456");
        PolicyActivity policy = OpenPolicy();
        TapRow(policy.findViewById(R.id.m_viewpager), R.id.list_news, "工业和信息化部关于促进软件产业高质量发展的通知");
        Activity detail = m_host.Open();
        Host.Until(() -> Shown(detail).contains("工业和信息化部关于促进软件产业高质量发展的通知\n发布时间"));
        // This item is already a favourite of this user, so the detail opens with the icon on and
        // no click is needed.
        assertEquals(R.mipmap.icon_news_save_on, Icon(detail, R.id.m_right2image));
    }

    // a comment written on a news item is kept for it and listed under it; an empty one is refused.
    @Test
    public void commentShowsInTheNewsCommentList() throws Exception {
        m_host.Login("zhangwei", "123456");
        PolicyActivity policy = OpenPolicy();
        TapRow(policy.findViewById(R.id.m_viewpager), R.id.list_news, NEWS_1003);
        Activity detail = m_host.Open();
        // No comments exist before this one is sent.
        Host.Until(() -> Shown(detail).contains("暂无评论"));
        detail.findViewById(R.id.layout_comment).performClick();
        Activity comment = m_host.Open();
        android.widget.EditText box = (android.widget.EditText) comment.findViewById(R.id.text_comment);
        // Text of only spaces counts as empty, so the send check trims what is typed.
        box.setText("  ");
        comment.findViewById(R.id.button_send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        box.setText("措施很实在");
        comment.findViewById(R.id.button_send).performClick();
        // A sent comment finishes the comment screen, and the host then closes it.
        Host.Until(comment::isFinishing);
        m_host.Close();
        // The new entry shows the author, the relative time 刚刚 and the text, each on its own line.
        Host.Until(() -> Shown(detail).contains("张伟\n刚刚\n措施很实在"));
        assertFalse(Shown(detail).contains("暂无评论"));
        // the empty one was never sent: the list holds just the one comment
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.layout_comment_content)).getChildCount());
    }

    // 分享 of a news item hands its title and a link to it on to the share sheet.
    @Test
    public void shareHandsTheNewsToTheShareSheet() throws Exception {
        PolicyActivity policy = OpenPolicy();
        TapRow(policy.findViewById(R.id.m_viewpager), R.id.list_news, NEWS_1003);
        Activity detail = m_host.Open();
        Host.Until(() -> Shown(detail).contains(NEWS_1003 + "\n发布时间"));
        detail.findViewById(R.id.m_right1image).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_share).performClick();
        // The share row starts a chooser; the intent to share is wrapped inside it as
        // EXTRA_INTENT.
        Intent sheet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(NEWS_1003, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // (?s) lets the pattern cross line breaks; the text must end with 查看详情： and a link whose
        // last part is =1003.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*查看详情：http\\S*=1003"));
    }
}
