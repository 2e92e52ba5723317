/*
 * Hosts a NewsInterpretationFragment in R.id.layout_expert and sets a fixed title. The search
 * "key" extra is passed by writing the fragment's m_szKey field before the add transaction is
 * committed. loadData only switches the screen to its success view.
 */
package cn.drarorio.activity.homePage.policy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

public class SearchInterpretationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_expert_search;
	}

	@Override
	protected void initVariables() {

		FragmentManager fgm=getSupportFragmentManager();
		FragmentTransaction transaction = fgm.beginTransaction();
		NewsInterpretationFragment fragmentNews = new NewsInterpretationFragment();
		// Assigned before commit, while the fragment has not yet been attached.
		fragmentNews.m_szKey=getIntent().getStringExtra("key");
		transaction.add(R.id.layout_expert, fragmentNews);
		transaction.commit();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("政策解读");
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

}
