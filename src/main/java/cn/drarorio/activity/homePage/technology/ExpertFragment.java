/*
 * Shows a paged, filterable list of experts, or of companies when m_bCompany is set, and lets a
 * logged-in user check experts and send them a notice. Each filter popup writes its choice into a
 * string field, saves all filters to SetMgr under "expert", and calls refreshList, which resets
 * the row offset so FetchExpertist replaces the list instead of extending it. getLoacal restores
 * the saved filters when the view is built. The inner adapter renders rows and tracks check state,
 * and setSendVis shows the send button while any expert is checked. HidePopEntity events on
 * EventBus collapse a row's slide-out menu; the adapter registers in its constructor and
 * unregisters in onDestroy.
 */
package cn.drarorio.activity.homePage.technology;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.contacts.user.UserChatActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.activity.toDo.SendNoticeActivity;
import cn.drarorio.adapter.MyExpertRegionAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsExpertInfo;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowExpert;
import cn.drarorio.popupwindow.PopupWindowRegionExpert;
import cn.drarorio.popupwindow.PopupWindowType;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.ViewHolder;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.TechnologyViewModel;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/*
 * 专家发现首页
 */
public class ExpertFragment extends BaseFragment
{
	
	/**
	 * List inside m_popupRegion, filled with region choices in InitPopupWindow.
	 */
	private ListView m_listRegion;
	/**
	 * True while the list is idle; getView only makes the fuller header-image call when this is
	 * true, so photos are not requested during scrolling.
	 */
	private boolean m_isLoad;
	private LinearLayout m_layoutRegion, m_layoutExpert, m_layoutType, m_layoutArea;		
	private TextView m_textRegion, m_textExpert, m_textType, m_textArea;
	private PopupWindow m_popupRegion;
	
	private MyApplication m_application;
	/**
	 * Paging state: m_nStartRow is the offset of the next page and grows by the number of rows
	 * each fetch returns. For example, after two full pages of 10 it is 20. refreshList sets it
	 * back to 0.
	 */
	private int m_nStartRow = 0, m_nRowCount = 10;
	private PullRefreshListView m_listIndex; 
	private View m_viewMore;
	/**
	 * Companies and experts are kept apart; m_bCompany decides which list the adapter, clicks and
	 * fetches use.
	 */
	private List<ImsCompany> m_dataCompany;
	private List<ImsExpertInfo> m_data;
	private MyExpertAdapter m_adapter;
	
	private boolean m_bSearch = true;
	
	private String m_szOrganizeType = "";
	private String m_szProfessionaltitle = "";
	/**
	 * Set from outside before initViews; when non-empty the filter header is hidden and the key is
	 * sent with every fetch.
	 */
	public String m_szKey = "";
	public boolean m_bCompany = false;
	
	private String m_szType = "";
	
 	private	String m_szProvince = "";
	private String  m_szCity= "";
	private String  m_szDistrict= "";
	
	/**
	 * Mirrors setUserVisibleHint; an empty-result failure clears the first page only while this is
	 * true.
	 */
	private boolean m_isVisible = false;
	private ImageView m_imageSend;
	/**
	 * Parallel lists rebuilt on each send tap: index i of the names matches index i of the IDs.
	 */
	private ArrayList<String> m_listSelectName;
	private ArrayList<Long> m_listSelectID;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// Starts true so the first rows bound before any scroll still load their header photos.
		m_isLoad = true;
		
		// m_szKey must not be null here, or length() throws.
		if(m_szKey.length() > 0)
		{
			getViewById(R.id.layout_head).setVisibility(View.GONE);
		}
		
		m_listIndex = (PullRefreshListView) getViewById(R.id.list_expert);
		// A pull restarts from row 0; a load-more appends from the current m_nStartRow.
		m_listIndex.setOnPullListener(new PullRefreshListView.OnPullListener()
		{
			
			@Override public void onRefresh()
			{
				refreshList();
			}
			
			@Override public void onLoad()
			{
				FetchExpertist();
			}
		});
		
		m_viewMore = getActivity().getLayoutInflater().inflate(R.layout.get_more, null);
		
