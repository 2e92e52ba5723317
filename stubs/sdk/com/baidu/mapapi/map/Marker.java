// Stand-in for the Baidu map SDK, which no registry serves: a marker put on the map (what BaiduMap.OnMarkerClickListener receives).
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker extends Overlay {
    Marker(Bundle extraInfo) {
        super(extraInfo);
    }
}
