/*
 * Builds a two-pane popup: the left list shows region titles parsed from the asset tlg_region.txt,
 * and the right list shows the children of the highlighted region. The parsed list gets a "全部"
 * entry at index 0, which starts highlighted, and its children seed the right pane. Tapping a
 * region with no children closes the popup and reports its title. Tapping one with children
 * highlights it, remembers its title in m_szTitle and refills the right pane. Tapping a child
 * reports the remembered title as the department and the child as the place.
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
import cn.drarorio.adapter.PopupwindowTypeParentListAdapter;
import cn.drarorio.adapter.PopupwindowTypeSubListAdapter;
import cn.drarorio.model.RegionListEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 领域及子领域Popupwindow选择
 * 
 */
public class PopupWindowRegionSub extends PopupWindow
{

    private Activity m_Context;
    private View m_View;

    /**
     * Parsed regions plus an inserted "全部" entry at index 0; both click handlers index into it by
     * position.
     */
    private List<RegionListEntity> m_list = null;
    /**
     * Children of the highlighted region; refilled in place by the left-list tap handler and read
     * by the right-list tap handler.
     */
    private List<String> m_listSub = new ArrayList<String>();
    /**
     * Title of the last region whose children were shown; stays "" until such a region is tapped,
     * so a child tap before that reports an empty department.
     */
    private String m_szTitle = "";

    private ListView m_listView;
    private ListView m_listViewSub;

    private PopupwindowTypeParentListAdapter m_adapter;
    private PopupwindowTypeSubListAdapter adapterSub;

    public PopupWindowRegionSub(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace_sub, null);
        m_Context = context;
        String json = getString(this.m_Context);
        m_list = JsonUtil.convertJsonToList(json,
                new TypeToken<List<RegionListEntity>>()
                {
                }.getType());
        RegionListEntity entityTemp = new RegionListEntity();
        entityTemp.setTitle("全部");
        // The "全部" entity is created here with only a title set, and becomes the first left row.
        m_list.add(0, entityTemp);
        m_listView = (ListView) m_View.findViewById(R.id.list_view);
        m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
        m_adapter = new PopupwindowTypeParentListAdapter(context, m_list,
                R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);
        // Row 0 starts highlighted, matching the children loaded into the right pane just below.
        m_adapter.setSelectItem(0);
        // Seeds the right pane with the children of row 0, the inserted "全部" entity.
        m_listSub.addAll(m_list.get(0).getChild());
        adapterSub = new PopupwindowTypeSubListAdapter(context, m_listSub,
                R.layout.list_item_popupwind_palace_sub);
        m_listViewSub.setAdapter(adapterSub);
        m_listViewSub.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                dismiss();
                // After expanding a region titled T and tapping its second child C, SelectType
                // receives ("", T, C, "", "", "").
                SelectType("", m_szTitle, m_listSub.get(position), "", "", "");
            }

        });
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // 无子项时直接选中,否则展开子列表
                if (StringUtils.isEmpty(m_list.get(position).getChild()))
                {
                    // A childless region is chosen at once: the popup closes and its title goes in
                    // the place slot with an empty department.
                    dismiss();
                    SelectType("", "", m_list.get(position).getTitle(), "", "",
                            "");
                }
                else
                {
                    // Remembered so that a later child tap can report this region as the
                    // department.
                    m_szTitle = m_list.get(position).getTitle();
                    m_adapter.setSelectItem(position);
                    m_adapter.notifyDataSetChanged();
                    // The right-pane list is cleared and refilled rather than replaced, then
                    // adapterSub is notified so it redraws with the new children.
                    m_listSub.clear();
                    m_listSub.addAll(m_list.get(position).getChild());
                    adapterSub.notifyDataSetChanged();
                }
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
     * Receives the choice; szDepartment holds the parent title only when a child was tapped, and
     * szPlace holds the tapped title.
     */
    public void SelectType(String szType, String szDepartment, String szPlace,
            String szProvince, String szCity, String szDistrinct)
    { 
        
    }
    
    /**
     * Same asset reader as the single-level region popup: it reads tlg_region.txt as UTF-8 and
     * returns "[]" on any exception while opening or reading.
     */
    private String getString(Context context)
    {
        String s = "[]";
        // 读取本地的assets文件夹下的txt文件
        try
        {
            InputStream is = context.getAssets().open("tlg_region.txt");
            byte[] buffer;
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            s = new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            return s;
        }
        return s;
    }
}
