/*
 * Validates a user name and password, then takes one of two paths. Register mode creates the
 * account by HTTP. Reset mode first proves the old password by logging in over the application's
 * packet connection, then changes it by HTTP. The reset path spans three methods: Submit starts
 * the login and sets m_bWaitLogin, OnC2SReceivedPacket catches the LOGIN reply, and OnLogin sends
 * the update using the new session id. Both paths finish in SaveAndReturn.
 */
package cn.drarorio.activity.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.listener.ResultStringCallBack;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.view.AppUpdate;
import cn.drarorio.viewModel.UtilModel;

import java.util.Map;

/**
 * 注册 / 重置密码（参数 "flag" 为 "1"）。
 * 注册：填用户名和密码，经 INewsResource.Register 在后台建帐号，存进 user_name / user_password 后返回，LoginActvity（请求码 10）随即用它们登录。
 * 重置密码：用原密码登录取得会话号，再经 INewsResource.UpdatePasswd 改成新密码，新密码存进 user_password。
 */
public class RegisterActivity extends BaseActivity implements IPacketNotify {
    /**
     * Inclusive bounds checked in Submit: 6 and 20 characters pass, 5 and 21 are refused.
     */
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;

    private MyApplication m_application;
    private boolean m_bReset;               // 重置密码
    /**
     * Set only after Login is accepted and cleared by the first matching reply, so LOGIN packets
     * arriving at other times are ignored.
     */
    private boolean m_bWaitLogin;           // 重置密码：等本界面发起的登录的回复
    private EditText m_editUserName;
    private EditText m_editOldPassword;
    private EditText m_editPassword;
    private EditText m_editPasswordAgain;
    private ProgressDialog m_progressDialog;

    @Override
    public int getMainLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // The application delivers incoming packets to this activity until onDestroy removes the
        // listener.
        m_application.AddPacketNotifyListener(this);
        // Any value other than "1", including a missing extra, means register mode.
        m_bReset = "1".equals(getIntent().getStringExtra("flag"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_bReset ? "重置密码" : "注册");
        m_editUserName = (EditText) findViewById(R.id.edit_username);
        m_editOldPassword = (EditText) findViewById(R.id.edit_oldpassword);
        m_editPassword = (EditText) findViewById(R.id.edit_password);
        m_editPasswordAgain = (EditText) findViewById(R.id.edit_password_again);
        Button buttonSubmit = (Button) findViewById(R.id.button_submit);

        // Prefilled with the last saved user name, or empty if none is saved.
        m_editUserName.setText(SetMgr.GetString(Cmd.USERNAME, ""));
        if (m_bReset) {
            m_editPassword.setHint("新密码（6-20位）");
            m_editPasswordAgain.setHint("确认新密码");
            buttonSubmit.setText("确定");
        } else {
            m_editOldPassword.setVisibility(View.GONE);
        }

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Submit();
            }
        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops packets from reaching a destroyed activity, and any open progress
        // dialog is closed.
        m_application.RemovePacketNotifyListener(this);
        DismissProgress();
        super.onDestroy();
    }

    private void Submit() {
        String szUserName = StringUtils.getEditText(m_editUserName);
        // Read directly from the field, unlike the user name, which goes through
        // StringUtils.getEditText.
        String szPassword = m_editPassword.getText().toString();
        if (szUserName.length() == 0) {
            toast("请输入用户名");
            return;
        }
        // Checks run in order and stop at the first failure: user name, old password (reset only),
        // length, then confirmation match.
        if (m_bReset && m_editOldPassword.getText().length() == 0) {
            toast("请输入原密码");
            return;
        }
        if (szPassword.length() < PASSWORD_MIN || szPassword.length() > PASSWORD_MAX) {
            toast("密码为6-20位");
            return;
        }
        if (!szPassword.equals(m_editPasswordAgain.getText().toString())) {
            toast("两次输入的密码不一致");
            return;
        }

        if (!m_bReset) {
            Register(szUserName, szPassword);
            return;
        }

        // 重置密码：先用原密码登录
        if (!m_application.Login(szUserName, m_editOldPassword.getText().toString(), AppUpdate.GetVerName(this))) {
            toast("当前网络不可用，请检查网络设置");
            return;
        }
        // The reply is handled asynchronously in OnC2SReceivedPacket; the dialog cannot be
        // cancelled, so it stays until that reply is processed.
        m_bWaitLogin = true;
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage("提交中...");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
    }

    /**
     * 后台建帐号，成功后返回登录界面；用户名已被注册时提示
     */
    private void Register(final String szUserName, final String szPassword) {
        UtilModel.FetchMap(this, UtilHttpRequest.getINewsResource().Register(szUserName, szPassword), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                // Only ret "ok" is success; "exist" means the name is taken, and any other value
                // is a generic failure.
                if ("ok".equals(result.get("ret"))) {
                    SaveAndReturn(szUserName, szPassword);
                } else {
                    toast("exist".equals(result.get("ret")) ? "该用户名已被注册" : "注册失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                toast("注册失败");
            }
        });
    }

    /**
     * 帐号和密码存成 LoginActvity 读取的 user_name / user_password，返回登录界面
     */
    private void SaveAndReturn(String szUserName, String szPassword) {
        // Both modes end here, storing the credentials before finishing; the result intent carries
        // no extras.
        SetMgr.PutString(Cmd.USERNAME, szUserName);
        SetMgr.PutString(Cmd.USERPASSWORD, szPassword);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void DismissProgress() {
        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
            m_progressDialog = null;
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only an XNS_IM LOGIN packet received while waiting is handled; every other packet passes
        // through untouched.
        if (m_bWaitLogin && InCmdPacket.GetXns().equals("XNS_IM") && InCmdPacket.GetCmd().equals("LOGIN")) {
            m_bWaitLogin = false;
            OnLogin(InCmdPacket.GetAttribUS("ret"));
        }
    }

    private void OnLogin(short sRet) {
        // On any code other than success, the dialog is closed and Logout is called before the
        // message is chosen.
        if (sRet != Cmd.LOGIN_SYSTEM_SUCCESS) {
            DismissProgress();
            m_application.Logout();
            if (sRet == Cmd.LOGIN_SYSTEM_USER_NOT_EXIST) {
                toast("您输入的帐号不存在");
            } else if (sRet == Cmd.LOGIN_SYSTEM_PASSWORD_ERROR) {
                toast("您输入的原密码错误");
            } else {
                toast("您输入的帐号或密码错误");
            }
            return;
        }
        // Values are read from the fields again at reply time rather than carried over from
        // Submit.
        final String szUserName = StringUtils.getEditText(m_editUserName);
        final String szPassword = m_editPassword.getText().toString();
        // Uses the session id from the successful login, sending the old password again along with
        // the new one.
        UtilModel.FetchMap(this, UtilHttpRequest.getINewsResource().UpdatePasswd(MyApplication.m_szSessionId,
                m_editOldPassword.getText().toString(), szPassword), new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> result) {
                DismissProgress();
                if ("ok".equals(result.get("ret"))) {
                    // The logged-in flag is written before SaveAndReturn stores the new password
                    // and finishes.
                    SetMgr.PutBoolean("user_login", true);
                    Toast.makeText(RegisterActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    SaveAndReturn(szUserName, szPassword);
                } else {
                    toast("密码修改失败");
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // The dialog is closed on every outcome of the update request.
                DismissProgress();
                toast("密码修改失败");
            }
        });
    }
}
