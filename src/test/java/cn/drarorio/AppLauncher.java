package cn.drarorio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drarorio.utils.Cmd;

/**
 * Starts the app in its host, Robolectric: points its addresses at the stand-ins that
 * `stubs.Main` runs, builds the manifest's launcher activity with the app's own Application,
 * runs the main looper for a while and prints the text the screen shows. Not a test of any job;
 * run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        String szRest = "http://127.0.0.1:" + System.getProperty("rest.port", "8060");
        Cmd.HttpUrl = szRest + "/RJTNewRESTful/app/";
        Cmd.HttpPostFileUrl = szRest;
        Cmd.m_c2nHost = System.getProperty("standin.host", "127.0.0.1");

        Host host = new Host();
        host.Tab();
        Host.Idle(1000L * Integer.getInteger("seconds", 5));
        System.out.println("=== " + host.Main().getClass().getSimpleName() + " ===");
        System.out.print(Host.Text(host.Main().getWindow().getDecorView()));
        System.out.println("=== " + host.Tab().getClass().getSimpleName() + " ===");
        System.out.print(Host.Text(host.Tab().getWindow().getDecorView()));
    }
}
