/*
 * Hosts four list pages in a ViewPager under four tab headers. Tab clicks move the pager and page
 * changes restyle the tabs, so both directions meet at the page index. Subclasses provide the
 * title and the fragment list. initViews wires the tab clicks, then calls CreateFragments and sets
 * the adapter, and loadData styles tab 0 as selected for the page shown first.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

import java.util.List;

/**
 * 我的供应 / 我的需求 的共同部分：草稿(01)、审核中(02)、已发布(03)、退回(04) 四页，
 * 页签与 ViewPager 的顺序同 CreateFragments 返回的顺序（同 MyTechnologyCollectActivity）。
 */
public abstract class MyTechnologyStateActivity extends BaseActivity {

	/**
	 * The three arrays are indexed together: entry i of each belongs to tab i and page i.
	 */
	private static final int[] TAB_LAYOUT_IDS = { R.id.layout_tab0, R.id.layout_tab1, R.id.layout_tab2, R.id.layout_tab3 };
	private static final int[] TAB_TEXT_IDS = { R.id.text_tab0, R.id.text_tab1, R.id.text_tab2, R.id.text_tab3 };
	private static final int[] TAB_LINE_IDS = { R.id.line_tab0, R.id.line_tab1, R.id.line_tab2, R.id.line_tab3 };

	private ViewPager m_viewpager;
	private List<Fragment> m_listFragment;

	@Override
	public int getMainLayout() {
		return R.layout.activity_my_technology_state;
	}

	@Override
	protected void initVariables() {
	}

	/** 四页的列表，依次为草稿、审核中、已发布、退回 */
	protected abstract List<Fragment> CreateFragments();

	protected abstract String GetTitleText();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle(GetTitleText());
		m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);
		for (int i = 0; i < TAB_LAYOUT_IDS.length; i++) {
			// A final copy is needed because the anonymous listener can only capture final or
			// effectively final locals, and the loop variable i changes.
			final int nIndex = i;
			findViewById(TAB_LAYOUT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_viewpager.setCurrentItem(nIndex);
				}
			});
		}
		m_listFragment = CreateFragments();
		// 四页都保留，审核中/草稿页的 updateData 随时可用
		m_viewpager.setOffscreenPageLimit(m_listFragment.size() - 1);
		m_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				setPageSelected(index);
			}
		});
		m_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt instance, so each page is the same fragment object the
				// subclass kept in its fields.
				return m_listFragment.get(position);
			}

			@Override
			public int getCount() {
				return m_listFragment.size();
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
		setPageSelected(0);
	}

	private void setPageSelected(int index) {
		for (int i = 0; i < TAB_TEXT_IDS.length; i++) {
			TextView text = (TextView) findViewById(TAB_TEXT_IDS[i]);
			ImageView line = (ImageView) findViewById(TAB_LINE_IDS[i]);
			text.setSelected(i == index);
			// The selected tab gets red text and a visible underline. The others get tvc6 text and
			// an INVISIBLE line, which keeps its space so the tab row does not shift.
			text.setTextColor(getResources().getColor(i == index ? R.color.red : R.color.tvc6));
			line.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
