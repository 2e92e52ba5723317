// Stand-in for the Baidu location SDK, which no registry serves: it reports the location that the
// java system properties baidu.location.province, .city, .district, .street, .latitude and
// .longitude give (plain defaults otherwise), to every registered listener, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> m_listListener = new ArrayList<BDLocationListener>();
    private boolean m_bIsStarted = false;

    public LocationClient(Context context) {
    }

    /** The settings change nothing here: every fix comes from the system properties. */
    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !m_listListener.contains(listener)) {
            m_listListener.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        m_listListener.remove(listener);
    }

    public boolean isStarted() {
        return m_bIsStarted;
    }

    public void start() {
        m_bIsStarted = true;
        requestLocation();
    }

    public void requestLocation() {
        if (!m_bIsStarted) {
            return;
        }
        final BDLocation location = new BDLocation(
                GetDouble("baidu.location.latitude", 36.65),
                GetDouble("baidu.location.longitude", 117.12),
                System.getProperty("baidu.location.province", "山东省"),
                System.getProperty("baidu.location.city", "济南市"),
                System.getProperty("baidu.location.district", "历下区"),
                System.getProperty("baidu.location.street", "经十路"));
        final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(m_listListener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static double GetDouble(String key, double def) {
        try {
            return Double.parseDouble(System.getProperty(key, "" + def));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
