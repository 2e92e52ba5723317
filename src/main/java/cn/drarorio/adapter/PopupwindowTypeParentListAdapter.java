/*
 * Shows each RegionListEntity by its getTitle() in the base single-choice list, which handles the
 * selection highlight.
 */
package cn.drarorio.adapter;

import android.app.Activity;

import cn.drarorio.model.RegionListEntity;

import java.util.List;

/**
 * @ClassName: PopupwindowTypeParentListAdapter
 * @Description: 领域一级列表（显示 getTitle()），选中项橙色文字并显示对勾
 */
public class PopupwindowTypeParentListAdapter extends PopupwindowTypeListAdapter {

    public PopupwindowTypeParentListAdapter(Activity mContext,
                                            List<RegionListEntity> data, int resource) {
        super(mContext, data, resource);
    }

    @Override
    protected String GetText(Object item) {
        // The cast relies on every item being a RegionListEntity, as the constructor's parameter
        // type requires.
        return ((RegionListEntity) item).getTitle();
    }
}
