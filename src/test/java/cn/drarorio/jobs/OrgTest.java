/*
 * Drives the 政务通 government tool end to end under Robolectric. Each test logs in, opens the tool
 * from the home tab's grid and works through its screens with real clicks. OpenOrg is the shared
 * entry point. ClickIn clicks a control inside the one row that shows a given text, which matters
 * when many rows reuse the same child ids. Parcelled copies a closing screen's result intent
 * before the host closes it. The checks look at what the screens show and, after the keyword
 * editor saves, at the concern model held by the application object.
 */
package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.drarorio.AppTest;
import cn.drarorio.Host;
import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.org.DecisionSupportActivity;
import cn.drarorio.activity.homePage.org.OrgActivity;
import cn.drarorio.activity.homePage.org.OrgManagerListActivity;
import cn.drarorio.activity.homePage.org.OrgNoticeListActivity;
import cn.drarorio.activity.homePage.org.OrgPolicySupport;
import cn.drarorio.activity.homePage.org.OrgSendNoticeActivity;
import cn.drarorio.activity.homePage.org.SetOrgActivity;

/** 政务通 jobs, run from the home tab's tool grid as the government user 王芳. */
@RunWith(RobolectricTestRunner.class)
public class OrgTest extends AppTest {

    /**
     * Asserts the screen's type before returning it, so a wrong grid entry fails here and not
     * later in a cast.
     */
    private Activity OpenOrg(String szUser) throws Exception {
        m_host.Login(szUser, "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        Activity org = ServerTest.OpenTool(m_host, "政务通");
        assertTrue(org instanceof OrgActivity);
        return org;
    }

    /** Clicks the view with id nId in the innermost row that shows szText. */
    static boolean ClickIn(View v, String szText, int nId) {
        // Stops on a non-group, on a subtree with no nId view, or on one whose text lacks szText.
        // A parent shows its children's text, so recursion goes down to the deepest group that
        // still has both. For example, a list with rows A and B contains A's text, but row A
        // answers true first, so the list never clicks its own first nId view.
        if (!(v instanceof ViewGroup) || v.findViewById(nId) == null || !Host.Text(v).contains(szText)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (ClickIn(((ViewGroup) v).getChildAt(i), szText, nId)) return true;
        }
        // No child matched on its own, so this group is the innermost match and its first nId view
        // is clicked.
        v.findViewById(nId).performClick();
        return true;
    }

    /** A device hands a result over in a parcel; Robolectric hands over the very list the caller
     *  passed in, which the caller then clears before it adds the result. */
    static void Parcelled(Activity closing) {
        Intent result = shadowOf(closing).getResultIntent();
        Parcel parcel = Parcel.obtain();
        // The position is rewound to zero after writing so that createFromParcel reads from the
        // start and not from the end.
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Parcelable extras of app classes need the app's class loader when they are unpacked from
        // the copy.
        copy.setExtrasClassLoader(closing.getClassLoader());
        parcel.recycle();
        // Keeps the original result code but puts the copy in place, so the caller gets new
        // objects rather than the list it passed in.
        closing.setResult(shadowOf(closing).getResultCode(), copy);
    }

    @Test
    public void decisionNewsAndEditedConcern() throws Exception {
        Activity org = OpenOrg("wangfang");
        // Waits for all three grid labels, so TapRow does not search a grid that has not loaded
        // yet.
        ServerTest.UntilShown(org, "决策支持", "管企业", "发通知");
        assertTrue(ServerTest.TapRow(org.findViewById(R.id.gridview), "决策支持"));
        Activity decision = ServerTest.OpenWhenStarted(m_host);
        assertTrue(decision instanceof DecisionSupportActivity);
        ServerTest.UntilShown(decision, "工业和信息化部关于促进软件产业高质量发展的通知");
        assertTrue(!ServerTest.Shown(decision).contains("济南市促进数字经济发展若干政策措施"));   // 山东省's

        // The right-hand menu's 修改关键词 entry opens the keyword editor; the next screen must be
        // OrgPolicySupport.
        decision.findViewById(R.id.img_right1).performClick();
        ServerTest.Pick("修改关键词");
        Activity edit = m_host.Open();
        assertTrue(edit instanceof OrgPolicySupport);
        ServerTest.UntilShown(edit, "软件产业政策体系", "省级", "软件企业认定");

        edit.findViewById(R.id.layout_office).performClick();
        Activity offices = m_host.Open();
        assertTrue(offices instanceof SetOrgActivity);
        ServerTest.UntilShown(offices, "软件产业处", "信息化推进处");
        // Picks the office by clicking that row's layout_org, since every row has one.
        assertTrue(ClickIn(offices.getWindow().getDecorView(), "软件产业处", R.id.layout_org));
        // Order matters: the confirm sets the result, Parcelled copies it, and only then does
        // Close deliver it to the editor.
        offices.findViewById(R.id.m_right1).performClick();
        Parcelled(offices);
        m_host.Close();
        ServerTest.UntilShown(edit, "分管处室\n软件产业处");
        ExpandableListView keywords = (ExpandableListView) edit.findViewById(R.id.list_view);
        // Each child is built through the adapter, with no recycled view, so the keyword is found
        // even in a group that is not expanded on screen.
        Host.Until(() -> {
            ExpandableListAdapter adapter = keywords.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (Host.Text(adapter.getChildView(g, c, false, null, keywords)).contains("软件著作权登记")) return true;
                }
            }
            return false;
        });

