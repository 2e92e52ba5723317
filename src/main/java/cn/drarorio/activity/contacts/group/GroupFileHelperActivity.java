/*
 * Shows a menu for one group's file space with three rows, each opening another screen and passing
 * on the group id taken from the launching intent's "groupid" extra. Before the rows get their
 * click handlers, it asks the application's file group manager to initialise its data.
 */
package cn.drarorio.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileLocalActivity;
import cn.drarorio.common.base.BaseActivity;

public class GroupFileHelperActivity extends BaseActivity {

    private RelativeLayout m_layoutUser,m_layoutDownload,m_layoutLocal;
    private long m_ulGroupID;
    private MyApplication m_app;

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_file_helper;
    }

    @Override
    protected void initVariables() {
        // Defaults to 0 when the extra is missing, and that 0 is forwarded unchanged to all three
        // target screens.
        m_ulGroupID = getIntent().getLongExtra("groupid",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_layoutUser = (RelativeLayout)findViewById(R.id.layout_user);
        m_layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        m_layoutLocal = (RelativeLayout) findViewById(R.id.layout_local);
        setTitle("群空间");

        m_app = (MyApplication)getApplication();
        // Runs before the click handlers are set, so it has finished before any row can open a
        // target screen.
        m_app.m_FileGroupMgrImpl.InitAppData();

        m_layoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupFileHelperActivity.this,GroupFileCloudActivity.class);
                intent.putExtra("groupid",m_ulGroupID);
                jumpActivity(intent);
            }
        });
        m_layoutDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupFileHelperActivity.this,GroupFileDownloadActivity.class);
                intent.putExtra("groupid",m_ulGroupID);
                jumpActivity(intent);
            }
        });
        m_layoutLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupFileHelperActivity.this,GroupFileLocalActivity.class);
                intent.putExtra("groupid",m_ulGroupID);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // Nothing is fetched here; it only switches the page to its success view.
        updateSuccessView();
    }
}
