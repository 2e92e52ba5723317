/*
 * Shows the static technology-help layout titled 技术帮助; with no data to load, loadData marks the
 * view successful right away.
 */
package cn.drarorio.activity.homePage.technology;

import android.os.Bundle;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

/**
 * @类描述：技术帮助界面
 */
public class TechnologyHelpActivity extends BaseActivity{
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_technology_help;
	}

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("技术帮助");

    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


}
