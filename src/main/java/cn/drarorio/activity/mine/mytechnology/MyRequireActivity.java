/*
 * Supplies the title and the four demand-side pages to MyTechnologyStateActivity, in tab order
 * draft, under review (02), published (03), returned. Both state pages are built with supply =
 * false, so they fetch demand lists.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的需求（我找专利/技术/服务）按状态分页。草稿页与审核中页互相刷新（Tech*Adapter 经这两个字段）。
 */
public class MyRequireActivity extends MyTechnologyStateActivity {

	public Fragment m_fragmentDraf;
	public Fragment m_fragmentCheck;

	@Override
	protected String GetTitleText() {
		return "我的需求";
	}

	@Override
	protected List<Fragment> CreateFragments() {
		m_fragmentDraf = new MyRequireDraftListFragment();
		m_fragmentCheck = MyTechnologyStateListFragment.newInstance(false, "02");
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(m_fragmentDraf);
		list.add(m_fragmentCheck);
		list.add(MyTechnologyStateListFragment.newInstance(false, "03"));
		list.add(new MyRequireReturnListFragment());
		return list;
	}
}
