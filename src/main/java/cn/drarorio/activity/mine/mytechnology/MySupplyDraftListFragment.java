/*
 * Shows a paged list of the user's draft supply entries, fetched with publish type "01", and keeps
 * it in step with changes made on the detail screens. FetchData loads one page: loadData runs it
 * first, pull-down refresh and updateData restart it at row 0, and pull-up load continues from
 * m_ulStartRow. Each successful page is appended and advances that offset. Tapping a row opens the
 * patent, technology or service detail screen, picked by the entry's type, with status "draft".
 * TechnologyModel events replace the row with the same ID, and an entry whose publish type became
 * "02" leaves the list.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.adapter.TechMySupplyDraftAdapter;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.base.BaseFragment;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.ITechnologyResource;
import cn.drarorio.listener.ResultArrayCallBackNew;
import cn.drarorio.model.HidePopEntity;
import cn.drarorio.model.TechnologyModel;
import cn.drarorio.view.pulltorefreshlv.PullRefreshListView;
import cn.drarorio.viewModel.UtilModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

//我的供应-草稿
public class MySupplyDraftListFragment extends BaseFragment {

	private PullRefreshListView m_listview;
	/**
	 * Rows given to the adapter when it is built; each change made here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<TechnologyModel> m_list = new ArrayList<TechnologyModel>();
	private TechMySupplyDraftAdapter m_adapter;
	/**
	 * Offset of the next page. It grows by the size of each returned page (0, then 10, then 20
	 * after two full pages) and goes back to 0 on refresh.
	 */
	private long m_ulStartRow = 0;      //查询启始行数
	/**
	 * Page size, and also the threshold for "no more data": a page shorter than this ends paging.
	 */
	private long m_ulRowCount = 10;   //默认每次查询10行	
	private MyApplication  m_application;
	private Activity m_Context;

	@Override
	public int getMainLayout(){
		return R.layout.activity_listview_new;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getActivity().getApplication();
		m_Context = getActivity();
	}	
	//刷新界面数据
	@Override
	public void  updateData(){
		// Skips fetching when called before initVariables has stored the activity.
		if ( m_Context != null){
			// Back to the first 10-row page, so the success handler clears the old rows before
			// adding.
			m_ulStartRow =0;
			m_ulRowCount =10;
			FetchData();			
		}		
	}	
	//eventbus 事件处理
	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(TechnologyModel model){
		// tmodel stays null unless a row with the same ID exists; on a match that row is replaced
		// in place by the posted model.
		TechnologyModel tmodel =null;
		for (int i=0;i<m_list.size();i++){
			TechnologyModel m = m_list.get(i);
			if (m.m_szID.equals(model.m_szID)){
				tmodel = model; 
				m_list.set(i, model);
				break;
			}
		}	
		// "02" is the type the detail screen sets when it submits a draft, so the entry no longer
		// belongs here. With no matching row tmodel is null and nothing is removed.
		if (model.m_szPublishType.equals("02")){
            m_list.remove(tmodel);
            m_adapter.notifyDataSetChanged();
        }else{
            // An "01" entry this list doesn't hold, such as one just withdrawn from review, causes
            // a reload from row 0.
            if(tmodel ==null && model.m_szPublishType.equals("01")){
                updateData();
            }
            m_adapter.notifyDataSetChanged();
        }			
	}


	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listview = (PullRefreshListView) getViewById(R.id.list_view);
		m_adapter =new TechMySupplyDraftAdapter(m_Context, m_list, R.layout.list_item_technology);	
		m_listview.setAdapter(m_adapter);
		//设置下拉刷新监听器
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener(){
			@Override
			public void onRefresh() {
				// Restarting at row 0 makes the success handler drop the old rows; onLoad keeps
				// the offset so the next page is appended.
				m_ulStartRow = 0;
				FetchData();
			}
			@Override
			public void onLoad() {
				FetchData();	
			}
		});		
		//子条目点击监听器
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EventBus.getDefault().post(new HidePopEntity("-1"));
				TechnologyModel  model = m_list.get(position);
				// The entry type picks the detail screen; any type other than these three opens
				// nothing.
				String szName = model.m_szType;
				if (szName.equals("我有专利")){
					Intent intent =new Intent(getActivity(), MySupplyPatentViewActivity.class);
					intent.putExtra("supplyid", 0);
					// "draft" makes the detail screen offer Submit and open edits as a draft.
					intent.putExtra("status", "draft");
					Bundle bundle = new Bundle();
					bundle.putParcelable("model",model);
					intent.putExtras(bundle);					
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if (szName.equals("我有技术")){	
					Intent intent =new Intent(getActivity(), MySupplyTechViewActivity.class);		
					intent.putExtra("supplyid", 0);
					intent.putExtra("status", "draft");
					Bundle bundle = new Bundle();
					bundle.putParcelable("model",model);
					intent.putExtras(bundle);					
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else if (szName.equals("我有服务")){	
					Intent intent =new Intent(getActivity(), MySupplyServiceViewActivity.class);		
					intent.putExtra("supplyid", 0);
					intent.putExtra("status", "draft");
					Bundle bundle = new Bundle();
					bundle.putParcelable("model",model);
					intent.putExtras(bundle);					
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}				
			}
		});
	}

	@Override
	protected void loadData() {
		FetchData();
	}



	//加载草稿数据
	private void FetchData() {
		ITechnologyResource request = UtilHttpRequest.getITechnologyResource();
		// "01" selects drafts; the returned list queries "04" with the same paging arguments.
		Call<Object> call = request.FetchTechnologyCG(m_ulStartRow,m_ulRowCount,MyApplication.m_szSessionId,"01");
		// The host activity is cast to BaseActivity, so this fragment must sit in one.
		UtilModel.FetchList((BaseActivity) this.getActivity(), call,new ResultArrayCallBackNew(){
			@Override
			public void onSuccess(ArrayList jsonArray) {	                            
				updateSuccessView();
				//如果加载时第一页，将原始数据清空
				if (m_ulStartRow == 0){
					m_list.clear();
				}
				//取出返回的项目数据，存放到列表中
				m_list.addAll(TechnologyModel.parse(jsonArray));				
				m_adapter.notifyDataSetChanged();
				// Advanced by the rows actually returned, not by m_ulRowCount.
				m_ulStartRow = m_ulStartRow + jsonArray.size();
	            m_listview.onComplete();
				//如果返回的数据条数小于初始时设定的条数，则代表数据已经加载完毕
				if (jsonArray.size() < m_ulRowCount){
					m_listview.setHasMoreData(false);
				} else {
					m_listview.setHasMoreData(true);
				}																						
			}
			@Override
			public void onFailure(String string) {
				updateSuccessView();  //加载数据失败
				// The offset is left unchanged, so the next pull retries the same page.
				m_listview.onComplete();							
			}
		});		
	}

}
