package cn.drarorio.jobs;

import android.app.Activity;
import android.widget.GridView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import cn.drarorio.*;

@RunWith(RobolectricTestRunner.class)
public class BDebugTest {
    @Test
    public void debug() throws Exception {
        StandIns s = new StandIns();
        Host host = new Host();
        host.Main().findViewById(R.id.layout_main_page).performClick();
        ((GridView) host.Tab().findViewById(R.id.gridview_tool)).performItemClick(null, 0, 0);
        Activity policy = host.Open();
        Host.Idle(3000);
        System.out.println("DBG policy\n" + Host.Text(policy.getWindow().getDecorView()).replace("\n", "\nDBG "));
        s.Stop();
    }
}
