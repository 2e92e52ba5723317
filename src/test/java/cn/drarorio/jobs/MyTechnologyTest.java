/*
 * Robolectric tests of the my-technology hub, reached as zhangwei through
 * MeetingTest.FromCoinRules and its 去发布 link. Publish picks a form from the hub's 发布 menu by
 * position. SetText fills a field on its own editor screen, Pick selects in a list screen, Choose
 * selects in a dialog list, and Confirm accepts the latest dialog. Each publishing test fills a
 * form, posts it or saves it as a draft, then reopens 我的供应 or 我的需求 and checks the item's state tab
 * and detail against what was chosen. Lists load in the background and are awaited with
 * Host.Until, and every screen opened with m_host.Open is left with m_host.Close.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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
import cn.drarorio.activity.mine.mytechnology.MyRequireActivity;
import cn.drarorio.activity.mine.mytechnology.MySupplyActivity;
import cn.drarorio.activity.mine.mytechnology.MyTechnologyActivity;
import cn.drarorio.activity.mine.mytechnology.PostServiceActivity;

/** My technology: the hub reached from the coin page, publishing, the lists by state. */
@RunWith(RobolectricTestRunner.class)
public class MyTechnologyTest extends AppTest {

    /** 个人中心 → 我的积分 → 积分规则 → 赚积分 "去发布". */
    private MyTechnologyActivity OpenHub() throws Exception {
        // The screen opened at the end of MeetingTest.FromCoinRules is cast to the hub, so a
        // change in that path fails here with a ClassCastException.
        MeetingTest.FromCoinRules(m_host, "zhangwei", "去发布");
        return (MyTechnologyActivity) m_host.Open();
    }

    /** The hub's 发布 menu item. */
    private Activity Publish(MyTechnologyActivity hub, int nItem) throws Exception {
        hub.findViewById(R.id.m_right1).performClick();
        // The 发布 menu is a PopupWindow, not an activity, so it is taken from the application
        // shadow's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.list_popup);
        // nItem is a menu position. These tests use 0 我有专利, 1 我有技术, 2 我有服务, 3 我找专利, 4 我找技术 and 5
        // 我找服务.
        menu.performItemClick(null, nItem, nItem);
        return m_host.Open();
    }

    /**
     * A text field is edited on its own screen: the row opens an editor, m_right1 confirms it, and
     * Close returns to the form.
     */
    private void SetText(int nRow, Activity form, String szText) throws Exception {
        form.findViewById(nRow).performClick();
        Activity editor = m_host.Open();
        ((EditText) editor.findViewById(R.id.set_editText)).setText(szText);
        editor.findViewById(R.id.m_right1).performClick();
        m_host.Close();
    }

