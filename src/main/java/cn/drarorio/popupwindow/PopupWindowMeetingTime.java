/*
 * Offers meeting time ranges as a list popup: the labels and the label matching the current time
 * code go to PopupWindowList, and a pick is turned back into its code and label and passed to
 * SelectType for a subclass to handle.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 会议时段Popupwindow选择：传出时段代码 szTime（"0" 为全部）和显示文字 szLabel。
 */
public class PopupWindowMeetingTime extends PopupWindowList
{

    /**
     * 时段代码与 m_arrLabel 一一对应，代码随 FetchMeeting 的 time 参数发往服务器。
     */
    private static final String[] m_arrCode =
    { "0", "1", "2", "3", "4" };
    private static final String[] m_arrLabel =
    { "全部", "今天", "明天", "一周内", "一月内" };

    public PopupWindowMeetingTime(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectTime)
    {
        // GetLabel runs before super so the initial selection is given as a label rather than as
        // the code the caller holds.
        super(context, Arrays.asList(m_arrLabel), GetLabel(szSelectTime));
    }

    private static String GetLabel(String szTime)
    {
        for (int i = 0; i < m_arrCode.length; i++)
        {
            if (m_arrCode[i].equals(szTime))
                return m_arrLabel[i];
        }
        // No code matched, a null szTime included, since equals(null) is false.
        return "";
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // The position indexes both arrays, so they must keep the same order; position 3 sends
        // code "3" as szTime and "一周内" as szLabel.
        SelectType("", m_arrCode[nPosition], "", "", "", "", m_arrLabel[nPosition]);
    }

    /**
     * Does nothing in this class. A subclass overriding it receives each pick.
     */
    public void SelectType(String szType, String szTime, String szPrice,
            String szProvince, String szCity, String szDistrict, String szLabel)
    {

    }
}
