/*
 * Decides on each connectivity broadcast whether to start a saved-account login or to hand over to
 * the application's network-change handling.
 */
package cn.drarorio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.drarorio.MyApplication;
import cn.drarorio.utils.impl.SetMgr;

/**
 * 网络状态变化广播（MainActivity 注册 CONNECTIVITY_ACTION；注册时的粘性广播也会到这里）。
 * 启动时交给 MyApplication.loginApp 自动登录；之后用户登录过（user_login）时交给 OnNetworkChange 重新登录，
 * 没有网络时由它提示并发出 logout。
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * The application object that does the login work.
     */
    private MyApplication m_application;

    public NetworkStateReceiver(MyApplication application) {
        m_application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //注册时补发的粘性广播：应用启动时用保存的帐号自动登录，已在线就不必重登
        if (isInitialStickyBroadcast()) {
            if (!m_application.IsLogin()) {
                m_application.loginApp();
            }
            return;
        }
        // Both checks must hold: the login flag is set and a non-blank saved user name exists.
        // Otherwise the change is ignored.
        if (SetMgr.GetBoolean("user_login", false)
                && SetMgr.GetString("user_name", "").length() > 0) {
            m_application.OnNetworkChange();
        }
    }
}
