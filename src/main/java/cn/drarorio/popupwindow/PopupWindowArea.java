/*
 * Shows a three-column province, city and district picker filled from PoliticalMap and reports one
 * pick through SelectType, which a subclass overrides. The constructor builds the province column,
 * preselects rows from the saved filter, then wires the clicks. A province click fills the city
 * column through ShowCity, and a city with districts fills the third column through ShowDistrict.
 * Any final pick dismisses the window before calling SelectType, and m_szProvince and m_szCity
 * tell later clicks which branch is open.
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
import cn.drarorio.adapter.PopupwindowTypeSubListAdapter;
import cn.drarorio.model.PoliticalMap;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 地域Popupwindow选择：省、市、区三列，每列第一行为"全部"。
 * 选"全部"即在该级结束并原样传出"全部"；bWithPlace 时省列多一行"中央"，以 szPlace 传出。
 * 打开时按 SetMgr 中 szSaveKey 保存的筛选条件（领域 -系统 -省 -市 -区 -地方）预选。
 */
public class PopupWindowArea extends PopupWindow
{

    private Activity m_Context;
    private View m_View;
    /**
     * Set once in the constructor; it decides whether the extra "中央" row exists and whether the
     * sixth part of the saved filter is read.
     */
    private boolean m_bWithPlace;

    /**
     * The adapters are built on these list instances, so ShowCity and ShowDistrict refill them in
     * place and then notify.
     */
    private List<String> m_listProvince = new ArrayList<String>();
    private List<String> m_listCity = new ArrayList<String>();
    private List<String> m_listDistrict = new ArrayList<String>();
    /**
     * 当前展开的省、市
     */
    private String m_szProvince = "";
    /**
     * Empty until a city with districts is opened; ShowCity resets it, so a district pick never
     * pairs with a city from another province.
     */
    private String m_szCity = "";

    private ListView m_listView;
    private ListView m_listViewSub;
    private ListView m_listViewDistrict;

    private PopupwindowTypeListAdapter m_adapter;
    private PopupwindowTypeSubListAdapter m_adapterSub;
    private PopupwindowTypeSubListAdapter m_adapterDistrict;

