/*
 * Shows a drop-down list of sort choices for one of three listing types ("server", "org", "need")
 * and reports the picked choice as a sort code. The constructor fills the rows from the matching
 * label array, then turns the incoming sort code into a label and highlights the row with that
 * label. A row click does the reverse: it matches the clicked label to a code and passes the code
 * to the listener. The two mappings must stay inverse to each other, or the highlighted row will
 * not match the code last reported.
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
import cn.drarorio.adapter.PopupwindowServerTypeListAdapter;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowServerSort extends PopupWindow {
	private View m_View;

	private android.app.Activity m_Context;
	private ListView m_listView;
	private List<String> m_list = new ArrayList<String>();
	private PopupwindowServerTypeListAdapter m_adapter;
	private ICustomListener m_listenerTemp;

	private String m_sort;
	private String m_typeTemp;

	/**
	 * Rows for type "server"; the click handler maps these four labels, in order, to codes "2",
	 * "3", "4" and "5".
	 */
	private String[] m_arr = new String[] {
			"\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8",
			"\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e",
			"\u5bf9\u63a5\u91cf\u4ece\u4f4e\u5230\u9ad8",
			"\u5bf9\u63a5\u91cf\u4ece\u9ad8\u5230\u4f4e", };

	/**
	 * Rows for type "org": the same two strings as the first two entries of m_arr, but the "org"
	 * branch maps them to codes "1" and "2".
	 */
	private String[] m_arr1 = new String[] {
			"\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8",
			"\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e", };

	/**
	 * Rows for type "need"; in order these map to codes "2", "1", "4" and "3".
	 */
	private String[] m_arr2 = new String[] {
			"\u53d1\u5e03\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8",
			"\u53d1\u5e03\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e",
			"\u5269\u4f59\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8",
			"\u5269\u4f59\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e", };

	public PopupWindowServerSort(Activity context, View view, float width,
			ICustomListener listener, String sort, String type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_View = inflater.inflate(R.layout.popupwindow_palace, null);

		m_Context = context;
		m_sort = sort;
		m_typeTemp = type;
		m_listenerTemp = listener;
		// Only these three types fill m_list; any other type leaves it empty, so the pop-up shows
		// no rows and the click handler can never fire.
		if ("server".equals(type)) {// 服务
			for (int i = 0; i < m_arr.length; i++) {
				m_list.add(m_arr[i]);
			}
		} else if ("org".equals(type)) {// 机构
			for (int i = 0; i < m_arr1.length; i++) {
				m_list.add(m_arr1[i]);
			}
		} else if ("need".equals(type)) {// 需求
			for (int i = 0; i < m_arr2.length; i++) {
				m_list.add(m_arr2[i]);
			}
		}

		m_listView = (ListView) m_View.findViewById(R.id.list_view);
		m_adapter = new PopupwindowServerTypeListAdapter(context, m_list,
				R.layout.list_item_popupwind_server_sort);
		m_listView.setAdapter(m_adapter);
		m_listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					int position, long id) {
				dismiss();
				m_adapter.setSelectItem(position);
				// map the chosen label back to the sort code for the current type
				String m_sort = "1";
				// "org" gets its own branch because its labels are equal to the first two "server"
				// labels but map to different codes: position 1 gives "2" here and "3" for
				// "server".
				if ("org".equals(m_typeTemp)) {
					if (m_list.get(position).equals(
							"\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8")) {
						m_sort = "1";
					} else if (m_list.get(position).equals(
							"\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e")) {
						m_sort = "2";
					}
				} else {
					if (m_list.get(position).equals(
							"\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8")) {
						m_sort = "2";
					} else if (m_list.get(position).equals(
							"\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e")) {
						m_sort = "3";
					} else if (m_list.get(position).equals(
							"\u5bf9\u63a5\u91cf\u4ece\u4f4e\u5230\u9ad8")) {
						m_sort = "4";
					} else if (m_list.get(position).equals(
							"\u5bf9\u63a5\u91cf\u4ece\u9ad8\u5230\u4f4e")) {
						m_sort = "5";
					} else if (m_list.get(position).equals(
							"\u53d1\u5e03\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8")) {
						m_sort = "2";
					} else if (m_list.get(position).equals(
							"\u53d1\u5e03\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e")) {
						m_sort = "1";
					} else if (m_list.get(position).equals(
							"\u5269\u4f59\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8")) {
						m_sort = "4";
					} else if (m_list.get(position).equals(
							"\u5269\u4f59\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e")) {
						m_sort = "3";
					}
				}

				// The first argument is 1 here, while the type pop-ups in this package pass 0.
				m_listenerTemp.onCustomListener(1, m_sort, position);
			}
		});

		// An empty code becomes a label that no branch below compares against, so it ends with the
		// default label.
		if (StringUtils.isEmpty(sort))
			sort = "\u5168\u90e8";
		// The default label is in none of the arrays, so unless a branch below matches, the search
		// loop highlights no row.
		String sortTemp = "\u9ed8\u8ba4\u6392\u5e8f";
		// This is the inverse of the click mapping. Example: type "server" with sort "4" picks the
		// third "server" label, the loop selects index 2, and clicking that row reports "4" again.
		if ("server".equals(type)) {
			if ("2".equals(sort)) {
				sortTemp = "\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8";
			} else if ("3".equals(sort)) {
				sortTemp = "\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e";
			} else if ("4".equals(sort)) {
				sortTemp = "\u5bf9\u63a5\u91cf\u4ece\u4f4e\u5230\u9ad8";
			} else if ("5".equals(sort)) {
				sortTemp = "\u5bf9\u63a5\u91cf\u4ece\u9ad8\u5230\u4f4e";
			}
		} else if ("org".equals(type)) {
			if ("1".equals(sort)) {
				sortTemp = "\u597d\u8bc4\u7387\u4ece\u4f4e\u5230\u9ad8";
			} else if ("2".equals(sort)) {
				sortTemp = "\u597d\u8bc4\u7387\u4ece\u9ad8\u5230\u4f4e";
			}
		} else if ("need".equals(type)) {
			if ("2".equals(sort)) {
				sortTemp = "\u53d1\u5e03\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8";
			} else if ("1".equals(sort)) {
				sortTemp = "\u53d1\u5e03\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e";
			} else if ("4".equals(sort)) {
				sortTemp = "\u5269\u4f59\u65f6\u95f4\u4ece\u4f4e\u5230\u9ad8";
			} else if ("3".equals(sort)) {
				sortTemp = "\u5269\u4f59\u65f6\u95f4\u4ece\u9ad8\u5230\u4f4e";
			}
		}
		// Linear search from label to row index; it stops at the first equal label.
		for (int i = 0; i < m_list.size(); i++) {
			if (m_list.get(i).equals(sortTemp)) {
				m_adapter.setSelectItem(i);
				break;
			}
		}

		m_adapter.notifyDataSetChanged();

		setData();
	}

	/**
	 * Applies the shared pop-up settings: the inflated view as content, full width, height wrapped
	 * to the content, focusable, and an opaque ARGB background fill.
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
