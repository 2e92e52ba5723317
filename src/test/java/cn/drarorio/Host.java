package cn.drarorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric, as a device would: it builds the
 * manifest's launcher activity, hosts the activity of the current tab (Robolectric's TabHost
 * records tabs but starts no intent content), gives the device a notification sound and a phone's SMS service, opens each screen the app starts on top of the
 * last, hands results back when one finishes, and runs the main looper while the app's
 * background threads work. Retrofit hands its callbacks to the main thread only on a Dalvik VM,
 * so the host says it is one, as a device does.
 */
public class Host {
    private final ActivityController<? extends Activity> m_main;
    private final Map<Integer, ActivityController<? extends Activity>> m_mapTab = new HashMap<>();
    private final Deque<Screen> m_stack = new ArrayDeque<>();
    private static Host s_last;             // the screens that StandIns ends with the test

    private static class Screen {
        ActivityController<? extends Activity> m_controller;
        Activity m_starter;
        int m_nRequestCode;
    }

    public Host() throws Exception {
        s_last = this;
        System.setProperty("java.vm.name", "Dalvik");
        // A display draws a frame when its clock ticks, not again at once for a view that keeps animating.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        // A device has a default notification sound for the app's notices to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        // A device is a phone: SmsManager reaches the SMS service (ShadowSmsManager records what is sent).
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        m_main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Show(m_main);
        Idle(300);
    }

    public Activity Main() {
        return m_main.get();
    }

    /** The activity of the tab that MainActivity shows now, built the first time it is shown. */
    public Activity Tab() throws Exception {
        TabHost tabHost = (TabHost) Main().findViewById(R.id.tabhost);
        int nTab = tabHost.getCurrentTab();
        ActivityController<? extends Activity> controller = m_mapTab.get(nTab);
        if (controller == null) {
            Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            controller.create();
            shadowOf(controller.get()).setParent(Main());
            controller.start().postCreate(null).resume();
            Show(controller);
            m_mapTab.put(nTab, controller);
        } else {
            controller.resume();
            Show(controller);
        }
        shadowOf((ActivityGroup) Main()).setCurrentActivity(controller.get());
        Idle(300);
        return controller.get();
    }

    /** The screen on top: the last one opened, or the current tab's activity. */
    public Activity Top() throws Exception {
        return m_stack.isEmpty() ? Tab() : m_stack.peek().m_controller.get();
    }

