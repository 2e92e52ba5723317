/*
 * Only passes the activity, the ServerTypeListEntity list and the row layout to
 * PopupwindowTypeSingleListAdapter, which does all row binding and selection display.
 */
package cn.drarorio.adapter;

import android.app.Activity;

import cn.drarorio.model.ServerTypeListEntity;

import java.util.List;

/**
 * @ClassName: PopupwindowServerTypeParentListAdapter
 * @Description: 服务类型一级列表（显示 m_szUserid），行与选中样式同 PopupwindowTypeSingleListAdapter
 */
public class PopupwindowServerTypeParentListAdapter extends PopupwindowTypeSingleListAdapter {

    public PopupwindowServerTypeParentListAdapter(Activity mContext,
                                                  List<ServerTypeListEntity> data, int resource) {
        super(mContext, data, resource);
    }
}