        edit.findViewById(R.id.m_right1).performClick();
        ServerTest.UntilToast("保存成功");
        MyApplication app = (MyApplication) edit.getApplication();
        // 北京市 is never shown by the editor, so it can only come from the saved model.
        assertEquals("北京市", app.m_myConcernKeysModel.m_szProvince);
        assertEquals("软件产业政策体系", app.m_myConcernKeysModel.m_szDepartment);
        assertEquals("省级", app.m_myConcernKeysModel.m_listRank.get(0).getM_szName());
        assertEquals("软件产业处", app.m_myConcernKeysModel.m_listOffice.get(0).getM_szName());
        assertEquals("软件企业认定", app.m_myConcernKeysModel.m_listKeys.get(0).getM_szName());
    }

    @Test
    public void companiesOfTheGovernmentUsersAreaAndADetail() throws Exception {
        Activity org = OpenOrg("wangfang");
        assertTrue(ServerTest.TapRow(org.findViewById(R.id.gridview), "管企业"));
        Activity list = m_host.Open();
        assertTrue(list instanceof OrgManagerListActivity);
        ServerTest.UntilShown(list, "海淀区", "北京智信软件有限公司", "北京知行数据技术有限公司");
        // Companies of another area must not be listed for this user.
        assertTrue(!ServerTest.Shown(list).contains("北京华普工程咨询有限公司"));
        list.findViewById(R.id.layout_industry).performClick();
        ServerTest.Pick("信息传输、软件和信息技术服务业");
        // Picking an industry starts a reload; m_isRefresh is read by reflection and unboxed until
        // it is false.
        Host.Until(() -> !(Boolean) ReflectionHelpers.getField(list, "m_isRefresh"));
        ServerTest.UntilShown(list, "北京智信软件有限公司", "北京知行数据技术有限公司");
        // the industry popup's first row sets no industry filter
        list.findViewById(R.id.layout_industry).performClick();
        ((android.widget.ListView) shadowOf(list.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // The first popup row puts the label back to its 行业 placeholder.
        assertEquals("行业", ((android.widget.TextView) list.findViewById(R.id.text_industry)).getText().toString());
        // Gives the unfiltered reload time to run before the list is checked again.
        Host.Idle(500);
        ServerTest.UntilShown(list, "北京智信软件有限公司", "北京知行数据技术有限公司");

        ServerTest.Tap(list, "北京知行数据技术有限公司");
        Activity company = m_host.Open();
        ServerTest.UntilShown(company, "企业详情", "北京知行数据技术有限公司", "政务数据分析平台");
    }

    @Test
    public void noticeToTwoCompanies() throws Exception {
        Activity org = OpenOrg("wangfang");
        assertTrue(ServerTest.TapRow(org.findViewById(R.id.gridview), "发通知"));
        Activity list = m_host.Open();
        assertTrue(list instanceof OrgNoticeListActivity);
        ServerTest.UntilShown(list, "北京智信软件有限公司", "北京知行数据技术有限公司");
        // Ticks the image_check of each company's own row, not the first check box in the list.
        assertTrue(ClickIn(list.getWindow().getDecorView(), "北京智信软件有限公司", R.id.image_check));
        assertTrue(ClickIn(list.getWindow().getDecorView(), "北京知行数据技术有限公司", R.id.image_check));
        list.findViewById(R.id.layout_bottom).performClick();
        Activity send = m_host.Open();
        assertTrue(send instanceof OrgSendNoticeActivity);
        ServerTest.UntilShown(send, "北京智信软件有限公司", "北京知行数据技术有限公司");

        send.findViewById(R.id.layout_post).performClick();
        // The first post has an empty title and must be refused before any request is made.
        ServerTest.UntilToast("请填写通知标题");
        ((EditText) send.findViewById(R.id.text_notice_title)).setText("软件企业统计年报填报通知");
        ((EditText) send.findViewById(R.id.text_notice_context)).setText("请于本月底前完成填报。");
        send.findViewById(R.id.layout_post).performClick();
        // Polls until the latest alert dialog exists and carries the success message.
        Host.Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您已成功发送通知".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
