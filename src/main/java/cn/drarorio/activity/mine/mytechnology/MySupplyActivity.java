/*
 * Supplies the title and the four supply-side pages to MyTechnologyStateActivity, in tab order
 * draft, under review (02), published (03), returned. The two state pages use supply = true, so
 * they fetch supply lists.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的供应（我有专利/技术/服务）按状态分页。草稿页与审核中页互相刷新（Tech*Adapter 经这两个字段）。
 */
public class MySupplyActivity extends MyTechnologyStateActivity {

	public Fragment fragmentDraf;
	public Fragment fragmentCheck;

	@Override
	protected String GetTitleText() {
		return "我的供应";
	}

	@Override
	protected List<Fragment> CreateFragments() {
		fragmentDraf = new MySupplyDraftListFragment();
		fragmentCheck = MyTechnologyStateListFragment.newInstance(true, "02");
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(fragmentDraf);
		list.add(fragmentCheck);
		list.add(MyTechnologyStateListFragment.newInstance(true, "03"));
		list.add(new MySupplyReturnListFragment());
		return list;
	}
}
