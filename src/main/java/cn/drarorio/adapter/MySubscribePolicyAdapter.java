/*
 * Binds policy-alert subscriptions to rows, showing place and department, region and type when
 * present, and a new-match count. Rows with new matches get the highlighted background and the
 * count badge, and rows with none get the plain background and no badge. Deleting is not done
 * here: tapping the cancel area hands action code 0, the alert and its position to the listener
 * the owner supplied.
 */
package cn.drarorio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.ImsNewsAlert;
import cn.drarorio.utils.ViewHolder;

import java.util.List;

public class MySubscribePolicyAdapter extends BaseAdapter {

    private Context m_Context;
    private LayoutInflater m_listContainer; // 视图容器
    private int m_itemViewResource;// 自定义项视图源
    private List<ImsNewsAlert> m_listItems;// 数据集合
    private ICustomListener m_listener;

    public MySubscribePolicyAdapter(Context mContext, List<ImsNewsAlert> data, int resource, ICustomListener listener) {
        m_Context = mContext;
        m_listContainer = LayoutInflater.from(mContext);
        m_itemViewResource = resource;
        m_listItems = data;
        m_listener = listener;
    }

    @Override
    public int getCount() {
        return m_listItems.size();
    }

    @Override
    public Object getItem(int index) {
        // Always null, and getItemId always returns 0; the listener receives the alert object
        // itself instead.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = m_listContainer.inflate(m_itemViewResource, null);
        }

        final ImsNewsAlert result = m_listItems.get(position);

        /* 地域 */
        TextView m_textPlace = ViewHolder.get(convertView,R.id.text_place);
        /* 政策区域 */
        TextView m_textRegion = ViewHolder.get(convertView,R.id.text_region);
        /* 政策类别 */
        TextView m_textClass= ViewHolder.get(convertView,R.id.text_class);
        /* 匹配个数 */
        TextView m_textNum = ViewHolder.get(convertView,R.id.text_num);
        /* 线性容器 */
        LinearLayout m_layoutNum = ViewHolder.get(convertView,R.id.layout_num);
        /* 状态 */
        TextView textStatus = ViewHolder.get(convertView,R.id.text_status);
        /* 选择框 */
        CheckBox cbDelete =ViewHolder.get(convertView,R.id.cb_delete);

        /* 取消区域 */
        LinearLayout mLayoutCancle = ViewHolder.get(convertView,R.id.m_layout_cancle);

        // Both backgrounds are set explicitly because a recycled row keeps whatever its previous
        // alert used.
        if(result.m_ulMatchNum == 0) {
            convertView.setBackgroundDrawable(m_Context.getResources().getDrawable(
                    R.drawable.selector_shape_round_sharp_no_border));
        }
        else {
            convertView.setBackgroundDrawable(m_Context.getResources().getDrawable(
                    R.drawable.selector_subscribe_new));
        }
        /* 设置地域 */
        if (result.m_strDepartment.equals("") && result.m_strPlace.equals("")) {
            // With both department and place empty a fixed all-systems label shows; with only the
            // department empty, the place is joined by a hyphen to a no-department-limit label;
            // otherwise the text is place-department.
            m_textPlace.setText("不限系统");
        }
        else if (result.m_strDepartment.equals("")) {
            m_textPlace.setText(result.m_strPlace + "-" + "不限部门");
        }
        else {
            m_textPlace.setText(result.m_strPlace + "-" + result.m_strDepartment);
        }

        // The badge is hidden at zero matches, but the count text below is set regardless; for 5
        // it reads 新增5.
        m_layoutNum.setVisibility(result.m_ulMatchNum == 0 ? View.GONE : View.VISIBLE);
        /* 设置匹配个数 */
        m_textNum.setText(String.format("新增%d", result.m_ulMatchNum));

        // A null or empty type hides the class label, and the label is made visible again
        // otherwise because rows are recycled.
        if (result.m_strType == null || result.m_strType.equals("")) {
            m_textClass.setVisibility(View.GONE);
        }
        else {
            m_textClass.setVisibility(View.VISIBLE);
            /* 设置政策类型 */
            m_textClass.setText(result.m_strType);
        }

        if (result.m_strProvince == null || result.m_strProvince.equals("")) {
            m_textRegion.setVisibility(View.GONE);
        }
        else {
            // For province P, city C and a null district the text is PC, with no separator between
            // the parts.
            m_textRegion.setVisibility(View.VISIBLE);
            // Only the province is checked. A null city or district is left out of the
            // text.
            m_textRegion.setText(result.m_strProvince + (result.m_strCity == null ? "" : result.m_strCity)
                    + (result.m_strDistrict == null ? "" : result.m_strDistrict));
        }

        /* 设置删除政策 */
        mLayoutCancle.setOnClickListener(new View.OnClickListener() {
            // The listener captures this bind's alert and position, so a recycled row reports the
            // item it shows now; 0 is the only action code this adapter sends.
            @Override
            public void onClick(View v) {
                /* 删除自己订阅 */
                m_listener.onCustomListener(0, result, position);
            }
        });

        return convertView;
    }

}
