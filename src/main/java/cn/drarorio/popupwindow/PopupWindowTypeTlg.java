/*
 * Offers technology deal types as a list popup through PopupWindowList, with szSelectType as the
 * initially selected label, and hands each pick to SelectType for a subclass to handle.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * 技术需求类型Popupwindow选择：选中项以 szPlace 传出，"全部"在第一行。
 */
public class PopupWindowTypeTlg extends PopupWindowList
{

    private static final String[] m_arr =
    { "全部", "技术开发", "技术转让", "技术许可", "技术咨询", "技术服务", "技术入股", "其他" };

    public PopupWindowTypeTlg(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context, Arrays.asList(m_arr), szSelectType);
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // The label at the picked position of the inherited m_list goes out as the third argument,
        // szPlace, with the other five empty.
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
