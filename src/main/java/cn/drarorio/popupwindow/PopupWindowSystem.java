/*
 * Shows a focusable, full-width list popup of departments whose rows come from
 * MyNewsDepartmentAdapter, in central or local mode chosen from szPlace. The constructor inflates
 * the layout, picks the mode, marks the row equal to szDepartment, wires the click handler and
 * then calls setData to configure the window. A click closes the popup and passes the chosen row
 * text to SelectType, which a subclass overrides.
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
import cn.drarorio.adapter.MyNewsDepartmentAdapter;
import cn.drarorio.utils.StringUtils;

/**
 * 系统Popupwindow选择：地域为中央或未选（"地域"）时列出中央部委，选了省/市/区时列出地方系统。
 * 选中项以 szDepartment 传出，"全部"在第一行。
 */
public class PopupWindowSystem extends PopupWindow
{

    /**
     * Inflated root; the list is looked up inside it and setData makes it the popup content.
     */
    private View m_View;

    private ListView m_listView;
    private MyNewsDepartmentAdapter m_adapter;

    public PopupWindowSystem(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szDepartment,
            String szPlace)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace, null);
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_adapter = new MyNewsDepartmentAdapter(context);
        // 1 中央部委，2 地方系统
        boolean bIsCentral = StringUtils.isEmpty(szPlace) || "中央".equals(szPlace)
                || "地域".equals(szPlace);
        // An empty place, "中央" or the "地域" placeholder means central (1); any other place, such as
        // a province name, means local (2). The mode is set before the loop below reads rows
        // through getCount and getItem.
        m_adapter.setCentralOrLocal(bIsCentral ? 1 : 2);
        if (StringUtils.isEmpty(szDepartment))
        {
            // No department yet means the "全部" row gets marked.
            szDepartment = "全部";
        }
        // Only the first row equal to szDepartment is marked; with no match, setSelectedPos is
        // never called.
        for (int i = 0; i < m_adapter.getCount(); i++)
        {
            if (m_adapter.getItem(i).equals(szDepartment))
            {
                m_adapter.setSelectedPos(i);
                break;
            }
        }
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The popup closes before the callback, and the row text goes out as the second
                // argument, szDepartment, with the others empty.
                dismiss();
                SelectType("", (String) m_adapter.getItem(position), "", "", "", "");
            }

        });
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
     * Does nothing in this class. A subclass overriding it receives each pick.
     */
    public void SelectType(String szType, String szDepartment, String szPlace,
            String szProvince, String szCity, String szDistrinct)
    {

    }
}
