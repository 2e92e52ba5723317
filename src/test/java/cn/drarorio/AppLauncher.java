package cn.drarorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        String szHost = System.getProperty("standin.host", "127.0.0.1");
        String szRest = "http://127.0.0.1:" + System.getProperty("rest.port", "8060");
        Cmd.HttpUrl = szRest + "/RJTNewRESTful/app/";
        Cmd.HttpPostFileUrl = szRest;
        Cmd.m_c2nHost = szHost;

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        long ulEnd = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < ulEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        Print(activity.getWindow().getDecorView());
    }

    private static void Print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) Print(group.getChildAt(i));
        }
    }
}
