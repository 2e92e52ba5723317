// Stand-in for the Baidu map SDK, which no registry serves: the answer to a point lookup, which the stand-in never gives.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
