/*
 * Fills home page service rows from ServerListEntity with the service name, a category label, the
 * company name, a starting price and a picture passed to ImageLoaderUtil. The category uses the
 * same kind1/kind2 joining as the other lists. Every bind rewrites all these fields, so recycled
 * rows show the current entity.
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
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

/**
 * @ClassName: ServerHomeServerListAdapter
 * @Description:首页 找服务列表
 */
public class ServerHomeServerListAdapter extends BaseAdapter {
    private Context m_Context;
    private List<ServerListEntity> m_listItems;
    private LayoutInflater m_listContainer;
    private int m_itemViewResource;

    public ServerHomeServerListAdapter(Context mContext,
                                       List<ServerListEntity> data, int resource) {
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
            // Inflating with a null root means the item layout's root layout params are not
            // resolved against a parent.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        ServerListEntity result = m_listItems.get(position);

        /**获取布局文件的视图*/
        ImageView m_image = ViewHolder.get(convertView, R.id.image);
        ImageView imageNew = ViewHolder.get(convertView, R.id.image_new);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textType = ViewHolder.get(convertView, R.id.text_type);
        TextView m_textCompany = ViewHolder.get(convertView, R.id.text_company);
        TextView m_textPrice = ViewHolder.get(convertView, R.id.text_price);

        /**设置文字和图片的值*/
        m_textName.setText(result.m_szName);
        // Example: kind1 "A" with kind2 "B" gives "A：B", and an empty kind2 leaves just "A".
        if (StringUtils.isEmpty(result.m_szKind2)) {
            m_textType.setText(result.m_szKind1);
        } else {
            m_textType.setText(result.m_szKind1 + "：" + result.m_szKind2);
        }
        m_textCompany.setText(result.m_szCompanyname);
        // The price reads as ￥, then the output of StringUtils.getFormatDouble for m_szPrice, then
        // the suffix 起, which marks it as a starting price.
        m_textPrice.setText("￥" + StringUtils.getFormatDouble(result.m_szPrice) + "起");

        // Called on every bind, including for recycled rows, with the current entity's m_szImage.
        ImageLoaderUtil.defaultImage(m_image, result.m_szImage);

        return convertView;
    }
}
