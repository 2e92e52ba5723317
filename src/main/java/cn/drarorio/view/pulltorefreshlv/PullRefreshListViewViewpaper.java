package cn.drarorio.view.pulltorefreshlv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带轮播图 header 的下拉刷新列表：与 PullRefreshListView 相同，调用者可 addHeaderView
 * 放一个 ViewPager（点击的 position 包含 header）。横向拖动不被下拉拦截，会交给 ViewPager。
 */
public class PullRefreshListViewViewpaper extends PullRefreshListView {

    public PullRefreshListViewViewpaper(Context context) {
        super(context);
    }

    public PullRefreshListViewViewpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 列表本身 */
    public ListView getListView() {
        return this;
    }
}
