/*
 * Shows a pull-to-refresh list of records fetched from the server ten at a time through IMyWealth
 * and MyWealthViewModel, and opens EncashmentRecordViewActivity with the tapped record's ID.
 * loadData and a pull-down both go through setRefresh, which resets the offset and marks the next
 * response as one that replaces the list; a pull-up keeps the offset, so its response is appended.
 * m_nIndex, m_bIsRefresh and m_lists are shared by the pull listener, the response callback and
 * the adapter, which reads m_lists directly. Each response first resets the list's refresh and
 * load indicators, then setMore uses the page size to decide whether more pages can be loaded.
 */
package cn.drarorio.activity.mine.wealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IMyWealth;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.RedEnvelopeGetMoney;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.MyWealthViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class EncashmentRecordListActivity extends BaseActivity {

	private PullRefreshListView m_listview;
	private MyAdapter m_adapter;
	/**
	 * Backing data for MyAdapter; it is cleared only when a refresh response arrives, so old rows
	 * stay visible until then.
	 */
	private List<RedEnvelopeGetMoney> m_lists = new ArrayList<RedEnvelopeGetMoney>();

	/**
	 * Offset sent as the request index; it counts the records received so far, e.g. after two full
	 * pages of 10 it is 20.
	 */
	private int m_nIndex = 0;
	/**
	 * True when the next successful response should replace m_lists rather than append to it; the
	 * callback clears it once that response is used.
	 */
	private boolean m_bIsRefresh = true;

	@Override
	public int getMainLayout() {
		return R.layout.activity_newsalert_list;
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("\u63d0\u73b0\u8bb0\u5f55");

		m_listview = (PullRefreshListView) findViewById(R.id.list_news);
		m_adapter = new MyAdapter(this);
		m_listview.setAdapter(m_adapter);

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
				RedEnvelopeGetMoney redEnvelopeGetMoney = m_lists.get(pos);
				Intent intent = new Intent(EncashmentRecordListActivity.this,
						EncashmentRecordViewActivity.class);
				// The record ID travels as a long extra under "getmoneyid", the key
				// EncashmentRecordViewActivity reads back.
				intent.putExtra("getmoneyid", redEnvelopeGetMoney.m_ulGetMoneyID);
				jumpActivity(intent);
			}
		});

		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onRefresh() {
				setRefresh();
			}

			@Override
			public void onLoad() {
				// Loading more keeps m_nIndex, so the request asks for the records after those
				// already shown and the result is appended.
				m_bIsRefresh = false;
				FetchEncashmentRecordList();
			}
		});
	}

	@Override
	protected void loadData() {
		setRefresh();
	}

	/**
	 * Restarts paging at offset 0 and marks the request as a refresh.
	 */
	private void setRefresh() {
		m_nIndex = 0;
		m_bIsRefresh = true;
		FetchEncashmentRecordList();
	}

	private void FetchEncashmentRecordList() {
		IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
		String nIndex = m_nIndex + "";
		// Page size; setMore compares the response size against the same 10 to decide whether
		// another page may exist.
		String nSize = "10";
		MyApplication application = (MyApplication) this.getApplication();
		String sessonId = application.m_szSessionId;

		Call<Object> requestOrderFormCall = iMyWealth.FetchEncashmentInfoList(nIndex,
				nSize, sessonId);
		MyWealthViewModel.FetchEncashmentInfoList(this, requestOrderFormCall,
				new ResultArrayCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(List list) {
						updateSuccessView();
						System.out.println("list:::" + list.size());

						// Clearing here rather than when the refresh starts keeps the old rows on
						// screen until replacement data arrives.
						if (m_bIsRefresh) {
							m_bIsRefresh = false;
							m_lists.clear();
						}

						onRefreshComplete();
						setMore(list);

						if (!StringUtils.isEmpty(list)) {
							m_lists.addAll(list);
							// Advances the offset by the count actually received, e.g. from 0 to
							// 10 after a full page, so the next load requests from 10.
							m_nIndex = m_nIndex + list.size();
						}

						m_adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String result) {
						updateSuccessView();
						// The indicators are reset on failure too, so the list does not stay in a
						// refreshing or loading state.
						onRefreshComplete();
						if (result == null) {
							return;
						}
						if (result.equals(Cmd.HttpResultEmpty)) {

						}
					}
				});
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}

	/**
	 * 根据查询返回的结果设置下拉加载是否能加载更多
	 */
	private void setMore(List mResult) {

		// With a null result more data is still assumed, and pull loading is left as it was.
		if (mResult == null) {
            m_listview.setHasMoreData(true);
		}
		else {

			// A full page of 10 or more means another page may follow; fewer, e.g. 7, means the
			// end was reached and pull-up loading is turned off.
			if (mResult.size() >= 10) {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
			}
			else {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
			}
		}
	}

	/**
	 * Reads the enclosing activity's m_lists directly, so notifyDataSetChanged must follow every
	 * change to that list.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_lists.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Newly inflated rows keep their TextViews in a ViewHolder tag, so recycled rows skip
			// the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_encashment_record_list, null);
				holder.m_textEncashmentMoney = (TextView) convertView
						.findViewById(R.id.text_encashment_money);
				holder.m_textState = (TextView) convertView
						.findViewById(R.id.text_state);
				holder.m_textTime = (TextView) convertView
						.findViewById(R.id.text_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The amount is parsed from its string form and shown with two decimals, e.g. "12.5"
			// becomes 12.50.
			DecimalFormat df = new DecimalFormat("######0.00");
			holder.m_textEncashmentMoney.setText("\u63d0\u73b0\u91d1\u989d\uff1a" +
					df.format(Double.parseDouble(m_lists.get(pos).m_szGetMoney.toString())));

			holder.m_textTime.setText(CMTool
					.getNewsFormatedTime(m_lists.get(pos).m_ulEnchashmentDate));

			// States 0 and 1 each get their own text and colour; any other value gets the red
			// text.
			long nState = m_lists.get(pos).m_ulState;
			if (nState == 0) {
				holder.m_textState.setText("\u6b63\u5728\u63d0\u73b0\u4e2d");
				holder.m_textState.setTextColor(getResources().getColor(R.color.selector_gray_text_color));
			} else if (nState == 1) {
				holder.m_textState.setText("\u63d0\u73b0\u6210\u529f");
				holder.m_textState.setTextColor(getResources().getColor(R.color.green));
			} else {
				holder.m_textState.setText("\u63d0\u73b0\u5931\u8d25");
				holder.m_textState.setTextColor(getResources().getColor(R.color.red));
			}
			return convertView;
		}

		private final class ViewHolder {
			public TextView m_textEncashmentMoney;
			public TextView m_textState;
			public TextView m_textTime;
		}
	}
}
