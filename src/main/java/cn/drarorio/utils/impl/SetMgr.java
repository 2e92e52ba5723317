/*
 * Wraps one private SharedPreferences store named by PREF_NAME in static getters and putters. Init
 * must run before any other method, because every other method reads m_context or m_pref, and both
 * stay null until Init sets them. Puts go through apply(), so they return before the write reaches
 * disk.
 */
package cn.drarorio.utils.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置管理：SharedPreferences 的静态封装，MyApplication 启动时 Init。
 */
public class SetMgr {
    private static final String PREF_NAME = "setting";
    private static Context m_context;
    private static SharedPreferences m_pref;

    public static void Init(Context context) {
        // Prefers the application context so the stored static reference does not hold on to an
        // activity; falls back to the given context when that is null.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        m_pref = m_context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Init 时的应用 Context（DBMgr.InitDB 只拿到 Resources，用它找数据库位置）
     */
    public static Context GetContext() {
        return m_context;
    }

    public static String GetString(String szKey, String szDefault) {
        return m_pref.getString(szKey, szDefault);
    }

    public static void PutString(String szKey, String szValue) {
        m_pref.edit().putString(szKey, szValue).apply();
    }

    public static boolean GetBoolean(String szKey, boolean bDefault) {
        return m_pref.getBoolean(szKey, bDefault);
    }

    public static void PutBoolean(String szKey, boolean bValue) {
        m_pref.edit().putBoolean(szKey, bValue).apply();
    }
}
