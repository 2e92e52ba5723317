/*
 * Draws a 270-degree arc inside the view's padding. After startAnim, each onDraw turns the arc's
 * start by 12 degrees and schedules another draw 30 ms later, so the spin lasts as long as the
 * view keeps being drawn.
 */
package cn.drarorio.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.drarorio.R;

/**
 * 加载中的转圈：一段圆弧不停旋转。startAnim 之后，只要 View 在画，每帧转一点；
 * View 隐藏后不再重画，也就不再转。
 */
public class CircleProgress extends View {

    private static final int FRAME_DELAY = 30;  // 每帧间隔（毫秒）
    private static final int STEP_ANGLE = 12;   // 每帧转过的角度

    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF m_rect = new RectF();
    private int m_nAngle;
    private boolean m_bRunning;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
        m_paint.setColor(getResources().getColor(R.color.blue));
        // A stroke of 4 dp, converted to pixels with the screen density.
        m_paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        m_bRunning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so the oval is inset by half the stroke width to keep
        // the whole stroke inside the padding.
        float fHalf = m_paint.getStrokeWidth() / 2;
        m_rect.set(getPaddingLeft() + fHalf, getPaddingTop() + fHalf,
                getWidth() - getPaddingRight() - fHalf, getHeight() - getPaddingBottom() - fHalf);
        canvas.drawArc(m_rect, m_nAngle, 270, false, m_paint);
        if (m_bRunning) {
            // Wraps at a full turn; for example, 348 becomes 0.
            m_nAngle = (m_nAngle + STEP_ANGLE) % 360;
            // This re-posting in every onDraw is what drives the animation.
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