    /** Opens the screen that the app last asked to start, on top of the others. */
    public Activity Open() throws Exception {
        Activity starter = Top();
        ShadowActivity.IntentForResult started =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        if (started == null) throw new AssertionError("no screen was started");
        Screen screen = new Screen();
        screen.m_starter = starter;
        screen.m_nRequestCode = started.requestCode;
        screen.m_controller = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class),
                started.intent).setup();
        Show(screen.m_controller);
        m_stack.push(screen);
        Idle(300);
        return screen.m_controller.get();
    }

    /** Closes the top screen once it has finished, hands its result back and resumes the one below. */
    public Activity Close() throws Exception {
        Screen screen = m_stack.pop();
        Activity closed = screen.m_controller.get();
        if (!closed.isFinishing()) closed.finish();
        screen.m_controller.pause().stop().destroy();
        if (screen.m_nRequestCode >= 0) {
            ReflectionHelpers.callInstanceMethod(Activity.class, screen.m_starter, "onActivityResult",
                    ClassParameter.from(int.class, screen.m_nRequestCode),
                    ClassParameter.from(int.class, shadowOf(closed).getResultCode()),
                    ClassParameter.from(Intent.class, shadowOf(closed).getResultIntent()));
        }
        if (m_stack.isEmpty()) {
            m_main.pause().resume();
            m_mapTab.get(((TabHost) Main().findViewById(R.id.tabhost)).getCurrentTab()).pause().resume();
        } else {
            m_stack.peek().m_controller.pause().resume();
        }
        Idle(300);
        return Top();
    }

    /**
     * Stops the last Host's screens, as the end of the process would: their onStop ends the work
     * they keep running (the home page's banner timer), whose messages would else reach the
     * views of a finished test in the next one. What a screen throws then ends with the process.
     */
    public static void EndLast() {
        Host host = s_last;
        s_last = null;
        if (host == null) return;
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        for (Screen screen : host.m_stack) screens.add(screen.m_controller);
        screens.addAll(host.m_mapTab.values());
        screens.add(host.m_main);
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.stop();
            } catch (RuntimeException ex) {
                // the process ends here
            }
        }
    }

    /** Makes the activity's window visible, as the window manager tells a shown app window. */
    private static void Show(ActivityController<? extends Activity> controller) {
        controller.visible();
        View decor = controller.get().getWindow().getDecorView();
        if (decor.getParent() != null) {
            ReflectionHelpers.callInstanceMethod(decor.getParent(), "dispatchAppVisibility",
                    ClassParameter.from(boolean.class, true));
        }
    }

    /** Logs in as a user does: the Contacts tab's 登录 button, the login screen, back to the tab. */
    public Activity Login(String szName, String szPassword) throws Exception {
        Main().findViewById(R.id.layout_contact).performClick();
        Tab().findViewById(R.id.btn_login).performClick();
        Activity login = Open();
        ((EditText) login.findViewById(R.id.edit_username)).setText(szName);
        ((EditText) login.findViewById(R.id.edit_password)).setText(szPassword);
        login.findViewById(R.id.button_login).performClick();
        Until(login::isFinishing);
        Activity contacts = Close();
        Until(() -> ((MyApplication) contacts.getApplication()).GetLocalUserID() != 0
                && MyApplication.m_szSessionId.length() > 0);
        Idle(500);
        return contacts;
    }

    /** Pulls the list down from its top and lets go, as a finger does to refresh it. */
    public static void PullDown(View list) {
        float fStep = 20 * list.getResources().getDisplayMetrics().density;
        long ulDown = SystemClock.uptimeMillis();
        for (int i = 0; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(ulDown, ulDown + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 10 + fStep * Math.min(i, 7), 0));
        }
    }

    /** Runs the main looper for a while, as the app's network threads post back to it. */
    public static void Idle(long ulMillis) throws InterruptedException {
        long ulEnd = System.currentTimeMillis() + ulMillis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < ulEnd);
    }

    /** Runs the main looper until the condition holds, for ten seconds at the most. */
    public static void Until(Callable<Boolean> condition) throws Exception {
        long ulEnd = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > ulEnd) throw new AssertionError("timed out");
            Idle(50);
        }
    }

    /** The text that the view and its visible children show, one line each. */
    public static String Text(View view) {
        StringBuilder sb = new StringBuilder();
        Text(view, sb);
        return sb.toString();
    }

    private static void Text(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) Text(group.getChildAt(i), sb);
        }
    }

    /** Answers the outside screen (gallery, crop) that the form started last, with data. */
    public static Intent Answer(Activity form, Intent data) {
        ShadowActivity.IntentForResult started =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        ReflectionHelpers.callInstanceMethod(Activity.class, form, "onActivityResult",
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data));
        return started.intent;
    }

    /** Answers the gallery that the form started with a picture of that size, then the crop it starts next. */
    public static void PickPicture(Activity form, String szName, int nWidth, int nHeight) throws Exception {
        String szPicked = RuntimeEnvironment.getApplication().getCacheDir() + "/gallery/" + szName;
        Picture(szPicked, nWidth, nHeight);
        assertEquals(Intent.ACTION_PICK, Answer(form, new Intent().setData(Uri.fromFile(new File(szPicked)))).getAction());
        Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Picture(((Uri) crop.getParcelableExtra("output")).getPath(), nWidth, nHeight);
        Answer(form, new Intent());
    }

    private static void Picture(String szPath, int nWidth, int nHeight) throws Exception {
        new File(szPath).getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(szPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A camera preview frame (YUV420SP, luminance plane first) showing the bitmap on a white ground. */
    public static byte[] Frame(Bitmap bitmap, int nWidth, int nHeight) {
        byte[] frame = new byte[nWidth * nHeight * 3 / 2];
        Arrays.fill(frame, 0, nWidth * nHeight, (byte) 255);
        Arrays.fill(frame, nWidth * nHeight, frame.length, (byte) 128);
        if (bitmap == null) return frame;
        int nLeft = (nWidth - bitmap.getWidth()) / 2, nTop = (nHeight - bitmap.getHeight()) / 2;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int nColor = bitmap.getPixel(x, y);
                frame[(nTop + y) * nWidth + nLeft + x] =
                        (byte) ((Color.red(nColor) * 299 + Color.green(nColor) * 587 + Color.blue(nColor) * 114) / 1000);
            }
        }
        return frame;
    }
}
