/*
 * A two-pane pop-up that picks a service type from a stored type tree. Each pane has an "all"
 * entry at its head. The stored JSON list is split into top-level entries, which have parent id
 * "0", and the children of whichever parent is selected. kind1 and kind2 preselect the parent and
 * the child by uid. Clicking a parent rebuilds the child pane in place. The listener gets the
 * chosen entity either from a child click or, when the chosen parent has no children, from the
 * parent click itself, and the pop-up then closes.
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
import cn.drarorio.adapter.PopupwindowServerTypeParentListAdapter;
import cn.drarorio.adapter.PopupwindowServerTypeSubListAdapter;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowServerType extends PopupWindow {
	private View m_View;

	private android.app.Activity m_Context;
	private ListView m_listView, m_listViewSub;
	private ICustomListener m_listenerTemp;
	/**
	 * m_listAll holds every parsed entry, m_lists holds the top-level rows plus the synthetic
	 * head, and m_listSub holds the rows of the current child pane.
	 */
	private List<ServerTypeListEntity> m_listAll = new ArrayList<ServerTypeListEntity>();
	private List<ServerTypeListEntity> m_lists = new ArrayList<ServerTypeListEntity>();
	private List<ServerTypeListEntity> m_listSub = new ArrayList<ServerTypeListEntity>();
	private PopupwindowServerTypeParentListAdapter m_adapter;
	private PopupwindowServerTypeSubListAdapter m_adapterSub;

	private ServerTypeListEntity m_parentEntity = null;

	public PopupWindowServerType(Activity context, final View view,
			float width, ICustomListener listener, String kind1, String kind2) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);

		m_Context = context;

		m_listenerTemp = listener;
		// Loads the type list stored under "serverType". The "[]" default turns a missing value
		// into an empty list, which leaves only the synthetic top-level row.
		String json = SetMgr.GetString("serverType",
				"[]");
		m_listAll = JsonUtil
				.convertJsonToList(
						json,
						new TypeToken<List<ServerTypeListEntity>>() {
						}.getType());
		for (int i = 0; i < m_listAll.size(); i++) {
			if ("0".equals(m_listAll.get(i).m_szParentid))
				m_lists.add(m_listAll.get(i));
		}
		// leading "all" entry of the top-level list
		ServerTypeListEntity entityTemp = new ServerTypeListEntity();
		entityTemp.m_szUserid = "\u5168\u90e8";
		entityTemp.m_szParentid = "0";
		// The synthetic entry is inserted after filtering, so it always sits at index 0; its
		// m_szUid is not assigned here.
		m_lists.add(0, entityTemp);

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
		m_adapter = new PopupwindowServerTypeParentListAdapter(context, m_lists,
				R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);

		// Example: kind1 "7" highlights the top-level row whose uid is "7", then lists every entry
		// whose parent id is "7" behind a head entry with uid "" that carries the parent's name in
		// m_szUseridTemp. If no uid matches, no row is highlighted and the child pane stays empty.
		if (!StringUtils.isEmpty(kind1)) {
			for (int i = 0; i < m_lists.size(); i++) {
				if (kind1.equals(m_lists.get(i).m_szUid)) {
					m_adapter.setSelectItem(i);
					m_parentEntity = m_lists.get(i);
					m_listSub.clear();
					for (int j = 0; j < m_listAll.size(); j++) {
						if (m_lists.get(i).m_szUid
								.equals(m_listAll.get(j).m_szParentid)) {
							m_listSub.add(m_listAll.get(j));
						}
					}
					ServerTypeListEntity entityT = new ServerTypeListEntity();
					entityT.m_szUserid = "\u5168\u90e8";
					entityT.m_szUseridTemp = m_lists.get(i).m_szUserid;
					entityT.m_szParentid = m_lists.get(i).m_szUid;
					entityT.m_szUid = "";
					m_listSub.add(0, entityT);
					break;
				}
			}
		} else
			m_adapter.setSelectItem(0);

		m_adapterSub = new PopupwindowServerTypeSubListAdapter(context,
				m_listSub, R.layout.list_item_popupwind_palace_sub);
		m_listViewSub.setAdapter(m_adapterSub);

		m_listViewSub.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
				dismiss();
				// Reports the clicked child, which may be the head entry; the head entry can be
				// told apart by its uid "".
				m_listenerTemp.onCustomListener(0, m_listSub.get(position), position);
			}
		});

		// kind2 is matched against child uids. With kind1 but no kind2, the head entry at index 0
		// is highlighted.
		if (!StringUtils.isEmpty(kind2)) {
			for (int i = 0; i < m_listSub.size(); i++) {
				if (kind2.equals(m_listSub.get(i).m_szUid)) {
					m_adapterSub.setSelectItem(i);
					break;
				}
			}

		} else if(!StringUtils.isEmpty(kind1))
			m_adapterSub.setSelectItem(0);
		
		m_adapterSub.notifyDataSetChanged();

		m_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					int position, long id) {

				// The parent row is highlighted before the child pane is rebuilt, and the child
				// list is cleared and refilled as the same object rather than replaced.
				m_parentEntity = m_lists.get(position);
				m_adapter.setSelectItem(position);
				m_adapter.notifyDataSetChanged();

				m_listSub.clear();
				for (int i = 0; i < m_listAll.size(); i++) {
					if (m_listAll.get(i).m_szParentid
							.equals(m_lists.get(position).m_szUid)) {
						m_listSub.add(m_listAll.get(i));
					}
				}
				// When the parent has children, a head entry is prepended and selected and the
				// pop-up stays open; otherwise the parent itself is reported and the pop-up
				// closes.
				if (!StringUtils.isEmpty(m_listSub)) {
					ServerTypeListEntity entityTemp = new ServerTypeListEntity();
					entityTemp.m_szUserid = "\u5168\u90e8";
					entityTemp.m_szUseridTemp = m_lists.get(position).m_szUserid;
					entityTemp.m_szParentid = m_lists.get(position).m_szUid;
					entityTemp.m_szUid = "";
					m_listSub.add(0, entityTemp);
					m_adapterSub.setSelectItem(0);
				} else {
					// no sub types: the parent itself is the selection
					dismiss();
					m_listenerTemp.onCustomListener(0, m_lists.get(position), position);
				}
				// This is needed in both branches, because the child list was cleared in either
				// case.
				m_adapterSub.notifyDataSetChanged();
			}
		});
		setData();
	}

	/**
	 * Same pop-up settings as the other pop-ups here: full width, height wrapped to the content,
	 * focusable, opaque ARGB background.
	 */
	private void setData() {
		this.setContentView(m_View);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xfff5f5f5);
		this.setBackgroundDrawable(dw);
      

	}

}
