package cn.drarorio;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app from its start: the stand-ins in this JVM, the app on the Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandIns m_standIns;
    protected Host m_host;

    @Before
    public void start() throws Exception {
        m_standIns = new StandIns();
        m_host = new Host();
    }

    @After
    public void stop() throws Exception {
        m_standIns.Stop();
    }

    /** The text that the activity's window shows. */
    protected static String Shown(Activity activity) {
        return Host.Text(activity.getWindow().getDecorView());
    }
}