    public PopupWindowArea(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSaveKey,
            boolean bWithPlace)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_area, null);
        m_Context = context;
        m_bWithPlace = bWithPlace;
        // "全部" must be row 0 and "中央" row 1, because Preselect treats index 0 as nothing chosen
        // and the click handler matches these texts.
        m_listProvince.add("全部");
        if (m_bWithPlace)
        {
            m_listProvince.add("中央");
        }
        m_listProvince.addAll(PoliticalMap.getProvinceList(context.getResources()));

        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
        m_listViewDistrict = (ListView) m_View.findViewById(R.id.list_view_district);
        m_adapter = new PopupwindowTypeListAdapter(context, m_listProvince,
                R.layout.list_item_popupwind_palace);
        m_adapterSub = new PopupwindowTypeSubListAdapter(context, m_listCity,
                R.layout.list_item_popupwind_palace_sub);
        m_adapterDistrict = new PopupwindowTypeSubListAdapter(context, m_listDistrict,
                R.layout.list_item_popupwind_palace_sub);
        m_listView.setAdapter(m_adapter);
        m_listViewSub.setAdapter(m_adapterSub);
        m_listViewDistrict.setAdapter(m_adapterDistrict);

        // Reads the saved filter, with "" as the fallback, and marks the matching rows before any
        // click handler exists.
        Preselect(SetMgr.GetString(szSaveKey, ""));

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                String szItem = m_listProvince.get(position);
                // Receivers get "全部" itself as the province argument, with empty city and
                // district.
                if ("全部".equals(szItem))
                {
                    dismiss();
                    SelectType("", "", "", szItem, "", "");
                }
                else if (m_bWithPlace && "中央".equals(szItem))
                {
                    dismiss();
                    SelectType("", "", szItem, "", "", "");
                }
                else
                {
                    // Highlights the row first, then calls ShowCity, which clears the city and
                    // district columns of any earlier province.
                    m_adapter.setSelectItem(position);
                    m_adapter.notifyDataSetChanged();
                    ShowCity(szItem);
                }
            }

        });
        m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                String szItem = m_listCity.get(position);
                List<String> listDistrict = PoliticalMap.getDistrictList(
                        m_Context.getResources(), m_szProvince, szItem);
                // "全部"或无区县的市直接选定
                if ("全部".equals(szItem) || listDistrict.isEmpty())
                {
                    dismiss();
                    SelectType("", "", "", m_szProvince, szItem, "");
                }
                else
                {
                    m_adapterSub.setSelectItem(position);
                    m_adapterSub.notifyDataSetChanged();
                    ShowDistrict(szItem);
                }
            }

        });
        m_listViewDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Row 0 of this column is "全部", so picking it passes "全部" as the district together
                // with the opened province and city.
                dismiss();
                SelectType("", "", "", m_szProvince, m_szCity,
                        m_listDistrict.get(position));
            }

        });
        setData();
    }

    /**
     * 按保存的 "领域 -系统 -省 -市 -区 -地方" 选中各列；都没有时选中省列的"全部"。
     */
    private void Preselect(String szSaved)
    {
        // Example: "a -b -p -c -d" splits into five parts. After trim the province is p, the city
        // c and the district d, and the place stays "" because there is no sixth part. An empty
        // string splits into one part, so every level is empty.
        String[] arr = szSaved.split("-");
        String szProvince = arr.length > 2 ? arr[2].trim() : "";
        String szCity = arr.length > 3 ? arr[3].trim() : "";
        String szDistrict = arr.length > 4 ? arr[4].trim() : "";
        String szPlace = m_bWithPlace && arr.length > 5 ? arr[5].trim() : "";

        // A non-empty place is used instead of the province; either way a text not in the list
        // gives -1.
        int nProvince = StringUtils.isEmpty(szPlace) ? m_listProvince.indexOf(szProvince)
                : m_listProvince.indexOf(szPlace);
        // Covers both -1 (not found) and 0 (the "全部" row); only the province column is marked, on
        // row 0.
        if (nProvince <= 0)
        {
            m_adapter.setSelectItem(0);
            return;
        }
        m_adapter.setSelectItem(nProvince);
        // A place such as "中央" has no cities, so the other columns stay empty.
        if (!StringUtils.isEmpty(szPlace))
        {
            return;
        }
        // ShowCity resets the city and district selections to -1, so the saved city is looked up
        // and marked only after it runs.
        ShowCity(szProvince);
        int nCity = m_listCity.indexOf(szCity);
        // An unknown city falls back to row 0, "全部".
        m_adapterSub.setSelectItem(nCity < 0 ? 0 : nCity);
        // Row 0, or a city without districts, keeps the third column empty, which matches what a
        // click on that row does.
        if (nCity > 0 && !PoliticalMap.getDistrictList(m_Context.getResources(),
                szProvince, szCity).isEmpty())
        {
            ShowDistrict(szCity);
            int nDistrict = m_listDistrict.indexOf(szDistrict);
            m_adapterDistrict.setSelectItem(nDistrict < 0 ? 0 : nDistrict);
        }
    }

    /**
     * Opens a province: stores it, clears m_szCity, refills the city column with "全部" first, and
     * empties the district column so no district of the previous province stays visible. No city
     * row is marked.
     */
    private void ShowCity(String szProvince)
    {
        m_szProvince = szProvince;
        m_szCity = "";
        m_listCity.clear();
        m_listCity.add("全部");
        m_listCity.addAll(PoliticalMap.getCityList(m_Context.getResources(), szProvince));
        m_adapterSub.setSelectItem(-1);
        m_adapterSub.notifyDataSetChanged();
        m_listDistrict.clear();
        m_adapterDistrict.setSelectItem(-1);
        m_adapterDistrict.notifyDataSetChanged();
    }

    /**
     * Opens a city of m_szProvince, which ShowCity must already have set, and fills the district
     * column with "全部" followed by that city's districts.
     */
    private void ShowDistrict(String szCity)
    {
        m_szCity = szCity;
        m_listDistrict.clear();
        m_listDistrict.add("全部");
        m_listDistrict.addAll(PoliticalMap.getDistrictList(m_Context.getResources(),
                m_szProvince, szCity));
        m_adapterDistrict.setSelectItem(-1);
        m_adapterDistrict.notifyDataSetChanged();
    }

    /**
     * Called last in the constructor; makes the inflated layout the window content at full width.
     */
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
