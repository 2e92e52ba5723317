/*
 * Shows pull-to-refresh by adding the pull distance to the list's top padding and drawing the
 * status text in that gap in dispatchDraw. Load-more is a footer row that cannot be selected.
 * setState changes the state (normal, pull, release, refreshing) and m_nPullDistance together.
 * Touch moves drive both while the list is at its top. Releasing in the release state enters
 * refreshing and calls onRefresh. startLoad decides every onLoad call, whether it comes from a
 * footer click or an upward pull at the bottom, and m_bLoading blocks repeats until
 * onLoadComplete. An adapter observer keeps the footer in step with the data.
 */
package cn.drarorio.view.pulltorefreshlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarorio.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 下拉：列表在顶部时向下拉，顶部留出的空白里画出"下拉刷新/松开刷新/正在刷新"，
 * 拉过 REFRESH_HEIGHT 松手即进入刷新并回调 OnPullListener.onRefresh。
 * 加载更多：底部一行"点击加载更多"，点它或在列表底部继续上拉 LOAD_DISTANCE 时回调 onLoad。
 * 刷新提示不是 ListView 的 header，所以点击的 position 就是数据序号。
 * 调用者拿到数据后调 onRefreshComplete/onLoadComplete（或 onComplete），
 * 用 setHasMoreData 告诉列表还有没有下一页。
 */
public class PullRefreshListView extends ListView {

    public interface OnPullListener {
        /** 下拉刷新 */
        void onRefresh();

        /** 加载下一页 */
        void onLoad();
    }

    /**
     * Only setState assigns m_nState, and it always pairs the state with a pull distance.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;        // 下拉中，未到刷新距离
    private static final int STATE_RELEASE = 2;     // 已到刷新距离，松手刷新
    private static final int STATE_REFRESHING = 3;  // 刷新中

    /**
     * The pull, in dp, needed to reach the release state. The constructor converts it to pixels.
     */
    private static final int REFRESH_HEIGHT_DP = 50;
    /**
     * The upward drag past the bottom, in dp, that triggers loading.
     */
    private static final int LOAD_DISTANCE_DP = 30;

    private OnPullListener m_pullListener;
    private ListAdapter m_adapter;
    private boolean m_bPullRefreshEnable = true;
    private boolean m_bPullLoadEnable = true;
    private boolean m_bHasMoreData = true;
    private boolean m_bLoading;
    private int m_nState = STATE_NORMAL;
    private int m_nRefreshHeight;
    /**
     * The top padding at construction. The pull distance is added on top of it, so a distance of 0
     * restores it.
     */
    private int m_nBasePaddingTop;
    private int m_nPullDistance;                    // 顶部留出的高度
    private float m_fPullUpDistance;                // 在底部向上拉的距离
    /**
     * -1 means no previous y is known. The next MOVE then uses its own y, which gives a delta of
     * 0.
     */
    private float m_fLastY = -1;
    private String m_szEmptyText;                   // 没有数据时居中显示的文字

