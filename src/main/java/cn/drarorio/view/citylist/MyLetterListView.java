/*
 * Draws 28 index entries, two word labels then A to Z, in equal-height slots down the view and
 * maps touches to slot indices. A down or move into a new slot highlights that entry, reports its
 * label to the listener and redraws. Up or cancel clears the highlight and the grey background.
 * m_nChoose is the state shared by touch handling and drawing.
 */
package cn.drarorio.view.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.drarorio.R;

/**
 * 城市列表右侧的字母索引条："定位"、"全部"、A–Z 自上而下排列，
 * 手指按下或滑过某个字母时回调 onTouchingLetterChanged。
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"定位", "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener m_listener;
    /**
     * -1 matches no entry, so every label draws grey.
     */
    private int m_nChoose = -1;     // 当前按住的字母
    private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLetterListView(Context context) {
        this(context, null);
    }

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        m_listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Text size is 70% of a slot's height, capped at 12 sp.
        float fItemHeight = (float) getHeight() / LETTERS.length;
        m_paint.setTextSize(Math.min(fItemHeight * 0.7f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            m_paint.setColor(i == m_nChoose ? getResources().getColor(R.color.blue) : Color.GRAY);
            // 两个字的项字号减小，保证放得下
            float fSize = m_paint.getTextSize();
            if (LETTERS[i].length() > 1) {
                // Two-character labels are also capped at width / 2.4 so they fit across. The size
                // is restored after each label, so single letters keep the shared size.
                m_paint.setTextSize(Math.min(fSize, getWidth() / 2.4f));
            }
            // The baseline sits 3/4 of the way down a slot. For example, with height 560 each slot
            // is 20 px, and "A" (index 2) has its baseline at 55.
            canvas.drawText(LETTERS[i], getWidth() / 2f, fItemHeight * i + fItemHeight * 0.75f, m_paint);
            m_paint.setTextSize(fSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with height 560, y = 130 gives 6.5, truncated to 6, which is "E". Indices
        // outside 0..27 are ignored below.
        int nIndex = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x22000000);
                // The listener fires only when the slot changes, so moving within one entry does
                // not repeat the callback.
                if (nIndex != m_nChoose && nIndex >= 0 && nIndex < LETTERS.length) {
                    m_nChoose = nIndex;
                    if (m_listener != null) {
                        m_listener.onTouchingLetterChanged(LETTERS[nIndex]);
                    }
                    invalidate();
                }
                // Consuming DOWN is what lets the later MOVE and UP events reach this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                m_nChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
