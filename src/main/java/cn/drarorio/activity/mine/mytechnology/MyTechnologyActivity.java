/*
 * Acts as the hub screen for the user's technology listings. Three rows open the supply, require
 * and collection list activities, and the right-hand title action, labeled "发布", opens a popup
 * with six entries. ShowPopupWindow(View) builds those entries and hands them, with a click
 * listener, to the three-argument ShowPopupWindow inherited from BaseActivity. The listener turns
 * the clicked position into one of six target activities. No data is fetched, so loadData only
 * calls updateSuccessView.
 */
package cn.drarorio.activity.mine.mytechnology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class MyTechnologyActivity extends BaseActivity {
    /**
     * Each of these rows opens one list activity through jumpActivity when tapped.
     */
    private RelativeLayout layoutSupply;
    private RelativeLayout layoutRequire;
    private RelativeLayout layoutCollect;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology;
    }

    /**
     * This screen reads no Intent extras, so there is nothing to set up here.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的技术通");
        // Shows and labels the first right-hand title action. Its handling is the action_Right1
        // override below.
        setShowRight1(true);
        setTvRight1("发布");

        layoutSupply = (RelativeLayout)findViewById(R.id.layout_supply);
        layoutRequire = (RelativeLayout)findViewById(R.id.layout_require);
        layoutCollect = (RelativeLayout)findViewById(R.id.layout_collect);

        layoutSupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this,MySupplyActivity.class);
                jumpActivity(intent);
            }
        });
        layoutRequire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this,MyRequireActivity.class);
                jumpActivity(intent);
            }
        });
        layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTechnologyActivity.this,MyTechnologyCollectActivity.class);
                jumpActivity(intent);
            }
        });
    }



    @Override
    public void action_Right1(View view) {
        ShowPopupWindow(view);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void ShowPopupWindow(View v){
        // Entry order matters. The switch below maps positions 0 to 5 to targets in the same order
        // these entries are added, so adding or reordering entries needs a matching change there.
        List<BasePopUpWindowModel> list=new ArrayList<>();
        BasePopUpWindowModel publishWindowModel=new BasePopUpWindowModel();
        // m_nId receives a mipmap drawable id rather than a record id, and m_szName holds the
        // entry's label.
        publishWindowModel.m_nId = R.mipmap.icon__have_patent;
        publishWindowModel.m_szName = "我有专利";
        list.add(publishWindowModel);
        BasePopUpWindowModel publishWindowModel2=new BasePopUpWindowModel();
        publishWindowModel2.m_nId = R.mipmap.icon__have_technology;
        publishWindowModel2.m_szName = "我有技术";
        list.add(publishWindowModel2);
        BasePopUpWindowModel publishWindowModel3=new BasePopUpWindowModel();
        publishWindowModel3.m_nId = R.mipmap.icon__have_service;
        publishWindowModel3.m_szName = "我有服务";
        list.add(publishWindowModel3);

        // The first three entries lead to Post activities and these last three lead to Find
        // activities, each group in patent, technology, service order.
        BasePopUpWindowModel publishWindowModel4=new BasePopUpWindowModel();
        publishWindowModel4.m_nId = R.mipmap.icon__find_patent;
        publishWindowModel4.m_szName = "我找专利";
        list.add(publishWindowModel4);
        BasePopUpWindowModel publishWindowModel5=new BasePopUpWindowModel();
        publishWindowModel5.m_nId = R.mipmap.icon__find_technology;
        publishWindowModel5.m_szName = "我找技术";
        list.add(publishWindowModel5);
        BasePopUpWindowModel publishWindowModel6=new BasePopUpWindowModel();
        publishWindowModel6.m_nId = R.mipmap.icon__find_service;
        publishWindowModel6.m_szName = "我找服务";
        list.add(publishWindowModel6);

        // This calls the inherited three-argument overload, not this method again; the argument
        // counts differ.
        ShowPopupWindow(v,list,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
                // Positions 0 to 2 open PostPatentActivity, PostTechnologyActivity and
                // PostServiceActivity; 3 to 5 open the matching Find activities. Any other
                // position falls to default and does nothing.
                switch (index){
                    case 0:
                    {
                        Intent intent = new Intent(MyTechnologyActivity.this, PostPatentActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    case 1:{
                        Intent intent = new Intent(MyTechnologyActivity.this, PostTechnologyActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    case 2:{
                        Intent intent = new Intent(MyTechnologyActivity.this, PostServiceActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    case 3: {
                        Intent intent = new Intent(MyTechnologyActivity.this, FindPatentActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    case 4: {
                        Intent intent = new Intent(MyTechnologyActivity.this, FindTechnologyActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    case 5:{
                        Intent intent = new Intent(MyTechnologyActivity.this, FindServiceActivity.class);
                        jumpActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
