package cn.drarorio;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.net.BindException;
import java.lang.reflect.Modifier;
import java.util.Random;

import cn.drarorio.common.http.RetrofitInstance;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.utils.Cmd;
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
     * the EventBus holding finished screens, the update checker's context).
     */
    private static void ResetAppStatics() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field update = AppUpdate.class.getDeclaredField("m_instance");
        update.setAccessible(true);
        update.set(null, null);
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

    public void Stop() {
        m_im.stop();
        m_rest.stop();
    }
}
