// Stand-in for the Baidu map SDK, which no registry serves: nothing needs initialising.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
