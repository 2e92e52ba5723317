/*
 * Feeds one page of an image grid built from ServerOrgZizhiEntity entries, with each cell loading
 * m_szImage into a resized image view. The paged constructor copies entries from the page's start
 * index onward, and getCount limits how many cells show. The two-argument constructor shows the
 * whole list.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.drarorio.R;
import cn.drarorio.model.ServerOrgZizhiEntity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerGridviewItemAdapter extends BaseAdapter {
    private List<ServerOrgZizhiEntity> m_listInfo;
    private Context m_context;
    private int index;
    private int pageItemCount;
    private int totalSize;
    /**
     * The cast is unchecked, so elements that are not ServerOrgZizhiEntity fail only in getView.
     * pageItemCount stays 0 here, so getCount returns the full size.
     */
    public ViewPagerGridviewItemAdapter(Context context, List<?> list){
        m_context = context;
        m_listInfo = (List<ServerOrgZizhiEntity>) list;
    }
    public ViewPagerGridviewItemAdapter(Context context, List<?> list, int index, int pageItemCount){
        m_context = context;
        this.index=index;
        this.pageItemCount=pageItemCount;
        m_listInfo = new ArrayList<>();
        totalSize = list.size();
        // Copies from the page start to the end of the list, not just one page; a start index past
        // the end copies nothing.
        for(int i = index * pageItemCount; i < list.size(); i ++){
            m_listInfo.add((ServerOrgZizhiEntity) list.get(i));
        }

    }
    @Override public int getCount() {
        if (pageItemCount == 0) return m_listInfo.size();
        // A full page holds pageItemCount cells, and the page whose index equals the quotient
        // holds the remainder. For 10 entries at 4 per page, pages 0 and 1 give 4 cells and page 2
        // gives 10 - 8 = 2.
        int size = totalSize / pageItemCount;
        return index==size?totalSize-pageItemCount*index:pageItemCount;
    }

    @Override public Object getItem(int position) {
        return m_listInfo.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.listitem_server_org_gridview_item, null);
        }

        ServerOrgZizhiEntity result = m_listInfo.get(position);

        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        CMTool.setHeightRelativeLayout(m_context, m_image, 100, 75, 3, 40);

        ImageLoaderUtil.defaultImage(m_image, result.m_szImage);

        return convertView;
    }
}
