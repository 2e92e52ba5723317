// Stand-in for the Baidu map SDK, which no registry serves: an image for a marker, never drawn on an empty map.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
