/*
 * Lists industry names from a caller-owned list, each with an icon that reflects the entity's
 * selected flag: accept when selected, mine_arrow otherwise. changeState flips one entity's flag
 * and redraws, leaving the other entries as they were, so several can be selected.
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
import cn.drarorio.model.SetIndustryListEntity;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class SetIndustryTopListAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;           //视图容器
    private Activity m_Context;
    private List<SetIndustryListEntity> m_listItems;
    private int m_itemViewResource; //自定义项视图源

    public SetIndustryTopListAdapter(Activity context, final List<SetIndustryListEntity> data , int resource) {

        m_Context = context;
        m_listContainer = LayoutInflater.from(context);    //创建视图容器
        m_itemViewResource = resource;
        m_listItems = data;

    }

    public int getCount() {
        return m_listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if(convertView == null){
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        //定义要修改的项
        final SetIndustryListEntity result = m_listItems.get(position);
        final TextView mName = (TextView) ViewHolder.get(convertView , R.id.m_name);
        final ImageView imageSel = (ImageView) ViewHolder.get(convertView , R.id.image_sel);
        mName.setText(result.getM_szName());
        // Tags the name view with its entity so code holding the view can get the entity back with
        // getTag.
        mName.setTag(result);
        // Both branches set the image and visibility so a recycled row drops the previous item's
        // icon; the icon is never hidden, only swapped.
        if(result.isSelect()){
            imageSel.setImageResource(R.mipmap.accept);
            imageSel.setVisibility(View.VISIBLE);
        }else {
            imageSel.setImageResource(R.mipmap.mine_arrow);
            imageSel.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static SetIndustryListEntity lastItemInfo = null;
    /**
     * Flips the flag on the entity itself, so the change is visible in the caller's list;
     * notifyDataSetChanged then makes getView repaint the icons.
     */
    public void changeState(SetIndustryListEntity itemInfo) {
        //取反是状态
        itemInfo.setSelect(!itemInfo.isSelect());
        //更新上一个item的位置
        lastItemInfo = itemInfo;
        notifyDataSetChanged();
    }

}
