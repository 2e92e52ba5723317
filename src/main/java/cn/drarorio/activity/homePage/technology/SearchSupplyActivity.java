/*
 * Hosts a TechnologySupplyFragment in R.id.layout_expert of the shared search layout, handing it
 * the "key" intent extra through its public m_szKey field.
 */
package cn.drarorio.activity.homePage.technology;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

/**
 * @类描述：技术供应查询界面
 */
public class SearchSupplyActivity extends BaseActivity {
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
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TechnologySupplyFragment fragment = new TechnologySupplyFragment();
        // Assigned before add and commit, so the fragment already holds the key when the
        // transaction attaches it.
        fragment.m_szKey = getIntent().getStringExtra("key");
        transaction.add(R.id.layout_expert, fragment);
        transaction.commit();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("技术供应");
    }

    @Override
    protected void loadData() {
        // This activity fetches nothing itself, so the view is marked successful at once.
        updateSuccessView();
    }

}
