/*
 * Binds a list of ServerTypeListEntity rows for a single-choice list. Each row shows the entity's
 * m_szUserid as its name. The row whose position equals selectItem is drawn in orange with its
 * check image shown, and every other row is drawn in tvc6 with the image hidden. Callers change
 * the choice through setSelectItem, and the list must then redraw for the change to appear.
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
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: PopupwindowTypeSingleListAdapter
 * @Description: 类型单选列表
 */
public class PopupwindowTypeSingleListAdapter extends BaseAdapter {
    private Activity m_Context;
    private List<ServerTypeListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until setSelectItem is
     * called.
     */
    private int selectItem = -1;

    public PopupwindowTypeSingleListAdapter(Activity mContext,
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
        ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);

        /**设置文字和图片的值*/
        mName.setText(result.m_szUserid);
        // The whole entity is kept as the name view's tag so it can be read back from the row
        // view, since getItem returns null for every position.
        mName.setTag(result);
        // Both branches set color and visibility because a recycled convertView still carries the
        // previous row's state.
        if (position == selectItem) {
            mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
            imageSel.setVisibility(View.VISIBLE);
        } else {
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            imageSel.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Only stores the index and does not notify the adapter, so the caller must trigger a redraw,
     * for example notifyDataSetChanged, before the highlight moves.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
