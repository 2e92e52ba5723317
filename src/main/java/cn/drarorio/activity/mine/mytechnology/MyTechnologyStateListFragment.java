/*
 * Shows one state page of the user's supply or demand posts as a pull-to-refresh list fetched page
 * by page. The arguments pick the request (CG for supply, XQ for demand), the publish type sent
 * with it, and the adapter class. m_szStatus is derived once and passed to the detail screen.
 * m_ulStartRow is the shared cursor: refresh and updateData reset it to 0 and call FetchData,
 * whose success callback clears the list only when the cursor is 0 and then advances it by the
 * rows received. The EventBus handler keeps the list in step with status changes posted from other
 * screens.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.TechMyRequireApproveAdapter;
import cn.drarorio.adapter.TechMyRequireCheckAdapter;
import cn.drarorio.adapter.TechMySupplyApproveAdapter;
import cn.drarorio.adapter.TechMySupplyCheckAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的供应/我的需求 中"审核中"（publishType 02）与"已发布"（03）两页，同草稿、退回两页的列表：
 * 行面板由 Tech*CheckAdapter / Tech*ApproveAdapter 提供，点击进入详情（status check / approve）。
 * 参数 supply（true 供应 / false 需求）与 publishtype。
 */
public class MyTechnologyStateListFragment extends BaseFragment {

	private PullRefreshListView m_listview;
	private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
	private BaseAdapter m_adapter;
	private long m_ulStartRow = 0;		//查询启始行数
	private long m_ulRowCount = 10;		//默认每次查询10行
	private boolean m_bSupply;
	private String m_szPublishType;
	/**
	 * Either "check" for "02" or "approve" for any other type, including "03"; it chooses the
	 * adapter and is sent as the "status" extra.
	 */
	private String m_szStatus;

	public static MyTechnologyStateListFragment newInstance(boolean bSupply, String szPublishType) {
		MyTechnologyStateListFragment fragment = new MyTechnologyStateListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("supply", bSupply);
		bundle.putString("publishtype", szPublishType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_listview_new;
	}

	@Override
	protected void initVariables() {
		// Requires the argument bundle that newInstance sets.
		m_bSupply = getArguments().getBoolean("supply");
		m_szPublishType = getArguments().getString("publishtype");
		m_szStatus = "02".equals(m_szPublishType) ? "check" : "approve";
	}

	//刷新界面数据
	@Override
	public void updateData() {
		// A null list view means initViews has not run yet, so the fetch is skipped, since its
		// callbacks use m_listview.
		if (m_listview != null) {
			m_ulStartRow = 0;
			FetchData();
		}
	}

	/**
	 * 详情或编辑界面改了状态：离开本页的条目移除，进入本页（提交的草稿、撤销后再提交）的重新加载
	 */
	@Subscribe
	public void onEventMainThread(TechnologyModel model) {
		// tmodel stays null unless a listed item has the same ID; a match is replaced by the
		// posted model so its new fields show.
		TechnologyModel tmodel = null;
		for (int i = 0; i < m_list.size(); i++) {
			if (m_list.get(i).m_szID.equals(model.m_szID)) {
				tmodel = model;
				m_list.set(i, model);
				break;
			}
		}
		// Trace on the 03 page: a posted model of type 02 is removed if it was listed; if it was
		// not listed, tmodel is null and there is nothing to remove. A model whose type matches
		// this page is refreshed in place if listed, or else triggers a reload from row 0.
		if (!m_szPublishType.equals(model.m_szPublishType)) {
			m_list.remove(tmodel);
		} else if (tmodel == null) {
			updateData();
		}
		m_adapter.notifyDataSetChanged();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		if (m_bSupply) {
			// The four adapters cover supply or demand by check or approve. All share the
			// list_item_technology row and the same m_list, so notifyDataSetChanged after list
			// edits redraws them.
			m_adapter = m_szStatus.equals("check")
					? new TechMySupplyCheckAdapter(getActivity(), m_list, R.layout.list_item_technology)
					: new TechMySupplyApproveAdapter(getActivity(), m_list, R.layout.list_item_technology);
		} else {
			m_adapter = m_szStatus.equals("check")
					? new TechMyRequireCheckAdapter(getActivity(), m_list, R.layout.list_item_technology)
					: new TechMyRequireApproveAdapter(getActivity(), m_list, R.layout.list_item_technology);
		}
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts at row 0 so the success callback replaces the list; pull-up
				// keeps the cursor and appends.
				m_ulStartRow = 0;
				FetchData();
			}

			@Override
			public void onLoad() {
				FetchData();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				TechnologyModel model = m_list.get(position);
				// A type outside the six known names yields null, and the tap does nothing
				// further.
				Class<?> cls = GetViewClass(model.m_szType);
				if (cls == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), cls);
				intent.putExtra(m_bSupply ? "supplyid" : "requireid", 0);
				intent.putExtra("status", m_szStatus);
				Bundle bundle = new Bundle();
				// The whole model goes along as a Parcelable, so the detail screen opens with this
				// row's data.
				bundle.putParcelable("model", model);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	private static Class<?> GetViewClass(String szType) {
		if (szType.equals("我有专利")) {
			return MySupplyPatentViewActivity.class;
		} else if (szType.equals("我有技术")) {
			return MySupplyTechViewActivity.class;
		} else if (szType.equals("我有服务")) {
			return MySupplyServiceViewActivity.class;
		} else if (szType.equals("我找专利")) {
			return MyRequirePatentViewActivity.class;
		} else if (szType.equals("我找技术")) {
			return MyRequireTechViewActivity.class;
		} else if (szType.equals("我找服务")) {
			return MyRequireServiceViewActivity.class;
		}
		return null;
	}

	@Override
	protected void loadData() {
		FetchData();
	}

	private void FetchData() {
		Call<Object> call = m_bSupply
				? UtilHttpRequest.getITechnologyResource().FetchTechnologyCG(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId, m_szPublishType)
				: UtilHttpRequest.getITechnologyResource().FetchTechnologyXQ(m_ulStartRow, m_ulRowCount, MyApplication.m_szSessionId, m_szPublishType);
		UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
			@Override
			public void onSuccess(ArrayList jsonArray) {
				updateSuccessView();
				// A cursor of 0 means a first page or a refresh, so the old rows are dropped;
				// later pages append.
				if (m_ulStartRow == 0) {
					m_list.clear();
				}
				m_list.addAll(TechnologyModel.parse(jsonArray));
				m_adapter.notifyDataSetChanged();
				// Advances by the rows actually received; for example, 10 rows and then 7 leave
				// the cursor at 17.
				m_ulStartRow = m_ulStartRow + jsonArray.size();
				m_listview.onComplete();
				// A full page of 10 may be followed by more, so load-more stays on; 7 rows turn it
				// off. A last page of exactly 10 leaves it on, and the next pull returns 0 rows
				// and turns it off.
				m_listview.setHasMoreData(jsonArray.size() >= m_ulRowCount);
			}

			@Override
			public void onFailure(String string) {
				// On failure the list and the cursor are unchanged; only the loading state is
				// ended.
				updateSuccessView();
				m_listview.onComplete();
			}
		});
	}
}
