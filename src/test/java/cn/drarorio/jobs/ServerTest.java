/*
 * Exercises 服务通 from the home tool grid. It covers the service, agency and demand lists with their
 * kind and sort popups, detail and comment screens, orders, favourites, posting and editing
 * demands, city choice, and proposal requests. The helpers OpenTool, TapRow, Tap and Pick find
 * what to tap by the text the adapters render. UntilShown, UntilToast and OpenWhenStarted wait for
 * asynchronous loads by polling the visible text. Results written on one screen are read back on
 * another, or over HTTP through Get, so the order of steps inside each test matters.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.server.ServerActivity;
import cn.drarorio.activity.homePage.server.ServerDetailActivity;
import cn.drarorio.activity.homePage.server.ServerEvaluationActivity;
import cn.drarorio.activity.homePage.server.ServerNeedDetailActivity;
import cn.drarorio.activity.homePage.server.ServerOrgActivity;
import cn.drarorio.activity.homePage.server.ServerSearchNeedListActivity;
import cn.drarorio.activity.homePage.server.ServerSearchOrgListActivity;
import cn.drarorio.activity.homePage.server.ServerSearchServerListActivity;

/** 服务通 jobs, run from the home tab's tool grid. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTest {
    /** Taps the home page's tool named szName and opens the screen it starts. */
    static Activity OpenTool(Host host, String szName) throws Exception {
        // Tools are matched by substring against each tile's built view and clicked with the
        // position as id. The first match wins, and the started screen is returned from
        // host.Open().
        Activity home = host.Tab();
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridview_tool);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (Host.Text(grid.getAdapter().getView(i, null, grid)).contains(szName)) {
                grid.performItemClick(null, i, i);
                return host.Open();
            }
        }
        throw new AssertionError("no tool " + szName);
    }

    /** The list under root whose row (not a header) shows szText, and that row's position. */
    static boolean TapRow(View root, String szText) {
        // A list without an adapter is skipped as a list but is still searched through its
        // children.
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            android.widget.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A negative view type marks the header and footer rows that a ListView's
                // HeaderViewListAdapter adds, which are not data rows.
                if (adapter.getItemViewType(i) < 0) continue;
                if (Host.Text(adapter.getView(i, null, (ViewGroup) list)).contains(szText)) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        // The search is depth-first over the view tree, so the first list in child order that
        // holds the text is the one tapped.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (TapRow(((ViewGroup) root).getChildAt(i), szText)) return true;
            }
        }
        return false;
    }

    /**
     * Searches the whole window like TapRow, but fails the test with the missing text.
     */
    static void Tap(Activity a, String szText) {
        assertTrue("no row " + szText, TapRow(a.getWindow().getDecorView(), szText));
    }

    /** Picks the row szText of the popup shown last. */
    static void Pick(String szText) {
        // Reads the popup the application showed most recently, so Pick must follow the click that
        // opened that popup.
        View content = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue("no choice " + szText, TapRow(content, szText));
    }

    static void Confirm() throws Exception {
        // The latest dialog is cast to AlertDialog, so this only works when the last dialog shown
        // is an AlertDialog. The positive button is pressed, followed by a short idle.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
    }

    static void UntilShown(Activity a, String... arrText) throws Exception {
        try {
            // Polls until every entry of arrText appears in the screen's visible text. With no
            // arguments the condition holds at once.
            Host.Until(() -> {
                String szShown = Shown(a);
                for (String szText : arrText) if (!szShown.contains(szText)) return false;
                return true;
            });
        } catch (AssertionError e) {
            // A timeout is rethrown as a new AssertionError that carries the screen class and its
            // full text in place of the original message.
            throw new AssertionError(a.getClass().getSimpleName() + " shows:\n" + Shown(a));
        }
    }

    /** Opens the screen that the app starts once a call has come back. */
    static Activity OpenWhenStarted(Host host) throws Exception {
        // A one-slot array carries the opened screen out of the lambda, which can capture only
        // effectively final locals.
        Activity[] opened = new Activity[1];
        Host.Until(() -> {
            try {
                // An AssertionError from host.Open() is read as "not started yet" and polled
                // again, while any other exception propagates.
                opened[0] = host.Open();
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        return opened[0];
    }

    static void UntilToast(String szText) throws Exception {
        // Only the most recent toast is compared, and it must equal szText exactly.
        Host.Until(() -> szText.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeShowsKindsTabsAndLikedServices() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        assertTrue(server instanceof ServerActivity);
        // The home lists load asynchronously, so a kind, an agency and a liked service are awaited
        // together.
        UntilShown(server, "工程咨询", "北京智信软件评估中心", "软件企业评估咨询");
    }

    @Test
    public void kindFilteredServicesDetailAndComments() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "工程咨询");
        // The grid picks the kind, layout_server switches to services, and text_more opens the
        // full list.
        assertTrue(TapRow(server.findViewById(R.id.gridview), "工程咨询"));
        server.findViewById(R.id.layout_server).performClick();
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        assertTrue(list instanceof ServerSearchServerListActivity);
        UntilShown(list, "建设项目造价咨询", "8000起");
        // A service of another kind must be absent from the filtered list.
        assertTrue(!Shown(list).contains("软件企业评估咨询"));
        // a kind without services empties the list
        list.findViewById(R.id.layout_type).performClick();
        Pick("项目评估");
        Host.Until(() -> !Shown(list).contains("建设项目造价咨询"));
        // all kinds, 好评率从低到高: 0.90, 0.92, 0.95
        list.findViewById(R.id.layout_type).performClick();
        Pick("全部");
        UntilShown(list, "软件产品登记测试");
        list.findViewById(R.id.layout_sort).performClick();
        Pick("好评率从低到高");
        // The indexOf >= 0 guard is needed because a missing name gives -1, which would otherwise
        // compare as coming first.
        Host.Until(() -> Shown(list).indexOf("软件企业评估咨询") >= 0
                && Shown(list).indexOf("软件企业评估咨询") < Shown(list).indexOf("建设项目造价咨询"));

        Tap(list, "建设项目造价咨询");
        Activity detail = m_host.Open();
        assertTrue(detail instanceof ServerDetailActivity);
        UntilShown(detail, "建设项目造价咨询", "￥8000起", "地址：北京市朝阳区建国路88号");

        detail.findViewById(R.id.layout_comment).performClick();
        Activity comments = m_host.Open();
        assertTrue(comments instanceof ServerEvaluationActivity);
        UntilShown(comments, "全部（", "造价审核细致，节省了不少费用。");
    }

    @Test
    public void allKindsAgenciesFilterAndAgencyPage() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "全部", "华普工程咨询");
        assertTrue(TapRow(server.findViewById(R.id.gridview), "全部"));
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        assertTrue(list instanceof ServerSearchOrgListActivity);
        UntilShown(list, "北京智信软件评估中心", "华普工程咨询");
        list.findViewById(R.id.layout_sort).performClick();
        Pick("好评率从低到高");
        Host.Until(() -> Shown(list).indexOf("华普工程咨询") < Shown(list).indexOf("北京智信软件评估中心"));

        list.findViewById(R.id.layout_type).performClick();
        Pick("工程咨询");
        // After a kind is picked, the agency without that kind drops out while the other agency
        // stays.
        Host.Until(() -> !Shown(list).contains("北京智信软件评估中心"));
        UntilShown(list, "华普工程咨询");

        // The agency page must show the agency and its service, and layout_case then switches it
        // to the agency's cases.
        Tap(list, "华普工程咨询");
        Activity org = m_host.Open();
        assertTrue(org instanceof ServerOrgActivity);
        UntilShown(org, "华普工程咨询", "建设项目造价咨询");
        org.findViewById(R.id.layout_case).performClick();
        // The expected case date is midnight today minus 120 days. 120 * 86400000 ms is
        // 10,368,000,000, which is beyond the int range, so the L suffix keeps the product a long.
        // The result is formatted as yyyy-MM-dd.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        UntilShown(org, "济南市某写字楼项目", new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTimeInMillis() - 120 * 86400000L));
    }

    @Test
    public void needsAndNeedDetail() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "软件评估");
        // layout_need switches the home list to demands before text_more opens the full list.
        server.findViewById(R.id.layout_need).performClick();
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        assertTrue(list instanceof ServerSearchNeedListActivity);
        UntilShown(list, "软件产品登记测试需求", "办公楼改造项目造价评估");
        list.findViewById(R.id.layout_sort).performClick();
        Pick("发布时间从低到高");
        // Sorting by time ascending must put the first title ahead of the second.
        Host.Until(() -> Shown(list).indexOf("办公楼改造项目造价评估") < Shown(list).indexOf("软件产品登记测试需求"));

        Tap(list, "软件产品登记测试需求");
        Activity detail = m_host.Open();
        assertTrue(detail instanceof ServerNeedDetailActivity);
        UntilShown(detail, "深圳云帆数据科技有限公司", "我单位自研数据治理平台");
    }

    @Test
    public void orderAndCollectAService() throws Exception {
        m_host.Login("wangfang", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "工程咨询");
        assertTrue(TapRow(server.findViewById(R.id.gridview), "工程咨询"));
        server.findViewById(R.id.layout_server).performClick();
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        UntilShown(list, "建设项目造价咨询");
        Tap(list, "建设项目造价咨询");
        ServerDetailActivity detail = (ServerDetailActivity) m_host.Open();
        UntilShown(detail, "8000起");
        // The detail screen starts uncollected, so the first click must collect it.
        assertTrue(!detail.m_bIsCollection);

        detail.findViewById(R.id.layout_msg).performClick();
        UntilToast("收藏成功");
        // The icon is checked by the resource it was created from: the collected icon after the
        // first click and the plain icon after the second click undoes it.
        assertEquals(R.mipmap.icon_collect_true, shadowOf(((ImageView) detail.findViewById(R.id.image_msg)).getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.layout_msg).performClick();
        // The undo is awaited through the public m_bIsCollection flag rather than through a toast.
        Host.Until(() -> !detail.m_bIsCollection);
        assertEquals(R.mipmap.icon_collect, shadowOf(((ImageView) detail.findViewById(R.id.image_msg)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.layout_order).performClick();
        Confirm();
        UntilToast("提交成功，请到我的订单->我的需求订单中查看");
        // Ordering the same service a second time must give the already-ordered toast instead of
        // the success toast.
        detail.findViewById(R.id.layout_order).performClick();
        Confirm();
        UntilToast("已经订购，请到我的订单->我的需求订单中查看");
    }

    /** Logs in, opens 服务通 and picks szItem of its title menu. */
    private Activity Menu(String szUser, String szItem) throws Exception {
        m_host.Login(szUser, "123456");
        // Switches to the home tab after login, because OpenTool reads the tool grid from the
        // current tab.
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity server = OpenTool(m_host, "服务通");
        server.findViewById(R.id.m_right1_image).performClick();
        Pick(szItem);
        return m_host.Open();
    }

    @Test
    public void confirmAnOrderPlacedWithMe() throws Exception {
        Activity orders = Menu("zhangwei", "我的订单");
        orders.findViewById(R.id.layout_server).performClick();
        Activity done = m_host.Open();
        UntilShown(done, "我的服务订单", "软件产品登记测试", "需求方：陈静");
        // The first click opens the row's action buttons. After the idle, the second click in the
        // same row confirms the order.
        assertTrue(OrgTest.ClickIn(done.getWindow().getDecorView(), "软件产品登记测试", R.id.image_more));
        Host.Idle(100);
        assertTrue(OrgTest.ClickIn(done.getWindow().getDecorView(), "软件产品登记测试", R.id.text_collect));
        Confirm();
        // Once confirmed, the order leaves this list. Reopening the screen and switching to
        // layout_ing shows it among the other orders there.
        Host.Until(() -> !Shown(done).contains("软件产品登记测试"));

        m_host.Close();
        orders.findViewById(R.id.layout_server).performClick();
        Activity again = m_host.Open();
        again.findViewById(R.id.layout_ing).performClick();
        UntilShown(again, "软件产品登记测试", "软件企业评估咨询");
    }

    @Test
    public void commentOnAFinishedOrder() throws Exception {
        Activity orders = Menu("zhangwei", "我的订单");
        orders.findViewById(R.id.layout_need).performClick();
        Activity done = m_host.Open();
        // layout_finish switches to finished orders, where the comment action is offered.
        done.findViewById(R.id.layout_finish).performClick();
        UntilShown(done, "我的需求订单", "建设项目造价咨询", "服务机构：北京华普工程咨询有限公司");
        assertTrue(OrgTest.ClickIn(done.getWindow().getDecorView(), "建设项目造价咨询", R.id.image_more));
        Host.Idle(100);
        assertTrue(OrgTest.ClickIn(done.getWindow().getDecorView(), "建设项目造价咨询", R.id.text_collect));
        Activity comment = m_host.Open();
        UntilShown(comment, "标题：建设项目造价咨询");
        comment.findViewById(R.id.text_submit).performClick();
        // Submitting without a grade is refused. m_s1 then sets a grade before the text is typed.
        assertEquals("请选择评价等级", ShadowToast.getTextOfLatestToast());
        comment.findViewById(R.id.m_s1).performClick();
        ((android.widget.EditText) comment.findViewById(R.id.edit_content)).setText("报告及时，沟通顺畅。");
        comment.findViewById(R.id.text_submit).performClick();
        UntilToast("评论成功");
        m_host.Close();

        Activity detail = null;
        // The comment is checked from the order's service detail, whose comment list must now hold
        // the new text.
        Tap(done, "建设项目造价咨询");
        detail = m_host.Open();
        detail.findViewById(R.id.layout_comment).performClick();
        Activity list = m_host.Open();
        UntilShown(list, "报告及时，沟通顺畅。");
    }

    @Test
    public void myDemandsApplicantsAndFavourites() throws Exception {
        Activity mine = Menu("zhangwei", "我的需求");
        UntilShown(mine, "办公楼改造项目造价评估");
        // Only the user's own demands are listed, so another organisation's demand is absent.
        assertTrue(!Shown(mine).contains("软件产品登记测试需求"));
        Tap(mine, "办公楼改造项目造价评估");
        Activity applicants = m_host.Open();
        UntilShown(applicants, "建设项目造价咨询", "北京华普工程咨询有限公司");
        // Two closes go back past the applicants and demands screens to the 服务通 screen, whose
        // title menu then opens favourites.
        m_host.Close();
        m_host.Close();
        m_host.Top().findViewById(R.id.m_right1_image).performClick();
        Pick("我的收藏");
        Activity favourites = m_host.Open();
        UntilShown(favourites, "华普工程咨询", "建设项目造价咨询");
        // Switching to the demand tab shows the favourite demands in the same screen.
        favourites.findViewById(R.id.layout_need).performClick();
        UntilShown(favourites, "软件产品登记测试需求");
    }

    @Test
    public void applyToADemandWithMyService() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "软件评估");
        server.findViewById(R.id.layout_need).performClick();
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        UntilShown(list, "办公楼改造项目造价评估", "软件产品登记测试需求");

        Tap(list, "办公楼改造项目造价评估");
        Activity own = m_host.Open();
        UntilShown(own, "北京智信软件有限公司");
        own.findViewById(R.id.layout_supply).performClick();
        // The user's own demand is refused with a toast, and its detail is then closed to return
        // to the list.
        assertEquals("不能申请自己的需求", ShadowToast.getTextOfLatestToast());
        m_host.Close();

        Tap(list, "软件产品登记测试需求");
        Activity detail = m_host.Open();
        UntilShown(detail, "深圳云帆数据科技有限公司");
        detail.findViewById(R.id.layout_supply).performClick();
        // After confirming, the user's services are listed to choose from. The success toast is
        // awaited only after the chooser has been tapped and closed.
        Confirm();
        Activity mine = m_host.Open();
        UntilShown(mine, "软件产品登记测试", "软件企业评估咨询");
        Tap(mine, "软件产品登记测试");
        m_host.Close();
        UntilToast("申请成功，请到我的订单->我的服务订单中查看");
    }

    private static void PickCity(Activity cities, String szCity) {
        ListView list = (ListView) cities.findViewById(R.id.city_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Cities are matched by the model's exact name rather than by rendered text, and the
            // first equal entry is clicked.
            if (szCity.equals(((cn.drarorio.view.citylist.CityModel) list.getAdapter().getItem(i)).getCityName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no city " + szCity);
    }

    @Test
    public void pickACityAndTheListsFollow() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "全国", "华普工程咨询");
        // m_right2 opens the city picker, and Close returns to the home screen with the new city
        // applied.
        server.findViewById(R.id.m_right2).performClick();
        Activity cities = m_host.Open();
        PickCity(cities, "深圳");
        m_host.Close();
        UntilShown(server, "深圳");
        // For the new city both the agency and the service disappear, and they return when the
        // test switches back.
        Host.Until(() -> !Shown(server).contains("华普工程咨询") && !Shown(server).contains("软件企业评估咨询"));

        server.findViewById(R.id.m_right2).performClick();
        PickCity(m_host.Open(), "北京");
        m_host.Close();
        UntilShown(server, "北京", "华普工程咨询", "软件企业评估咨询");
    }

    @Test
    public void searchNeedsByWord() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        server.findViewById(R.id.text_search).performClick();
        Activity search = m_host.Open();
        ((android.widget.EditText) search.findViewById(R.id.edit_search)).setText("造价");
        // The short idle gives the search list time to fill for the typed word before its demand
        // row is tapped.
        Host.Idle(200);
        assertTrue(TapRow(search.findViewById(R.id.list_search), "需求"));
        Activity needs = m_host.Open();
        assertTrue(needs instanceof ServerSearchNeedListActivity);
        UntilShown(needs, "办公楼改造项目造价评估");
        // Only demands that contain the word are listed.
        assertTrue(!Shown(needs).contains("软件产品登记测试需求"));
    }

    @Test
    public void myServicesAndConsultationsFromTheMineTab() throws Exception {
        m_host.Login("zhangwei", "123456");
        m_host.Main().findViewById(R.id.layout_personal_center).performClick();
        // The personal-center tab's layout_server opens the user's own 服务通 page.
        m_host.Tab().findViewById(R.id.layout_server).performClick();
        Activity mine = m_host.Open();
        UntilShown(mine, "我的服务通");

        mine.findViewById(R.id.layout_server_no).performClick();
        Activity services = m_host.Open();
        UntilShown(services, "软件产品登记测试", "软件企业评估咨询");
        assertTrue(!Shown(services).contains("建设项目造价咨询"));
        m_host.Close();

        mine.findViewById(R.id.layout_user_need).performClick();
        Activity asked = m_host.Open();
        UntilShown(asked, "想了解软件产品登记测试的周期和费用。");
        assertTrue(!Shown(asked).contains("请问造价咨询服务的收费标准？"));
        Tap(asked, "想了解软件产品登记测试的周期和费用。");
        Activity detail = m_host.Open();
        UntilShown(detail, "联系人：陈静", "联系电话：13800000106");
    }

    /** Taps nRow, types szText on the text screen it opens and confirms. */
    private void Type(Activity form, int nRow, String szText) throws Exception {
        form.findViewById(nRow).performClick();
        Activity edit = m_host.Open();
        ((android.widget.EditText) edit.findViewById(R.id.set_editText)).setText(szText);
        edit.findViewById(R.id.m_right1).performClick();
        m_host.Close();
    }

    @Test
    public void postADemandAndSeeItAmongMine() throws Exception {
        Activity post = Menu("zhangwei", "发布需求");
        post.findViewById(R.id.layout_post).performClick();
        // On an empty demand form the category is the first thing checked.
        assertEquals("请选择选择需求分类！", ShadowToast.getTextOfLatestToast());

        post.findViewById(R.id.layout_type).performClick();
        Activity kinds = m_host.Open();
        kinds.findViewById(R.id.layout_industry1).performClick();
        Pick("工程咨询");
        Pick("项目评估");
        kinds.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        Type(post, R.id.layout_name, "北京智信软件有限公司");
        Type(post, R.id.layout_describe, "研发中心项目可行性评估");
        Type(post, R.id.layout_price, "20000");
        Type(post, R.id.layout_email, "zhangwei@mail.example");
        Type(post, R.id.layout_server_describe, "新建研发中心项目需要第三方出具可行性评估报告，请有资质的机构联系。");
        post.findViewById(R.id.layout_time).performClick();
        // The time row's dialog is accepted as shown.
        Confirm();
        UntilShown(post, "工程咨询-项目评估", "研发中心项目可行性评估", "zhangwei@mail.example");
        post.findViewById(R.id.layout_post).performClick();
        UntilToast("发布成功");
        Activity server = m_host.Close();

        server.findViewById(R.id.m_right1_image).performClick();
        Pick("我的需求");
        Activity mine = m_host.Open();
        // The new demand must appear alongside the user's existing one.
        UntilShown(mine, "研发中心项目可行性评估", "办公楼改造项目造价评估");
        // edit it: its row's 编辑 opens the form with the demand, 发布 saves the new title
        assertTrue(OrgTest.ClickIn(mine.getWindow().getDecorView(), "研发中心项目可行性评估", R.id.image_more));
        Host.Idle(100);
        assertTrue(OrgTest.ClickIn(mine.getWindow().getDecorView(), "研发中心项目可行性评估", R.id.text_contact));
        Activity edit = m_host.Open();
        UntilShown(edit, "研发中心项目可行性评估");
        Type(edit, R.id.layout_describe, "研发中心项目评估");
        edit.findViewById(R.id.layout_post).performClick();
        Host.Until(edit::isFinishing);
        m_host.Close();
        // The old title is not a substring of the new one, so both checks together are met only by
        // a rename.
        Host.Until(() -> Shown(mine).contains("研发中心项目评估") && !Shown(mine).contains("研发中心项目可行性评估"));
    }

    @Test
    public void mapOfAgenciesGivesItsCityBack() throws Exception {
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "全国", "华普工程咨询");
        server.findViewById(R.id.image_map).performClick();
        Activity map = m_host.Open();
        UntilShown(map, "服务地图");
        map.findViewById(R.id.m_back).performClick();
        m_host.Close();
        // The map is centred on the located city (济南 in the location stand-in) and gives it back.
        UntilShown(server, "济南市", "暂无数据");
        assertTrue(!Shown(server).contains("华普工程咨询"));
    }

    /** What the REST stand-in answers a user's app at szPath (with that user's session). */
    private static String Get(String szPath) throws Exception {
        // Opens Cmd.HttpUrl plus szPath and decodes the whole body as UTF-8, because readAllBytes
        // reads to the end of the stream.
        try (java.io.InputStream in = new java.net.URL(cn.drarorio.utils.Cmd.HttpUrl + szPath).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void proposalRequestToTwoAgencies() throws Exception {
        m_host.Login("wangfang", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity server = OpenTool(m_host, "服务通");
        UntilShown(server, "华普工程咨询");
        // With no tab chosen, text_more opens the agency list.
        server.findViewById(R.id.text_more).performClick();
        Activity list = m_host.Open();
        UntilShown(list, "北京智信软件评估中心", "华普工程咨询");
        list.findViewById(R.id.image_send).performClick();
        // Sending with no agency ticked is refused before any tick is made.
        assertEquals("请选择要发送的服务机构", ShadowToast.getTextOfLatestToast());
        // Each tick is clicked inside the row that shows the agency's name, so row order does not
        // matter.
        assertTrue(OrgTest.ClickIn(list.getWindow().getDecorView(), "北京智信软件评估中心", R.id.image_check));
        assertTrue(OrgTest.ClickIn(list.getWindow().getDecorView(), "华普工程咨询", R.id.image_check));
        list.findViewById(R.id.image_send).performClick();
        Confirm();
        Activity send = m_host.Open();
        UntilShown(send, "北京智信软件评估中心", "华普工程咨询");
        ((android.widget.EditText) send.findViewById(R.id.text_notice_title)).setText("政务数据平台建设方案征集");
        ((android.widget.EditText) send.findViewById(R.id.text_notice_context)).setText("请于两周内提交方案。");
        ((android.widget.EditText) send.findViewById(R.id.text_contactname)).setText("王芳");
        ((android.widget.EditText) send.findViewById(R.id.text_mobile)).setText("13800000104");
        send.findViewById(R.id.layout_post).performClick();
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "您已成功发送方案征集".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The accounts of both ticked agencies, user IDs 101 and 103, must have the request title
        // in their bulletins, and the first bulletin must not contain the literal 101|103.
        assertTrue(Get("v2/bulletin?ssid=s101").contains("政务数据平台建设方案征集"));
        assertTrue(Get("v2/bulletin?ssid=s103").contains("政务数据平台建设方案征集"));
        assertTrue(!Get("v2/bulletin?ssid=s101").contains("101|103"));
        // After sending, every entry of the list screen's m_lists must be unticked.
        for (cn.drarorio.model.ServerOrgEntity org : orgs(list)) assertTrue(!org.isCheck);
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<cn.drarorio.model.ServerOrgEntity> orgs(Activity list) {
        // Reads the private m_lists field by reflection. The cast is unchecked, so a wrong element
        // type would fail only where an element is used.
        return (java.util.List<cn.drarorio.model.ServerOrgEntity>) org.robolectric.util.ReflectionHelpers.getField(list, "m_lists");
    }
}
