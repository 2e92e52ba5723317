// Stand-in for the Baidu map SDK, which no registry serves: something put on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {
    private final Bundle m_bundleExtraInfo;

    Overlay(Bundle extraInfo) {
        m_bundleExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return m_bundleExtraInfo;
    }

    /** Takes it off the map; nothing is drawn here, so there is nothing to undo. */
    public void remove() {
    }
}
