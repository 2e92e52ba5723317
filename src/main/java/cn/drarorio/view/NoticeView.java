/*
 * A ViewFlipper that shows one notice at a time. setAdapter builds every child up front from the
 * adapter, and start then flips through them with bottom-in and top-out animations. setAdapter
 * must be called before start, because start checks the child count.
 */
package cn.drarorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.ViewFlipper;

import cn.drarorio.R;

/**
 * 公告滚动条：一次显示一条，每隔几秒向上滚到下一条。
 * 每条的 View 由 Adapter.getView 生成，点击等由 Adapter 自己处理。
 */
public class NoticeView extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000;  // 切换间隔（毫秒）

    public NoticeView(Context context) {
        super(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        // Stops any flipping in progress before the children are replaced.
        stopFlipping();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView creates each row fresh. All rows are built at once and
            // none are recycled.
            addView(adapter.getView(i, null, this));
        }
    }

    /** 开始滚动（只有一条时不滚） */
    public void start() {
        if (getChildCount() <= 1) {
            return;
        }
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_to_top));
        setFlipInterval(FLIP_INTERVAL);
        startFlipping();
    }
}
