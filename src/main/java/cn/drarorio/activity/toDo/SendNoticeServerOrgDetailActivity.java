package cn.drarorio.activity.toDo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.login.LoginActvity;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.model.ToDoModel;
import cn.drarorio.utils.CMTool;

/**
 * 方案征集/用户咨询详情：标题、时间、内容和发送者的联系方式（m_szData 为“姓名,电话”）。
 */
public class SendNoticeServerOrgDetailActivity extends BaseActivity {

    private ToDoModel m_model;
    private String m_szName = "";
    private String m_szPhone = "";

    @Override
    public int getMainLayout() {
        return R.layout.activity_send_notice_server_org_detail;
    }

    @Override
    protected void initVariables() {
        // The "model" extra is required, since m_model is dereferenced on the next line.
        m_model = getIntent().getParcelableExtra("model");
        String szData = m_model.m_szData == null ? "" : m_model.m_szData;
        // Splits at the first comma, so "A,B,C" gives name "A" and phone "B,C". With no comma the
        // whole string is the name and the phone stays empty.
        if (szData.contains(",")) {
            m_szName = szData.substring(0, szData.indexOf(","));
            m_szPhone = szData.substring(szData.indexOf(",") + 1);
        } else {
            m_szName = szData;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("方案征集");
        updateSuccessView();

        ((TextView) findViewById(R.id.text_notice_title)).setText(m_model.m_szTitle);
        ((TextView) findViewById(R.id.text_time)).setText(CMTool.getFormatedTime(m_model.m_ulTime));
        ((TextView) findViewById(R.id.text_contactname)).setText("联系人：" + m_szName);
        ((TextView) findViewById(R.id.text_mobile)).setText("联系电话：" + m_szPhone);
        ((TextView) findViewById(R.id.text_content)).setText(m_model.m_szDetail);

        ((LinearLayout) findViewById(R.id.layout_contact)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen instead of the contact
                // screen.
                if (!((MyApplication) getApplication()).IsLogin()) {
                    jumpActivity(new Intent(SendNoticeServerOrgDetailActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(SendNoticeServerOrgDetailActivity.this, m_model.m_ulFromId);
                }
            }
        });

        ((LinearLayout) findViewById(R.id.layout_call)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone, as from data without a comma, stops here instead of opening the
                // dialer. ACTION_DIAL only fills in the number and does not place the call.
                if (m_szPhone.length() == 0) {
                    toast("对方未留电话");
                    return;
                }
                jumpActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_szPhone)));
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
