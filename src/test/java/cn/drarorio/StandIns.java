package cn.drarorio;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.net.BindException;
import java.lang.reflect.Modifier;
import java.util.Random;

import cn.drarorio.common.http.RetrofitInstance;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.TCPClient;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.view.AppUpdate;
import stubs.im.ImStandIn;
import stubs.rest.RestStandIn;

/**
 * Starts the stand-in servers of stubs/ in the test's JVM and points the app's addresses at them:
 * REST on a free port, IM on a loopback address of its own (the app always dials C2N on 6888).
 */
public class StandIns {
    public final ImStandIn m_im;
    public final RestStandIn m_rest;

    public StandIns() throws Exception {
        ResetAppStatics();
        // another run on this machine may hold port 6888 on an address: take the next free one
        String szHost = null;
        ImStandIn im = null;
        for (int i = 0; im == null; i++) {
            szHost = "127.0.0." + (2 + new Random().nextInt(250));
            try {
                im = ImStandIn.start(szHost, Cmd.m_c2nPort, 0);
            } catch (BindException ex) {
                if (i == 9) throw ex;
            }
        }
        m_im = im;
        m_rest = RestStandIn.start(0);
        Cmd.HttpUrl = "http://127.0.0.1:" + m_rest.GetPort() + RestStandIn.APP_PATH;
        Cmd.HttpPostFileUrl = "http://127.0.0.1:" + m_rest.GetPort();
        Cmd.m_c2nHost = szHost;
    }

    /**
     * A device starts the app in a new process, but the tests share one JVM: clear what the app
     * keeps in statics for the life of its process (retrofit services bound to the last address,
     * the EventBus holding finished screens, the update checker's context, the image loader whose
     * memory cache holds bitmaps of an earlier test: started anew as the application starts it).
     */
    /**
     * The next test reuses this JVM's main looper: stop the screens, let the image loads and HTTP
     * calls still in flight land in this test, and close the app's IM sessions, so that nothing of
     * this test's screens runs in the next one.
     */
    private static void Quiet() throws Exception {
        Host.EndLast();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.Logout();
        Field c2n = MyApplication.class.getDeclaredField("m_c2n");
        c2n.setAccessible(true);
        if (c2n.get(app) != null) ((TCPClient) c2n.get(app)).close();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().stop();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            boolean bBusy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String szName = thread.getName();
                // an OkHttp thread names itself after the call it runs; the image loader's task
                // distributor ("uil-pool-d-") idles on after stop(), its loading pools end
                bBusy |= thread.isAlive() && (szName.startsWith("OkHttp http")
                        || szName.startsWith("uil-pool-") && !szName.startsWith("uil-pool-d-"));
            }
            if (!bBusy) break;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void ResetAppStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field update = AppUpdate.class.getDeclaredField("m_instance");
        update.setAccessible(true);
        update.set(null, null);
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        Field images = ImageLoader.class.getDeclaredField("instance");
        images.setAccessible(true);
        images.set(null, null);
        ImageLoaderUtil.initImageLoader(RuntimeEnvironment.getApplication());
        for (Class<?> cls : new Class<?>[]{UtilHttpRequest.class, RetrofitInstance.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public void Stop() throws Exception {
        Quiet();
        m_im.stop();
        m_rest.stop();
    }
}
