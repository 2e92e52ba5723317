/*
 * Fills each search result row from a SearchModel. The content and type strings go into two text
 * views, and m_nImage is applied to the icon. The adapter only reads the list it was given, so the
 * row count follows whatever the caller's list holds when the list redraws.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.SearchModel;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: SearchListAdapter
 * @Description:搜索适配器
 */
public class SearchListAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<SearchModel> m_listItems;

    public SearchListAdapter(Context mContext, List<SearchModel> data, int resource) {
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
            // A view is inflated only when the list has no recycled row to offer; otherwise the
            // old row is rebound by the code below.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final SearchModel searchModel = m_listItems.get(position);

        TextView textType = ViewHolder.get(convertView, R.id.text_search_type);
        TextView textContent = ViewHolder.get(convertView, R.id.text_search_content);
        ImageView imageIcon = ViewHolder.get(convertView, R.id.image_icon);

        textContent.setText(searchModel.m_szContent);
        textType.setText(searchModel.m_szType);
        // m_nImage goes to setImageResource, so it is treated as a drawable resource id rather
        // than a path or a bitmap.
        imageIcon.setImageResource(searchModel.m_nImage);

        return convertView;
    }
}
