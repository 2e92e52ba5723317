/*
 * Builds the settings screen through BaseActivity's hooks. initVariables caches the application
 * object, and initViews wires four notification check boxes to SetMgr booleans, plus the traffic
 * row, the update row and the logout entry; loadData only marks the screen as loaded. Each check
 * box writes its key the moment it changes, so there is no separate save step. The update check
 * runs in CheckUpdateTask and reports back on the UI thread. Logging out clears the session and
 * the stored credentials, then finishes with RESULT_LOGOUT as the activity result.
 */
package cn.drarorio.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.AppUpdate;

/**
 * 我的设置：新消息与订阅/系统消息的声音、振动（MyApplication 通知时读取），流量统计，版本与检查更新，退出登录。
 * 退出登录后以结果码 100 返回，PersonalCenterActivity 据此刷新并广播 "logout"。
 */
public class MySettingActivity extends BaseActivity {

    /**
     * Result code passed to setResult on logout; the starting activity has to compare against this
     * same value, 100.
     */
    private static final int RESULT_LOGOUT = 100;

    private MyApplication m_application;
    private TextView m_textLogout;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_setting;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("设置");

        // 各开关的键与缺省值同 MyApplication.NotifyChat / NotifyNewsAlert / NotifySysMsg
        BindSwitch(R.id.check_msg_sound, "msg_sound");
        BindSwitch(R.id.check_msg_vibrate, "msg_vibrate");
        BindSwitch(R.id.check_news_sound, "news_sound");
        BindSwitch(R.id.check_news_vibrate, "news_vibrate");

        findViewById(R.id.layout_traffic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(new Intent(MySettingActivity.this, SetTrafficStatsActivity.class));
            }
        });

        ((TextView) findViewById(R.id.text_version)).setText("V" + AppUpdate.GetVerName(this));
        findViewById(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CheckUpdateTask().execute();
            }
        });

        m_textLogout = (TextView) findViewById(R.id.text_logout);
        // The logout entry appears only while a user is logged in, so Logout is unreachable
        // without a login; visibility is set once here and is not refreshed later.
        m_textLogout.setVisibility(m_application.IsLogin() ? View.VISIBLE : View.GONE);
        m_textLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs only from the positive button; the negative button has a null
                // listener, which just dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MySettingActivity.this);
                builder.setTitle("退出登录");
                builder.setMessage("确定退出当前帐号？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logout();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * Binds one check box to the SetMgr boolean stored under szKey. The initial state reads the
     * stored value with default true, so a key never written shows as checked.
     */
    private void BindSwitch(int nId, final String szKey) {
        CheckBox checkBox = (CheckBox) findViewById(nId);
        checkBox.setChecked(SetMgr.GetBoolean(szKey, true));
        // The listener is attached after setChecked, so loading the stored value does not trigger
        // a write back. Every later toggle stores the new state immediately.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SetMgr.PutBoolean(szKey, isChecked);
            }
        });
    }

    /**
     * 同被挤下线时的处理：断开、清空本地数据，并清掉保存的密码，下次启动不再自动登录
     */
    private void Logout() {
        // Runs in this order: disconnect, reset the application's local data, clear the static
        // session id, then the stored password and login flag.
        m_application.Logout();
        m_application.InitAppData();
        MyApplication.m_szSessionId = "";
        SetMgr.PutString("user_password", "");
        SetMgr.PutBoolean("user_login", false);
        // The result is set before finish so that the caller receives RESULT_LOGOUT.
        setResult(RESULT_LOGOUT);
        finish();
    }

    /**
     * Runs the update check off the UI thread. A true result from CheckUpdateImmediately leads
     * onPostExecute to show the update UI anchored on the window's decor view; false shows a toast
     * that the app is current.
     */
    private class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Obtained when the task is constructed on the UI thread, and reused by both the
         * background step and the result step.
         */
        private AppUpdate m_appUpdate = AppUpdate.GetInstance(MySettingActivity.this);

        @Override
        protected Boolean doInBackground(Void... params) {
            return m_appUpdate.CheckUpdateImmediately();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                m_appUpdate.ShowUpdate(getWindow().getDecorView(), MySettingActivity.this);
            } else {
                toast("当前已是最新版本");
            }
        }
    }
}
