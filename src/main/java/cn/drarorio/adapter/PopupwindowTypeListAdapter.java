/*
 * Base adapter for single-choice popup lists of any item type. Each row shows GetText(item), by
 * default String.valueOf, and the row at selectItem gets orange text and a visible check icon.
 * Subclasses override only GetText to show a field of their own items. The selection is one
 * position set through setSelectItem, and the list is not redrawn until the owner notifies the
 * adapter.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: PopupwindowTypeListAdapter
 * @Description: 类型列表（文字项），选中项橙色文字并显示对勾
 */
public class PopupwindowTypeListAdapter extends BaseAdapter {
    private Activity m_Context;
    private List<?> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * -1 means no row is selected.
     */
    private int selectItem = -1;

    public PopupwindowTypeListAdapter(Activity mContext,
                                      List<?> data, int resource) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = data;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取list_item布局文件的视图
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        Object result = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView mName = ViewHolder.get(convertView, R.id.m_name);
        ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);

        /**设置文字和图片的值*/
        mName.setText(GetText(result));
        mName.setTag(result);
        // Both branches set the colour and the icon visibility, so recycled rows reset. INVISIBLE
        // keeps the icon's space in the layout, where GONE would remove it.
        if (position == selectItem) {
            mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
            imageSel.setVisibility(View.VISIBLE);
        } else {
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            imageSel.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /** 行上显示的文字 */
    protected String GetText(Object item) {
        // A null item shows as "null".
        return String.valueOf(item);
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
