// Stand-in for the Baidu map SDK, which no registry serves: a point of interest on the map, never tapped on an empty map.
package com.baidu.mapapi.map;

public class MapPoi {
}
