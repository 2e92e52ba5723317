package cn.drarorio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.StandIns;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;

/** Area A, further jobs: company detail, scanning, group files, phone contacts, notifications. */
@RunWith(RobolectricTestRunner.class)
public class AMoreTest {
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

    private static String Shown(Activity activity) {
        return Host.Text(activity.getWindow().getDecorView());
    }

    // A33: a company of the expert page's company list shows its record; call dials the landline, chat opens the chat.
    @Test
    public void companyDetailDialsAndChats() throws Exception {
        m_host.Login("lina", "123456");
        m_host.Main().findViewById(R.id.layout_main_page).performClick();
        m_host.Tab().findViewById(R.id.text_search).performClick();
        Activity search = m_host.Open();
        ((EditText) search.findViewById(R.id.edit_search)).setText("智信");
        AContactsTest.Click((ListView) search.findViewById(R.id.list_search), "企业");
        Activity results = m_host.Open();
        ListView list = (ListView) results.findViewById(R.id.list_expert);
        Host.Until(() -> Host.Text(list).contains("北京智信软件有限公司"));
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity company = m_host.Open();
        assertTrue(company instanceof CompanyActivity);
        Host.Until(() -> Shown(company).contains("北京市海淀区中关村大街1号"));
        assertTrue(Shown(company), Shown(company).contains("智能财务SaaS系统") && Shown(company).contains("企业管理软件"));
        company.findViewById(R.id.layout_call).performClick();
        Intent dial = shadowOf(company).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-62000101", dial.getDataString());
        company.findViewById(R.id.layout_im).performClick();
        assertTrue(m_host.Open() instanceof UserChatActivity);
    }
}
