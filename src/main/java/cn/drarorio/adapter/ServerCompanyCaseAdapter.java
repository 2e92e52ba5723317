/*
 * Binds ServerCaseListEntity records to case rows showing a category label, a user name, a
 * creation time and the content. The category joins m_szKind1 and m_szKind2 with a full-width
 * colon and drops the second part when it is empty. The time is formatted by
 * StringUtils.toDateMill from m_ulCreatetime.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ServerCaseListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: ServerCompanyCaseAdapter
 * @Description: 服务案例列表
 */
public class ServerCompanyCaseAdapter extends BaseAdapter {
    private Context m_Context;
    private List<ServerCaseListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;

    public ServerCompanyCaseAdapter(Context mContext,
                                    List<ServerCaseListEntity> data, int resource) {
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
        ServerCaseListEntity result = m_listItems.get(position);

        /**获取布局文件的视图*/
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textTime = ViewHolder.get(convertView, R.id.text_time);
        TextView m_textDescription = ViewHolder.get(convertView, R.id.text_description);

        /**设置文字和图片的值*/
        if (StringUtils.isEmpty(result.m_szKind2)) {
            m_textType.setText(result.m_szKind1);
        } else {
            // If m_szKind1 is null here, string concatenation writes the text "null" before the
            // colon.
            m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
        }
        m_textName.setText(result.m_szUsername);
        // Formatting is left entirely to StringUtils.toDateMill, and the raw m_ulCreatetime value
        // is never shown directly.
        m_textTime.setText(StringUtils.toDateMill(result.m_ulCreatetime));
        m_textDescription.setText(result.m_szContent);

        return convertView;
    }
}
