/*
 * Shows one column of text rows in a focusable, full-width PopupWindow and hands the tapped row
 * index to OnSelect, which subclasses override to report the row text. The constructor copies the
 * given rows, marks the preselected row, installs the click handler and then applies the window
 * settings in setData.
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
 * 单列文字选择Popupwindow：职称、类型、热词、会议分类/时段/价格等弹窗的共同部分。
 * 点击一行先关闭弹窗，再把行号交给子类的 OnSelect。
 */
public class PopupWindowList extends PopupWindow
{

    private View m_View;

    /**
     * A copy of the rows passed in; subclasses read the picked text from it by index.
     */
    protected List<String> m_list = new ArrayList<String>();

    private ListView m_listView;

    /**
     * szSelectType 为空时选中第 0 行（"全部"/"不限"），否则选中与之相同的行。
     */
    public PopupWindowList(Activity context, List<String> list, String szSelectType)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace, null);
        // Copied with addAll, so a fixed-size list such as Arrays.asList works and later changes
        // to the caller's list are not seen.
        m_list.addAll(list);
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        PopupwindowTypeListAdapter adapter = new PopupwindowTypeListAdapter(
                context, m_list, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The window is dismissed first; OnSelect runs after it.
                dismiss();
                OnSelect(position);
            }

        });
        if (StringUtils.isEmpty(szSelectType))
        {
            adapter.setSelectItem(0);
        }
        else
        {
            // The first row equal to szSelectType is marked, and with no match setSelectItem is
            // never called. E.g. "中级" in the expert list marks row 3.
            for (int i = 0; i < m_list.size(); i++)
            {
                if (m_list.get(i).equals(szSelectType))
                {
                    adapter.setSelectItem(i);
                    break;
                }
            }
        }
        // Redraws the rows after the selection is set.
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
     * 子类把选中的行交给各自的 SelectType。
     */
    protected void OnSelect(int nPosition)
    {

    }
}
