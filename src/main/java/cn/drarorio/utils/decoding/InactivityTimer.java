/*
 * Closes the given activity once the timeout passes without a call to onActivity. The countdown
 * starts at construction. Each onActivity call restarts it, and shutdown cancels it.
 */
package cn.drarorio.utils.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面无操作计时：五分钟内没有扫到码就关闭界面。
 */
public final class InactivityTimer {

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity m_activity;
    /**
     * Bound to the main looper, so finish always runs on the UI thread whatever thread restarts
     * the timer.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_runnableFinish = new Runnable() {
        @Override
        public void run() {
            m_activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        m_activity = activity;
        onActivity();
    }

    /**
     * 重新开始计时
     */
    public void onActivity() {
        // Removing the callback before posting keeps at most one finish pending.
        m_handler.removeCallbacks(m_runnableFinish);
        m_handler.postDelayed(m_runnableFinish, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Only cancels the pending finish. A later onActivity would start the countdown again.
        m_handler.removeCallbacks(m_runnableFinish);
    }
}
