/*
 * Shows one of two fixed guide images, chosen by the string extra "type" from the launching
 * intent: "1" picks the certificate guide and any other value picks the account guide. The title,
 * the image and the view size all come from the same branch. Nothing is fetched, so the screen is
 * marked loaded at once.
 */
package cn.drarorio.activity.homePage.entrepreneurship;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.CMTool;

public class EntrepreneurshipAccountActivity extends BaseActivity {
    private ImageView m_iamgeBg;//背景图片。
    private String m_type="1";//类型；


    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneurship_account;
    }

    @Override
    protected void initVariables() {
        // Overwrites the field's "1" default; if the intent has no "type" extra, m_type becomes
        // null and initViews takes the account branch.
        m_type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_iamgeBg=(ImageView)findViewById(R.id.iamge_bg);


        Bitmap bitmap;

        // Putting the constant first keeps a null m_type from throwing, so a missing extra shows
        // the account image.
        if("1".equals(m_type)){
            setTitle("领证照");

            bitmap = CMTool.readBitMap(this, R.mipmap.entrepreneurshi_procedure); //获得图片
            //设置大小
            CMTool.setHeightLinearLayout(this,m_iamgeBg,768,1994,1.0f,0);

        }else{
            setTitle("开账户");

            bitmap = CMTool.readBitMap(this, R.mipmap.entrepreneurshi_accountp); //获得图片
            //设置大小
            CMTool.setHeightLinearLayout(this,m_iamgeBg,768,1830,1.0f,0);

        }



        m_iamgeBg.setImageBitmap(bitmap);


    }


    @Override
    protected void loadData() {

        updateSuccessView();
    }
}
