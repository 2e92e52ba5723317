package cn.drarorio;

import java.io.IOException;
import java.util.Random;

import cn.drarorio.utils.Cmd;
import stubs.im.ImStandIn;
import stubs.rest.RestStandIn;

/**
 * Starts the stand-in servers of stubs/ in the test's JVM and points the app's addresses at them:
 * REST on a free port, IM on a loopback address of its own (the app always dials C2N on 6888).
 */
public class StandIns {
    public final ImStandIn m_im;
    public final RestStandIn m_rest;

    public StandIns() throws IOException {
        String szHost = "127.0.0." + (2 + new Random().nextInt(250));
        m_im = ImStandIn.start(szHost, Cmd.m_c2nPort, 0);
        m_rest = RestStandIn.start(0);
        Cmd.HttpUrl = "http://127.0.0.1:" + m_rest.GetPort() + RestStandIn.APP_PATH;
        Cmd.HttpPostFileUrl = "http://127.0.0.1:" + m_rest.GetPort();
        Cmd.m_c2nHost = szHost;
    }

    public void Stop() {
        m_im.stop();
        m_rest.stop();
    }
}
