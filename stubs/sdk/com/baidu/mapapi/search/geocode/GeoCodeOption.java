// Stand-in for the Baidu map SDK, which no registry serves: an address to look up, in a city; the stand-in GeoCoder never reads it.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
