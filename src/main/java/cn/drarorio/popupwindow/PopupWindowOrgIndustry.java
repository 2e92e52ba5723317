/*
 * Builds a focusable, full-width popup that lists a fixed set of industry labels and reports the
 * tapped label to the caller. The constructor inflates the popup layout and copies the label array
 * into a list. It binds that list to the list view through the adapter and highlights the
 * preselected row. It then applies the window settings in setData. A tap sends code 0, the label
 * and its index to the supplied listener, then closes the popup.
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
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业Popupwindow选择
 *
 */
public class PopupWindowOrgIndustry extends PopupWindow
{

    private PopupwindowTypeListAdapter m_adapter;
    private Activity m_Context;
    private View m_View;

    /**
     * Backing list for the adapter, filled from m_arr in the same order, so a row position equals
     * the array index.
     */
    private List<String> m_list = new ArrayList<String>();
    /**
     * The last entry is one string holding several comma-separated sectors, so it shows and is
     * reported as a single row.
     */
    private String[] m_arr =
    { "全部", "制造业", "建筑业", "采矿业", "金融业", "房地产业", "批发和零售业", "卫生和社会工作", "信息传输、软件和信息技术服务业",
            "农、林、牧、渔业", "电力、热力、燃气及水生产及供应业", "科学研究和技术服务业", "文化、体育和娱乐业", "水利、环境和公共设施管理业",
            "交通运输、仓储和邮政业,租赁和商务服务业,居民服务、修理和其他服务业,公共管理、社会保障和社会组织", };

    private ListView m_listView;
    private ICustomListener m_listenerTemp;

    public PopupWindowOrgIndustry(Activity context, View parent, float scale,
            ICustomListener listenerTemp, String szSelectType)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        m_listenerTemp = listenerTemp;
        for (int i = 0; i < m_arr.length; i++)
        {
            m_list.add(m_arr[i]);
        }
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeListAdapter(context, m_list,
                R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The listener receives 0 as its first argument, then the tapped label and its
                // position; tapping the second row sends (0, "制造业", 1).
                m_listenerTemp.onCustomListener(0, m_list.get(position),
                        position);
                // Dismissal comes after the listener call, so the listener runs while the popup is
                // still showing.
                dismiss();
            }

        });
        // An empty szSelectType highlights row 0 ("全部", no filter) on the first pass. Otherwise the first
        // exact match is highlighted. With no match, setSelectItem is never called.
        for (int i = 0; i < m_list.size(); i++)
        {
            if (StringUtils.isEmpty(szSelectType))
            {
                m_adapter.setSelectItem(0);
                break;
            }
            if (m_list.get(i).equals(szSelectType))
            {
                m_adapter.setSelectItem(i);
                break;
            }
        }
        // Redraws the rows so the highlight chosen by the loop above takes effect.
        m_adapter.notifyDataSetChanged();
        // Window settings are applied last, once the inflated layout already holds a populated
        // list.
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

}
