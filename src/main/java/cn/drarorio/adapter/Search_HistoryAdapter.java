/*
 * Shows saved search history strings, one per row, each with a delete icon. Tapping the icon
 * reports the row back through the ICustomListener passed to the constructor, with action code 0,
 * the row's text and its position. The adapter itself does not remove the entry or refresh the
 * list.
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
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: Search_HistoryAdapter
 * @Description:搜索历史适配器
 */
public class Search_HistoryAdapter extends BaseAdapter {
    private Context m_Context;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    private List<String> m_listItems;
    /**
     * Must be non-null before any delete icon is tapped, because onClick calls it without a check.
     */
    private ICustomListener m_listener;

    public Search_HistoryAdapter(Context mContext, List<String> data, int resource, ICustomListener mListener) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = data;
        m_listener = mListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        /**判断控件是否存在，若存在，则不执行inflate,无需再次渲染，这样加快ListView的加载速度*/
        if (convertView == null) {
            // Passing parent with attachToRoot false lets the item layout's root layout params
            // take effect, while the ListView still adds the row itself.
            convertView = m_listContainer.inflate(m_itemViewResource, parent, false);
        }

        /**获取布局文件的视图*/
        TextView m_name = ViewHolder.get(convertView, R.id.m_name);                 //历史名称
        ImageView m_del = ViewHolder.get(convertView, R.id.m_del);                  //删除该历史
        final String result = m_listItems.get(position);

        /**设置文字和图片的值*/
        m_name.setText(result);
        // A new listener is set on every bind because a recycled row would otherwise keep one that
        // captured an earlier row's text and position.
        m_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_listener.onCustomListener(0, result, position);
            }
        });
        return convertView;
    }
}
