/*
 * Draws a copy of the current group's header over the top of the list. The list registers itself
 * as its own scroll listener and keeps the caller's listener separately. Each scroll then runs
 * configureHeaderView, which asks the HeaderAdapter for a state and fills and places the pinned
 * view. dispatchDraw paints that view over the rows, and onTouchEvent uses it to expand or
 * collapse the group. The header view is never added as a child, so this class measures, lays out
 * and draws it itself. It appears only when setHeaderView has been called and the adapter also
 * implements HeaderAdapter.
 */
package cn.drarorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的 ExpandableListView：滚动时当前分组的标题停在顶部，
 * 被下一组顶上去；点固定标题收起/展开该组。标题 View 由 setHeaderView 给出，
 * 内容由 HeaderAdapter.configureHeader 填写。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /** 适配器实现：告诉列表固定标题的状态并填写标题 */
    public interface HeaderAdapter {
        /**
         * Values for getHeaderState. GONE hides the pinned header, VISIBLE pins it at the top, and
         * PUSHED_UP slides it up with the bottom of the first visible row.
         */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** groupPosition/childPosition 为顶部一行的位置（childPosition 为 -1 时是组标题行） */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * In this class alpha is always passed as 255.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * The touch handler writes 0 after a collapse and 1 after an expand.
         */
        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private View m_viewHeader;              // 固定的组标题
    /**
     * Only configureHeaderView sets this. dispatchDraw and onTouchEvent read it.
     */
    private boolean m_bHeaderVisible;
    private int m_nHeaderWidth;
    private int m_nHeaderHeight;
    private HeaderAdapter m_adapter;
    /**
     * The caller's listener, which gets each scroll callback after the pinned header has been
     * updated.
     */
    private OnScrollListener m_onScrollListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        // Calls super directly to register this view's own callbacks, because the override below
        // only stores the caller's listener.
        super.setOnScrollListener(this);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    /** 固定标题用的 View（与组标题行同一布局） */
    public void setHeaderView(View view) {
        m_viewHeader = view;
        if (m_viewHeader != null) {
            // Matches the list's width with a content height, so onMeasure can size it from the
            // list's own specs.
            m_viewHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that doesn't implement HeaderAdapter leaves m_adapter null, which keeps the
        // pinned header hidden.
        m_adapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        m_onScrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (m_viewHeader != null) {
            // The header isn't a child, so the list's own measure pass never sizes it.
            measureChild(m_viewHeader, widthMeasureSpec, heightMeasureSpec);
            m_nHeaderWidth = m_viewHeader.getMeasuredWidth();
            m_nHeaderHeight = m_viewHeader.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (m_viewHeader != null) {
            // Placed at the top first. configureHeaderView may then shift it up if it is being
            // pushed.
            m_viewHeader.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header covers them.
        super.dispatchDraw(canvas);
        if (m_bHeaderVisible) {
            drawChild(canvas, m_viewHeader, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 点在固定标题上：收起/展开该组
        if (m_bHeaderVisible && ev.getY() <= m_viewHeader.getBottom() && ev.getX() <= m_nHeaderWidth) {
            // Every touch inside the shown header is consumed, including drags, so the list never
            // scrolls from there. Only ACTION_UP toggles, and it acts on the group of the first
            // visible row, which is the group the header shows.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                long packed = getExpandableListPosition(getFirstVisiblePosition());
                int nGroup = getPackedPositionGroup(packed);
                if (nGroup >= 0) {
                    if (isGroupExpanded(nGroup)) {
                        collapseGroup(nGroup);
                        if (m_adapter != null) {
                            m_adapter.setGroupClickStatus(nGroup, 0);
                        }
                    } else {
                        expandGroup(nGroup);
                        if (m_adapter != null) {
                            m_adapter.setGroupClickStatus(nGroup, 1);
                        }
                    }
                    // Scrolls so the toggled group's row comes to the top.
                    setSelectedGroup(nGroup);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** 按顶部一行的位置决定固定标题显示、隐藏或被顶起 */
    private void configureHeaderView(int nFirstVisible) {
        // Hides the header when there is no header view, no HeaderAdapter, no adapter or no
        // groups.
        if (m_viewHeader == null || m_adapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            m_bHeaderVisible = false;
            return;
        }
        // Turns the flat row index into a packed group and child. The child is -1 on a group row.
        long packed = getExpandableListPosition(nFirstVisible);
        int nGroup = getPackedPositionGroup(packed);
        int nChild = getPackedPositionChild(packed);
        // A row that belongs to no group hides the pinned header.
        if (nGroup < 0) {
            m_bHeaderVisible = false;
            return;
        }
        switch (m_adapter.getHeaderState(nGroup, nChild)) {
            case HeaderAdapter.PINNED_HEADER_GONE:
                m_bHeaderVisible = false;
                break;
            case HeaderAdapter.PINNED_HEADER_VISIBLE:
                m_adapter.configureHeader(m_viewHeader, nGroup, nChild, 255);
                // Lays out again only if an earlier push-up moved the header, which avoids layout
                // work on every scroll.
                if (m_viewHeader.getTop() != 0) {
                    m_viewHeader.layout(0, 0, m_nHeaderWidth, m_nHeaderHeight);
                }
                m_bHeaderVisible = true;
                break;
            case HeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // The header follows the bottom of the first visible row. Example: header 60 high
                // and row bottom at 40 give nY = -20, so 20 pixels have slid off the top. A bottom
                // of 60 or more keeps the header at 0. With no rows, nBottom equals the header
                // height, so nY is 0.
                int nBottom = firstView == null ? m_nHeaderHeight : firstView.getBottom();
                int nY = nBottom < m_nHeaderHeight ? nBottom - m_nHeaderHeight : 0;
                m_adapter.configureHeader(m_viewHeader, nGroup, nChild, 255);
                if (m_viewHeader.getTop() != nY) {
                    m_viewHeader.layout(0, nY, m_nHeaderWidth, m_nHeaderHeight + nY);
                }
                m_bHeaderVisible = true;
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (m_onScrollListener != null) {
            m_onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputes on every scroll, then invalidates so dispatchDraw repaints the header in its
        // new place.
        configureHeaderView(firstVisibleItem);
        invalidate();
        if (m_onScrollListener != null) {
            m_onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
