/*
 * Shows the user's collected items as three swipeable list pages under a three-tab header. Tapping
 * a header only moves the ViewPager. Every page change, whether from a tap or a swipe, reaches
 * setPageSelected through MyOnPageChangeListener, and that method restyles the headers.
 * m_listFragment is filled in initViews, and both the adapter and onActivityResult use it. Its
 * order (0, 1, 2) must therefore match the header indices. loadData depends on the header views
 * that initViews looks up.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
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

public class MyTechnologyCollectActivity extends BaseActivity {

	/**
	 * Each tab is made of three views: a layout that takes the click, a text label that is
	 * selected and recoloured, and an underline image that is visible only on the current tab.
	 */
	private LinearLayout m_layoutRequire;
	private TextView m_textRequire;
	private ImageView m_lineRequire;
	private LinearLayout m_layoutSupplay;
	private TextView m_textSupplay;
	private ImageView m_lineSupplay;
	private LinearLayout m_layoutExpert;
	private TextView m_textExpert;
	private ImageView m_lineExpert;
	private ViewPager m_viewpager;
	/**
	 * Pages in display order. Position 0 pairs with the require header, 1 with supply and 2 with
	 * expert. The adapter and onActivityResult both read this list by index.
	 */
	private List<Fragment> m_listFragment = new ArrayList<>();

	private int m_nIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("我的收藏");
		updateSuccessView();

		m_layoutExpert = (LinearLayout) findViewById(R.id.layout_expert);
		m_textExpert = (TextView) findViewById(R.id.text_expert);
		m_lineExpert = (ImageView) findViewById(R.id.line_expert);

		m_layoutSupplay = (LinearLayout) findViewById(R.id.layout_supplay);
		m_textSupplay = (TextView) findViewById(R.id.text_supplay);
		m_lineSupplay = (ImageView) findViewById(R.id.line_supplay);

		m_layoutRequire = (LinearLayout) findViewById(R.id.layout_require);
		m_textRequire = (TextView) findViewById(R.id.text_require);
		m_lineRequire = (ImageView) findViewById(R.id.line_require);

		m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

		// The listener only changes the pager item. Styling follows when the pager reports the new
		// page to onPageSelected.
		m_layoutRequire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewpager.setCurrentItem(0);
			}
		});

		m_layoutSupplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewpager.setCurrentItem(1);
			}
		});

		m_layoutExpert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_viewpager.setCurrentItem(2);
			}
		});

		// The order of these adds fixes each fragment's page position, so it must stay in step
		// with the setCurrentItem indices above.
		Fragment fragmentRequire = new MyCollectRequireListFragment();
		m_listFragment.add(fragmentRequire);

		Fragment fragmentSupply = new MyCollectSupplyListFragment();
		m_listFragment.add(fragmentSupply);

		Fragment fragmentExpert = new MyCollectExpertListFragment();
		m_listFragment.add(fragmentExpert);

		m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		m_viewpager.setAdapter(pagerAdapter);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_technology_collect_list;
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void loadData() {
		// The pager already starts on item 0, and ViewPager does not report a page change when the
		// requested item is already current. setPageSelected(0) is therefore called directly so
		// the first header is highlighted.
		m_layoutRequire.performClick();
		setPageSelected(0);
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			setPageSelected(index);
		}
	}

	/**
	 * Resets all three headers to the tvc6 text colour with a hidden underline, then highlights
	 * only the one matching index. An index outside 0–2 leaves all three unselected.
	 */
	private void setPageSelected(int index) {
		this.m_nIndex = index;
		m_textExpert.setSelected(false);
		m_textExpert.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineExpert.setVisibility(View.INVISIBLE);
		m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));

		m_textSupplay.setSelected(false);
		m_textSupplay.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineSupplay.setVisibility(View.INVISIBLE);
		m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));

		m_textRequire.setSelected(false);
		m_textRequire.setTextColor(getResources().getColor(R.color.tvc6));
		m_lineRequire.setVisibility(View.INVISIBLE);
		m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));
		if (index == 0) {
			m_textRequire.setSelected(true);
			m_textRequire.setTextColor(getResources().getColor(R.color.red));
			m_lineRequire.setVisibility(View.VISIBLE);
			m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (index == 1) {
			m_textSupplay.setSelected(true);
			m_textSupplay.setTextColor(getResources().getColor(R.color.red));
			m_lineSupplay.setVisibility(View.VISIBLE);
			m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (index == 2) {
			m_textExpert.setSelected(true);
			m_textExpert.setTextColor(getResources().getColor(R.color.red));
			m_lineExpert.setVisibility(View.VISIBLE);
			m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 is forwarded only to the third page's fragment. A code of 3 goes to
		// the first two. Any other code reaches only the superclass.
		if (resultCode == 1) {
			Fragment fragment = m_listFragment.get(2);
			fragment.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == 3) {
			Fragment fragmentRequire = m_listFragment.get(0);
			fragmentRequire.onActivityResult(requestCode, resultCode, data);
			Fragment fragmentSupply = m_listFragment.get(1);
			fragmentSupply.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Serves pages straight from m_listFragment, so the page count is always the size of that
	 * list.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return m_listFragment.get(position);
		}

		@Override
		public int getCount() {
			return m_listFragment.size();
		}
	}

}
