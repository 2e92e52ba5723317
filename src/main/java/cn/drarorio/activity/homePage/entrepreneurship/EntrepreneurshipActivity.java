/*
 * Hub screen with four tappable rows. Two rows open EntrepreneurshipAccountActivity with a "type"
 * extra, "1" for the certificate guide and "2" for the account guide. The other two open
 * PolicyActivity and ServerActivity without extras. All setup happens in initViews, which finds
 * the views, sizes the top image through CMTool and wires the listeners. loadData only switches
 * the screen to its loaded state.
 */
package cn.drarorio.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drarorio.R;
import cn.drarorio.activity.homePage.policy.PolicyActivity;
import cn.drarorio.activity.homePage.server.ServerActivity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;

/**
 * 创业通
 * */
public class EntrepreneurshipActivity extends BaseActivity {

    private ImageView m_iamgeTop;//顶部图片。
    private LinearLayout m_layoutCard;//领证照
    private LinearLayout m_layoutAccount;//开账户
    private LinearLayout m_findPolicy;//找政策
    private LinearLayout m_findService;//找服务


    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneurship;
    }

    /**
     * There is nothing to read from the launching intent, because this screen has no variants.
     */
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创业通");


        m_iamgeTop=(ImageView)findViewById(R.id.iamge_top);
        m_layoutCard=(LinearLayout)findViewById(R.id.layout_card);
        m_layoutAccount=(LinearLayout)findViewById(R.id.layout_account);
        m_findPolicy=(LinearLayout)findViewById(R.id.find_policy);
        m_findService=(LinearLayout)findViewById(R.id.find_service);


        //设置大小
        CMTool.setHeightLinearLayout(this,m_iamgeTop,1080,426,1.0f,0);



        // Each listener only builds an Intent and hands it to jumpActivity from BaseActivity, so
        // all four rows navigate the same way.
        m_layoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到领证照
                Intent intent=new Intent(EntrepreneurshipActivity.this,EntrepreneurshipAccountActivity.class);
                // This must stay exactly "1", because that is the only value the target compares
                // against. Any other string would make this row show the account image instead.
                intent.putExtra("type","1");
                jumpActivity(intent);
            }
        });
        m_layoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到开账户
                Intent intent=new Intent(EntrepreneurshipActivity.this,EntrepreneurshipAccountActivity.class);
                // The target never tests for "2" itself; it shows the account image for any value
                // other than "1", so this literal only has to differ from "1".
                intent.putExtra("type","2");
                jumpActivity(intent);
            }
        });
        m_findPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转到找政策
                jumpActivity(new Intent(EntrepreneurshipActivity.this,PolicyActivity.class));

            }
        });
        m_findService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到找服务
               jumpActivity(new Intent(EntrepreneurshipActivity.this,ServerActivity.class));
            }
        });



    }


    @Override
    protected void loadData() {
        // No request is made, so the view is switched to success right after the layout is built.
        updateSuccessView();
    }
}
