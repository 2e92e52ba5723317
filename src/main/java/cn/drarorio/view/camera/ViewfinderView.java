/*
 * Draws a scanning overlay on top of the camera preview. It has a centred square frame whose side
 * is 5/8 of the view's shorter edge, a translucent mask over everything else, a red line that
 * steps down through the frame, and dots for candidate points. onDraw schedules the next redraw 50
 * ms later, so the overlay keeps animating with no outside trigger. The decoding thread adds
 * points while onDraw reads them, both under a lock on the list. The list holds at most 20 points
 * and drops the oldest first.
 */
package cn.drarorio.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框：中间方框外加半透明遮罩，框内一条上下移动的扫描线，并标出解码时找到的候选点。
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between the self-scheduled redraws.
     */
    private static final long ANIMATION_DELAY = 50L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFF00CC00;
    private static final int LASER_COLOR = 0xFFFF0000;
    private static final int POINT_COLOR = 0xC0FFFF00;
    /**
     * Once the list holds this many points, addPossibleResultPoint drops the oldest before adding.
     */
    private static final int MAX_POINTS = 20;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect m_rectFrame = new Rect();
    /** 候选点，坐标为预览帧中的相对位置（0~1） */
    private final List<ResultPoint> m_listPoints = new ArrayList<ResultPoint>();
    /**
     * Distance of the laser line from the frame top; it grows by 5 px each frame.
     */
    private int m_nLaserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view gives side 675, left 202 and top 622.
        int nSide = Math.min(width, height) * 5 / 8;
        int nLeft = (width - nSide) / 2;
        int nTop = (height - nSide) / 2;
        m_rectFrame.set(nLeft, nTop, nLeft + nSide, nTop + nSide);
        Rect frame = m_rectFrame;

        // 框外遮罩
        m_paint.setColor(MASK_COLOR);
        // The four rectangles cover the areas above, left of, right of and below the frame without
        // overlapping it.
        canvas.drawRect(0, 0, width, frame.top, m_paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, m_paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, m_paint);
        canvas.drawRect(0, frame.bottom, width, height, m_paint);

        // 方框
        m_paint.setColor(FRAME_COLOR);
        // Four 3 px bars, all drawn inside the frame bounds, form the border.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 3, m_paint);
        canvas.drawRect(frame.left, frame.top, frame.left + 3, frame.bottom, m_paint);
        canvas.drawRect(frame.right - 3, frame.top, frame.right, frame.bottom, m_paint);
        canvas.drawRect(frame.left, frame.bottom - 3, frame.right, frame.bottom, m_paint);

        // 扫描线
        if (nSide > 0) {
            m_nLaserOffset = (m_nLaserOffset + 5) % nSide;
        }
        m_paint.setColor(LASER_COLOR);
        canvas.drawRect(frame.left + 3, frame.top + m_nLaserOffset, frame.right - 3,
                frame.top + m_nLaserOffset + 2, m_paint);

        // 候选点：竖屏时预览画面转了 90 度
        m_paint.setColor(POINT_COLOR);
        // Portrait is judged from the view's shape. In portrait, the point's y maps to screen x
        // mirrored (1 - y), and its x maps to screen y. Example: point (0.2, 0.3) on a 1080x1920
        // view is drawn at (756, 384).
        boolean bPortrait = height > width;
        synchronized (m_listPoints) {
            for (ResultPoint point : m_listPoints) {
                float x = bPortrait ? (1 - point.getY()) * width : point.getX() * width;
                float y = bPortrait ? point.getX() * height : point.getY() * height;
                canvas.drawCircle(x, y, 6.0f, m_paint);
            }
        }

        // Redraws the whole view after the delay, which keeps the line moving.
        postInvalidateDelayed(ANIMATION_DELAY, 0, 0, width, height);
    }

    /**
     * 开始新一轮扫描：清掉候选点并重画。
     */
    public void drawViewfinder() {
        // The lock is needed because addPossibleResultPoint runs on another thread.
        synchronized (m_listPoints) {
            m_listPoints.clear();
        }
        invalidate();
    }

    /**
     * 解码线程调用；point 为预览帧中的相对位置（0~1）。
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (m_listPoints) {
            if (m_listPoints.size() >= MAX_POINTS) {
                // Removing index 0 shifts the ArrayList, which is cheap at this small cap.
                m_listPoints.remove(0);
            }
            m_listPoints.add(point);
        }
    }
}
