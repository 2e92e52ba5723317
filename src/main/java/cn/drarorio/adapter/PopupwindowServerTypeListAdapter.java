/*
 * Only passes its arguments on, so each string row is shown through the base GetText, which uses
 * String.valueOf.
 */
package cn.drarorio.adapter;

import android.app.Activity;

import java.util.List;

/**
 * @ClassName: PopupwindowServerTypeListAdapter
 * @Description: 服务排序列表，行与选中样式同 PopupwindowTypeListAdapter
 */
public class PopupwindowServerTypeListAdapter extends PopupwindowTypeListAdapter {

    public PopupwindowServerTypeListAdapter(Activity mContext,
                                            List<String> data, int resource) {
        super(mContext, data, resource);
    }
}
