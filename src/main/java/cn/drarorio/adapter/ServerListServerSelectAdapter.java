/*
 * Binds a caller-owned list of service entries to rows showing name, kind pair, company, a
 * starting price and an image; getView sets no click handlers, so rows here are display only.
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
import cn.drarorio.model.ServerListEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerListServerSelectAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;           //视图容器
    private Context m_Context;
    private List<ServerListEntity> m_listItems;
    private ICustomListener m_listener;
    private int m_itemViewResource; //自定义项视图源

    /**
     * Keeps the list by reference, so getCount and getView reflect later changes to it once the
     * list is redrawn.
     */
    public ServerListServerSelectAdapter(Context mContext, List<ServerListEntity> data , int resource , ICustomListener listener) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);    //创建视图容器
        m_itemViewResource = resource;
        m_listItems = data;
        m_listener = listener;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if(convertView == null){
            // A null convertView means no row is available for reuse, so one is inflated from the
            // constructor's layout; otherwise the old row is rebound with this position's entity.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        //定义要修改的项
        final ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        final ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
        final TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        final TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        final TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
        final TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);

        final ServerListEntity result = m_listItems.get(position);

        m_textName.setText(result.m_szName);
        // The two kinds are joined with a full-width colon, e.g. kind1 A and kind2 B show as A：B.
        m_textType.setText(result.m_szKind1+"："+result.m_szKind2);
        m_textCompany.setText(result.m_szCompanyname);
        // The price goes through StringUtils.getFormatDouble and gets a ￥ prefix and 起 suffix; if
        // that call returns 99.00 the row shows ￥ 99.00起.
        m_textPrice.setText("￥ "+ StringUtils.getFormatDouble(result.m_szPrice)+"起");
        ImageLoaderUtil.defaultImage(m_image , result.m_szImage);
        return convertView;
    }
}
