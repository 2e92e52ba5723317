/*
 * Adds long-press dragging to a ListView. A press that stays within the touch slop for the
 * long-press timeout copies the pressed row into a bitmap. Later moves shift that bitmap with the
 * finger, and dispatchDraw paints it over the rows. On release, the finger's y becomes a list
 * position; both positions have the header count subtracted and go to the DropListener, which must
 * reorder the data itself. Touches are tracked in both onInterceptTouchEvent and onTouchEvent, so
 * a long press is seen even when a child handles the touch. Moves in the top or bottom sixth
 * scroll the list.
 */
package cn.drarorio.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：长按一行后该行浮起跟随手指上下移动，松手时
 * 经 moveItem(from, to) 交给 DropListener.drop，由它改变数据顺序。
 * 列表靠近上下边缘时自动滚动。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        /** from、to 为数据位置（不含 header） */
        void drop(int from, int to);
    }

    private DropListener m_dropListener;
    /**
     * The scaled touch slop, used both as the threshold that cancels a long press and as the basis
     * of the auto-scroll step.
     */
    private int m_nTouchSlop;
    private float m_fDownX, m_fDownY;
    /**
     * The list position under the first press, counting headers. startDrag reads it after the
     * delay.
     */
    private int m_nDownPosition = INVALID_POSITION;

    private boolean m_bDragging;
    private int m_nDragFrom = INVALID_POSITION;     // 被拖的行（列表位置）
    /**
     * Exists only during a drag. stopDrag recycles it.
     */
    private Bitmap m_bmpFloat;                      // 浮起行的图像
    private float m_fTouchOffsetY;                  // 手指到行顶部的距离
    private float m_fFloatTop;                      // 浮起行当前顶部
    private Paint m_paintFloat = new Paint();

    /**
     * Posted on DOWN and removed on a move past the slop, on UP or on CANCEL. If it still runs,
     * the drag begins.
     */
    private final Runnable m_runnableLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_nTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        m_paintFloat.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        m_dropListener = listener;
    }

    /**
     * 把数据位置 nFrom 的一项移到 nTo（拖动松手时经过这里）
     */
    public void moveItem(int nFrom, int nTo) {
        // Drops onto the same position, and negative positions, reach no listener.
        if (m_dropListener != null && nFrom != nTo && nFrom >= 0 && nTo >= 0) {
            m_dropListener.drop(nFrom, nTo);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackLongPress(ev);
        // Once a drag is on, returning true takes the rest of the gesture from the children and
        // sends it to onTouchEvent.
        if (m_bDragging) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!m_bDragging) {
            trackLongPress(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The floating row keeps the same grab offset. For example, a row grabbed 30 px
                // below its top with the finger at y 400 is drawn with its top at 370.
                m_fFloatTop = ev.getY() - m_fTouchOffsetY;
                autoScroll(ev.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Read before stopDrag, because stopDrag resets m_nDragFrom.
                int nTo = positionAt(ev.getY());
                int nFrom = m_nDragFrom;
                stopDrag();
                // With one header, list positions 3 to 6 become drop(2, 5).
                moveItem(nFrom - getHeaderViewsCount(), nTo - getHeaderViewsCount());
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // Every event is consumed during a drag, so the ListView neither scrolls nor clicks.
        return true;
    }

    /** 按下后不动超过长按时间就开始拖动 */
    private void trackLongPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fDownX = ev.getX();
                m_fDownY = ev.getY();
                m_nDownPosition = pointToPosition((int) m_fDownX, (int) m_fDownY);
                removeCallbacks(m_runnableLongPress);
                // No drag is armed over empty space or when there is no listener.
                if (m_nDownPosition != INVALID_POSITION && m_dropListener != null) {
                    postDelayed(m_runnableLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving past the slop before the timeout cancels the pending drag, so ordinary
                // scrolls stay scrolls.
                if (!m_bDragging && (Math.abs(ev.getX() - m_fDownX) > m_nTouchSlop
                        || Math.abs(ev.getY() - m_fDownY) > m_nTouchSlop)) {
                    removeCallbacks(m_runnableLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(m_runnableLongPress);
                break;
        }
    }

    private void startDrag() {
        int nData = m_nDownPosition - getHeaderViewsCount();
        // The child index is the position relative to the first visible row. It is null if the row
        // scrolled away during the delay. Header rows, footer rows and unmeasured rows are
        // rejected next.
        View row = getChildAt(m_nDownPosition - getFirstVisiblePosition());
        if (row == null || nData < 0 || nData >= getCount() - getHeaderViewsCount() - getFooterViewsCount()
                || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return;
        }
        // A snapshot of the row as it looks at this moment.
        m_bmpFloat = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(m_bmpFloat));
        m_nDragFrom = m_nDownPosition;
        // This offset keeps the finger on the same spot of the floating row while it moves.
        m_fTouchOffsetY = m_fDownY - row.getTop();
        m_fFloatTop = row.getTop();
        m_bDragging = true;
        // 让按下的行和列表本身放弃这次触摸（不再点击、滚动）
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, m_fDownX, m_fDownY, 0);
        // The ListView and every child get the synthetic cancel, so the press neither clicks nor
        // scrolls.
        super.onTouchEvent(cancel);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(cancel);
        }
        cancel.recycle();
        // Stops parent views from intercepting the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void stopDrag() {
        m_bDragging = false;
        m_nDragFrom = INVALID_POSITION;
        if (m_bmpFloat != null) {
            m_bmpFloat.recycle();
            m_bmpFloat = null;
        }
        invalidate();
    }

    /** y 处的列表位置；在所有行上方/下方时取第一/最后一项 */
    private int positionAt(float fY) {
        // pointToPosition returns INVALID_POSITION in divider gaps and outside the rows. The
        // fallback is the last data item when y is below the last child, and the first item
        // otherwise. For y in a gap, it is the row below the gap; for example, a gap between
        // children 2 and 3 gives first visible + 3.
        int nPosition = pointToPosition(getWidth() / 2, (int) fY);
        int nFirst = getHeaderViewsCount();
        int nLast = getCount() - getFooterViewsCount() - 1;
        if (nPosition == INVALID_POSITION) {
            View lastChild = getChildAt(getChildCount() - 1);
            nPosition = lastChild != null && fY >= lastChild.getBottom() ? nLast : nFirst;
            for (int i = 1; i < getChildCount(); i++) {
                if (fY >= getChildAt(i - 1).getBottom() && fY < getChildAt(i).getTop()) {
                    nPosition = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        // Clamps into the data range, so headers and footers are never a target.
        return Math.max(nFirst, Math.min(nLast, nPosition));
    }

    private void autoScroll(float fY) {
        // Example: with height 1200 the edge zone is 200 px, and each move at y 150 scrolls up by
        // twice the slop.
        int nEdge = getHeight() / 6;
        if (fY < nEdge) {
            smoothScrollBy(-m_nTouchSlop * 2, 0);
        } else if (fY > getHeight() - nEdge) {
            smoothScrollBy(m_nTouchSlop * 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (m_bDragging && m_bmpFloat != null) {
            // Drawn after the children at x 0, with alpha 200 out of 255 so the rows beneath show
            // through.
            canvas.drawBitmap(m_bmpFloat, 0, m_fFloatTop, m_paintFloat);
        }
    }
}
