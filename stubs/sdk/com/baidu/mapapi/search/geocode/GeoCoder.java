// Stand-in for the Baidu map SDK, which no registry serves: with no map service at hand, every address lookup answers "not found" to the listener, later on the
// main looper, as an answer from a service would come.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private OnGetGeoCoderResultListener m_listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        m_listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (m_listener == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onGetGeoCodeResult(new GeoCodeResult());
                }
            }
        });
        return true;
    }

    /** Lets go of the listener: a lookup still under way answers no one. */
    public void destroy() {
        m_listener = null;
    }
}
