/*
 * Lists hot words supplied by the caller in a PopupWindowList and reports the chosen word as the
 * third SelectType argument.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * 每日一听热词Popupwindow选择：列表由调用方给出（第一行为"不限"），选中项以 szPlace 传出。
 */
public class PopupWindowHotkey extends PopupWindowList
{

    public PopupWindowHotkey(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType,
            List<String> listHotkey)
    {
        // The base class copies the list, so later changes to listHotkey are not shown.
        super(context, listHotkey, szSelectType);
    }

    @Override
    protected void OnSelect(int nPosition)
    {
        // Row 0 passes whatever text the caller put there, unchanged.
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
