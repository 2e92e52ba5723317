// Stand-in for the Baidu location SDK, which no registry serves: the listener that receives a location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
