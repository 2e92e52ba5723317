// Stand-in for the Baidu map SDK, which no registry serves: makes changes of the map's view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate();
    }

    public static MapStatusUpdate newLatLng(LatLng center) {
        return new MapStatusUpdate();
    }
}
