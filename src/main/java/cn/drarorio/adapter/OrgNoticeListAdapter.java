/*
 * Lists companies with an add/cancel button. A row shows as checked when its company's id matches
 * one in the caller's listSelect or when its isCheck flag is already true. A tap flips isCheck,
 * rebinds the list, and reports code 5 with the company and its position to the ICustomListener.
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
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

/**
 * 通知机构列表适配器
 */
public class OrgNoticeListAdapter extends BaseAdapter {

    /**
     * Held by reference; isCheck is written on these same objects.
     */
    private List<ImsCompany> m_listItems;   // 机构列表
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;         // 自定义项视图源
    private ICustomListener m_listener;
    private Context m_Context;
    /**
     * Static, so it is shared by every instance; changeState writes the last toggled company here.
     */
    private static ImsCompany lastItemInfo = null;
    /**
     * The caller's already chosen companies, matched against rows by m_ulCorpid.
     */
    private List<ImsCompany> listSelect;

    public OrgNoticeListAdapter(Context mContext, List<ImsCompany> orgData, int resource, boolean isOrg, ICustomListener listener,
                                List<ImsCompany> listSelect) {
        this.m_Context = mContext;
        this.m_listContainer = LayoutInflater.from(mContext);
        this.m_itemViewResource = resource;
        this.m_listItems = orgData;
        this.m_listener = listener;
        this.listSelect = listSelect;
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
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }
        final ImageView view = ViewHolder.get(convertView, R.id.imgage_line);
        LinearLayout layout = ViewHolder.get(convertView, R.id.layout_allView);
        final TextView m_imageCheck = ViewHolder.get(convertView, R.id.image_check);
        TextView m_textName = ViewHolder.get(convertView, R.id.text_name);
        TextView m_textAddr = ViewHolder.get(convertView, R.id.text_addr);
        TextView m_textIndustry = ViewHolder.get(convertView, R.id.text_industry);
        TextView m_textProduct = ViewHolder.get(convertView, R.id.text_product);
        final ImsCompany result = m_listItems.get(position);
        m_textName.setText(result.m_strCorpname);
        m_textAddr.setText(result.m_strProvince);
        m_textIndustry.setText(result.m_strIndustry);
        m_textProduct.setText(result.m_strTechfield);

        // Compares ids with == and only ever sets isCheck to true, so a company still in
        // listSelect is shown as checked again on the next bind even after changeState cleared it.
        // Unchecking it for good needs the caller to drop it from listSelect in the callback.
        for (int i = 0; i < listSelect.size(); ++i) {
            if (result.m_ulCorpid == listSelect.get(i).m_ulCorpid) {
                result.isCheck = true;
                break;
            }
        }

        // Checked rows show "取消" in the opaque ARGB colour 0xfffd5b35, and unchecked rows show
        // "添加" in white. Both branches set the text and colour so recycled rows never keep the old
        // label.
        if (result.isCheck) {
            m_imageCheck.setText("取消");
            m_imageCheck.setTextColor(0xfffd5b35);
            m_imageCheck.setSelected(result.isCheck);
        } else {
            m_imageCheck.setText("添加");
            m_imageCheck.setTextColor(0xffffffff);
            m_imageCheck.setSelected(result.isCheck);
        }
        m_imageCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle runs before the callback, so the listener sees the new isCheck value.
                changeState(result);
                m_listener.onCustomListener(5, result, position);
            }
        });

        return convertView;
    }

    /**
     * Flips the flag, stores the company in the shared static, and rebinds every visible row.
     */
    public void changeState(ImsCompany itemInfo) {
        itemInfo.isCheck = !itemInfo.isCheck;
        lastItemInfo = itemInfo;
        this.notifyDataSetChanged();
    }

}
