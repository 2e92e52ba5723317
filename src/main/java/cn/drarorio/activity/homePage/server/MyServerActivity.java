/*
 * Shows the "我的服务通" hub, where each row opens another screen of the service module. One flag,
 * MyApplication.m_bIsService, decides both which rows are visible and which items the publish
 * popup holds, so for a non-provider those rows and the second menu item are absent. The title
 * bar's right button calls action_Right1, which builds the popup menu. Each menu position maps to
 * a posting screen.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务通
 */
public class MyServerActivity extends BaseActivity
{
	/**
	 * Each RelativeLayout is a tappable row whose click listener, set in initViews, opens one
	 * target activity.
	 */
	private RelativeLayout m_layoutNeedNo;
	private RelativeLayout m_layoutServerNo;
	private RelativeLayout m_layoutServer;
	private RelativeLayout m_layoutNeed;
	private RelativeLayout m_layoutCollect;
	//用户需求
	private RelativeLayout m_layoutUserNeed;

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server;
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的服务通");
		setShowRight1(true);
		setTvRight1("发布");
		
		m_layoutNeedNo = (RelativeLayout)findViewById(R.id.layout_need_no);
		m_layoutServerNo   = (RelativeLayout)findViewById(R.id.layout_server_no);
		m_layoutServer  = (RelativeLayout)findViewById(R.id.layout_server);
		m_layoutNeed    = (RelativeLayout)findViewById(R.id.layout_need);
		m_layoutCollect = (RelativeLayout)findViewById(R.id.layout_collect);
		m_layoutUserNeed= (RelativeLayout)findViewById(R.id.layout_user_need);
		//服务商才显示接单和用户需求入口
		if(((MyApplication)getApplication()).m_bIsService)
		{
			// Provider-only rows: the order-taking list and the user-needs list.
			m_layoutServerNo.setVisibility(View.VISIBLE);
			m_layoutUserNeed.setVisibility(View.VISIBLE);
		}else
		{
			m_layoutServerNo.setVisibility(View.GONE);
			m_layoutUserNeed.setVisibility(View.GONE);
		}

		//点击跳往抢单列表
		m_layoutNeedNo.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(MyServerActivity.this, MyServerDoneNoNeedListActivity.class);
					MyServerActivity.this.jumpActivity(intent);
				}
			});

		//点击跳往接单列表
		m_layoutServerNo.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(MyServerActivity.this, MyServerDoneNoServerListActivity.class);
						MyServerActivity.this.jumpActivity(intent);
					}
				});

		//点击跳往服务列表
		m_layoutServer.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(MyServerActivity.this, MyServerDoneActivity.class);
						// MyServerDoneActivity is opened for both services and needs, and the
						// "type" string extra selects which: "1" for services, "2" for needs.
						intent.putExtra("type", "1");
						MyServerActivity.this.jumpActivity(intent);
					}
				});

		//点击跳往需求列表
		m_layoutNeed.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(MyServerActivity.this, MyServerDoneActivity.class);
						intent.putExtra("type", "2");
						MyServerActivity.this.jumpActivity(intent);
					}
				});

		//点击跳往收藏列表
		m_layoutCollect.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(MyServerActivity.this, MyServerCollectActivity.class);
						MyServerActivity.this.jumpActivity(intent);
					}
				});
		//点击跳往用户需求
		m_layoutUserNeed.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The user-needs row opens the message list screen, not a needs list.
						Intent intent = new Intent(MyServerActivity.this, MyServerSendMsgListActivity.class);
						MyServerActivity.this.jumpActivity(intent);
					}
				});
	}

	@Override
	protected void loadData() 
	{
		// Nothing is fetched here; the success view is shown at once.
		updateSuccessView();
	}

	/**
	 * 标题栏右按钮，点击事件，发布需求或服务
	 */
	@Override
	public void action_Right1(View v)
	{
		ShowPopupWindow(v);
	}
	
	/**
	 * 显示菜单对话框
	 */
	private void ShowPopupWindow(View v)
	{
		// The popup's item order defines the positions handled in the click listener below.
		List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
		//发布需求
		BasePopUpWindowModel model = new BasePopUpWindowModel();
		model.m_nId		  = R.mipmap.icon__have_service;
		model.m_szName    = "发布需求";
		list.add(model);
		//服务商才可发布服务
		if(((MyApplication)getApplication()).m_bIsService)
		{
			//发布服务
			BasePopUpWindowModel model1 = new BasePopUpWindowModel();
			// Only providers get this second item, so position 1 exists only when m_bIsService is
			// true.
			model1.m_nId		= R.mipmap.icon__find_service;
			model1.m_szName     = "发布服务";
			list.add(model1);
		}
		
		ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent; 
				// Positions follow the list built above, so adding or reordering items means
				// updating these cases too. Any position without a case is ignored.
				switch (position) {
				case 0:
					//发布需求
					intent = new Intent(MyServerActivity.this, MyServerPostNeedActivity.class);
					jumpActivity(intent);
					break;
					
				case 1:
					//发布服务
					intent = new Intent(MyServerActivity.this, MyServerPostServerActivity.class);
					jumpActivity(intent);
					break;
				}
			}
		});
	}
}
