/*
 * Shows a search screen whose behaviour is chosen by the integer "type" extra. SearchViewModel
 * fills one shared model list for that type, and the list feeds both a grid of category tiles and
 * a result list whose rows all carry the text being typed. Tapping a row opens that category's
 * search screen with the text as the "key" extra, while types 5, 7, 8 and 9 launch one fixed
 * screen from the keyboard action key instead. Types 3 and 9 show a newest-first search history
 * kept as a JSON string array through SetMgr. loadData asks the server for hot search terms and
 * adds them as tappable labels.
 */
package cn.drarorio.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.AddFriendActivity;
import cn.drarorio.activity.contacts.add.AddGroupActivity;
import cn.drarorio.activity.contacts.group.SearchGroupActivity;
import cn.drarorio.activity.contacts.user.SearchFriendActivity;
import cn.drarorio.activity.homePage.daylisten.DayListenActivity;
import cn.drarorio.activity.homePage.meeting.MeetingActivity;
import cn.drarorio.activity.homePage.org.OrgManagerListActivity;
import cn.drarorio.activity.homePage.policy.PolicySearchActivity;
import cn.drarorio.activity.homePage.policy.SearchInterpretationActivity;
import cn.drarorio.activity.homePage.server.ServerSearchNeedListActivity;
import cn.drarorio.activity.homePage.server.ServerSearchOrgListActivity;
import cn.drarorio.activity.homePage.server.ServerSearchServerListActivity;
import cn.drarorio.activity.homePage.technology.ExpertSearchActivity;
import cn.drarorio.activity.homePage.technology.SearchRequrieActivity;
import cn.drarorio.activity.homePage.technology.SearchSupplyActivity;
import cn.drarorio.adapter.SearchListAdapter;
import cn.drarorio.adapter.Search_HistoryAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.GridItem;
import cn.drarorio.model.HotSearchEntity;
import cn.drarorio.model.SearchModel;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.JsonUtil;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.EditTextWithDel;
import cn.drarorio.view.FlowLayout;
import cn.drarorio.view.MyGridView;
import cn.drarorio.viewModel.PolicyViewModel;
import cn.drarorio.viewModel.SearchViewModel;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SearchActivity extends BaseActivity
{
	private String m_szKey[] = {
										"热门词语", 	"政策",				"怎么找专家",				"找服务",
								"我想买房子",	"我想买房子",	"乐",				"政策",
									"怎么找会议",		"怎么找专家",			"怎么找技术",				"找服务"};

	/**
	 * Ten category labels, paired by index with the ten icons in m_image.
	 */
	private String m_name[] = {"好友", "群组", "专家", "企业", "服务机构", "政策资讯", "政策解读", "每日一听", "技术供应", "技术需求"};

	private int m_image[] = {R.mipmap.icon_searches_friend, R.mipmap.icon_searches_group, R.mipmap.icon_searches_expert, R.mipmap.icon_searches_company, R.mipmap.icon_searches_organization, R.mipmap.icon_searches_ask,
			R.mipmap.icon_searches_interpretation, R.mipmap.icon_searches_listen, R.mipmap.icon_searches_supply, R.mipmap.icon_searches_require};
	/**
	 * Read from the "type" extra (0 when absent). It selects the models, which panels are visible,
	 * what the editor action does and which hot-search category is requested.
	 */
	private int m_nType;
	private MyApapter m_adapter;
	private List<GridItem> m_searchList;
	private MyGridView m_gridViewSearch;
	private FlowLayout m_layoutHot;
	private ListView m_listSearch;
	private SearchListAdapter m_adpterSearch;
	private TextView m_textCancel;
	private EditTextWithDel m_editSearch;
	/**
	 * The one list instance wrapped by both m_adpterSearch and m_adapter. afterTextChanged writes
	 * into these same objects, so it must not be reassigned after initVariables.
	 */
	private List<SearchModel> m_list = new ArrayList<SearchModel>();

	/**
	 * Newest first and free of duplicates, because updateListHistory removes an equal entry before
	 * inserting at index 0. initHistory replaces this reference before it builds the history
	 * adapter, so the field and the adapter share one list.
	 */
	private List<String> m_listHistory = new ArrayList<String>();
	private ListView m_listSearchHistory;
	private Search_HistoryAdapter m_adapterHistory;
	/**
	 * SetMgr key that the history is read from and written to. Type 9 overwrites it; every other
	 * type keeps this value.
	 */
	private String m_historyKey = "contactSearchHistory";

	/**
	 * Copies the tapped label's text into the search box, which then reaches every model through
	 * the TextWatcher.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String key = ((TextView) v).getText().toString();
			m_editSearch.setText(key);
		}
	};

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_search;
	}

	@Override
	protected void initVariables()
	{
		getIntent();
		m_nType = getIntent().getIntExtra("type", 0);
		// m_list is handed over to be filled for this type. The adapters created next, and the
		// column count set in initViews, all depend on that contents.
		SearchViewModel.GetSearchModel(m_nType, m_list);

		m_adpterSearch = new SearchListAdapter(this, m_list, R.layout.list_item_search);
		m_adapter = new MyApapter(this, m_list);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		m_editSearch = (EditTextWithDel) findViewById(R.id.edit_search);
		m_textCancel = (TextView) findViewById(R.id.text_search_cancel);
		m_gridViewSearch = (MyGridView) findViewById(R.id.gridview_search);
		m_listSearch = (ListView) findViewById(R.id.list_search);
		m_listSearch.setAdapter(m_adpterSearch);
		m_layoutHot = (FlowLayout) findViewById(R.id.gridview_hot);
		m_listSearchHistory = (ListView) findViewById(R.id.list_search_history);

		// Sets per-type panels. The hot panel is hidden for types 3, 4 and 9, and the remind panel
		// for 5, 7, 8 and 9. History is loaded only for types 3 and 9.
		if(m_nType == 3)
		{
			findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
			m_historyKey = "contactSearchHistory";
			initHistory();
		}
		if(m_nType == 4)
		{
			findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
		}
		if(m_nType == 5)
		{
			findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
		}
		if(m_nType == 7)
		{
			findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
		}
		if(m_nType == 8)
		{
			findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
		}

		if(m_nType == 9)
		{
			m_historyKey = "orgManagerSearchHistory";
			initHistory();
			findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
			findViewById(R.id.layout_hot_main).setVisibility(View.GONE);
		}

		m_textCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SearchActivity.this.finish();
			}
		});

		// Dispatches on the row's category label and passes the typed text as "key". A label that
		// matches no case does nothing.
		m_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				SearchModel model = m_list.get(position);
				Intent intent = new Intent();
				switch (model.m_szRemindContent)
				{
					// These three labels open one screen, so the label itself is passed as "type"
					// for the target to tell them apart.
					case "申报快讯":
					case "最新政策":
					case "政策资讯":
						intent.setClass(SearchActivity.this, PolicySearchActivity.class);
						intent.putExtra("key", model.m_szContent);
						intent.putExtra("type", model.m_szRemindContent);
						SearchActivity.this.jumpActivity(intent);
						break;
					case "专家":
						intent.setClass(SearchActivity.this, ExpertSearchActivity.class);
						intent.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(intent);
						break;
					case "技术供应":
						intent.setClass(SearchActivity.this, SearchSupplyActivity.class);
						intent.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(intent);
						break;
					case "技术需求":
						intent.setClass(SearchActivity.this, SearchRequrieActivity.class);
						intent.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(intent);
						break;
					case "好友":
					{
						// Type 4 opens the add-friend screen and records no history. Other types
						// search existing friends and record non-empty text.
						if(m_nType == 4)
						{
							intent.setClass(SearchActivity.this, AddFriendActivity.class);
							intent.putExtra("key", model.m_szContent);
							SearchActivity.this.jumpActivity(intent);
						}
						else
						{
							intent.setClass(SearchActivity.this, SearchFriendActivity.class);
							intent.putExtra("key", model.m_szContent);
							SearchActivity.this.jumpActivity(intent);
							if(!StringUtils.isEmpty(model.m_szContent))
							{
								updateListHistory(model.m_szContent, true);
							}
						}
					}

						break;
					case "群组":
					{
						// Same split as the friend case: type 4 adds a group, and other types
						// search groups and record non-empty text.
						if(m_nType == 4)
						{
							intent.setClass(SearchActivity.this, AddGroupActivity.class);
							intent.putExtra("key", model.m_szContent);
							SearchActivity.this.jumpActivity(intent);
						}
						else
						{
							intent.setClass(SearchActivity.this, SearchGroupActivity.class);
							intent.putExtra("key", model.m_szContent);
							SearchActivity.this.jumpActivity(intent);
							if(!StringUtils.isEmpty(model.m_szContent))
							{
								updateListHistory(model.m_szContent, true);
							}

						}
					}
						break;
					case "服务机构":
						Intent serverOrg = new Intent(SearchActivity.this, ServerSearchOrgListActivity.class);
						serverOrg.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(serverOrg);
						break;
					case "服务":
						Intent serverServer = new Intent(SearchActivity.this, ServerSearchServerListActivity.class);
						serverServer.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(serverServer);
						break;
					case "需求":

						Intent serverNeed = new Intent(SearchActivity.this, ServerSearchNeedListActivity.class);
						serverNeed.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(serverNeed);
						break;
					case "政策解读":
						intent = new Intent(SearchActivity.this, SearchInterpretationActivity.class);
						intent.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(intent);
						break;
					// Company search reuses the expert search screen, with the "company" flag set
					// to true.
					case "企业":
						intent.setClass(SearchActivity.this, ExpertSearchActivity.class);
						intent.putExtra("key", model.m_szContent);
						intent.putExtra("company", true);
						SearchActivity.this.jumpActivity(intent);
						break;
					case "每日一听":
						Intent listen = new Intent(SearchActivity.this, DayListenActivity.class);
						listen.putExtra("key", model.m_szContent);
						SearchActivity.this.jumpActivity(listen);
						break;
				}

			}
		});
		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// For types 5, 7, 8 and 9, a key event other than ACTION_DOWN is consumed without
				// acting, so one hardware key press launches one search. A null event, as sent for
				// a soft-keyboard action, goes on to the search.
				if(event != null && event.getAction() != KeyEvent.ACTION_DOWN
						&& (m_nType == 5 || m_nType == 7 || m_nType == 8 || m_nType == 9))
				{
					return true;
				}
				// Each of these types opens its own list screen with the current text and hides
				// the remind panel.
				if(m_nType == 5)
				{
					Intent intent = new Intent(SearchActivity.this, MeetingActivity.class);
					intent.putExtra("key", StringUtils.getEditText(m_editSearch));
					jumpActivity(intent);
					findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
				}
				else if(m_nType == 7)
				{
					Intent intent = new Intent(SearchActivity.this, DayListenActivity.class);
					intent.putExtra("key", StringUtils.getEditText(m_editSearch));
					jumpActivity(intent);
					findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
				}
				else if(m_nType == 8)
				{
					Intent intent = new Intent(SearchActivity.this, ServerSearchOrgListActivity.class);
					intent.putExtra("key", StringUtils.getEditText(m_editSearch));
					jumpActivity(intent);
					findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
				}
				else if(m_nType == 9)
				{
					Intent intent = new Intent(SearchActivity.this, OrgManagerListActivity.class);
					intent.putExtra("key", StringUtils.getEditText(m_editSearch));
					jumpActivity(intent);
					findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
					// Only type 9 records history from the action key, and only for non-empty
					// text.
					if(!StringUtils.isEmpty(StringUtils.getEditText(m_editSearch)))
					{
						updateListHistory(StringUtils.getEditText(m_editSearch), true);
					}
				}
				else
				{
					// Returning false leaves the action to the default editor handling for every
					// other type.
					return false;
				}
				return true;
			}
		});
		m_editSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Non-empty text shows the result list and, for type 3, hides the history. Empty
				// text hides the results; for type 3 it then shows the history, or the remind
				// panel when the history is empty.
				if (s.toString().length() > 0)
				{
					m_listSearch.setVisibility(View.VISIBLE);
					if(m_nType == 3)
					{
						m_listSearchHistory.setVisibility(View.GONE);
					}
				}
				else
				{
					m_listSearch.setVisibility(View.GONE);
					if(m_nType == 3)
					{
						if(m_listHistory.size() <= 0)
						{
							m_listSearchHistory.setVisibility(View.GONE);
							findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
						}
						else
						{
							m_listSearchHistory.setVisibility(View.VISIBLE);
							findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
						}
					}
				}

				// Every model gets the same text, so each row offers the query under its own
				// category. For example, typing "abc" with three models gives three rows that all
				// carry "abc".
				for (SearchModel model : m_list)
				{
					model.m_szContent = s.toString();
				}

				m_adpterSearch.notifyDataSetChanged();
			}
		});

		m_gridViewSearch.setAdapter(m_adapter);
		// With one to three categories, each gets its own column so the tiles fill the row. For
		// example, 2 models give 2 columns, while 0 or 4 or more keep the layout's column count.
		if (m_list.size() > 0 && m_list.size() < 4)
		{
			m_gridViewSearch.setNumColumns(m_list.size());
		}
		// A transparent selector removes the press highlight on tiles.
		m_gridViewSearch.setSelector(new ColorDrawable(0));
	}


	@Override
	public void finish()
	{
		super.finish();
		// Replaces the default exit animation. The cancel button goes through this too, because it
		// calls finish.
		overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
	}

	@Override
	protected void loadData()
	{
		// Starts the hot-term request and shows the success view at once without waiting for it.
		// The labels are added later by the callback.
		FetchSearchUser();
		updateSuccessView();
		setHiddenTitleView();
	}

	private void Search(String szkey)
	{

	}

	private void FetchSearchUser()
	{
		String type = "";
		// Maps the screen type to the server's category string: 0→"0", 1→"1", 2→"3", 5→"4", 6→"2"
		// and 7→"5". Types 3, 4 and any unlisted type send "".
		switch (m_nType)
		{
			case 0:
				type = "0";
				break;
			case 1:
				type = "1";
				break;
			case 2:
				type = "3";
				break;
			case 3:
			case 4:
				type = "";
				break;
			case 5:
				type = "4";
				break;
			case 6:
				type = "2";
				break;
			case 7:
				type = "5";
				break;
		}
		Call<Object> call = UtilHttpRequest.getINewsResource().SearchUser(type);
		PolicyViewModel.FetchSearchUser(this, call, new ResultArrayCallBack()
		{
			@Override
			public void onSuccess(List list)
			{
				// Each hot term becomes a red 14sp label whose tag holds the term for its click
				// handler. Labels are appended without clearing earlier ones.
				ArrayList<HotSearchEntity> listTemp = (ArrayList) list;
				for (int i = 0; i < listTemp.size(); i ++ )
				{
					TextView text = new TextView(SearchActivity.this);
					text.setTextSize(14);
					text.setTextColor(0xffff0000);
					text.setText(listTemp.get(i).m_szSearchtext);
					text.setTag(listTemp.get(i).m_szSearchtext);
					text.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Setting the text fires the TextWatcher, which fills the result rows
							// before Search is called.
							String search = v.getTag().toString();
							m_editSearch.setText(search);
							Search(search);
						}
					});
					m_layoutHot.addView(text);
				}
			}

			@Override
			public void onFailure(String szMsg)
			{
				// A failure still switches to the success view, so the screen stays usable without
				// hot terms.
				updateSuccessView();
				if (szMsg != null && szMsg.equals(String.valueOf(Cmd.HttpResultEmpty)))
				{

				}
			}
		});
	}

	private void initHistory()
	{
		// A key that has never been stored gives "[]", which parses to an empty history.
		String listHistoryStr = SetMgr.GetString(m_historyKey, "[]");
		m_listHistory = json2List(listHistoryStr);
		if(m_listHistory.size() <= 0)
		{
			m_listSearchHistory.setVisibility(View.GONE);
			findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
		}
		else
		{
			m_listSearchHistory.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
		}
		m_adapterHistory = new Search_HistoryAdapter(this, m_listHistory, R.layout.listitem_search_history, listener);
		// The clear-all footer is added before setAdapter, which ListView requires on older
		// Android versions.
		m_listSearchHistory.addFooterView(createView());
		m_listSearchHistory.setAdapter(m_adapterHistory);
		m_listSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id)
			{
				// Setting the text fires the TextWatcher, and the tapped term then moves to the
				// top of the history.
				m_editSearch.setText(m_listHistory.get(position));
				updateListHistory(m_listHistory.get(position), true);
				m_listSearchHistory.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The history adapter reports id 0 to delete the entry passed as object. Other ids are
	 * ignored.
	 */
	private ICustomListener listener = new ICustomListener()
	{
		@Override
		public void onCustomListener(int id, Object object, int notify)
		{
			String szKey = object.toString();

			switch (id)
			{
				case 0:
					updateListHistory(szKey, false);
					break;
			}
		}
	};
	/**
	 * Removes the first equal entry. The break leaves the loop straight after remove, so iteration
	 * never continues over the changed list. For example, ["b","a"] with "a" added becomes
	 * ["a","b"], and deleting "b" leaves ["a"]. The result is always saved.
	 */
	protected void updateListHistory(String szKey, boolean bAdd)
	{
		for (String model : m_listHistory)
		{
			if(model.equals(szKey))
			{
				m_listHistory.remove(model);
				break;
			}
		}

		if(bAdd)
		{
			m_listHistory.add(0, szKey);
			// The add path can run before initHistory when this type shows no history, hence the
			// null check. The entry is still saved under the default key.
			if(m_adapterHistory != null) m_adapterHistory.notifyDataSetChanged();
		}
		else
		{
			// The delete path is reached only through the adapter's listener, so m_adapterHistory
			// exists here.
			m_adapterHistory.notifyDataSetChanged();
			if(m_listHistory.size() <= 0)
			{
				m_listSearchHistory.setVisibility(View.GONE);
				findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
			}
			else
			{
				m_listSearchHistory.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_remind_main).setVisibility(View.GONE);
			}
		}
		SetMgr.PutString(m_historyKey, list2Json(m_listHistory));
	}

	private List<String> json2List(String szJson)
	{
		// The anonymous TypeToken subclass keeps the List<String> element type for Gson.
		List<String> list = JsonUtil.convertJsonToList(szJson, new TypeToken<List<String>>()
		{
		}.getType());
		return list;
	}

	private String list2Json(List<String> list)
	{
		String szJson = JsonUtil.convertListToJson(list);
		return szJson;
	}

	private RelativeLayout m_layout;
	private View mContainer;
	/**
	 * Builds the footer. A tap empties the history, saves an empty JSON array and shows the remind
	 * panel.
	 */
	private View createView()
	{
		mContainer = LayoutInflater.from(this).inflate(
				R.layout.listitem_search_history_footer, null);
		m_layout = (RelativeLayout) mContainer.findViewById(R.id.m_layout);
		m_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_listHistory.clear();
				SetMgr.PutString(m_historyKey, list2Json(m_listHistory));
				m_adapterHistory.notifyDataSetChanged();
				if(m_listHistory.size() <= 0)
				{
					m_listSearchHistory.setVisibility(View.GONE);
					findViewById(R.id.layout_remind_main).setVisibility(View.VISIBLE);
				}
			}
		});
		return mContainer;
	}


	/**
	 * Grid adapter that shows each model's label and icon in one tile.
	 */
	public class MyApapter extends BaseAdapter
	{

		private List<SearchModel> list;
		private Context context;
		private LayoutInflater layoutInflater;

		public MyApapter(Context context, List<SearchModel> list)
		{
			super();
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// Inflates only when no recycled view is supplied, and keeps the child lookups in the
			// view's tag for reuse.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(
						R.layout.item_gridview_search, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img_easy_search);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.text_easy_search);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			SearchModel model = list.get(position);
			viewHolder.name.setText(model.m_szRemindContent);
			viewHolder.imageView.setImageResource(model.m_nRemindImage);
			return convertView;

		}

		public class ViewHolder
		{
			private TextView name;
			private ImageView imageView;
		}

	}

}
