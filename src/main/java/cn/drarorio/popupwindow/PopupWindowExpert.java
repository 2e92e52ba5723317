/*
 * Offers a fixed list of professional titles in a PopupWindowList and reports the chosen text as
 * the third SelectType argument.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 专家职称Popupwindow选择：选中项以 szPlace 传出，"全部"在第一行。
 */
public class PopupWindowExpert extends PopupWindowList
{

    /**
     * Row 0 must stay "全部", the row the base class marks when no saved title is given.
     */
    private static final String[] m_arr =
    { "全部", "正高级", "副高级", "中级", "初级", "其他" };

    public PopupWindowExpert(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context, Arrays.asList(m_arr), szSelectType);
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // Choosing "全部" passes the text "全部" itself, not an empty string.
        SelectType("", "", m_list.get(nPosition), "", "", "");
    }

    /**
     * Does nothing in this class. A subclass overriding it receives each pick.
     */
    public void SelectType(String szType, String szDepartment, String szPlace,
            String szProvince, String szCity, String szDistrinct)
    {

    }
}
