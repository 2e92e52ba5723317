/*
 * Binds ServerTypeListEntity items to rows showing m_szUserid. The row at selectItem gets a solid
 * background colour, and every other row gets the list selector drawable. The owner sets the
 * selection through setSelectItem and must refresh the list itself, because the setter does not
 * notify. getItem returns null; the entity is instead stored as the text view's tag.
 */
package cn.drarorio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: PopupwindowServerTypeSubListAdapter
 * @Description: 服务类型子列表（显示 m_szUserid），选中项换背景，同 PopupwindowTypeSubListAdapter
 */
public class PopupwindowServerTypeSubListAdapter extends BaseAdapter {
    private Activity m_Context;
    private List<ServerTypeListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int selectItem = -1;

    public PopupwindowServerTypeSubListAdapter(Activity mContext,
                                               List<ServerTypeListEntity> data, int resource) {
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
        ServerTypeListEntity result = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView mName = ViewHolder.get(convertView, R.id.m_name);

        /**设置文字的值*/
        mName.setText(result.m_szUserid);
        mName.setTag(result);
        if (position == selectItem) {
            // Both branches set the background, so a recycled row never keeps the highlight of the
            // row it showed before.
            convertView.setBackgroundColor(m_Context.getResources().getColor(R.color.background_color));
        } else {
            convertView.setBackgroundResource(R.drawable.selector_shape_list_sub);
        }

        return convertView;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
