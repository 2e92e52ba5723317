/*
 * Menu screen with two rows: one opens MySubscribePolicyActivity and the other opens
 * MyCollectActivity, both through the base class's jumpActivity.
 */
package cn.drarorio.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drarorio.R;
import cn.drarorio.activity.homePage.collect.MyCollectActivity;
import cn.drarorio.common.base.BaseActivity;

/**
 *
 * 我的政策通
 */
public class MyPolicyActivity extends BaseActivity {
    private RelativeLayout      m_mySubscribe,m_myFavourite;


    @Override
    public int getMainLayout() {
        return R.layout.activity_mine_mypolicy;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Both rows must exist in activity_mine_mypolicy; their listeners keep no state and only
        // start the next screen.
        m_mySubscribe  = (RelativeLayout)getViewById(R.id.layout_mysubscribe);
        m_myFavourite  = (RelativeLayout)getViewById(R.id.layout_myfavourite);
        setTitle("我的政策通");

        m_mySubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(MyPolicyActivity.this, MySubscribePolicyActivity.class);
                jumpActivity(intent);
            }
        });
        m_myFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MyPolicyActivity.this, MyCollectActivity.class);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; loadData only calls updateSuccessView, leaving the menu built
        // in initViews as the content.
        updateSuccessView();
    }
}
