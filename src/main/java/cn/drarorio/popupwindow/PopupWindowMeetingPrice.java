/*
 * Lets the user pick a meeting price class from a fixed list and passes the chosen text to
 * SelectType as szPrice.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 会议价格Popupwindow选择：选中项以 szPrice 传出，"全部"在第一行。
 */
public class PopupWindowMeetingPrice extends PopupWindowList
{

    /**
     * Row 0 must stay "全部", the row marked when szSelectType is empty.
     */
    private static final String[] m_arr =
    { "全部", "免费", "收费" };

    public PopupWindowMeetingPrice(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context, Arrays.asList(m_arr), szSelectType);
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // The text goes to the third argument; "全部" is passed as is.
        SelectType("", "", m_list.get(nPosition), "", "", "");
    }

    /**
     * Does nothing in this class. A subclass overriding it receives each pick.
     */
    public void SelectType(String szType, String szTime, String szPrice,
            String szProvince, String szCity, String szDistrict)
    {

    }
}
