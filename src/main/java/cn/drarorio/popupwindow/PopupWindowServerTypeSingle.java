/*
 * A single-list pop-up that picks one top-level service type from the type list stored under
 * "serverType". It keeps the entries whose parent id is "0" and puts a synthetic "all" entry at
 * their head. It highlights the row whose uid equals kind1. A click reports the chosen entity to
 * the listener and closes the pop-up.
 */
package cn.drarorio.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.drarorio.R;
import cn.drarorio.adapter.PopupwindowTypeSingleListAdapter;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowServerTypeSingle extends PopupWindow {
    private View m_View;
    
    private android.app.Activity m_Context;
    private ListView m_listView;
    private ICustomListener m_listenerTemp;
    private List<ServerTypeListEntity> m_listAll = new ArrayList<ServerTypeListEntity>();
    private List<ServerTypeListEntity> m_lists = new ArrayList<ServerTypeListEntity>();

    private PopupwindowTypeSingleListAdapter m_adapter;

    public PopupWindowServerTypeSingle(Activity context, final View view, float width, ICustomListener listener, String kind1, String kind2)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_View = inflater.inflate(R.layout.popupwindow_palace, null);

        m_Context = context;

        m_listenerTemp = listener;
        // The "[]" default means a missing stored value yields only the synthetic row.
        String json = SetMgr.GetString("serverType", "[]");
        m_listAll = JsonUtil.convertJsonToList(json, new TypeToken<List<ServerTypeListEntity>>(){}.getType());
        for (int i = 0; i < m_listAll.size(); i++)
    	{
    		if ("0".equals(m_listAll.get(i).m_szParentid))
    			m_lists.add(m_listAll.get(i));
    	}
        // leading "all" entry of the top-level list
        ServerTypeListEntity entityTemp  = new ServerTypeListEntity();
        entityTemp.m_szUserid = "\u5168\u90e8";
        // The uid is set to "" explicitly, so passing an empty kind1 highlights this head row.
        entityTemp.m_szUid = "";
        entityTemp.m_szParentid = "0";
        m_lists.add(0, entityTemp);
        
        m_listView = (ListView)m_View.findViewById(R.id.list_view);
        m_adapter = new PopupwindowTypeSingleListAdapter(context, m_lists, R.layout.list_item_popupwind_palace);
        m_listView.setAdapter(m_adapter);

        m_listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id)
            {
            	// This pop-up reports first and dismisses afterwards, the opposite order to the
            	// other pop-ups in this package.
            	m_listenerTemp.onCustomListener(0, m_lists.get(position), position);			
			    dismiss();

            }
        });

        // kind1 must be non-null, because equals is called on it. Example: kind1 "" stops at index
        // 0, the synthetic row. A uid that appears nowhere leaves no row highlighted.
        for (int i = 0; i < m_lists.size(); i++)
    	{
    		if(kind1.equals(m_lists.get(i).m_szUid))
    		{
    			 m_adapter.setSelectItem(i);
    			 break;
    		}
    	}
    	
        m_adapter.notifyDataSetChanged();

        setData();
    }

    /**
     * Shared pop-up settings: full width, height wrapped to the content, focusable, opaque ARGB
     * background.
     */
    private void setData()
    {
        this.setContentView(m_View);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
        this.setBackgroundDrawable(dw);
    }
}
