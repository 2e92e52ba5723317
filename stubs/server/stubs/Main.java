package stubs;

import stubs.im.ImStandIn;
import stubs.rest.RestStandIn;

/**
 * Starts both stand-in servers of stubs/ on 127.0.0.1: the IM server (C2N on 6888, C2S on 6889)
 * and the REST back end (8060), as the README's start command runs them.
 */
public class Main
{
    public static void main(String[] args) throws Exception
    {
        String szHost = System.getProperty("standin.host", "127.0.0.1");
        ImStandIn im = ImStandIn.start(szHost, 6888, Integer.getInteger("im.port", 6889));
        RestStandIn rest = RestStandIn.start(Integer.getInteger("rest.port", 8060));
        System.out.println("IM stand-in: " + szHost + " C2N " + im.getC2nPort() + ", C2S " + im.getC2sPort());
        System.out.println("REST stand-in: http://127.0.0.1:" + rest.GetPort() + RestStandIn.APP_PATH);
        Thread.currentThread().join();
    }
}
