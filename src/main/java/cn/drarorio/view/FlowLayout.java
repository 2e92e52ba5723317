/*
 * Places visible children left to right with a fixed gap and wraps to a new row when the next
 * child doesn't fit. onMeasure and onLayout each apply the same wrap rule on their own, so the two
 * must be kept in step when either changes. GONE children are skipped in both passes and take no
 * spacing.
 */
package cn.drarorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.drarorio.utils.CMTool;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行。
 */
public class FlowLayout extends ViewGroup {

    /**
     * Set to 10 dp in the constructor. It serves both as the gap between children in a row and as
     * the gap between rows.
     */
    private int m_nSpacing;     // 子 View 之间的横向、纵向间距

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_nSpacing = CMTool.dip2px(context, 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available for a row inside the left and right padding.
        int nMaxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so every child stays on one row.
        boolean bUnlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int nLineWidth = 0, nLineHeight = 0, nHeight = 0, nWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int nChildWidth = child.getMeasuredWidth();
            // Wraps only when the row already holds a child, so a child wider than the row gets a
            // row to itself instead of leaving an empty row. Example: max 300, spacing 20, row at
            // 200, child 100: 200+20+100=320>300, so the child starts a new row.
            if (!bUnlimited && nLineWidth > 0 && nLineWidth + m_nSpacing + nChildWidth > nMaxWidth) {
                nHeight += nLineHeight + m_nSpacing;
                nLineWidth = 0;
                nLineHeight = 0;
            }
            nLineWidth += (nLineWidth > 0 ? m_nSpacing : 0) + nChildWidth;
            nLineHeight = Math.max(nLineHeight, child.getMeasuredHeight());
            nWidth = Math.max(nWidth, nLineWidth);
        }
        // Adds the height of the last row, which the loop never closes. With no visible children
        // the height is 0.
        nHeight += nLineHeight;
        setMeasuredDimension(resolveSize(nWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(nHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int nMaxRight = r - l - getPaddingRight();
        int nX = getPaddingLeft(), nY = getPaddingTop(), nLineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int nChildWidth = child.getMeasuredWidth();
            int nChildHeight = child.getMeasuredHeight();
            // nX already includes the gap after the previous child, so this tests the same sum as
            // onMeasure, but against the laid-out width. nX above the left padding means the row
            // already has a child.
            if (nX > getPaddingLeft() && nX + nChildWidth > nMaxRight) {
                nX = getPaddingLeft();
                nY += nLineHeight + m_nSpacing;
                nLineHeight = 0;
            }
            child.layout(nX, nY, nX + nChildWidth, nY + nChildHeight);
            nX += nChildWidth + m_nSpacing;
            nLineHeight = Math.max(nLineHeight, nChildHeight);
        }
    }
}
