/*
 * Draws a pie chart with one filled wedge per entry of the public humidity array, where each entry
 * is a sweep angle in degrees. Wedges start at 12 o'clock and run clockwise inside the largest
 * circle centred in the padded area. Assigning humidity redraws nothing, so callers have to
 * invalidate the view themselves.
 */
package cn.drarorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 饼图：humidity 为各块的角度（度），从 12 点方向顺时针依次画，颜色依次取 COLORS。
 */
public class PinChart extends View {

    private static final int[] COLORS = {Color.parseColor("#3CB371"), Color.parseColor("#D9302C"),
            Color.parseColor("#FF8C00"), Color.parseColor("#2B7CD3"), Color.parseColor("#999999")};

    /** 各块的角度 */
    public float[] humidity = new float[0];

    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF m_rect = new RectF();

    public PinChart(Context context) {
        super(context);
    }

    public PinChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (humidity == null) {
            return;
        }
        int nWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int nHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius fits the shorter side: a 200 by 100 content area gives a radius of 50.
        float fRadius = Math.min(nWidth, nHeight) / 2f;
        float fCx = getPaddingLeft() + nWidth / 2f;
        float fCy = getPaddingTop() + nHeight / 2f;
        m_rect.set(fCx - fRadius, fCy - fRadius, fCx + fRadius, fCy + fRadius);
        // -90 degrees is 12 o'clock in Canvas angles, where 0 is 3 o'clock and positive angles
        // turn clockwise.
        float fStart = -90;
        for (int i = 0; i < humidity.length; i++) {
            // Colours repeat after five wedges, so the sixth wedge uses the first colour.
            m_paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(m_rect, fStart, humidity[i], true, m_paint);
            // Each wedge starts where the previous one ended. Angles are not normalised, so totals
            // below 360 leave a gap and totals above 360 overlap.
            fStart += humidity[i];
        }
    }
}
