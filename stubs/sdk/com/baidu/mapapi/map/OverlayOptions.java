// Stand-in for the Baidu map SDK, which no registry serves: what describes an overlay before it is added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
