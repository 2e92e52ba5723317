/*
 * Hosts an ExpertFragment in R.id.layout_expert, handing it the intent's search key and company
 * flag. The same flag chooses the title, so initViews relies on initVariables having set
 * m_bCompany first.
 */
package cn.drarorio.activity.homePage.technology;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;

public class ExpertSearchActivity extends BaseActivity {

    /*是否是企业*/
    private boolean m_bCompany = false;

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

        //获取Fragment管理者
        FragmentManager fragmentManager=this.getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        ExpertFragment expertFragment=new ExpertFragment();

        // A missing "key" extra gives the fragment null.
        expertFragment.m_szKey = getIntent().getStringExtra("key");
        m_bCompany = getIntent().getBooleanExtra("company", false);
        expertFragment.m_bCompany = m_bCompany;

        //添加Fragment
        transaction.add(R.id.layout_expert, expertFragment);
        //提交事务
        transaction.commit();
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (m_bCompany)
            setTitle("企业");
        else
            setTitle("专家团队");
    }

    @Override
    protected void loadData() {
        // No fetch of its own here; the success view is shown at once.
        updateSuccessView();
    }
}