    // "我有服务" published from the hub is in review in 我的供应
    @Test
    public void publishServiceShowsInReview() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        PostServiceActivity form = (PostServiceActivity) Publish(hub, 2);
        SetText(R.id.layout_name, form, "软件著作权登记代理服务");
        SetText(R.id.layout_detail, form, "提供软件产品登记所需的功能测试与性能测试报告，七个工作日出具。");
        form.findViewById(R.id.layout_industry).performClick();
        Activity industry = m_host.Open();
        ((ListView) industry.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        industry.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        // Industry item 0 shows on the form as 软件和信息技术服务业.
        assertEquals("软件和信息技术服务业", Host.Text(form.findViewById(R.id.text_industry)).trim());
        form.findViewById(R.id.layout_post).performClick();
        // Posting answers asynchronously; the form finishes after its 发布成功 toast.
        Host.Until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(form::isFinishing);
        m_host.Close();

        hub.findViewById(R.id.layout_supply).performClick();
        MySupplyActivity supply = (MySupplyActivity) m_host.Open();
        // fragmentCheck is the in-review tab. Its view is null until the fragment is created, so
        // the null check sits inside the wait.
        Host.Until(() -> supply.fragmentCheck.getView() != null
                && Host.Text(supply.fragmentCheck.getView()).contains("软件著作权登记代理服务"));
        // the supply's deadline is the one the form assumes, a year on
        java.util.Calendar yearOn = java.util.Calendar.getInstance();
        // The expected deadline is today plus one year on the device calendar, formatted
        // yyyy-MM-dd as the list shows it.
        yearOn.add(java.util.Calendar.YEAR, 1);
        assertTrue(Host.Text(supply.fragmentCheck.getView()).contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(yearOn.getTime())));
    }

    // the form checks its fields before it sends
    @Test
    public void serviceFormChecksItsFields() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        PostServiceActivity form = (PostServiceActivity) Publish(hub, 2);
        // Posting an empty form fails on the name first.
        form.findViewById(R.id.layout_post).performClick();
        assertEquals("请正确填写名称！", ShadowToast.getTextOfLatestToast());
        SetText(R.id.layout_name, form, "检测服务");
        form.findViewById(R.id.layout_post).performClick();
        // Once a name is given, the industry is checked next.
        assertEquals("请选择行业领域！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_industry).performClick();
        Activity industry = m_host.Open();
        ((ListView) industry.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        industry.findViewById(R.id.m_right1).performClick();
        m_host.Close();
        // 太短 has two characters, under the 20-character minimum for the detail.
        SetText(R.id.layout_detail, form, "太短");
        form.findViewById(R.id.layout_post).performClick();
        assertEquals("详细描述最少输入20字以上！", ShadowToast.getTextOfLatestToast());
        // Each refused post leaves the form open.
        assertTrue(!form.isFinishing());
    }

    // a draft patent submitted from its detail moves to 审核中
    @Test
    public void draftPatentSubmitMovesToReview() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        hub.findViewById(R.id.layout_supply).performClick();
        MySupplyActivity supply = (MySupplyActivity) m_host.Open();
        // fragmentDraf is the draft tab of 我的供应; the wait covers its list loading.
        ListView drafts = (ListView) supply.fragmentDraf.getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(drafts).contains("一种票据图像自动识别方法"));
        // The first data row comes after the header views, so the header count serves as both the
        // child index and the clicked position.
        drafts.performItemClick(drafts.getChildAt(drafts.getHeaderViewsCount()), drafts.getHeaderViewsCount(), 0);
        Activity view = m_host.Open();
        // A draft's detail offers the 提     交 button, with the spaces in its label.
        assertEquals("提     交", Host.Text(view.findViewById(R.id.text_commit)).trim());
        assertEquals("发明专利", Host.Text(view.findViewById(R.id.text_patent_type)).trim());
        view.findViewById(R.id.layout_commit).performClick();
        Host.Until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        m_host.Close();
        // After commit the title appears in the review tab and then drops out of the drafts.
        Host.Until(() -> Host.Text(supply.fragmentCheck.getView()).contains("一种票据图像自动识别方法"));
        Host.Until(() -> !Host.Text(drafts).contains("一种票据图像自动识别方法"));
    }

    // a draft requirement submitted from its detail moves to 审核中
    @Test
    public void draftRequirementSubmitMovesToReview() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        hub.findViewById(R.id.layout_require).performClick();
        MyRequireActivity require = (MyRequireActivity) m_host.Open();
        // MyRequireActivity names its tabs m_fragmentDraf and m_fragmentCheck, unlike fragmentDraf
        // and fragmentCheck on the supply screen.
        ListView drafts = (ListView) require.m_fragmentDraf.getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(drafts).contains("寻找OCR识别引擎合作方"));
        drafts.performItemClick(drafts.getChildAt(drafts.getHeaderViewsCount()), drafts.getHeaderViewsCount(), 0);
        Activity view = m_host.Open();
        view.findViewById(R.id.layout_commit).performClick();
        Host.Until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        m_host.Close();
        Host.Until(() -> Host.Text(require.m_fragmentCheck.getView()).contains("寻找OCR识别引擎合作方"));
    }

    /** Picks the row of a multi-select list screen (industry, cooperation way) and confirms it. */
    private void Pick(int nRow, Activity form, int nItem) throws Exception {
        form.findViewById(nRow).performClick();
        Activity picker = m_host.Open();
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, nItem, nItem);
        picker.findViewById(R.id.m_right1).performClick();
        m_host.Close();
    }

    // "我找专利" published with its pickers; its detail in 审核中 shows the plain values
    @Test
    public void publishPatentRequirement() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        Activity form = Publish(hub, 3);
        SetText(R.id.layout_name, form, "求购工业视觉检测专利");
        SetText(R.id.layout_technical_overview, form, "用于产线表面缺陷检测的机器视觉发明专利，要求已授权且在有效期内。");
        // Industry item 1 shows as 制造业, which the detail is checked for below.
        Pick(R.id.layout_industry, form, 1);
        Pick(R.id.layout_way, form, 0);
        // The cooperation way is read from the form rather than written out, so the detail is
        // compared with whatever item 0 displays.
        String szWay = Host.Text(form.findViewById(R.id.text_way)).trim();
        form.findViewById(R.id.layout_time).performClick();
        // The time row opens a date dialog, which is accepted unchanged.
        Confirm();
        form.findViewById(R.id.layout_post).performClick();
        Host.Until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(form::isFinishing);
        m_host.Close();

        hub.findViewById(R.id.layout_require).performClick();
        MyRequireActivity require = (MyRequireActivity) m_host.Open();
        // layout_tab1 is clicked before the review tab's list is read.
        require.findViewById(R.id.layout_tab1).performClick();
        ListView list = (ListView) require.m_fragmentCheck.getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(list).contains("求购工业视觉检测专利"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity view = m_host.Open();
        // The detail shows the plain industry and way values, matching what the form displayed.
        assertEquals("制造业", Host.Text(view.findViewById(R.id.text_industry)).trim());
        assertEquals(szWay, Host.Text(view.findViewById(R.id.text_way)).trim());
    }

    private static void Confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.Idle(100);
    }

    /** A choice row's dialog list: picks the item. */
    private static String Choose(int nRow, Activity form, int nItem) throws Exception {
        form.findViewById(nRow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks the item in the dialog's list, then lets queued work run.
        dialog.getListView().performItemClick(null, nItem, nItem);
        Host.Idle(100);
        // Returns the adapter's text at the same position, so callers compare the detail with the
        // label actually chosen without writing it out.
        return dialog.getListView().getAdapter().getItem(nItem).toString();
    }

    // "我有专利" saved as a draft; its detail shows the patent type and trade state chosen
    @Test
    public void savePatentSupplyAsDraft() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        Activity form = Publish(hub, 0);
        SetText(R.id.layout_name, form, "一种多光谱图像融合方法");
        SetText(R.id.layout_patentid, form, "ZL202310654321.0");
        Pick(R.id.layout_industry, form, 0);
        Pick(R.id.layout_way, form, 0);
        // Patent type and trade state are chosen from dialogs; their labels are kept for the
        // detail check.
        String szType = Choose(R.id.layout_patent_type, form, 0);
        String szState = Choose(R.id.layout_transaction_status, form, 1);
        SetText(R.id.layout_technical_overview, form, "融合可见光与红外图像提升夜间目标识别率，已获发明专利授权。");
        // Saving as a draft, instead of posting, finishes the form after the 已保存为草稿 toast.
        form.findViewById(R.id.layout_save).performClick();
        Host.Until(() -> "已保存为草稿".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(form::isFinishing);
        m_host.Close();

        hub.findViewById(R.id.layout_supply).performClick();
        MySupplyActivity supply = (MySupplyActivity) m_host.Open();
        ListView drafts = (ListView) supply.fragmentDraf.getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(drafts).contains("一种多光谱图像融合方法"));
        // Only laid-out children are scanned. Every row whose text contains the title is clicked,
        // because the new draft's position in the list is not fixed.
        for (int i = 0; i < drafts.getChildCount(); i++) {
            if (Host.Text(drafts.getChildAt(i)).contains("一种多光谱图像融合方法"))
                drafts.performItemClick(drafts.getChildAt(i), i, 0);
        }
        Activity view = m_host.Open();
        assertEquals(szType, Host.Text(view.findViewById(R.id.text_patent_type)).trim());
        assertEquals(szState, Host.Text(view.findViewById(R.id.text_transaction_status)).trim());
        // Industry item 0 again shows as 软件和信息技术服务业.
        assertEquals("软件和信息技术服务业", Host.Text(view.findViewById(R.id.text_industry)).trim());
    }

    /** Saves the form as a draft, then opens the draft's detail from 我的供应/我的需求. */
    private Activity SaveAndOpenDraft(MyTechnologyActivity hub, Activity form, boolean bSupply, String szTitle) throws Exception {
        // bSupply selects 我的供应 with its fragmentDraf, otherwise 我的需求 with its m_fragmentDraf. The
        // title must be in a laid-out row for a detail to open.
        form.findViewById(R.id.layout_save).performClick();
        Host.Until(() -> "已保存为草稿".equals(ShadowToast.getTextOfLatestToast()));
        Host.Until(form::isFinishing);
        m_host.Close();
        hub.findViewById(bSupply ? R.id.layout_supply : R.id.layout_require).performClick();
        Activity state = m_host.Open();
        android.support.v4.app.Fragment draft = bSupply ? ((MySupplyActivity) state).fragmentDraf
                : ((MyRequireActivity) state).m_fragmentDraf;
        ListView drafts = (ListView) draft.getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(drafts).contains(szTitle));
        for (int i = 0; i < drafts.getChildCount(); i++) {
            // A row is clicked when its text contains szTitle, so a title that is part of another
            // draft's title would also match.
            if (Host.Text(drafts.getChildAt(i)).contains(szTitle)) drafts.performItemClick(drafts.getChildAt(i), i, 0);
        }
        return m_host.Open();
    }

    // "我有技术" saved as a draft; its detail shows what was chosen
    @Test
    public void saveTechnologySupplyAsDraft() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        Activity form = Publish(hub, 1);
        SetText(R.id.layout_name, form, "园区能耗监测物联网平台");
        // The info type, maturity and trade state labels come from Choose and are compared with
        // the detail after saving.
        String szInfo = Choose(R.id.layout_info_type, form, 0);
        Pick(R.id.layout_industry, form, 2);
        Pick(R.id.layout_way, form, 1);
        String szMaturity = Choose(R.id.layout_maturity_type, form, 0);
        String szTrade = Choose(R.id.layout_transaction_status, form, 0);
        SetText(R.id.layout_technical_overview, form, "采集园区水电气数据，分析能耗异常并给出节能建议，已在三个园区应用。");
        Activity view = SaveAndOpenDraft(hub, form, true, "园区能耗监测物联网平台");
        assertEquals(szInfo, Host.Text(view.findViewById(R.id.text_info_type)).trim());
        // Industry item 2 shows as 节能环保.
        assertEquals("节能环保", Host.Text(view.findViewById(R.id.text_industry)).trim());
        assertEquals(szMaturity, Host.Text(view.findViewById(R.id.text_maturity_type)).trim());
        assertEquals(szTrade, Host.Text(view.findViewById(R.id.text_transaction_status)).trim());
    }

    // "我找技术" saved as a draft with its investment and deadline
    @Test
    public void saveTechnologyRequirementAsDraft() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        Activity form = Publish(hub, 4);
        SetText(R.id.layout_name, form, "寻求医用影像分割算法");
        // Industry item 3 shows as 生物医药.
        Pick(R.id.layout_industry, form, 3);
        Pick(R.id.layout_way, form, 0);
        SetText(R.id.layout_investment, form, "50万元");
        form.findViewById(R.id.layout_time).performClick();
        Confirm();
        // The date text is read after the dialog closes, so it holds the value the draft will
        // store.
        String szTime = Host.Text(form.findViewById(R.id.text_time)).trim();
        SetText(R.id.layout_detail, form, "需要CT影像器官自动分割算法，精度达到临床辅助诊断要求，可联合开发。");
        Activity view = SaveAndOpenDraft(hub, form, false, "寻求医用影像分割算法");
        assertEquals("生物医药", Host.Text(view.findViewById(R.id.text_industry)).trim());
        // The amount is checked with contains rather than equals, so any text around 50万元 in that
        // field does not matter.
        assertTrue(Host.Text(view.findViewById(R.id.text_investment_amounts)).contains("50万元"));
        assertEquals(szTime, Host.Text(view.findViewById(R.id.text_time)).trim());
    }

    // "我找服务" saved as a draft with its service type
    @Test
    public void saveServiceRequirementAsDraft() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        Activity form = Publish(hub, 5);
        SetText(R.id.layout_name, form, "寻找知识产权贯标咨询服务");
        Pick(R.id.layout_industry, form, 0);
        // The service type label is kept for comparison with the draft's detail.
        String szType = Choose(R.id.layout_service_type, form, 0);
        form.findViewById(R.id.layout_time).performClick();
        Confirm();
        SetText(R.id.layout_detail, form, "公司计划年内通过知识产权管理体系认证，需要全程咨询辅导服务。");
        Activity view = SaveAndOpenDraft(hub, form, false, "寻找知识产权贯标咨询服务");
        assertEquals(szType, Host.Text(view.findViewById(R.id.text_service_type)).trim());
        // Industry item 0 shows as 软件和信息技术服务业 here too.
        assertEquals("软件和信息技术服务业", Host.Text(view.findViewById(R.id.text_industry)).trim());
    }

    // my favourite requirements; 取消 in a row's panel removes it
    @Test
    public void favouriteRequirementIsCancelled() throws Exception {
        MyTechnologyActivity hub = OpenHub();
        hub.findViewById(R.id.layout_collect).performClick();
        Activity collect = m_host.Open();
        // The favourites screen keeps its fragments in the private list m_listFragment, read by
        // reflection; index 0 is the requirement list.
        java.util.List<?> fragments = org.robolectric.util.ReflectionHelpers.getField(collect, "m_listFragment");
        ListView list = (ListView) ((android.support.v4.app.Fragment) fragments.get(0)).getView().findViewById(R.id.list_view);
        Host.Until(() -> Host.Text(list).contains("寻求工业设备远程运维平台技术合作"));
        // The other title must not be in this list.
        assertTrue(!Host.Text(list).contains("一种基于区块链的电子合同存证方法"));
        android.view.View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.Text(list.getChildAt(i)).contains("寻求工业设备远程运维平台技术合作")) row = list.getChildAt(i);
        }
        // image_more opens the row's panel with the 取消 button. If no laid-out row held the title,
        // row is still null and this line throws.
        row.findViewById(R.id.image_more).performClick();
        android.widget.TextView cancel = (android.widget.TextView) row.findViewById(R.id.text_collect);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Cancelling removes the favourite, and the list drops the row once it reloads.
        Host.Until(() -> !Host.Text(list).contains("寻求工业设备远程运维平台技术合作"));
    }
}
