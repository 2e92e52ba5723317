/*
 * Entry screen for the user's orders: two rows each open MyServerDoneActivity, passing type "1"
 * for the service row and "2" for the need row. The right title button shows a publish popup whose
 * items open the post-need or post-service screens. The screen loads no data and marks itself
 * loaded at once.
 */
package cn.drarorio.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyServerOrderActivity extends BaseActivity {

    private RelativeLayout m_layoutServer;
    private RelativeLayout m_layoutNeed;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_order;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Enables the right title button and labels it; its taps arrive in action_Right1.
        setTitle("我的订单");
        setShowRight1(true);
        setTvRight1("发布");

        m_layoutServer = (RelativeLayout) findViewById(R.id.layout_server);
        m_layoutNeed = (RelativeLayout) findViewById(R.id.layout_need);

        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(MyServerOrderActivity.this,MyServerDoneActivity.class);
                intent.putExtra("type","1");
                jumpActivity(intent);
            }
        });

        m_layoutNeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(MyServerOrderActivity.this,MyServerDoneActivity.class);
                intent.putExtra("type","2");
                jumpActivity(intent);
            }
        });

    }

    @Override
    protected void loadData() {

        // No request is made, so the success view is shown directly.
        updateSuccessView();

    }

    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(v);
    }

    /**
     * 发布弹框
     */
    private void ShowPopupWindow(View view) {

        // The post-need item is always first; the post-service item is added second only when the
        // application flag m_bIsService is set.
        List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();

        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon__have_service;
        model.m_szName = "发布需求";
        list.add(model);

        if(((MyApplication)getApplication()).m_bIsService){

            BasePopUpWindowModel model1 = new BasePopUpWindowModel();
            model1.m_nId = R.mipmap.icon__find_service;
            model1.m_szName = "发布服务";
            list.add(model1);
        }

        // Delegates to the three-argument overload with the built list; popup positions match the
        // list order, so position 1 only exists when the service item was added.
        ShowPopupWindow(view, list,
                new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {

                        switch (position) {
                            case 0:

                                Intent intent = new Intent(MyServerOrderActivity.this,MyServerPostNeedActivity.class);
                                jumpActivity(intent);
                                break;
                            case 1:

                                Intent intentServer = new Intent(MyServerOrderActivity.this,MyServerPostServerActivity.class);
                                jumpActivity(intentServer);
                                break;
                        }

                    }
                });
    }
}
