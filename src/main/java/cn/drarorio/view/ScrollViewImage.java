/*
 * A ScrollView whose top image grows when the user keeps pulling down at scroll position 0. On the
 * first such move, onTouchEvent records the finger's y and the image height. It then stretches the
 * image's layout height by half the pull, capped at 120 dp. On release or cancel it restores the
 * height and calls the listener if the stretch had reached 40 dp. Until setImageId is called,
 * every touch goes straight to ScrollView.
 */
package cn.drarorio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.drarorio.interfaces.ICustomListener;

/**
 * 顶部图片可下拉拉伸的 ScrollView：滚到顶部后继续下拉，顶部图片按一半的手指距离变高；
 * 松手后图片弹回原高度，拉开超过 RELOAD_DISTANCE 时回调 ICustomListener（页面据此刷新）。
 */
public class ScrollViewImage extends ScrollView {

    private static final int MAX_STRETCH_DP = 120;  // 图片最多拉长
    private static final int RELOAD_DP = 40;        // 松手时超过此距离才回调

    private ImageView m_imageHeader;
    private ICustomListener m_listener;
    /**
     * Captured at the start of each pull and used as the base height.
     */
    private int m_nImageHeight;     // 图片原高度
    /**
     * -1 means no pull is in progress. Up and cancel reset it.
     */
    private float m_fStartY = -1;   // 开始下拉时手指的 y
    private int m_nStretch;         // 当前拉长的距离

    public ScrollViewImage(Context context) {
        super(context);
    }

    public ScrollViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param header   被拉伸的顶部图片
     * @param nResId   图片资源（bmp 为 null 时使用）
     * @param bmp      图片
     * @param listener 下拉松手后的回调
     */
    public void setImageId(ImageView header, int nResId, Bitmap bmp, ICustomListener listener) {
        m_imageHeader = header;
        m_listener = listener;
        if (bmp != null) {
            header.setImageBitmap(bmp);
        } else {
            header.setImageResource(nResId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (m_imageHeader == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only at the very top. Moves made while scrolled pass through unchanged.
                if (getScrollY() == 0) {
                    if (m_fStartY < 0) {
                        m_fStartY = ev.getY();
                        m_nImageHeight = m_imageHeader.getHeight();
                    }
                    // Half the finger distance, capped. Example at density 2: a finger 100 px
                    // below its start gives a 50 px stretch, and the cap is 240 px.
                    int nStretch = (int) Math.min((ev.getY() - m_fStartY) / 2, dp(MAX_STRETCH_DP));
                    if (nStretch > 0) {
                        setStretch(nStretch);
                        // Consuming the move keeps the ScrollView from scrolling while the image
                        // stretches.
                        return true;
                    }
                    // A finger moved back above its start restores the original height and lets
                    // the ScrollView handle the move.
                    setStretch(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before setStretch(0) clears it. At density 2 the threshold is 80 px.
                boolean bReload = m_nStretch >= dp(RELOAD_DP);
                setStretch(0);
                m_fStartY = -1;
                if (bReload && m_listener != null) {
                    // The callback receives what 0, a null object and param 0.
                    m_listener.onCustomListener(0, null, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setStretch(int nStretch) {
        // Skips repeat values, and skips any change while the recorded image height is 0 or less,
        // e.g. before the image has been laid out.
        if (nStretch == m_nStretch || m_nImageHeight <= 0) {
            return;
        }
        m_nStretch = nStretch;
        ViewGroup.LayoutParams params = m_imageHeader.getLayoutParams();
        params.height = m_nImageHeight + nStretch;
        m_imageHeader.setLayoutParams(params);
    }

    private int dp(int nDp) {
        // Converts dp to pixels, truncating any fraction.
        return (int) (nDp * getResources().getDisplayMetrics().density);
    }
}
