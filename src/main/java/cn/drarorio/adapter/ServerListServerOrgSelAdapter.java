/*
 * Binds a caller-owned list of service organizations to rows showing name, main service, address,
 * image and a check mark, with the price hidden. Tapping the check image or the row content flips
 * the entity's isCheck flag through changeState, which redraws the list, and then reports the
 * entity to the listener with code 0 and its position. The call area opens the dialer with the
 * mobile number, falling back to the landline, or shows a toast when the entity has neither.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.ServerOrgEntity;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;

import java.util.List;

public class ServerListServerOrgSelAdapter extends BaseAdapter {

    private LayoutInflater m_listContainer;           //视图容器
    private Context m_Context;
    private List<ServerOrgEntity> m_listItems;
    private ICustomListener m_listener;
    private int m_itemViewResource; //自定义项视图源

    /**
     * Keeps the caller's list by reference, so isCheck changes made by changeState show up in the
     * caller's entities, and getCount follows later additions or removals once the list is
     * redrawn.
     */
    public ServerListServerOrgSelAdapter(Context mContext, final List<ServerOrgEntity> orgData , int resource , final ICustomListener listener) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);    //创建视图容器
        m_itemViewResource = resource;
        m_listItems = orgData;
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
            // constructor's layout. Otherwise an old row is rebound, so everything below,
            // including the three click listeners, is set again; setOnClickListener replaces the
            // previous listener, so a reused row never reports its old item.
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        //定义要修改的项
        final ImageView m_imageCheck = (ImageView) ViewHolder.get(convertView, R.id.image_check);
        final ImageView imageLine = (ImageView) ViewHolder.get(convertView, R.id.imgage_line);
        final ImageView m_image = (ImageView) ViewHolder.get(convertView, R.id.image);
        final ImageView imageNew = (ImageView) ViewHolder.get(convertView, R.id.image_new);
        final TextView m_textName = (TextView) ViewHolder.get(convertView, R.id.text_name);
        final TextView m_textType = (TextView) ViewHolder.get(convertView, R.id.text_type);
        final TextView m_textCompany = (TextView) ViewHolder.get(convertView, R.id.text_company);
        final TextView m_textPrice = (TextView) ViewHolder.get(convertView, R.id.text_price);
        final LinearLayout m_layoutCall = (LinearLayout) ViewHolder.get(convertView, R.id.layout_call);
        final LinearLayout m_layoutContent = (LinearLayout) ViewHolder.get(convertView, R.id.layout_content);

        final ServerOrgEntity result = m_listItems.get(position);
        m_textName.setText(result.m_szAgencyName);
        // Wraps the main service in labels, e.g. a main service of X shows as 主营：X等.
        m_textType.setText("主营："+result.m_szMainService+"等");
        m_textCompany.setText("地址："+result.m_szAddress);
        m_textPrice.setVisibility(View.GONE);
        //选择
        m_imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so the listener sees the new
                // state: tapping an unchecked row sets isCheck to true, redraws, then calls
                // onCustomListener(0, item, position). The content-area tap below follows the same
                // order.
                changeState(result);
                m_listener.onCustomListener(0 , result , position);
            }
        });
        //选择
        m_layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(result);
                m_listener.onCustomListener(0 , result , position);
            }
        });
        //打电话
        m_layoutCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = "";
                // The mobile number wins over the landline when both are non-empty by
                // StringUtils.isEmpty; with neither, a toast is shown and no intent is sent.
                if(!StringUtils.isEmpty(result.m_szMobile)){
                    phone = result.m_szMobile;
                }else if(!StringUtils.isEmpty(result.m_szTelephone)){
                    phone = result.m_szTelephone;
                }else {
                    Toast.makeText(m_Context , "该服务机构未留电话" , Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The DIAL action only opens the dialer with the number filled in and does not
                    // place the call; startActivity throws when no app handles it, and the catch
                    // turns that into a toast.
                    Intent callIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phone));
                    m_Context.startActivity(callIntent);
                }catch (Exception e){
                    Toast.makeText(m_Context , "无法打开拨号界面" , Toast.LENGTH_SHORT).show();
                }
            }
        });
        //选择
        if(result.isCheck){
            // The selected state is written on every bind so a recycled row doesn't keep the
            // previous item's check mark.
            m_imageCheck.setSelected(result.isCheck);
        }else{
            m_imageCheck.setSelected(result.isCheck);
        }
        ImageLoaderUtil.defaultImage(m_image , result.m_szImage);
        return convertView;
    }

    private static ServerOrgEntity lastItemInfo = null;

    /**
     * Toggles only the given item and leaves the others untouched, so several organizations can be
     * checked at once; notifyDataSetChanged makes the list call getView again to redraw the check
     * marks.
     */
    public void changeState(ServerOrgEntity itemInfo) {
        //取反是状态
        itemInfo.isCheck = !itemInfo.isCheck;
        lastItemInfo = itemInfo;
        notifyDataSetChanged();
    }
}