    private TextView m_textFooter;
    private Paint m_paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Registered on whichever adapter is set, so data changes update the footer's visibility and
     * text.
     */
    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onInvalidated() {
            updateFooter();
        }
    };

    public PullRefreshListView(Context context) {
        this(context, null);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float fDensity = getResources().getDisplayMetrics().density;
        m_nRefreshHeight = (int) (REFRESH_HEIGHT_DP * fDensity);
        m_nBasePaddingTop = getPaddingTop();
        m_paintText.setTextAlign(Paint.Align.CENTER);
        m_paintText.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        m_paintText.setColor(getResources().getColor(R.color.tvc6));

        LinearLayout layoutFooter = new LinearLayout(context);
        m_textFooter = new TextView(context);
        m_textFooter.setGravity(Gravity.CENTER);
        m_textFooter.setTextColor(getResources().getColor(R.color.tvc6));
        m_textFooter.setPadding(0, (int) (14 * fDensity), 0, (int) (14 * fDensity));
        m_textFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
        layoutFooter.addView(m_textFooter, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 不可选中：点底部一行不会触发 OnItemClickListener
        addFooterView(layoutFooter, null, false);
        // Runs after the footer exists, so the footer starts hidden, because there is no adapter
        // yet.
        updateFooter();
    }

    public void setOnPullListener(OnPullListener listener) {
        m_pullListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null) {
            // The old adapter is unregistered so its changes no longer touch the footer.
            m_adapter.unregisterDataSetObserver(m_observer);
        }
        // The caller's own adapter is kept, so its count excludes the footer row.
        m_adapter = adapter;
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(m_observer);
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    /** 是否允许下拉刷新 */
    public void setPullRefreshEnable(boolean bEnable) {
        m_bPullRefreshEnable = bEnable;
    }

    /** 是否显示"加载更多" */
    public void setPullLoadEnabled(boolean bEnable) {
        m_bPullLoadEnable = bEnable;
        updateFooter();
    }

    /** 还有没有下一页 */
    public void setHasMoreData(boolean bHasMore) {
        m_bHasMoreData = bHasMore;
        updateFooter();
    }

    /** true：显示正在刷新（不回调 onRefresh）；false：收起刷新提示 */
    public void setRefreshing(boolean bRefreshing) {
        // Jumps straight to the refresh height or to 0, without animation. Passing true does not
        // call onRefresh.
        setState(bRefreshing ? STATE_REFRESHING : STATE_NORMAL, bRefreshing ? m_nRefreshHeight : 0);
    }

    /** 首次加载时显示正在刷新 */
    public void startFirst() {
        setRefreshing(true);
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public void onLoadComplete() {
        // Clears loading unconditionally, so the footer becomes clickable again if more data
        // remains.
        m_bLoading = false;
        updateFooter();
    }

    public void onComplete() {
        onRefreshComplete();
        onLoadComplete();
    }

    /** 没有数据时显示的文字 */
    public void UpdateEmptyView(String szText) {
        m_szEmptyText = szText;
        invalidate();
    }

    private boolean isAtBottom() {
        View lastChild = getChildAt(getChildCount() - 1);
        // getCount here includes the footer row, so the list counts as at the bottom only when
        // that row is visible and fully inside the bottom padding.
        return getLastVisiblePosition() >= getCount() - 1
                && (lastChild == null || lastChild.getBottom() <= getHeight() - getPaddingBottom());
    }

    private boolean isAtTop() {
        // The first row must start at or below the top padding, which already includes any pull
        // distance.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // DOWN passes through here even when a child takes the touch, so the move deltas in
            // onTouchEvent have a starting point.
            m_fLastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fLastY = ev.getY();
                m_fPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (m_fLastY < 0) {
                    m_fLastY = ev.getY();
                }
                float fDelta = ev.getY() - m_fLastY;
                m_fLastY = ev.getY();
                // Pull handling continues while any gap is shown, even if the finger reverses.
                // Pushing up therefore shrinks the gap before the list scrolls.
                if (m_bPullRefreshEnable && m_nState != STATE_REFRESHING
                        && (m_nPullDistance > 0 || (fDelta > 0 && isAtTop()))) {
                    if (m_nPullDistance == 0) {
                        // 开始下拉：列表不再把这次触摸当点击、长按或滚动
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // 阻尼：拉动距离减半
                    int nDistance = Math.max(0, m_nPullDistance + (int) (fDelta / 2));
                    setState(nDistance >= m_nRefreshHeight ? STATE_RELEASE
                            : nDistance > 0 ? STATE_PULL : STATE_NORMAL, nDistance);
                    // The event is not passed to ListView, so the list does not scroll while
                    // pulling.
                    return true;
                }
                // 在底部继续上拉：拉够距离就加载下一页
                if (fDelta < 0 && isAtBottom()) {
                    // Upward moves add up. At density 3 the threshold is 90 px. The reset lets a
                    // long drag trigger again, but m_bLoading blocks repeats.
                    m_fPullUpDistance -= fDelta;
                    if (m_fPullUpDistance >= LOAD_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                        m_fPullUpDistance = 0;
                        startLoad();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture starts without a stale y.
                m_fLastY = -1;
                m_fPullUpDistance = 0;
                // Release keeps the gap at the refresh height while refreshing. Pull collapses it.
                // During refreshing, the event falls through to ListView.
                if (m_nState == STATE_RELEASE) {
                    setState(STATE_REFRESHING, m_nRefreshHeight);
                    if (m_pullListener != null) {
                        m_pullListener.onRefresh();
                    }
                    return true;
                } else if (m_nState == STATE_PULL) {
                    setState(STATE_NORMAL, 0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int nState, int nPullDistance) {
        m_nState = nState;
        // Padding is set only when the distance changes, which avoids redundant setPadding calls
        // on every move.
        if (nPullDistance != m_nPullDistance) {
            m_nPullDistance = nPullDistance;
            setPadding(getPaddingLeft(), m_nBasePaddingTop + nPullDistance, getPaddingRight(), getPaddingBottom());
        }
        invalidate();
    }

    /** 满足条件时进入加载状态并回调 onLoad */
    private void startLoad() {
        // Loading is skipped while already loading or refreshing, when disabled, when there is no
        // next page, and when the list has no items.
        if (m_bLoading || !m_bPullLoadEnable || !m_bHasMoreData || m_nState == STATE_REFRESHING
                || m_adapter == null || m_adapter.getCount() == 0) {
            return;
        }
        m_bLoading = true;
        updateFooter();
        if (m_pullListener != null) {
            m_pullListener.onLoad();
        }
    }

    private void updateFooter() {
        if (m_textFooter == null) {
            return;
        }
        // The footer shows only with loading enabled and at least one item. It accepts clicks only
        // when there is more data and no load is running.
        boolean bShow = m_bPullLoadEnable && m_adapter != null && m_adapter.getCount() > 0;
        m_textFooter.setVisibility(bShow ? View.VISIBLE : View.GONE);
        m_textFooter.setText(m_bLoading ? "正在加载..." : m_bHasMoreData ? "点击加载更多" : "没有更多了");
        m_textFooter.setEnabled(m_bHasMoreData && !m_bLoading);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint.FontMetrics fm = m_paintText.getFontMetrics();
        if (m_nPullDistance > 0) {
            String szText = m_nState == STATE_REFRESHING ? "正在刷新..."
                    : m_nState == STATE_RELEASE ? "松开刷新" : "下拉刷新";
            // Centres the text in the gap: the middle of the gap minus half of (ascent + descent),
            // where ascent is negative. For example, base 0, distance 150, ascent -30 and descent
            // 8 give 75 + 11 = 86.
            float fBaseline = m_nBasePaddingTop + m_nPullDistance / 2f - (fm.ascent + fm.descent) / 2;
            canvas.drawText(szText, getWidth() / 2f, fBaseline, m_paintText);
        }
        // The empty text appears only with no items and no pull or refresh in progress, centred in
        // the view.
        if (m_szEmptyText != null && (m_adapter == null || m_adapter.getCount() == 0) && m_nState == STATE_NORMAL) {
            canvas.drawText(m_szEmptyText, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, m_paintText);
        }
    }
}
