/*
 * Shows a focusable, full-width popup that lists a fixed set of field labels, with the caller's
 * current choice highlighted. The constructor copies the label array into a list, binds it through
 * the adapter, picks the row to highlight, then applies the window settings in setData. A tap
 * closes the popup and passes the tapped label as the third argument to SelectType. SelectType is
 * public, so a subclass can override it to receive the choice.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.drarorio.R;
import cn.drarorio.adapter.PopupwindowTypeListAdapter;
import cn.drarorio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 领域Popupwindow选择
 * 
 */
public class PopupWindowRegion extends PopupWindow
{

    private Activity m_Context;
    private View m_View;

    /**
     * Backing list for the adapter, copied from m_arr in order, so the tap position indexes
     * straight into it.
     */
    private List<String> m_list = new ArrayList<String>();
    private String[] m_arr =
    { "全部", "电子信息","生物与医药","新材料","新能源与节能","资源与环境","高技术服务","航空航天","先进制造与自动化","其他领域" };

    private ListView m_listView;

    public PopupWindowRegion(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        for (int i = 0; i < m_arr.length; i++)
        {
            m_list.add(m_arr[i]);
        }
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(
                context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The popup is dismissed before SelectType runs, so code in an override sees a
                // closed window.
                dismiss();
                // Only the place slot carries data; the other five arguments are empty strings.
                SelectType("", "", m_list.get(position), "", "", "");
            }

        });
        // An empty selection falls back to "全部", which is row 0, so row 0 is highlighted. A value
        // that matches no row leaves no row highlighted.
        if (StringUtils.isEmpty(szSelectType))
        {
            szSelectType = "全部";
        }
        for (int i = 0; i < m_list.size(); i++)
        {
            if (m_list.get(i).equals(szSelectType))
            {
                adapter.setSelectItem(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        setData();
    }

    private void setData()
    {
        // 设置PopupWindow的View
        this.setContentView(m_View);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为浅灰色
        ColorDrawable dw = new ColorDrawable(0xFFF5F5F5);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * Receives the choice as six strings; the tap handler in this class fills only szPlace.
     */
    public void SelectType(String szType, String szDepartment, String szPlace,
            String szProvince, String szCity, String szDistrinct)
    { 
        
    }
}
