/*
 * Shows a searchable, pageable list of companies that can be filtered by industry and by
 * province/city/district, and lets the user pick companies and open OrgSendNoticeActivity to send
 * them a notice. Every filter change, search or pull-to-refresh goes through setRefresh, which
 * resets the paging offset and calls FetchCorporation; the response callbacks either replace or
 * append to m_lists. m_listSel holds the checked companies across refreshes and decides whether
 * the send button is visible. A single ICustomListener is shared by the adapter and the industry
 * popup, so its tag values choose industry, single send or selection.
 */
package cn.drarorio.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.CompanyActivity;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.adapter.OrgManagerListAdapter;
import cn.drarorio.common.base.BaseSearchActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ICustomListener;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsCompany;
import cn.drarorio.model.ImsCompanyEventList;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowOrgIndustry;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OrgManagerListActivity extends BaseSearchActivity {

	/**
	 * Paging offset sent to the server; it is reset to 0 on refresh and grows by the size of each
	 * non-empty page.
	 */
	private PullRefreshListView m_listview;
	private ArrayList<ImsCompany> m_lists;
	private int m_index = 0;
	/**
	 * When true, the next response replaces m_lists instead of being appended to it; the first
	 * response clears it back to false.
	 */
	private boolean m_isRefresh = true;
	private OrgManagerListAdapter m_adapter;

	private ImageView m_imageSend;
	
	private LinearLayout m_mRoot;
	private MyApplication m_application;
	/**
	 * Filter values are sent to the request as empty strings when no filter is chosen.
	 */
	private String m_industry = "";
	private String m_szProvince = "";
	private String m_szCity = "";
	private String m_szDistrict = "";
	private LinearLayout m_layoutHead;
	private LinearLayout m_layoutIndustry;
	private TextView m_textIndustry;
	private LinearLayout m_layoutArea;
	private TextView m_textArea;
	private ImageView m_lineHead;
	private String m_szKey = "";
	/**
	 * Companies the user has checked; refreshes clear m_lists but leave this list untouched.
	 */
	private ArrayList<ImsCompany> m_listSel;
	private ArrayList<Long> m_listSelectID;
	private ArrayList<String> m_listSelectName;
	
	
	@Override
	protected void initVariables() {
		m_listSel = new ArrayList<ImsCompany>();
		// A non-empty key from the launching intent starts the list already filtered, and the
		// industry/area header is then hidden below.
		m_szKey = getIntent().getStringExtra("key");
		m_lists = new ArrayList<ImsCompany>();
		m_application = (MyApplication) getApplication();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("管企业");
		m_mRoot = (LinearLayout) getViewById(R.id.m_root);
		m_layoutHead = (LinearLayout) getViewById(R.id.layout_head);
		m_layoutIndustry = (LinearLayout) findViewById(R.id.layout_industry);
		m_textIndustry = (TextView) findViewById(R.id.text_industry);
		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_textArea = (TextView) findViewById(R.id.text_area);
		m_lineHead = (ImageView) findViewById(R.id.line_head);
		m_imageSend = (ImageView) findViewById(R.id.image_send);
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		if(!StringUtils.isEmpty(m_szKey)){
			m_layoutHead.setVisibility(View.GONE);
		}
		m_adapter = new OrgManagerListAdapter(this, m_lists, R.layout.list_item_org_manager, true, listener);
		m_listview.setAdapter(m_adapter);
		
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// A load-more request keeps the current offset and appends, so it must not go
				// through setRefresh.
				m_isRefresh = false;
				FetchCorporation();
			}

		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts a HidePopEntity before leaving, then opens the company page with that
				// company's m_ulUserID as "userid".
				EventBus.getDefault().post(new HidePopEntity("-1"));
				ImsCompany entity = m_lists.get(position);
				Intent intent = new Intent(OrgManagerListActivity.this, CompanyActivity.class);
				intent.putExtra("userid", entity.m_ulUserID);
				jumpActivity(intent);
			}
		});

		// 行业
		m_layoutIndustry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup reports the chosen industry back through the shared listener with tag
				// 0, and gets the current m_industry to show the active choice.
				PopupWindowOrgIndustry popupWindowOrgIndustry = new PopupWindowOrgIndustry(OrgManagerListActivity.this, v,
						v.getWidth(), listener, m_industry);
				popupWindowOrgIndustry.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowOrgIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				popupWindowOrgIndustry.showAsDropDown(v, 0, 1);
			}
		});

		// 地域
		m_layoutArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection callback is overridden here so the chosen area updates the filter
				// and reloads the list before the base handler runs.
				PopupWindowArea popupWindowArea = new PopupWindowArea(OrgManagerListActivity.this, v, v.getWidth(), null, "OrgManager", false) {
					@Override
					public void SelectType(String szType, String szDepartment, String szPlace, String szProvince, String szCity, String szDistrinct) {

						m_szProvince = szProvince;
						m_szCity = szCity;
						m_szDistrict = szDistrinct;
						
						// Choosing "全部" at one level clears that level and every level below it;
						// for example province P with city "全部" leaves only P as the filter.
						if("全部".equals(m_szProvince)){
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if("全部".equals(m_szCity)){
							m_szCity = "";
							m_szDistrict = "";
						}
						if("全部".equals(m_szDistrict)){
							m_szDistrict = "";
						}
						
						// Checks run from broad to narrow, so the label ends up showing the most
						// specific non-empty level.
						if (!StringUtils.isEmpty(m_szProvince)&&!"全部".equals(m_szProvince)) {
							m_textArea.setText(m_szProvince);
						}
						if (!StringUtils.isEmpty(m_szCity)&&!"全部".equals(m_szCity)) {
							m_textArea.setText(m_szCity);
						}
						if (!StringUtils.isEmpty(m_szDistrict)&&!"全部".equals(m_szDistrict)) {
							m_textArea.setText(m_szDistrict);
						}
						
						// Stores the filters as one string under "OrgManager"; for example
						// industry X and province P alone give "X - -P - - ".
						SetMgr.PutString("OrgManager", m_industry + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " ");
						
						setRefresh();
						super.SelectType(szType, szDepartment, szPlace, szProvince, szCity, szDistrinct);
					}
				};
				popupWindowArea.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
				popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				popupWindowArea.showAsDropDown(v, 0, 1);
			}
		});

		m_imageSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication application = (MyApplication) getApplication();
				// Sending needs a logged-in user; otherwise the login screen opens and nothing
				// else happens.
				if (!application.IsLogin()) {
					jumpActivity(new Intent(OrgManagerListActivity.this, LoginActvity.class));
				} else {
					// Rebuilds the ID and name lists from m_listSel on each tap, so both lists
					// line up index by index.
					m_listSelectID = new ArrayList<Long>();
					m_listSelectName = new ArrayList<String>();
					for (int i = 0; i < m_listSel.size(); i++) {// 遍历已选中的企业
						m_listSelectID.add(m_listSel.get(i).m_ulCorpid);
						m_listSelectName.add(m_listSel.get(i).m_strCorpname);
					}
					if (StringUtils.isEmpty(m_listSelectID)) {
						toast("请选择要发送的企业");
					} else {
						// Each selected company becomes a JSON object with its corp ID as "userid"
						// and its name as "username".
						JSONArray jsonArray = new JSONArray();
						if (m_listSelectID != null) {
							for (int i = 0; i < m_listSelectID.size(); i++) {
								try {
									JSONObject person = new JSONObject();
									person.put("userid", m_listSelectID.get(i));
									person.put("username", m_listSelectName.get(i));
									jsonArray.put(person);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						Intent intent = new Intent(OrgManagerListActivity.this, OrgSendNoticeActivity.class);
						// The full selected company list and the JSON member string are both
						// passed on, with blank title, intro and url.
						intent.putExtra("list", m_listSel);
						intent.putExtra("member", jsonArray.toString());
						intent.putExtra("msgtitle", "");
						intent.putExtra("msgintro", "");
						intent.putExtra("url", "");
						intent.putExtra("isPost", true);
						jumpActivity(intent);
					}
				}
			}
		});

	}

	@Override
	public void action_EditSearch(View view, String key) {
		// A new search key replaces the old one and reloads from offset 0 with the other filters
		// kept.
		m_szKey = key;
		setRefresh();
	}

	@Override
	protected void loadData() {
		// For a government user the application's stored province, city and area preset the
		// filter; the label ends on the most specific one set.
		if (m_application.m_bIsGov) {
			if (!StringUtils.isEmpty(m_application.m_szGovProvince)) {
				m_szProvince = m_application.m_szGovProvince;
				m_textArea.setText(m_szProvince);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovCity)) {
				m_szCity = m_application.m_szGovCity;
				m_textArea.setText(m_szCity);
			}
			if (!StringUtils.isEmpty(m_application.m_szGovArea)) {
				m_szDistrict = m_application.m_szGovArea;
				m_textArea.setText(m_szDistrict);
			}
		}
		setRefresh();
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_org_manager;
	}

	/**
	 * Resets paging so the next response replaces the list instead of adding to it.
	 */
	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchCorporation();
	}

	/**
	 * 结束刷新
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 设置是否加载更多
	 */
	private void setMore(List mResult) {
		// A full page of 10 keeps load-more enabled; fewer than 10 means the end was reached and
		// load-more is turned off. For example, pages of 10 and then 4 allow one more load, then
		// stop.
		if (mResult == null) {
			m_listview.setHasMoreData(true);
		} else if (mResult.size() >= 10) {
			m_listview.setHasMoreData(true);
			m_listview.setPullLoadEnabled(true);
		} else {
			m_listview.setHasMoreData(false);
			m_listview.setPullLoadEnabled(false);
		}
	}

	private void setSendVis() {
		int count = m_listSel.size();
		// The send button is shown only while at least one company is checked.
		if (count > 0) {
			m_imageSend.setVisibility(View.VISIBLE);
		} else {
			m_imageSend.setVisibility(View.GONE);
		}
	}

	/**
	 * Tag 0 is an industry choice from the popup, tag 3 is a send for a single row, and tag 5 is a
	 * checkbox change from the adapter.
	 */
	private ICustomListener listener = new ICustomListener() {

		@Override
		public void onCustomListener(int tag, Object result, int position) {
			switch (tag) {
			case 0:// 行业
				String resultStr = (String) result;
				m_industry = resultStr;
				m_textIndustry.setText(m_industry);
				// "全部" clears the industry filter and restores the default label text.
				if ("全部".equals(resultStr)) {
					m_industry = "";
					m_textIndustry.setText("行业");
				}
				SetMgr.PutString("OrgManager", m_industry + " - -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " ");
				setRefresh();
				break;
			case 3:// 发送
				// Sends to just this row's company, wrapped in a one-item list, with an empty
				// member string.
				ImsCompany corListEntity = (ImsCompany) result;
				ArrayList<ImsCompany> list = new ArrayList<ImsCompany>();
				list.add(corListEntity);
				Intent intent = new Intent(OrgManagerListActivity.this, OrgSendNoticeActivity.class);
				intent.putExtra("list", list);
				intent.putExtra("member", "");
				intent.putExtra("msgtitle", "");
				intent.putExtra("msgintro", "");
				intent.putExtra("url", "");
				intent.putExtra("isPost", true);
				jumpActivity(intent);
				break;
			case 5:// 选中
				ImsCompany corListEntity1 = (ImsCompany) result;
				// The entity's isCheck flag decides whether it is added to the selection or
				// removed from it.
				if(corListEntity1.isCheck){
					m_listSel.add(corListEntity1);
				}else{
					m_listSel.remove(corListEntity1);
				}
				setSendVis();
				break;
			}
		}

	};

	/**
	 * 企业查询
	 */
	public void FetchCorporation() {
		// Requests 10 companies from offset m_index using the current key, industry and area
		// filters.
		Call<Object> call = UtilHttpRequest.getIOrgResource().FetchCorporation(m_index, 10, m_szKey, m_industry, m_szProvince, m_szCity, m_szDistrict);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ImsCompany> list = ImsCompany.parse(jsonArray);
				// On a refresh the old rows are cleared only when the reply arrives, so the list
				// stays visible while loading.
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					// The offset advances by the rows actually received; for example 10 rows move
					// it from 0 to 10 for the next load.
					m_index = m_index + list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}

			@Override
			public void onFailure(String message) {
				// A failure is handled like an empty page: a refresh clears the list, load-more is
				// turned off and the offset stays unchanged.
				List<ImsCompany> list = new ArrayList<ImsCompany>();
				if (m_isRefresh) {
					m_isRefresh = false;
					m_lists.clear();
				}
				onRefreshComplete();
				setMore(list);
				if (!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_index = m_index + list.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
				setSendVis();
			}
		});
	}

	@Subscribe
	public void onEventMainThread(ImsCompanyEventList model) {
		ArrayList<ImsCompany> list = model.getM_list();
		// An incoming ImsCompanyEventList replaces the whole selection, then the list reloads and
		// the send button is updated.
		m_listSel.clear();
		m_listSel.addAll(list);
		setRefresh();
		setSendVis();
	}
}
