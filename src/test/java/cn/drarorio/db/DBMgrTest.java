/*
 * Tests DBMgr on a fresh Robolectric database for each test. It runs with a plain Application, so
 * none of the app's own start-up runs. Every test first initializes SetMgr and then DBMgr, so
 * DBMgr finds its settings ready.
 */
package cn.drarorio.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.drarorio.model.ImsGroupMessage;
import cn.drarorio.utils.impl.SetMgr;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBMgrTest {
    @Before
    public void open() {
        Application app = RuntimeEnvironment.getApplication();
        SetMgr.Init(app);
        DBMgr.InitDB(app.getResources(), true);
    }

    @Test
    public void lastLoginIsReplaced() {
        // A fresh database has no last login and reads back as an empty string.
        assertEquals("", DBMgr.GetLastLoginUsername());
        // The quote in the password checks that values are stored without breaking the SQL.
        DBMgr.UpdateLastLoginUser("zhangsan", "123'456");
        DBMgr.UpdateLastLoginUser("lisi", "pw");
        // The second update replaces the first user rather than adding another row.
        assertEquals("lisi", DBMgr.GetLastLoginUsername());
        assertEquals("pw", DBMgr.GetLastLoginUserpwd());
    }

    @Test
    public void groupMessagesArePagedPerGroupAndDeleted() {
        for (int i = 1; i <= 3; i++) {
            ImsGroupMessage message = new ImsGroupMessage();
            message.m_ulGroupID = 9;
            message.m_ulFromUserID = 100 + i;
            message.m_szFromUserName = "user" + i;
            message.m_ulTime = 1000 + i;
            message.m_szMessage = "msg'" + i;
            // Three messages go to group 9 with times 1001 to 1003, and quotes in their text.
            DBMgr.InsertGroupMsg(1, message);
        }
        ImsGroupMessage other = new ImsGroupMessage();
        other.m_ulGroupID = 8;
        other.m_szMessage = "other";
        // A message in group 8 checks that paging and clearing stay within one group.
        DBMgr.InsertGroupMsg(1, other);

        // Asking group 9 for offset 0 and count 2 should give the two newest messages, oldest
        // first: msg'2, then msg'3.
        List<ImsGroupMessage> page = DBMgr.GetGroupMsg(1, 9, 0, 2);
        assertEquals(2, page.size());
        assertEquals("msg'2", page.get(0).m_szMessage);
        assertEquals("msg'3", page.get(1).m_szMessage);
        assertEquals("user3", page.get(1).m_szFromUserName);

        // Deleting by row id removes only that message, leaving two of the three.
        DBMgr.DeleteGroupImsMsg(page.get(1).m_ulRowID);
        assertEquals(2, DBMgr.GetGroupMsg(1, 9, 0, 10).size());
        // Clearing group 9 leaves group 8's message in place.
        DBMgr.ClearGroupMsg(1, 9);
        assertEquals(0, DBMgr.GetGroupMsg(1, 9, 0, 10).size());
        assertEquals(1, DBMgr.GetGroupMsg(1, 8, 0, 10).size());
    }
}
