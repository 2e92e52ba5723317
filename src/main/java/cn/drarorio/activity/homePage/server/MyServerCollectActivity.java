/*
 * Shows the user's collections in three tabs, organisations, services and needs, each backed by
 * its own fragment in a ViewPager. Tapping a tab header only moves the ViewPager, and the pager's
 * page-change listener then calls setPageSelected to restyle the headers. This keeps swiping and
 * tapping on one path. Tab index, fragment list index and setPageSelected's position must agree: 0
 * is organisations, 1 is services, 2 is needs.
 */
package cn.drarorio.activity.homePage.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyServerCollectActivity extends BaseActivity
{
	//组织
	private LinearLayout m_layoutOrg;
	/**
	 * Each tab has a text label plus an underline image shown only when that tab is selected.
	 */
	private TextView     m_textOrg;
	private ImageView    m_lineOrg;
	//服务
	private LinearLayout m_layoutServer;
	private TextView     m_textServer;
	private ImageView    m_lineServer;
	//需求
	private LinearLayout m_layoutNeed;
	private TextView     m_textNeed;
	private ImageView    m_lineNeed;
	//viewpager
	private ViewPager    m_viewPager;
	//列表
	private List<Fragment> m_listFragment = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle("我的收藏");
		updateSuccessView();
		
		m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
		m_textServer   = (TextView) findViewById(R.id.text_server);
		m_lineServer   = (ImageView) findViewById(R.id.line_server);
		m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);
		m_textOrg   = (TextView) findViewById(R.id.text_org);
		m_lineOrg   = (ImageView) findViewById(R.id.line_org);
		m_layoutNeed = (LinearLayout) findViewById(R.id.layout_need);
		m_textNeed   = (TextView) findViewById(R.id.text_need);
		m_lineNeed   = (ImageView) findViewById(R.id.line_need);
		// The headers' click handlers use this ViewPager, so it must be found before they can run.
		m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
		
		m_layoutOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_viewPager.setCurrentItem(0);
			}
		});

		m_layoutServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_viewPager.setCurrentItem(1);
			}
		});

		m_layoutNeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				m_viewPager.setCurrentItem(2);
			}
		});

		//组织
		Fragment orgFragment = new MyServerCollectListOrgFragment();
		// Adding order fixes page indices, matching the 0/1/2 used in the header click listeners.
		m_listFragment.add(orgFragment);
		//服务
		Fragment serverFragment = new MyServerCollectListFragment();
		m_listFragment.add(serverFragment);
		//需求
		Fragment needFragment = new MyServerCollectListNeedFragment();
		m_listFragment.add(needFragment);
		//viewpager
		m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// Setting the adapter after the fragments are added makes getCount report 3.
		m_viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void initVariables() {
		
	}

	@Override
	protected void loadData() {
		//显示第一个标签
		m_layoutOrg.performClick();
		// setPageSelected(0) is also called directly, so the highlight does not depend on the
		// pager firing onPageSelected for the page it already shows.
		setPageSelected(0);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_server_collect_list;
	}

	/**
	 * 设置第某标签处于选中状态
	 */
	private void setPageSelected(int position)
	{
		// All three headers are first reset to grey text with a hidden underline, and then only
		// the chosen one is highlighted. A position outside 0 to 2 therefore leaves every tab
		// unselected.
		m_textServer.setSelected(false);
		m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineServer.setVisibility(View.INVISIBLE);
		// The underline colour is set to red even in the reset state, so showing it later only
		// needs a visibility change.
		m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));

		m_textOrg.setSelected(false);
		m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineOrg.setVisibility(View.INVISIBLE);
		m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));

		m_textNeed.setSelected(false);
		m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineNeed.setVisibility(View.INVISIBLE);
		m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));

		if (position == 0)
		{
			m_textOrg.setSelected(true);
			m_textOrg.setTextColor(getResources().getColor(R.color.red));
			m_lineOrg.setVisibility(View.VISIBLE);
			m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if(position == 1)
		{
			m_textServer.setSelected(true);
			m_textServer.setTextColor(getResources().getColor(R.color.red));
			m_lineServer.setVisibility(View.VISIBLE);
			m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
		}
		else if(position == 2)
		{
			m_textNeed.setSelected(true);
			m_textNeed.setTextColor(getResources().getColor(R.color.red));
			m_lineNeed.setVisibility(View.VISIBLE);
			m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * viewpager的页面改变事件
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			//显示指定位置的标题
			setPageSelected(position);
		}
	}

	/**
	 * 组织、服务、需求列表切换
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter asks for an item only when the FragmentManager does not already
			// hold that page, so these instances are reused, not rebuilt.
			return m_listFragment.get(position);
		}

		@Override
		public int getCount()
		{
			return m_listFragment.size();
		}
	}
}