		m_layoutRegion = (LinearLayout) getViewById(R.id.layout_region);
		m_textRegion = (TextView) getViewById(R.id.text_region);
		m_layoutExpert = (LinearLayout) getViewById(R.id.layout_expert);
		m_textExpert = (TextView) getViewById(R.id.text_expert);
		m_layoutType = (LinearLayout) getViewById(R.id.layout_type);
		m_textType = (TextView) getViewById(R.id.text_type);
		
		m_layoutArea = (LinearLayout) getViewById(R.id.layout_area);
		m_textArea = (TextView) getViewById(R.id.text_area);
		
		m_imageSend = (ImageView) getViewById(R.id.image_send);
		// Relies on initVariables having already created m_adapter; otherwise the list gets a null
		// adapter.
		m_listIndex.setAdapter(m_adapter);

		m_listIndex.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view,int scrollState)
			{
				// When scrolling stops, images may load again. If the last row is visible, the
				// next page is fetched; for example, with 10 items and last visible position 9 a
				// fetch starts.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					m_isLoad = true;
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						m_viewMore.setVisibility(View.VISIBLE);
						FetchExpertist();
					}
					else
					{
						m_viewMore.setVisibility(View.GONE);
					}
				}
				else
				{
					m_isLoad = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		m_listIndex.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The position indexes the same list that getCount reports for the current
				// m_bCompany mode.
				if(m_bCompany)
				{
					ImsCompany info = m_dataCompany.get(position);
					Intent intent = new Intent(getActivity(), CompanyActivity.class);
					intent.putExtra("userid", info.m_ulUserID);
					jumpActivity(intent);
				}
				else
				{
					// The "-1" id makes the adapter use the fast hide for any open row menu before
					// leaving the screen.
					EventBus.getDefault().post(new HidePopEntity("-1"));
					ImsExpertInfo servInfo = m_data.get(position);
					Intent intent = new Intent(getActivity(), ExpertViewActivity.class);
					intent.putExtra("userid", servInfo.m_ulUserID);
					jumpActivity(intent);
				}
			}
		});
		
		m_layoutRegion.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup gets the current field value so it can mark the present choice; the
				// picked value arrives in szPlace.
				PopupWindowRegionExpert window = new PopupWindowRegionExpert(getActivity(), v, v.getWidth(), null, m_szOrganizeType)
				{
					@Override
					public void SelectType(String szType,String szDepartment, String szPlace,String szProvince, String szCity, String szDistrinct)
					{
						m_szOrganizeType = szPlace;		
						m_textRegion.setText(m_szOrganizeType);
						
						// Choosing "全部" clears the filter and puts back the placeholder label.
						if("全部".equals(m_szOrganizeType))
						{
							m_szOrganizeType = "";
							m_textRegion.setText("领域");
						}
						
						// Saves six fields joined by " -" in the order field, title, province,
						// city, district, type, with a trailing space. getLoacal splits on "-" in
						// the same order. For example, field "X", province "Y" and the rest empty
						// give "X - -Y - - - ", which splits into six parts that trim to "X", "",
						// "Y", "", "", "". The format relies on no value containing "-".
						SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");

						// Resets the offset to 0 so results for the new filter replace the old
						// list.
						refreshList();
						super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
					};
				};

				window.setBackgroundDrawable(getResources()	.getDrawable(R.drawable.transparent));
				window.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					public void onDismiss()
					{
					}
				});
				window.showAsDropDown(v, 0, 1);
			}
		});
		
		m_layoutExpert.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same flow as the field popup, applied to the professional title filter.
				PopupWindowExpert window = new PopupWindowExpert(getActivity(), v, v.getWidth(), null, m_szProfessionaltitle)
				{
					@Override
					public void SelectType(String szType,String szDepartment, String szPlace,String szProvince, String szCity, String szDistrinct) 
					{
						m_szProfessionaltitle = szPlace;		
						m_textExpert.setText(m_szProfessionaltitle);
						if("全部".equals(m_szProfessionaltitle))
						{
							m_szProfessionaltitle = "";
							m_textExpert.setText("职称");
						}
						
						SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");

						refreshList();
						super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
					};
				};

				window.setBackgroundDrawable(getResources()	.getDrawable(R.drawable.transparent));
				window.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					public void onDismiss()
					{
					}
				});
				window.showAsDropDown(v, 0, 1);
			}
		});
		
		m_layoutType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same flow, applied to the type filter.
				PopupWindowType window = new PopupWindowType(getActivity(), v, v.getWidth(), null, m_szType)
				{
					@Override
					public void SelectType(String szType,String szDepartment, String szPlace,String szProvince, String szCity, String szDistrinct) 
					{
						m_szType = szPlace;		
						m_textType.setText(m_szType);
						if("全部".equals(m_szType))
						{
							m_szType = "";
							m_textType.setText("类型");
						}
						SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");

						refreshList();
						super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
					};
				};

				window.setBackgroundDrawable(getResources()	.getDrawable(R.drawable.transparent));
				window.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					public void onDismiss()
					{
					}
				});
				window.showAsDropDown(v, 0, 1);
			}
		});
		
		
		m_layoutArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The area popup returns province, city and district separately instead of a
				// single szPlace.
				PopupWindowArea window = new PopupWindowArea(getActivity(), v, v.getWidth(), null, "expert",false)
				{
					@Override
					public void SelectType(String szType,String szDepartment, String szPlace,String szProvince, String szCity, String szDistrinct) 
					{
						m_szProvince = szProvince;
						m_szCity = szCity;
						m_szDistrict = szDistrinct;
		
						// Clearing cascades: "全部" for province clears all three levels and resets
						// the label; "全部" for city clears city and district.
						if("全部".equals(m_szProvince))
						{
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if("全部".equals(m_szCity))
						{
							m_szCity = "";
							m_szDistrict = "";
						}
						if("全部".equals(m_szDistrict))
						{
							m_szDistrict = "";
						}
						
						// Each later setText overrides the earlier one, so the label shows the
						// most specific level set. For example, province P, city C and empty
						// district show "C".
						if(!StringUtils.isEmpty(m_szProvince) && !"全部".equals(m_szProvince))
						{
							m_textArea.setText(m_szProvince);
						}
						if(!StringUtils.isEmpty(m_szCity) && !"全部".equals(m_szCity))
						{
							m_textArea.setText(m_szCity);
						}
						if(!StringUtils.isEmpty(m_szDistrict) && !"全部".equals(m_szDistrict))
						{
							m_textArea.setText(m_szDistrict);
						}
						
						SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");

						refreshList();
						super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
					};
				};
				
				window.setBackgroundDrawable(getResources()	.getDrawable(R.drawable.transparent));
				window.setOnDismissListener(new PopupWindow.OnDismissListener()
				{
					public void onDismiss()
					{
					}
				});
				window.showAsDropDown(v, 0, 1);
			}
		});
		
		m_imageSend.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// This local shadows the field of the same name; it is read only to check login.
				MyApplication m_application = ((MyApplication) getActivity().getApplication());
				if(!m_application.IsLogin())
				{
					Intent intent = new Intent(getActivity(), LoginActvity.class);
					jumpActivity(intent);
				}
				else
				{
					m_listSelectID = new ArrayList<Long>();
					m_listSelectName =new ArrayList<String>();
					
					// Collects every checked expert from the loaded list; company rows have no
					// check box.
					for(int i=0;i<m_data.size();i++)
					{
						if(m_data.get(i).isCheck)
						{
							m_listSelectID.add(m_data.get(i).m_ulUserID);
							m_listSelectName.add(m_data.get(i).m_strExpertName);
						}
					}
						
					if(StringUtils.isEmpty(m_listSelectID))
					{
						toast("请选择要发送的收件人");
					}
					else
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle("选择收件人");
						alertDialog.setMessage("共发送给"+m_listSelectID.size()+"位收件人？");
						alertDialog.setPositiveButton("确认",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0,int arg1)
									{
										// Builds one {userid, username} object per selected
										// recipient and passes the array as the "member" extra.
										JSONArray jsonArray = new JSONArray();
										if (m_listSelectID != null)
										{
											for (int i = 0; i < m_listSelectID.size(); i++)
											{
												JSONObject person;
												try
												{
													person = new JSONObject();
													person.put("userid",m_listSelectID.get(i));
													person.put("username", m_listSelectName.get(i));
													jsonArray.put(person);
												}
												catch (JSONException e)
												{
													e.printStackTrace();
												}
	
											}
										}
										
										// The title, intro and url extras are sent empty, so the
										// notice screen starts blank apart from the recipients.
										Intent intent = new Intent(getActivity(),SendNoticeActivity.class);
										
										intent.putExtra("member", jsonArray.toString());
										intent.putExtra("msgtitle", "");
										intent.putExtra("msgintro", "");
										intent.putExtra("url", "");
										
										jumpActivity(intent);
									}
								});
	
						alertDialog.setNegativeButton("取消", null);
						alertDialog.create();
						alertDialog.show();
					}
				}
			}
		});
		
		InitPopupWindow();
		getLoacal();
	}
	
	@Override
	protected void initVariables()
	{
		// Creating the adapter here also registers it with EventBus through its constructor.
		m_application = (MyApplication) getActivity().getApplication();
		m_data = new ArrayList<>();
		m_dataCompany = new ArrayList<>();
		m_adapter = new MyExpertAdapter(getActivity());
	}

 	@Override
	public void onDestroy()
	{
		// Matches the register call in the adapter constructor, so events stop reaching an adapter
		// whose fragment is gone.
		EventBus.getDefault().unregister(m_adapter);
		super.onDestroy();
	}

	@Override
	protected void loadData()
	{
		// The initial load always starts from row 0.
		refreshList();
	}

	@Override
	public int getMainLayout()
	{
		return R.layout.activity_expert_list;
	}


	/**
	 * Ends both the pull-to-refresh and the load-more indicators, whichever one started the fetch.
	 */
	private void RefreshComplete()
	{
		m_listIndex.setRefreshing(false);
		m_listIndex.onRefreshComplete();
		m_listIndex.onLoadComplete();
	}
	
	/**
	 * 获取专家信息
	 */
	private void FetchExpertist()
	{
	
		// Company mode uses a different request and parse path and returns early, so the expert
		// branch below never runs for it.
		if(m_bCompany)
		{
			Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchCompany(m_nStartRow, m_nRowCount, m_szKey, "", m_szProvince, m_szCity);
			UtilModel.FetchList((BaseActivity) getActivity(),call, new ResultArrayCallBackNew(){
				public void onSuccess(final ArrayList jsonArray) {
					// Offset 0 means a fresh query, so old rows are dropped before the new page is
					// added.
					if(m_nStartRow == 0)
					{
						m_dataCompany.clear();
					}
					m_dataCompany.addAll(ImsCompany.parse(jsonArray));

					RefreshComplete();
					
					// A full page means more rows may exist. For example, if 10 are requested and
					// 7 come back, load-more is turned off.
					if(jsonArray.size() >= m_nRowCount)
					{
						m_listIndex.setHasMoreData(true);
					}
					else
					{
						m_listIndex.setHasMoreData(false);
					}
					
					
					// The offset grows by the rows actually received, so the next request starts
					// right after them.
					m_nStartRow += jsonArray.size();
					m_adapter.notifyDataSetChanged();
					updateSuccessView();

				}
				
				@Override public void onFailure(String string)
				{
					updateSuccessView();
					RefreshComplete();
					if(string != null)
					{
						// Only the "empty result" code clears anything, and only for the first
						// page while the fragment is visible, so a filter with no matches empties
						// the list.
						if(string.equals(String.valueOf(Cmd.HttpResultEmpty)))
						{
							if(m_isVisible)
							{
								if(m_nStartRow == 0)
								{
									m_dataCompany.clear();
									m_adapter.notifyDataSetChanged();
								}
							}
							RefreshComplete();
						}
					}
				}
			});
		
			return;
		}
		
		// Every active filter and the key go into the request; empty strings stand for no filter.
		Call<Object> call = UtilHttpRequest.getITechnologyResource().FetchExpert(m_nStartRow, m_nRowCount, m_szOrganizeType, m_szKey, m_szProfessionaltitle,m_szType,m_szProvince,m_szCity,m_szDistrict);
		TechnologyViewModel.FetchExpert((BaseActivity) getActivity(),call, new ResultArrayCallBack(){
			public void onSuccess(final List list) {

				RefreshComplete();
				if(m_nStartRow == 0)
				{
					m_data.clear();
				}
				
				if(list.size() >= m_nRowCount)
				{
					m_listIndex.setHasMoreData(true);
				}
				else
				{
					m_listIndex.setHasMoreData(false);
				}
				
				// The list is cleared above only when the offset is 0, so later pages append.
				m_data.addAll(list);
					
				m_nStartRow += list.size();
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				
				// New or cleared rows can change whether anything is checked, so the send button
				// is updated.
				setSendVis();
			}
			
			@Override public void onFailure(String string)
			{
				updateSuccessView();
				RefreshComplete();
				if(string != null)
				{
					if(string.equals(String.valueOf(Cmd.HttpResultEmpty)))
					{
						if(m_isVisible)
						{
							if(m_nStartRow == 0)
							{
								m_data.clear();
								m_adapter.notifyDataSetChanged();
							}
						}
						RefreshComplete();
					}
				}
				setSendVis();
			}
		});
	}
	
	/**
	 * Only records visibility; it does not trigger a fetch.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{ 
			m_isVisible = true;
		}
		else
		{
			m_isVisible = false;
		}
	}
	
	/**
	 * Serves whichever list m_bCompany selects. For experts it also handles check toggling and a
	 * per-row slide-out menu kept in content.
	 */
	public class MyExpertAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater listContainer; // 视图容器

		/**
		 * The one menu view currently attached to a row; showMore replaces it, and the event
		 * handler hides it.
		 */
		private View content;
		
		MyExpertAdapter(Context context)
		{
			mContext = context;
			listContainer = LayoutInflater.from(mContext);
			EventBus.getDefault().register(this);
		}
		
		// 为了控制只有一个菜单显示出来
		@Subscribe
		public void onEventMainThread(HidePopEntity model)
		{
			if (content != null && content.getParent() != null)
			{
				if("-1".equals(model.getId()))
				{
					CMTool.hideToolsFast(mContext, content);
				}
				else
				{
					CMTool.hideTools(mContext, content);
				}
			}
		}
		
		@Override
		public int getCount()
		{
			return m_bCompany ? m_dataCompany.size() : m_data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_bCompany ? m_dataCompany.get(position) : m_data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private ImsExpertInfo lastItemInfo = null;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Rows are recycled, so each field below is set on every bind to avoid showing a
			// previous item's data.
			if (convertView == null)
			{
				convertView =  listContainer.inflate(R.layout.list_item_experts_select, null);
			}
			
			ImageView view = ViewHolder.get(convertView, R.id.imgage_line); 
			ImageView m_imageCheck = ViewHolder.get(convertView, R.id.image_check); 
			TextView m_textName = ViewHolder.get(convertView, R.id.text_name); 
			TextView m_textType = ViewHolder.get(convertView, R.id.text_type); 
			TextView m_textProduct = ViewHolder.get(convertView, R.id.text_product);
			ImageView m_headerview = ViewHolder.get(convertView, R.id.img_expert_header);
			ImageView m_imgMore = ViewHolder.get(convertView, R.id.image_more);
			
			// Company rows hide the photo, menu and check box, since those actions apply to
			// experts only.
			if(m_bCompany)
			{
				ImsCompany info = m_dataCompany.get(position);
				
				m_textName.setText(info.m_strCorpname);
				m_textType.setText("所属行业："+info.m_strIndustry);
				
				m_textProduct.setEllipsize(TextUtils.TruncateAt.END);
				m_textProduct.setSingleLine();
				
				m_textProduct.setText("技术领域："+info.m_strTechfield);
				
				m_headerview.setVisibility(View.GONE);
				m_imgMore.setVisibility(View.GONE);
				m_imageCheck.setVisibility(View.GONE);
			}
			else
			{
				final ImsExpertInfo info = m_data.get(position);
				
				m_imageCheck.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						changeState(info);
						setSendVis();
					}
				});
				
				// The selected state is reapplied from isCheck on every bind, because a recycled
				// row may carry another item's state.
				if (info.isCheck)
				{
					m_imageCheck.setSelected(info.isCheck);
				} else
				{
					m_imageCheck.setSelected(info.isCheck);
				}
				// Every expert bind posts a hide event, so an open menu collapses when rows are
				// rebound, for example after a scroll or a check toggle.
				EventBus.getDefault().post(new HidePopEntity());
				
				final View finalConvertView = convertView;
				m_imgMore.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showMore(finalConvertView, info, position);
					}
				});
				
				ImageLoaderUtil.setHeader(m_headerview, info.m_ulUserHeader);
				m_textName.setText(info.m_strExpertName);
				m_textType.setText("类\t\t   型："+info.m_strExpertType);
				
				m_textProduct.setEllipsize(TextUtils.TruncateAt.END);
				m_textProduct.setSingleLine();
				
				// The second field is joined with "、" only when it is non-null and non-empty;
				// otherwise only the first field is shown.
				if(info.m_strField2 == null || info.m_strField2.equals(""))
				{
					m_textProduct.setText("擅长领域："+info.m_strField1);
				}
				else
				{
					m_textProduct.setText("擅长领域："+info.m_strField1+"、"+info.m_strField2);
				}
				
				
				
				
				// The extra header call with photo and user ID runs only while the list is idle
				// (m_isLoad); the plain call above runs on every bind.
				if (m_isLoad)
				{
					System.out.println("在加载中");
					ImageLoaderUtil.setHeader(m_headerview, info.m_ulUserHeader, info.m_ulHeaderPhoto, info.m_ulUserID);
				}
				else
				{
					System.out.println("不能加载");
				}
				
				// Opens the same detail screen as a row tap, looked up by the row's bound
				// position.
				m_headerview.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						ImsExpertInfo servInfo = m_data.get(position);
						Intent intent = new Intent(getActivity(), ExpertViewActivity.class);
						intent.putExtra("userid", servInfo.m_ulUserID);
						jumpActivity(intent);
					}
				});
			}
			return convertView;

		}
		
		/**
		 * Hides any open menu first, then inflates a new one that is the screen width minus 90dp
		 * wide and adds it to the row. convertView must be a ViewGroup for addView.
		 */
		private void showMore(View convertView, final ImsExpertInfo result, final int position) 
		{
			EventBus.getDefault().post(new HidePopEntity());
			content = listContainer.inflate(R.layout.list_item_server_need_more, null);
			content.setLayoutParams(new ViewGroup.LayoutParams(CMTool.getScreenWidth(mContext) - CMTool.Dp2Px(mContext, 90), ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewGroup) convertView).addView(content);

			CMTool.showTools(mContext, content);
			
			LinearLayout layoutNone = ViewHolder.get(content, R.id.layout_none);
			TextView textContact = ViewHolder.get(content, R.id.text_contact);
			TextView textCommit = ViewHolder.get(content, R.id.text_collect);
			textContact.setText("联系我");
			textCommit.setVisibility(View.GONE);
			
			// Tapping the empty area of the menu only collapses it.
			layoutNone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EventBus.getDefault().post(new HidePopEntity());
				}
			});
			
			// Contact requires login and ignores the user's own entry. If the user's info is
			// already held it opens a chat; otherwise it only calls AddTempFriend and stays on
			// this screen.
			textContact.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					EventBus.getDefault().post(new HidePopEntity());
					
					MyApplication m_application = (MyApplication) mContext.getApplicationContext();
					if (!m_application.IsLogin())
					{
						Intent intent = new Intent(getActivity(), LoginActvity.class);
						jumpActivity(intent);
						return;
					}
					
					long ulUserID = result.m_ulUserID;
					if (ulUserID == m_application.GetLocalUserID())
					{
						return;
					}
					
					ImsUserInfo imsUserInfo = m_application.GetUserInfo(ulUserID);
					if(null != imsUserInfo)
					{
						Intent intent = new Intent(getActivity(), UserChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.drarorio.ImsUserInfo", imsUserInfo);
						intent.putExtras(bundle);
						jumpActivity(intent);
					}
					else
					{
						m_application.m_IMCImpl.AddTempFriend(ulUserID);
					}
				}
			});
		}

		/**
		 * Flips the check flag; notifyDataSetChanged re-binds rows so the check image updates.
		 */
		public void changeState(ImsExpertInfo itemInfo)
		{
			itemInfo.isCheck = !itemInfo.isCheck;
			this.lastItemInfo = itemInfo;
			notifyDataSetChanged();
		}
		
	}

	/**
	 * 刷新数据
	 */
	private void refreshList()
	{
		// Every filter change, pull and initial load goes through here, so each of them replaces
		// the list rather than appending to it.
		m_nStartRow = 0;
		FetchExpertist();		
	}
	
	/**
	 * 初始化领域弹窗
	 */
	private void InitPopupWindow()
	{
		// Builds a full-screen region popup from a two-list layout, with the department list
		// hidden so only the region list is used.
		View viewExpert = getActivity().getLayoutInflater().inflate(R.layout.index_news_place, null);

		m_popupRegion = new PopupWindow(viewExpert, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		m_popupRegion.setBackgroundDrawable(new BitmapDrawable());
		m_popupRegion.setOutsideTouchable(true);
		
		
		m_listRegion = (ListView) viewExpert.findViewById(R.id.list_place);
		ListView listDep = (ListView) viewExpert.findViewById(R.id.list_department);
		
		listDep.setVisibility(View.GONE);
		final MyExpertRegionAdapter adapterExpert = new MyExpertRegionAdapter(getActivity());
		m_listRegion.setAdapter(adapterExpert);
		
		m_listRegion.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id)
			{
				adapterExpert.setSelectedPos(position);
				adapterExpert.notifyDataSetInvalidated();

				// Position 0 acts as "clear the filter": the field is emptied and the label reset
				// before saving and reloading.
				if(position == 0)
				{
					m_szOrganizeType = "";
					m_textRegion.setText("领域");
					m_popupRegion.dismiss();
					adapterExpert.setSelectedPos(0);
					SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
					refreshList();
				}
				else
				{
					m_szOrganizeType =  adapterExpert.getItem(position).toString();
					SetMgr.PutString("expert", m_szOrganizeType +" -"+m_szProfessionaltitle+" -"+m_szProvince  +" -"+m_szCity+" -"+m_szDistrict+" -"+m_szType+" ");
					m_textRegion.setText(m_szOrganizeType);
					m_popupRegion.dismiss();
					adapterExpert.setSelectedPos(position);
					refreshList();
				}
			}
		});
	}
	
	
	/**
	 * 获取本地配置
	 */
	private void getLoacal()
	{
		// The saved string comes from the " -" join above, so splitting on "-" gives six parts; a
		// string with fewer parts would throw on the index reads below.
		String szDeclare = SetMgr.GetString("expert","");
		if(szDeclare != null && !szDeclare.equals(""))
		{
			String szDeclares[] = szDeclare.split("-");
			
			m_szOrganizeType = szDeclares[0].trim();
			m_szProfessionaltitle = szDeclares[1].trim();
			m_szProvince = szDeclares[2].trim();
			m_szCity = szDeclares[3].trim();
			m_szDistrict = szDeclares[4].trim();
			m_szType = szDeclares[5].trim();
			
			if(!StringUtils.isEmpty(m_szOrganizeType))
				m_textRegion.setText(m_szOrganizeType);
			if(!StringUtils.isEmpty(m_szProfessionaltitle))
				m_textExpert.setText(m_szProfessionaltitle);
			if(!StringUtils.isEmpty(m_szType))
				m_textType.setText(m_szType);
			// As in the area popup, the most specific non-empty level wins the area label.
			if(!StringUtils.isEmpty(m_szProvince))
				m_textArea.setText(m_szProvince);
			if(!StringUtils.isEmpty(m_szCity))
				m_textArea.setText(m_szCity);
			if(!StringUtils.isEmpty(m_szDistrict))
				m_textArea.setText(m_szDistrict);
		}
	}
	
	
	/**
	 * Stops counting at the first checked expert, so nCount is only 0 or 1: the send button shows
	 * exactly when at least one expert is checked.
	 */
	private void setSendVis()
	{
		int nCount = 0;
		for(int i=0;i<m_data.size();i++)
		{
			if(m_data.get(i).isCheck)
			{
				nCount++;
				break;
			}
		}
		
		if(nCount > 0)
			m_imageSend.setVisibility(View.VISIBLE);
		else
			m_imageSend.setVisibility(View.GONE);
			
	}
}
