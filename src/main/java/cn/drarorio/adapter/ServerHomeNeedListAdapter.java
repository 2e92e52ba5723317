/*
 * Binds ServerNeedListEntity records to home page need rows, but only when the m_bVisible flag
 * given at construction is true. When the flag is false, rows are inflated or reused and returned
 * with no data written. When binding, it hides the more arrow and shows the tag block only for
 * urgent needs. It then fills in the title, the category label and a price prefixed with the ￥
 * sign.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.model.ServerNeedListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * @ClassName: ServerHomeNeedListAdapter
 * @Description:首页 需求列表
 */
public class ServerHomeNeedListAdapter extends BaseAdapter {
    private Context m_Context;
    private List<ServerNeedListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;
    /**
     * Fixed for the adapter's lifetime. When it is false, getCount still returns the list size, so
     * the list shows that many unbound rows.
     */
    private final boolean m_bVisible;

    public ServerHomeNeedListAdapter(Context mContext,
                                     List<ServerNeedListEntity> data, int resource, boolean bVisible) {
        this.m_Context = mContext;
        m_listContainer = LayoutInflater.from(m_Context);
        m_itemViewResource = resource;
        m_listItems = data;
        m_bVisible = bVisible;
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
        // With the flag false, nothing below runs, and the rows show only the layout's default
        // content.
        if (m_bVisible) {
            ServerNeedListEntity result = m_listItems.get(position);

            /**获取布局文件的视图*/
            ImageView imageLine = ViewHolder.get(convertView, R.id.imgage_line);
            ImageView image = ViewHolder.get(convertView, R.id.image);
            ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
            TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
            TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
            TextView textCompany = ViewHolder.get(convertView, R.id.text_company);
            TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);
            ImageView m_imageMore = ViewHolder.get(convertView, R.id.image_more);
            LinearLayout layoutTag = ViewHolder.get(convertView, R.id.layout_tag);
            TextView textTag = ViewHolder.get(convertView, R.id.text_tag);

            // Hidden on every bind, so the arrow never shows in this list whatever the layout
            // default is.
            m_imageMore.setVisibility(View.GONE);
            // Only the exact string "1" counts as urgent, and null or any other value hides the
            // tag. INVISIBLE rather than GONE keeps the tag's space, so rows stay aligned.
            if ("1".equals(result.m_szIsurgent)) {
                layoutTag.setVisibility(View.VISIBLE);
            } else {
                layoutTag.setVisibility(View.INVISIBLE);
            }

            /**设置文字和图片的值*/
            m_textName.setText(result.m_szTitle);
            // Same label rule as the other lists: kind1 and kind2 joined by a full-width colon, or
            // kind1 alone when kind2 is empty.
            if (StringUtils.isEmpty(result.m_szKind2)) {
                m_textType.setText(result.m_szKind1);
            } else {
                m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
            }
            // The price text is StringUtils.getFormatDouble applied to m_szPrice, with the ￥ sign
            // in front.
            m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice));
        }
        return convertView;
    }
}
