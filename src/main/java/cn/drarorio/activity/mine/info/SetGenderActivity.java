/*
 * Lets the user choose male or female on the local user profile, where 0 means male and 1 female.
 * initViews reads the profile from the application, marks the current value with a check image and
 * gives each row a click handler. Tapping the other gender updates the profile field, calls
 * SetUserInfo and closes; tapping the current gender just closes.
 */
package cn.drarorio.activity.mine.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ImsUserInfo;

/**
 * 设置性别
 */
public class SetGenderActivity extends BaseActivity {

    private ImageView m_maleImage;
    private ImageView m_femaleImage;
    private RelativeLayout m_maleLayout;
    private RelativeLayout m_femaleLayout;
    private ImsUserInfo m_userInfo;
    private MyApplication m_application;

    @Override
    public int getMainLayout() {
        return R.layout.activity_set_gender;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("性别");
        m_application = (MyApplication) getApplication();
        m_userInfo = m_application.GetLocalUserInfo();

        m_maleLayout = (RelativeLayout) findViewById(R.id.userset_male_layout);
        m_femaleLayout = (RelativeLayout) findViewById(R.id.userset_female_layout);

        m_maleImage = (ImageView) findViewById(R.id.set_male_image);
        m_femaleImage = (ImageView) findViewById(R.id.set_female_image);

        // Any value other than 0 shows female as checked.
        if (m_userInfo.m_usGender==0){
            m_maleImage.setImageResource(R.mipmap.accept);
            m_femaleImage.setImageResource(R.mipmap.mine_arrow);
        }else{
            m_maleImage.setImageResource(R.mipmap.mine_arrow);
            m_femaleImage.setImageResource(R.mipmap.accept);
        }

        m_maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a stored 1 switches to male; 0 or any other value closes without sending.
                // The field is set before SetUserInfo is called.
                if (m_userInfo.m_usGender==1){  //本来是女性
                    m_userInfo.m_usGender=0;  //改变状态
                    m_maleImage.setImageResource(R.mipmap.accept);
                    m_femaleImage.setImageResource(R.mipmap.mine_arrow);

                    m_application.m_IMCImpl.SetUserInfo(); // 发送后台个人信息设置
                }
                // Closes whether or not anything changed, so the image swap above is seen only
                // briefly.
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a stored 0 switches to female; 1 or any other value closes without sending.
                if (m_userInfo.m_usGender==0){ //本来是男
                         //改变状态
                    m_userInfo.m_usGender=1;
                    m_maleImage.setImageResource(R.mipmap.mine_arrow);
                    m_femaleImage.setImageResource(R.mipmap.accept);

                    m_application.m_IMCImpl.SetUserInfo(); // 发送后台个人信息设置
                }
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
}
