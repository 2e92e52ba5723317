// Stand-in for the Baidu map SDK, which no registry serves: the answer to an address lookup.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng m_location;

    public LatLng getLocation() {
        return m_location;
    }
}
