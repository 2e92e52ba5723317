/*
 * Shows a paged list of service providers fetched from the server, with filters for organization
 * type and region, and lets the user tick providers as recipients for a notice. Filter choices in
 * the two popups store filter strings and call setRefresh, which resets paging and raises the
 * refresh flag before FetchServicerList runs. Pull-to-load instead calls FetchServicerList with
 * the flag cleared, so the next page is appended. Ticked providers are kept in a shared ID list
 * and name map; the adapter reads them to draw check boxes, and the send button turns them into a
 * JSON array for SendNoticeActivity.
 */
package cn.drarorio.activity.homePage.server;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.toDo.SendNoticeActivity;
import cn.drarorio.adapter.MyNewsCityAdapter;
import cn.drarorio.adapter.MyNewsProvinceAdapter;
import cn.drarorio.adapter.MyServiceOrganizeTypeAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IServerResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.ImsServicerInfo;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ServiceListActivity extends BaseActivity {

	private MyApplication m_application;
	private PullRefreshListView m_listService;
	private View m_viewMore;
	/**
	 * When true, the next successful response replaces m_data instead of appending to it; the
	 * success callback clears it once used.
	 */
	private boolean m_bIsRefresh = true;
	/**
	 * Backs the adapter, and item click positions index straight into it.
	 */
	private List<ImsServicerInfo> m_data = new ArrayList<ImsServicerInfo>();
	private MyServicerAdapter m_adapter;
	/**
	 * Offset of the next page to request; setRefresh resets it to 0 and each non-empty page
	 * advances it, so after two full pages of 7 rows it is 14.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size sent to the server; setMore compares each page's length against it to decide
	 * whether more pages exist.
	 */
	private int m_nRowCount = 7;
	/**
	 * Filter values sent with every request; choosing position 0 in a popup resets the matching
	 * value to an empty string.
	 */
	private String m_szOrganizeType = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szServiceName = "";
	private boolean m_bSearch = true;

	private TextView m_textServiceType;
	private TextView m_textRegion;
	private TextView m_textSearch;
	private ListView m_listType;
	private RelativeLayout m_layoutServiceType;
	private RelativeLayout m_layoutRegion;
	private ListView m_listOrganize;
	private PopupWindow m_popupType;
	private PopupWindow m_popupRegion;
	private ListView m_listProvince;
	private ListView m_listCity;
	
	private LinearLayout m_layoutSned;
	/**
	 * IDs of ticked providers, in the order they were ticked; m_mapSelectMemberName holds the
	 * display name for each of them.
	 */
	private ArrayList<Long> m_listSelectMemberID;
	private HashMap<Long, String> m_mapSelectMemberName;
	private Button m_btnBack;
	private TextView m_editText;

	@Override
	protected void initVariables() {
		m_listSelectMemberID = new ArrayList<Long>();
	}

	@Override
	public void action_Right1Image(View v) {
	}

	@Override
	public void action_Right2(View v) {
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("服务通");

		m_listSelectMemberID = new ArrayList<Long>();
		m_mapSelectMemberName = new HashMap<Long, String>();

		m_listService = (PullRefreshListView) findViewById(R.id.list_service);
		m_layoutServiceType = (RelativeLayout) findViewById(R.id.layout_servicetype);
		m_layoutRegion = (RelativeLayout) findViewById(R.id.layout_region);
		m_textServiceType = (TextView) findViewById(R.id.text_servicetype);
		m_textRegion = (TextView) findViewById(R.id.text_region);
		m_layoutSned = (LinearLayout) findViewById(R.id.layout_send);

		m_adapter = new MyServicerAdapter();
		m_listService.setAdapter(m_adapter);

		// A pull refresh restarts from row 0 and replaces the list; a load-more keeps the current
		// offset and appends.
		m_listService.setOnPullListener(new PullRefreshListView.OnPullListener() {
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				m_bIsRefresh = false;
				FetchServicerList();
			}
		});

		m_listService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position is used directly as an index into m_data.
				ImsServicerInfo servInfo = m_data.get(arg2);
				Intent intent = new Intent(ServiceListActivity.this, ServicerViewActivity.class);
				intent.putExtra("userid", servInfo.m_ulUserID);
				intent.putExtra("serviceid", servInfo.m_ulServID);
				intent.putExtra("servname", servInfo.m_szServName);
				jumpActivity(intent);
			}
		});

		m_layoutServiceType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header toggles the popup, showing it below the header text.
				if (m_popupType.isShowing()) {
					m_popupType.dismiss();
				} else {
					m_popupType.setFocusable(true);
					m_popupType.showAsDropDown(m_textServiceType);
				}
			}
		});

		m_layoutRegion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_popupRegion.isShowing()) {
					m_popupRegion.dismiss();
				} else {
					m_popupRegion.setFocusable(true);
					m_popupRegion.showAsDropDown(m_textRegion);
				}
			}
		});

		// 发送
		m_layoutSned.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one recipient must be ticked before the confirmation dialog is offered.
				if (m_listSelectMemberID.size() == 0) {
					Toast.makeText(ServiceListActivity.this, "请选择要发送的收件人", Toast.LENGTH_SHORT).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ServiceListActivity.this);
					builder.setTitle("选择收件人");
					builder.setMessage("共发送给" + m_listSelectMemberID.size() + "位收件人？");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Builds one {userid, username} object per ticked ID, taking the name
							// recorded in the map when the row was ticked.
							JSONArray jsonArray = new JSONArray();
							if (m_listSelectMemberID != null) {
								for (Long ulUserID : m_listSelectMemberID) {
									try {
										JSONObject person = new JSONObject();
										person.put("userid", ulUserID);
										person.put("username", m_mapSelectMemberName.get(ulUserID));
										jsonArray.put(person);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Title, intro and url are passed as empty strings; only the member
							// JSON carries data.
							Intent intent = new Intent(ServiceListActivity.this, SendNoticeActivity.class);
							intent.putExtra("member", jsonArray.toString());
							intent.putExtra("msgtitle", "");
							intent.putExtra("msgintro", "");
							intent.putExtra("url", "");
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create();
					builder.show();
				}
			}
		});

		// The popups must exist before the header click handlers run, because those handlers
		// dereference them without a null check.
		InitPopupWindow();
		FetchServicerList();
	}

	private void setMore() {
	}

	@Override
	protected void loadData() {
		setRefresh();
	}
	

	/**
	 * Requests one page using the current offset, page size, session ID and all four filter
	 * strings, and handles the result in the callback below.
	 */
	private void FetchServicerList() {
		IServerResource iServerResource = UtilHttpRequest.getIServerResource();
		Call<Object> call = iServerResource.Fetchservice(m_nStartRow, m_nRowCount, MyApplication.m_szSessionId, m_szCity, m_szServiceName, m_szOrganizeType, m_szProvince);
		UtilModel.FetchList(ServiceListActivity.this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess( ArrayList result) {
				List<ImsServicerInfo> list = ImsServicerInfo.parse(result);
				// The refresh flag is consumed here, so later load-more responses append instead
				// of clearing.
				if (m_bIsRefresh) {
					m_bIsRefresh = false;

					m_data.clear();
				}
				onRefreshComplete();
				// Paging state is decided from the raw page length before the rows are added.
				setMore(list);

				if (!StringUtils.isEmpty(list)) {
					m_data.addAll(list);
					// The offset grows only by rows actually received, so an empty page leaves it
					// unchanged.
					m_nStartRow += list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();

				CMTool.progressDialogDismiss();
			}

			@Override
			public void onFailure(String message) {
				CMTool.progressDialogDismiss();
				onRefreshComplete();
				updateSuccessView();
				// A failure message equal to the HttpResultEmpty code is treated as "no rows": on
				// a refresh the list is emptied, and in both cases load-more is switched off. Any
				// other failure leaves the data and offset as they were.
				if (null!=message && message.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					if (m_bIsRefresh) {
						m_bIsRefresh = false;
						m_data.clear();
						m_adapter.notifyDataSetChanged();
					}
					m_listService.setHasMoreData(false);
					m_listService.setPullLoadEnabled(false);
				}
			}
		});
	}

	private void setRefresh() {
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchServicerList();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_service_list;
	}

	private void onRefreshComplete() {
		m_listService.setRefreshing(false);
		m_listService.onRefreshComplete();
		m_listService.onLoadComplete();
	}

	/**
	 * A null page keeps "has more" on without touching pull-load. A full page (7 or more rows)
	 * enables loading. A short page, for example 3 rows, disables it, because 3 is less than 7.
	 */
	private void setMore(List mResult) {
		if (mResult == null) {
			m_listService.setHasMoreData(true);
		} else if (mResult.size() >= m_nRowCount) {
			m_listService.setHasMoreData(true);
			m_listService.setPullLoadEnabled(true);
		} else {
			m_listService.setHasMoreData(false);
			m_listService.setPullLoadEnabled(false);
		}
	}

	/**
	 * Draws m_data rows and reads and writes the activity's shared selection list, map and send
	 * bar.
	 */
	private class MyServicerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return m_data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final ViewHolder viewHolder;
			if (arg1 == null) {
				viewHolder = new ViewHolder();
				arg1 = LayoutInflater.from(ServiceListActivity.this).inflate(R.layout.list_item_servicer, null);
				viewHolder.m_textName = (TextView) arg1.findViewById(R.id.text_name);
				viewHolder.m_textType = (TextView) arg1.findViewById(R.id.text_type);
				viewHolder.m_textRegion = (TextView) arg1.findViewById(R.id.text_region);
				viewHolder.m_textProduct = (TextView) arg1.findViewById(R.id.text_product);
				
				viewHolder.m_layoutSelect = (LinearLayout)arg1.findViewById(R.id.layout_select);
				viewHolder.m_cbSelect = (CheckBox)arg1.findViewById(R.id.cb_select);
				
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}

			final ImsServicerInfo servInfo = m_data.get(arg0);

			viewHolder.m_textName.setText(servInfo.m_szServName);
			viewHolder.m_textType.setText(servInfo.m_szServType);
			viewHolder.m_textRegion.setText(servInfo.m_szProvince+servInfo.m_szCity);
			viewHolder.m_textProduct.setText("服务产品：" + servInfo.m_szServProduct);

			// The check box is cleared first because recycled row views keep the previous row's
			// state.
			viewHolder.m_cbSelect.setChecked(false);
			if (m_listSelectMemberID.contains(servInfo.m_ulUserID)) {
				viewHolder.m_cbSelect.setChecked(true);
			}
			
			// Hides the send bar when nothing is ticked. Unticking the last row calls
			// notifyDataSetChanged, which rebinds the rows and reaches this line.
			if (m_listSelectMemberID.size() == 0) {
				m_layoutSned.setVisibility(View.GONE);
			}
			
			// The listener is replaced on every bind so that it captures the servInfo of the row
			// currently shown.
			viewHolder.m_layoutSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (servInfo != null) {
						long ulUserID = servInfo.m_ulUserID;
						String szUserName = servInfo.m_szServName;
						if (m_listSelectMemberID.contains(ulUserID)) {
							// ulUserID is a primitive long, which cannot narrow to remove(int), so
							// this call boxes it and removes by value rather than by index.
							m_listSelectMemberID.remove(ulUserID);
							m_mapSelectMemberName.remove(ulUserID);
						} else {
							m_listSelectMemberID.add(ulUserID);
							m_mapSelectMemberName.put(ulUserID, szUserName);
							m_layoutSned.setVisibility(View.VISIBLE);
						}
					}
					// Rebinding redraws the check boxes and may hide the send bar.
					notifyDataSetChanged();
				}
			});
			
			return arg1;
		}

		private class ViewHolder {
			public TextView m_textName;
			public TextView m_textType;
			public TextView m_textRegion;
			public TextView m_textProduct;
			
			public LinearLayout m_layoutSelect;
			public CheckBox m_cbSelect;
		}

	}
	private void InitPopupWindow() {
		//选择类型
		View viewPlace = getLayoutInflater().inflate(R.layout.index_news_place, null);
		m_popupType = new PopupWindow(viewPlace, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touchability lets a tap outside the popup
		// dismiss it.
		m_popupType.setBackgroundDrawable(new BitmapDrawable());
		m_popupType.setOutsideTouchable(true);
		m_listOrganize = (ListView)viewPlace.findViewById(R.id.list_place);
		final MyServiceOrganizeTypeAdapter adapterPlace = new MyServiceOrganizeTypeAdapter(this);
		m_listOrganize.setAdapter(adapterPlace);
		m_listType = (ListView)viewPlace.findViewById(R.id.list_department);
		// Only the first list of the shared layout is used for types; the second list is hidden.
		m_listType.setVisibility(View.GONE);

		//选择地域
		View viewRegion = getLayoutInflater().inflate(R.layout.index_news_region, null);
		m_popupRegion = new PopupWindow(viewRegion, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupRegion.setBackgroundDrawable(new BitmapDrawable());
		m_popupRegion.setOutsideTouchable(true);
		m_listProvince = (ListView)viewRegion.findViewById(R.id.list_province);
		final MyNewsProvinceAdapter adapterProvince = new MyNewsProvinceAdapter(this);
		m_listProvince.setAdapter(adapterProvince);
		
		m_listCity = (ListView)viewRegion.findViewById(R.id.list_city);
		final MyNewsCityAdapter adapterCity = new MyNewsCityAdapter(this);
		m_listCity.setAdapter(adapterCity);
		
		m_listOrganize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterPlace.setSelectedPos(position);
				adapterPlace.notifyDataSetInvalidated();
				// Position 0 clears the type filter and shows the default label; any other
				// position uses the item's text as the filter. Both branches then refetch from row
				// 0.
				if (position == 0) {
					m_szOrganizeType = "";
					m_textServiceType.setText("类型");
					m_popupType.dismiss();
					setRefresh();
				}else{
					m_szOrganizeType = adapterPlace.getItem(position).toString();
					m_textServiceType.setText(m_szOrganizeType);
					m_popupType.dismiss();
					setRefresh();
				}
			}
		});
		
		m_listProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterProvince.setSelectedPos(position);
				adapterProvince.notifyDataSetInvalidated();
				// Position 0 clears both province and city and refetches at once. Other positions
				// only load that province's cities and wait for a city choice before fetching.
				if (position == 0) {
					m_szProvince = "";
					m_szCity = "";
					m_textRegion.setText("地域");
					
					adapterCity.setEmptyCity();
					m_popupRegion.dismiss();
					setRefresh();
				}else{
					adapterCity.setCity(adapterProvince.getItem(position).toString());
					adapterCity.notifyDataSetInvalidated();
					// Clears the city highlight so that no city appears chosen for the new
					// province.
					adapterCity.setSelectedPos(-1);
				}
			}
		});
		
		m_listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapterCity.setSelectedPos(position);
				// The province comes from the province adapter's selected position, so a city
				// click depends on a province having been picked first.
				String szProvince = adapterProvince.getItem(adapterProvince.getSelectedPos()).toString();
				String szCity = adapterCity.getItem(position).toString();
				m_szProvince = szProvince;
				// City position 0 keeps the province but sends an empty city, and the label then
				// reads the province followed by a trailing space.
				m_szCity = (position == 0) ? "" : szCity;
				m_textRegion.setText(String.format("%s %s", m_szProvince,m_szCity));
				
				m_popupRegion.dismiss();
				setRefresh();
			}
		});
	}
	
}
