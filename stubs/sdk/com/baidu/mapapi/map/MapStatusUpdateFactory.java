// Stand-in for the Baidu map SDK, which no registry serves: makes changes of the map's view.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate();
    }
}
