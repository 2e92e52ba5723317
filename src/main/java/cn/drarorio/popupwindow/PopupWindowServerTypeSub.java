/*
 * A two-pane pop-up that picks a parent type and one of its children from the stored "serverType"
 * list, with no synthetic "all" entries. kind1 and kind2 preselect the parent and the child by
 * uid. Clicking a parent refills the child pane and keeps the pop-up open. Clicking a child closes
 * it and gives the listener both the current parent and the clicked child.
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
import cn.drarorio.interfaces.ICustom2Listener;
import cn.drarorio.model.ServerTypeListEntity;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowServerTypeSub extends PopupWindow {
	private View m_View;

	private android.app.Activity m_Context;
	private ListView m_listView, m_listViewSub;
	private ICustom2Listener m_listenerTemp;
	/**
	 * m_listsAll holds every parsed entry, m_lists only those with parent id "0", and m_listSub
	 * the children of the current parent.
	 */
	private List<ServerTypeListEntity> m_listsAll = new ArrayList<ServerTypeListEntity>();
	private List<ServerTypeListEntity> m_lists = new ArrayList<ServerTypeListEntity>();
	private List<ServerTypeListEntity> m_listSub = new ArrayList<ServerTypeListEntity>();
	private PopupwindowServerTypeParentListAdapter m_adapter;
	private PopupwindowServerTypeSubListAdapter m_adapterSub;

	/**
	 * This is assigned every time m_listSub is filled, so whenever a child row exists, a child
	 * click passes a non-null parent.
	 */
	private ServerTypeListEntity m_parentEntity = null;

	public PopupWindowServerTypeSub(Activity context, final View view,
			float width, ICustom2Listener listener, String kind1, String kind2) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace_sub, null);

		m_Context = context;

		m_listenerTemp = listener;
		String json = SetMgr.GetString("serverType",
				"[]");
		m_listsAll = JsonUtil
				.convertJsonToList(
						json,
						new TypeToken<List<ServerTypeListEntity>>() {
						}.getType());
		for (int i = 0; i < m_listsAll.size(); i++) {
			if ("0"
					.equals(m_listsAll.get(i).m_szParentid))
				m_lists.add(m_listsAll.get(i));
		}

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_listViewSub = (ListView) m_View.findViewById(R.id.list_view_sub);
		m_adapter = new PopupwindowServerTypeParentListAdapter(context, m_lists,
				R.layout.list_item_popupwind_palace);
		m_listView.setAdapter(m_adapter);

		// A matching kind1 highlights that parent and copies its children, in stored order, into
		// the child pane. A kind1 that matches nothing leaves both panes without a selection.
		if (!StringUtils.isEmpty(kind1)) {
			for (int i = 0; i < m_lists.size(); i++) {
				if (kind1.equals(m_lists.get(i).m_szUid)) {
					m_adapter.setSelectItem(i);
					m_parentEntity = m_lists.get(i);
					m_listSub.clear();
					for (int j = 0; j < m_listsAll.size(); j++) {
						if (m_lists.get(i).m_szUid
								.equals(m_listsAll.get(j).m_szParentid)) {
							m_listSub.add(m_listsAll.get(j));
						}
					}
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
			public void onItemClick(AdapterView<?> parent, final View itemView,
					int position, long id) {
				dismiss();
				// Passes the remembered parent along with the clicked child.
				m_listenerTemp.onCustomListener(
						0, m_parentEntity,
						m_listSub.get(position), position);
			}
		});

		// kind2 is matched against child uids. With kind1 but no kind2, the first child is
		// highlighted.
		if (!StringUtils.isEmpty(kind2)) {
			for (int i = 0; i < m_listSub.size(); i++) {
				if (kind2.equals(m_listSub.get(i).m_szUid)) {
					m_adapterSub.setSelectItem(i);
					break;
				}
			}

		} else if (!StringUtils.isEmpty(kind1))
			m_adapterSub.setSelectItem(0);

		m_adapterSub.notifyDataSetChanged();

		m_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					int position, long id) {

				// The pop-up stays open here even when the parent has no children; the child pane
				// is then empty.
				m_parentEntity = m_lists.get(position);
				m_adapter.setSelectItem(position);
				m_adapter.notifyDataSetChanged();

				m_listSub.clear();
				for (int i = 0; i < m_listsAll.size(); i++) {
					if (m_listsAll.get(i).m_szParentid
							.equals(m_lists.get(position).m_szUid)) {
						m_listSub.add(m_listsAll.get(i));
					}
				}

				// Resets the highlight to the first child of the newly chosen parent.
				m_adapterSub.setSelectItem(0);
				m_adapterSub.notifyDataSetChanged();
			}
		});
		setData();
	}

	/**
	 * Shared pop-up settings: full width, height wrapped to the content, focusable, opaque ARGB
	 * background.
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
