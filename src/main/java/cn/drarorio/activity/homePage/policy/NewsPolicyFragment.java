/*
 * Shows a pageable list of policy news in one of two modes: a subscription feed based on the
 * cached device location, or a feed filtered by the region, department, province, city, district
 * and place fields. The filter fields are set from three drop-down popups. The filters are saved
 * through SetMgr as a " -"-joined string and restored by getLoacal on load, and the mode flag is
 * saved as well. Both fetch paths share the paging state m_nStartRow and m_bIsRefresh: a refresh
 * resets the offset and replaces the list on success, and a load-more appends to it. Tapping an
 * item opens a detail activity, and its result updates that item's collection flag.
 */
package cn.drarorio.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.MyNewsFragmentAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.INewsResource;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.ImsNews;
import cn.drarorio.popupwindow.PopupWindowArea;
import cn.drarorio.popupwindow.PopupWindowRegion;
import cn.drarorio.popupwindow.PopupWindowSystem;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.PolicyViewModel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 政策快讯
 */
public class NewsPolicyFragment extends BaseFragment {

	private PullRefreshListView m_listviewNews;//新闻列表
	private List<ImsNews> m_policyList;//政策快讯列表
	private MyNewsFragmentAdapter m_adapter;
	private LinearLayout m_layoutRecommend,m_layoutArea,m_layoutPalace,m_layoutSystem;//订阅,地域,领域,系统
	private TextView m_textRecommend,m_textArea ,m_textPalace ,m_textSystem;
	private String m_szRegion = "",m_szDepartment = "" ,m_szProvince = "",m_szCity = "",m_szDistrict = "",m_szPlace = "";//最终选中地域,领域,系统
	private PopupWindowArea m_popupWindowArea;
	private PopupWindowRegion m_popupWindowPalace;
	private PopupWindowSystem m_popupWindowSystem;//系统弹窗
	private MyApplication m_application;
	/**
	 * Offset of the next page to request. Each successful fetch advances it by the number of rows
	 * returned, and a refresh resets it to 0.
	 */
	private int m_nStartRow = 0;
	/**
	 * Page size. A page that returns at least this many rows tells the list more data may follow.
	 */
	private int m_nRowCount = 10;
	private boolean m_bRunning = false;
	/**
	 * When true, the next successful fetch replaces the list; when false, it appends. onLoad
	 * clears it, and both refresh methods set it.
	 */
	private boolean m_bIsRefresh = true;
	/**
	 * Set by setUserVisibleHint. An empty-result failure only clears the list while this is true.
	 */
	private boolean m_isVisible = false;
	private boolean m_isFinished = false;//页面销毁后忽略百度定位回调
	/**
	 * Saved under "policyIsRecommed" and read back in initVariables, with true as the default.
	 */
	private boolean m_isRecommend = true;//是否显示订阅资讯

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Cleared here; onDestroy sets it so that location callbacks arriving after destruction
		// are dropped.
		m_isFinished = false;
		// 2.1订阅
		m_layoutRecommend=(LinearLayout) getViewById(R.id.layout_recommend);
		// 2.2地域
		m_layoutArea=(LinearLayout)getViewById(R.id.layout_area);
		// 2.3领域
		m_layoutPalace=(LinearLayout) getViewById(R.id.layout_palace);
		// 2.4系统
		m_layoutSystem=(LinearLayout) getViewById(R.id.layout_system);
		m_textRecommend=(TextView) getViewById(R.id.text_recommend);
		m_textArea=(TextView) getViewById(R.id.text_area);
		m_textPalace=(TextView) getViewById(R.id.text_palace);
		m_textSystem=(TextView) getViewById(R.id.text_system);
		//列表
		m_listviewNews = (PullRefreshListView) getViewById(R.id.list_news);
		// m_adapter is created in initVariables, so it must already exist here, or the list gets a
		// null adapter.
		m_listviewNews.setAdapter(m_adapter);
		// A pull-down restarts from row 0 in the current mode. Pulling up fetches the next page in
		// the same mode, keeping the offset.
		m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				if(m_isRecommend){
					setRefreshRecommend();
				}else{
					setRefresh();
				}
			}

			@Override
			public void onLoad() {
				m_bIsRefresh = false;
				if(m_isRecommend){
					FetchNewsRecommend();
				}else{
					FetchTypeNews();
				}
			}
		});
		m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				// 跳转至详情页面
				ImsNews policyBean = m_policyList.get(position);
				// Passes the item id, the current place/department/province/city filters and the
				// collection flag. Request code 0 brings the result back through onActivityResult.
				Intent intent = new Intent(getActivity(), NewsViewActivity.class);
				intent.putExtra("newsid", policyBean.m_ulNewsID);
				intent.putExtra("type", "政策快讯");
				intent.putExtra("place", m_szPlace);
				intent.putExtra("department", m_szDepartment);
				intent.putExtra("province",m_szProvince);
				intent.putExtra("city",m_szCity);
				intent.putExtra("isCollection", policyBean.m_ulIsCollection);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		//订阅
		m_layoutRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when both the cached province and city are empty does this ask for a
				// location: it requests one from a running client or starts the client, and the
				// listener then calls setRefreshRecommend. Otherwise it refreshes the subscription
				// feed at once.
				if(StringUtils.isEmpty(MyApplication.m_szLocationProvince)&&StringUtils.isEmpty(MyApplication.m_szLocationCity)){
					//尚无定位结果，请求百度定位
					if(((MyApplication)getActivity().getApplication()).isStartedLocationClient()){
						((MyApplication)getActivity().getApplication()).requestLocationClient(new MyLocationListenner());
					}else{
						((MyApplication)getActivity().getApplication()).startLocationClient(new MyLocationListenner());
					}
				}else{
					setRefreshRecommend();
				}
			}
		});
		m_layoutArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new popup is built on every click. Its SelectType override copies the chosen
				// area into the fields, saves them and reloads.
				m_popupWindowArea = new PopupWindowArea(getActivity(), v, v.getWidth(),null,"policy",true) {
					@Override
					public void SelectType(String szType, String szDepartment,
										   String szPlace, String szProvince, String szCity,
										   String szDistrinct) {
						m_szPlace = szPlace;
						m_szProvince = szProvince;
						m_szCity = szCity;
						m_szDistrict = szDistrinct;
						// "全部" at one level clears that level and every level below it. For
						// example, city "全部" with some district gives city "" and district "".
						if ("全部".equals(m_szProvince)) {
							m_szProvince = "";
							m_szCity = "";
							m_szDistrict = "";
							m_textArea.setText("地域");
						}
						if ("全部".equals(m_szCity)) {
							m_szCity = "";
							m_szDistrict = "";
						}
						if ("全部".equals(m_szDistrict)) {
							m_szDistrict = "";
						}
						// Later setText calls overwrite earlier ones, so the label shows the most
						// specific non-empty level. For example, province 广东 and city 广州 with no
						// district leaves the label at 广州.
						if(!StringUtils.isEmpty(m_szProvince)&&!"全部".equals(m_szProvince)){
							m_textArea.setText(m_szProvince);
						}
						if(!StringUtils.isEmpty(m_szCity)&&!"全部".equals(m_szCity)){
							m_textArea.setText(m_szCity);
						}
						if(!StringUtils.isEmpty(m_szDistrict)&&!"全部".equals(m_szDistrict)){
							m_textArea.setText(m_szDistrict);
						}
						// With no place chosen, the department filter is dropped only if it is one
						// of these seven names. With a place chosen, the department is always
						// cleared and the area label shows the place.
						if(StringUtils.isEmpty(m_szPlace)){
							String []  arr = {"国务院","发改委","科技部","工信部","财政部","农业部","商务部"};
							for (int i = 0; i < arr.length; i++) {
								if(arr[i].equals(m_szDepartment)){
									m_szDepartment = "";
									m_textSystem.setText("系统");
									break;
								}
							}
						}else{
							m_textArea.setText(m_szPlace);
							m_szDepartment = "";
							m_textSystem.setText("系统");
						}
						// Saved format is region, department, province, city, district and place
						// joined by " -" with a trailing space, so the string always splits into
						// six parts. For example, all empty gives " - - - - - ", which getLoacal
						// splits on "-" and trims back to six empty strings.
						SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment
								+ " -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szPlace+" ");
						// Switches to filter mode and reloads page one with the new filters.
						setRefresh();
						super.SelectType(szType, szDepartment, szPlace,szProvince,szCity, szDistrinct);
					}
				};
				m_popupWindowArea.setBackgroundDrawable(getResources().getDrawable( R.drawable.transparent));
				m_popupWindowArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				m_popupWindowArea.showAsDropDown(v, 0, 1);
			}
		});
		//领域
		m_layoutPalace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_popupWindowPalace = new PopupWindowRegion(getActivity(), v,
						v.getWidth(), null , m_szRegion) {
					@Override
					public void SelectType(String szType, String szDepartment,
							String szPlace,String szProvince,String szCity,
							String szDistrinct) {
						// This popup's choice arrives in the szPlace argument and becomes
						// m_szRegion. "全部" maps to empty and restores the placeholder label.
						m_szRegion = szPlace;
						m_textPalace.setText(m_szRegion);
						if ("全部".equals(m_szRegion)) {
							m_szRegion = "";
							m_textPalace.setText("领域");
						}
						SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment
								+ " -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szPlace+" ");
						setRefresh();
						super.SelectType(szType, szDepartment, szPlace,szProvince,szCity, szDistrinct);
					}
				};
				m_popupWindowPalace.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				m_popupWindowPalace.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				m_popupWindowPalace.showAsDropDown(v, 0, 1);
			}
		});
		//系统
		m_layoutSystem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current area label text is passed on as it is, which may be the placeholder
				// "地域" when no area is set.
				String szPlace = m_textArea.getText().toString().trim();
				m_popupWindowSystem = new PopupWindowSystem(getActivity(), v, v.getWidth(),null , m_szDepartment,szPlace) {
					@Override
					public void SelectType(String szType, String szDepartment,
							String szPlace,String szProvince,String szCity,
							String szDistrinct) {
						// Takes the department argument; "全部" clears it and restores the
						// placeholder label.
						m_szDepartment = szDepartment;
						m_textSystem.setText(m_szDepartment);
						if ("全部".equals(m_szDepartment)) {
							m_szDepartment = "";
							m_textSystem.setText("系统");
						}
						SetMgr.PutString("policy", m_szRegion + " -" + m_szDepartment
								+ " -"+m_szProvince+" -"+m_szCity+" -"+m_szDistrict+" -"+m_szPlace+" ");
						setRefresh();
						super.SelectType(szType, szDepartment, szPlace,szProvince,szCity, szDistrinct);
					}
				};
				m_popupWindowSystem.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.transparent));
				m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
				m_popupWindowSystem.showAsDropDown(v, 0, 1);
			}
		});
	}
	
	/**
	 * Enters filter mode: greys the subscription label, saves the mode flag, resets paging and
	 * fetches with the current filters. The old rows stay until the fetch succeeds and replaces
	 * them.
	 */
	private void setRefresh(){
		m_textRecommend.setTextColor(getResources().getColor(R.color.tvc6));
		m_isRecommend = false;
		SetMgr.PutBoolean("policyIsRecommed",m_isRecommend);
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchTypeNews();
	}

	/**
	 * Enters subscription mode: highlights the label and saves the flag. clearAll then wipes the
	 * filter fields and labels (the saved "policy" string is left alone), and paging restarts from
	 * row 0.
	 */
	private void setRefreshRecommend(){
		m_textRecommend.setTextColor(getResources().getColor(R.color.red));
		m_isRecommend = true;
		SetMgr.PutBoolean("policyIsRecommed",m_isRecommend);
		clearAll();
		m_nStartRow = 0;
		m_bIsRefresh = true;
		FetchNewsRecommend();
	}
	
	@Override
	protected void initVariables() {
		m_isRecommend = SetMgr.GetBoolean("policyIsRecommed",true);
		m_application = (MyApplication) getActivity().getApplication();
		// The list is created only once, and the adapter is given this same instance. Later
		// mutations followed by notifyDataSetChanged therefore show up in the view.
		if (m_policyList == null) {
			m_policyList = new ArrayList<ImsNews>();
		}
		m_adapter = new MyNewsFragmentAdapter((BaseActivity) getActivity(), m_policyList, R.layout.list_top_news_item,false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//根据详情页返回的收藏状态刷新对应条目
		boolean isCollection = data.getBooleanExtra("isCollection",false);
		// A missing id reads as 0, and nothing is updated. Otherwise only the first matching item
		// gets 1 or 0 from the returned flag.
		long newsId = data.getLongExtra("newsid", 0);

		if (newsId > 0) {
			for(int i=0;i<m_policyList.size();i++){
				if(newsId == m_policyList.get(i).m_ulNewsID){
					m_policyList.get(i).m_ulIsCollection = isCollection?1:0;
					m_adapter.notifyDataSetChanged();

					break;
				}
			}
		}
	}

	
	@Override
	protected void loadData() {
		// Subscription mode starts from a clean state. Filter mode first restores the saved
		// filters through getLoacal so the fetch and the labels use them.
		if(m_isRecommend){
			setRefreshRecommend();
		}else{
			getLoacal();
			setRefresh();
		}
	}

	/** 根据领域和地域系统获取政策快讯列表 */
	private void FetchTypeNews() {
		INewsResource typeResource = UtilHttpRequest.getINewsResource();

		String szNewsType = "政策快讯";

		// Sends the current filters, the paging offset and size, and the session id, with
		// m_szRegion as the last argument.
		Call<Object> call = typeResource.FetchTypeNewsSoft(szNewsType,"","",m_szDepartment,m_szProvince,m_szCity,m_szDistrict,
				m_nStartRow, m_nRowCount, MyApplication.m_szSessionId,m_szRegion);
		PolicyViewModel.FetchTypeNews((BaseActivity) getActivity(),call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List dataList) {
				if(m_bIsRefresh){
					m_policyList.clear();
				}
				m_policyList.addAll(dataList);
				// For example, a refresh from 0 that returns 10 rows sets the offset to 10 and
				// marks more data. A following load that returns 4 rows makes it 14 and marks no
				// more data.
				m_nStartRow = m_nStartRow + dataList.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				if (dataList.size() >= m_nRowCount) {
					m_listviewNews.setHasMoreData(true);
				} else {
					m_listviewNews.setHasMoreData(false);
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				updateSuccessView();
				onRefreshComplete();
				// Only an empty-result code during a visible refresh clears the list. An empty
				// load-more, or any other failure, keeps the rows already shown.
				if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))
						&& m_isVisible && m_bIsRefresh) {
					m_policyList.clear();
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/** 根据定位获取订阅的政策快讯列表 */
	protected void FetchNewsRecommend() {
		INewsResource typeResource=UtilHttpRequest.getINewsResource();
		// Uses only the location held in MyApplication statics; the popup filter fields play no
		// part here.
		Call<Object> call = typeResource.FetchNewsRecommend(MyApplication.m_szSessionId,
				"政策快讯", "订阅市级及省级、中央资讯", "地方", "",MyApplication.m_szLocationProvince, MyApplication.m_szLocationCity,
				MyApplication.m_szLocationDistrict,m_nStartRow,
				m_nRowCount);

		PolicyViewModel.FetchTypeNews((BaseActivity) getActivity(), call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List dataList) {
				// Same paging rules as FetchTypeNews: replace on refresh, append on load, and
				// advance the offset by the rows returned.
				if(m_bIsRefresh){
					m_policyList.clear();
				}
				m_policyList.addAll(dataList);
				m_nStartRow = m_nStartRow + dataList.size();
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				if (dataList.size() >= m_nRowCount) {
					m_listviewNews.setHasMoreData(true);
				} else {
					m_listviewNews.setHasMoreData(false);
				}
				updateSuccessView();
			}

			@Override
			public void onFailure(String msg) {
				updateSuccessView();
				onRefreshComplete();
				// As in FetchTypeNews, only an empty-result code during a visible refresh clears
				// the list.
				if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))
						&& m_isVisible && m_bIsRefresh) {
					m_policyList.clear();
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Mirrors the visibility hint into m_isVisible for the failure handlers.
		if (isVisibleToUser) {
			m_isVisible = true;
		} else {
			m_isVisible = false;
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Returns early after onDestroy so no fetch or view update runs on a destroyed
			// fragment.
			if(m_isFinished){
				return;
			}
			// A null location still refreshes, using whatever location is already cached, possibly
			// empty.
			if (location == null) {
				setRefreshRecommend();
			}else {
				String currentAddress = location.getAddrStr();
				System.out.println("currentAddress:"+currentAddress);
				System.out.println(location.getLatitude()+"");
				System.out.println(location.getLongitude()+"");
				// Stores the fix in MyApplication statics, which FetchNewsRecommend and the
				// subscription click check both read.
				MyApplication.m_ulatitude = location.getLatitude();
				MyApplication.m_ulongitude = location.getLongitude();
				MyApplication.m_szLocationProvince = location.getProvince();
				MyApplication.m_szLocationCity = location.getCity();
				MyApplication.m_szLocationDistrict = location.getDistrict();
				MyApplication.m_szLocationStreet = location.getStreet();
				setRefreshRecommend();
			}
		}
		
	}
	
	private void getLoacal() {
		// Restores the filters saved by the popups into the fields and labels. An empty or missing
		// value leaves the current fields unchanged.
		String ok = SetMgr.GetString("policy", "");// 获取地域系统
		if(ok != null && !ok.equals("")){
			/** 获取本地存储的地域系统 */
			/** 格式　领域-系统-省-市-区-地方 */
			String[] split = ok.split("-");
			m_szRegion = split[0].trim();
			m_szDepartment = split[1].trim();
			m_szProvince = split[2].trim();
			m_szCity = split[3].trim();
			m_szDistrict = split[4].trim();
			m_szPlace = split[5].trim();
			String szSource = m_szPlace.equals("")?"":"-"+m_szPlace;
			String szDepartment= m_szDepartment.equals("")?"":"-"+m_szDepartment;
			String szProvince= m_szProvince.equals("")?"":"-"+m_szProvince;
			String szCity= m_szCity.equals("")?"":"-"+m_szCity;
			String szDistrict= m_szDistrict.equals("")?"":"-"+m_szDistrict;
			String szWhole = m_szRegion+szDepartment+szProvince+szCity+szDistrict+szSource;
			// Labels keep their current text for empty parts. The area label ends on the most
			// specific non-empty level, as in the area popup.
			if(!StringUtils.isEmpty(m_szRegion)){
				m_textPalace.setText(m_szRegion);
			}
			if(!StringUtils.isEmpty(m_szDepartment)){
				m_textSystem.setText(m_szDepartment);
			}
			if(!StringUtils.isEmpty(m_szProvince)){
				m_textArea.setText(m_szProvince);
			}
			if(!StringUtils.isEmpty(m_szCity)){
				m_textArea.setText(m_szCity);
			}
			if(!StringUtils.isEmpty(m_szDistrict)){
				m_textArea.setText(m_szDistrict);
			}
		}
	}
	
	/**
	 * Resets every filter field to empty and the three labels to their placeholders. Used only
	 * when entering subscription mode.
	 */
	private void clearAll(){
		m_szRegion = "";
		m_szDepartment = "";
		m_szProvince = "";
		m_szCity = "";
		m_szDistrict = "";
		m_szPlace = "";
		m_textPalace.setText("领域");
		m_textSystem.setText("系统");
		m_textArea.setText("地域");
	}

	@Override
	public int getMainLayout() {
		return R.layout.fragment_news_list;
	}
	
	/**
	 * 结束列表的刷新和加载状态
	 */
	private void onRefreshComplete() {
		// Ends both the pull-down and the load-more indicators, since either one may have started
		// the fetch.
		m_listviewNews.setRefreshing(false);
		m_listviewNews.onRefreshComplete();
		m_listviewNews.onLoadComplete();
	}

	@Override
	public void onDestroy() {
		// Set before super.onDestroy so any location callback still pending becomes a no-op.
		m_isFinished = true;
		super.onDestroy();
	}
}
