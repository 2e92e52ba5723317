/*
 * Resolves host to an IP string and saves each non-empty result under the setting serverip through
 * SetMgr. Whether or not the lookup succeeds, a non-empty saved value is what gets returned. With
 * nothing saved and a failed lookup, the result is an empty string.
 */
package cn.drarorio.utils;

import cn.drarorio.utils.impl.SetMgr;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class GetInetAddress {


    public static String GetInetAddress(String host) {
        String IPAddress = "";

        try {
            IPAddress = InetAddress.getByName(host).getHostAddress();
            if (IPAddress.length() > 0) {
                SetMgr.PutString("serverip", IPAddress);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            String ip = SetMgr.GetString("serverip", "");
            if (ip.length() > 0) {
                IPAddress = ip;
            }
        }
        String ip = SetMgr.GetString("serverip", "");
        if (ip.length() > 0) {
            IPAddress = ip;
        }
        return IPAddress;
    }
}
