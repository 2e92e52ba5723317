/*
 * Offers meeting categories as a list popup through PopupWindowList, with szSelectType as the
 * initially selected label, and hands each pick to SelectType for a subclass to handle.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 会议分类Popupwindow选择：选中项以 szType 传出，"全部"在第一行。
 */
public class PopupWindowMeetingType extends PopupWindowList
{

    private static final String[] m_arr =
    { "全部", "互联网", "知识产权", "两化融合", "管理体系", "人才培养", "财税咨询", "科技服务", "其他" };

    public PopupWindowMeetingType(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context, Arrays.asList(m_arr), szSelectType);
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // The label at the picked position of the inherited m_list goes out as szType, the first
        // argument, with the other five empty; no translation to a code happens here.
        SelectType(m_list.get(nPosition), "", "", "", "", "");
    }

    /**
     * Does nothing in this class. A subclass overriding it receives each pick.
     */
    public void SelectType(String szType, String szTime, String szPrice,
            String szProvince, String szCity, String szDistrict)
    {

    }
}
