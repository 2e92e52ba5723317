// Stand-in for the Baidu map SDK, which no registry serves: a change of the map's view, which an empty map ignores.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
