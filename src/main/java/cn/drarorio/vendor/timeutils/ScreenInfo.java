/*
 * Reads the display height in pixels once, when constructed; getHeight returns that stored value
 * and does not follow later changes.
 */
package cn.drarorio.vendor.timeutils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

    private int m_nHeight;      // 屏幕高度（像素）

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        m_nHeight = metrics.heightPixels;
    }

    public int getHeight() {
        return m_nHeight;
    }
}
