package cn.drarorio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.RegionListEntity;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: PopupwindowTypeParentListAdapter
 * @Description: 领域一级列表（显示 getTitle()），选中项橙色文字并显示对勾
 */
public class PopupwindowTypeParentListAdapter extends BaseAdapter {
    private Activity m_Context;
    private List<RegionListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private int selectItem = -1;

    public PopupwindowTypeParentListAdapter(Activity mContext,
                                            List<RegionListEntity> data, int resource) {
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
        RegionListEntity result = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView mName = ViewHolder.get(convertView, R.id.m_name);
        ImageView imageSel = ViewHolder.get(convertView, R.id.image_sel);

        /**设置文字和图片的值*/
        mName.setText(result.getTitle());
        mName.setTag(result);
        if (position == selectItem) {
            mName.setTextColor(m_Context.getResources().getColor(R.color.orange));
            imageSel.setVisibility(View.VISIBLE);
        } else {
            mName.setTextColor(m_Context.getResources().getColor(R.color.tvc6));
            imageSel.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
