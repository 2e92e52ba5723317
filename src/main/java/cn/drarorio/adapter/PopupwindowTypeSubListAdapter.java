/*
 * Binds plain strings to the rows of a sub-list, writing each string as the row text and as its
 * tag. The row at selectItem gets a background_color background, and every other row gets the
 * selector_shape_list_sub drawable. The selected index is set from outside through setSelectItem
 * and appears on the next redraw.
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
 * @ClassName: PopupwindowTypeSubListAdapter
 * @Description: 类型子列表
 */
public class PopupwindowTypeSubListAdapter extends BaseAdapter {
    private Activity m_Context;
    private List<String> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * -1 matches no position, so at first every row uses the selector background.
     */
    private int selectItem = -1;

    public PopupwindowTypeSubListAdapter(Activity mContext,
                                         List<String> data, int resource) {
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
        String result = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView mName = ViewHolder.get(convertView, R.id.m_name);
        ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);

        /**设置文字和图片的值*/
        mName.setText(result);
        mName.setTag(result);
        if (position == selectItem) {
            // Both branches replace the background, so a highlighted row that is recycled to
            // another position goes back to the selector.
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }

        return convertView;
    }

    /**
     * Stores the index without notifying the list, so a redraw is needed before the new background
     * shows.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
