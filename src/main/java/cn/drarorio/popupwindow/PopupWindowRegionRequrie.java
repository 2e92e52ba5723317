/*
 * Builds a focusable, full-width popup whose rows are region titles read from the bundled asset
 * file tlg_region.txt, preceded by a "全部" row. The constructor reads the asset as UTF-8 text and
 * parses it as a JSON list of RegionListEntity. It keeps each entry's title and inserts "全部" at
 * the front. It then binds the titles through the adapter, highlights the caller's choice and
 * applies the window settings. A tap closes the popup and passes the title to SelectType in the
 * place slot.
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
import cn.drarorio.model.RegionListEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 领域Popupwindow选择
 * 
 */
public class PopupWindowRegionRequrie extends PopupWindow
{

    private Activity m_Context;
    private View m_View;

    private List<String> m_list = new ArrayList<String>();

    private ListView m_listView;

    public PopupWindowRegionRequrie(Activity context, View parent, float scale,
            AdapterView.OnItemClickListener listenerTemp, String szSelectType)
    {
        super(context);
        this.m_View = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popupwindow_palace, null);
        m_Context = context;
        // 解析归属领域
        String json = getString(this.m_Context);
        List<RegionListEntity> listTemp = JsonUtil.convertJsonToList(json,
                new TypeToken<List<RegionListEntity>>()
                {
                }.getType());
        for (int i = 0; i < listTemp.size(); i++)
        {
            // Only each entry's title is kept; nested children play no part in this single-level
            // list.
            m_list.add(listTemp.get(i).getTitle());
        }
        // Inserting after parsing makes "全部" row 0 and shifts every parsed title down by one; the
        // first parsed title ends up at index 1.
        m_list.add(0, "全部");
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
                dismiss();
                SelectType("", "", m_list.get(position), "", "", "");
            }

        });
        // An empty selection maps to "全部", which is always present at index 0, so that row gets
        // the highlight.
        if (StringUtils.isEmpty(szSelectType))
        {
            szSelectType = "全部";
        }
        // The first exact match is highlighted; a choice that equals no title leaves every row
        // unmarked.
        for (int i = 0; i < m_list.size(); i++)
        {
            if (m_list.get(i).equals(szSelectType))
            {
                adapter.setSelectItem(i);
                break;
            }
        }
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
     * Called from the tap handler with the chosen title as szPlace and empty strings elsewhere; a
     * subclass can override it to act on the choice.
     */
    public void SelectType(String szType, String szDepartment, String szPlace,
            String szProvince, String szCity, String szDistrinct)
    { 
        
    }
    /**
     * Reads the whole asset into a buffer sized by the stream's available() count and decodes it
     * as UTF-8. Any exception while opening or reading makes it return the default "[]".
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
