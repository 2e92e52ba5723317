/*
 * Checks a server for a newer app version and prompts the user to download it.
 * CheckUpdateImmediately fetches the version record over HTTP. It stores its version, url and
 * content in the single shared instance and compares that version with the installed versionName.
 * ShowUpdate builds its dialog from those stored fields, so it is meant to follow a check that
 * returned true. Until a check succeeds the fields are empty strings.
 */
package cn.drarorio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.StringUtils;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 版本更新：本机版本号取自 PackageInfo；检查更新时 GET Cmd.HttpUrl + "v2/app/version"，
 * 回复与其它接口相同（CmdPacket 文本的 JSON 数组，取第一条的 version、url、content；
 * 没有记录时是 {"ret":"Empty"}）。服务器版本比本机新时 ShowUpdate 弹框提示下载。
 */
public class AppUpdate {

    /** 版本接口，相对于 Cmd.HttpUrl */
    public static final String VERSION_PATH = "v2/app/version";

    /**
     * One instance per process; later GetInstance calls ignore their context.
     */
    private static AppUpdate m_instance;

    private Context m_context;
    private String m_szNewVersion = "";     // 服务器上的版本号
    private String m_szDownloadUrl = "";    // 新版本下载地址
    private String m_szContent = "";        // 更新说明

    private AppUpdate(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        m_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppUpdate GetInstance(Context context) {
        if (m_instance == null) {
            m_instance = new AppUpdate(context);
        }
        return m_instance;
    }

    /**
     * 本机版本名（AndroidManifest 的 versionName），取不到时为 ""
     */
    public static String GetVerName(Context context) {
        try {
            String szName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return szName == null ? "" : szName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 向服务器查询最新版本（阻塞，须在后台线程调用）
     * @return 服务器版本比本机新时为 true
     */
    public boolean CheckUpdateImmediately() {
        HttpURLConnection conn = null;
        try {
            // Adds a slash only when it is missing, so a base with or without a trailing slash
            // yields exactly one separator.
            String szBase = Cmd.HttpUrl.endsWith("/") ? Cmd.HttpUrl : Cmd.HttpUrl + "/";
            conn = (HttpURLConnection) new URL(szBase + VERSION_PATH).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 means no update and leaves the fields from an earlier
            // check unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            // Parsing into Object lets Gson return a List for an array and a Map for the
            // {"ret":"Empty"} reply, which the next check rejects.
            Object reply = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Object.class);
            in.close();
            if (!(reply instanceof List) || ((List) reply).isEmpty()) {
                return false;
            }
            CmdPacket packet = new CmdPacket();
            // The first element is turned back into text and handed to CmdPacket.SetString so the
            // three fields can be read by name with GetAttrib.
            packet.SetString(String.valueOf(((List) reply).get(0)));
            m_szNewVersion = packet.GetAttrib("version");
            m_szDownloadUrl = packet.GetAttrib("url");
            m_szContent = packet.GetAttrib("content");
            // An empty installed version counts as all zeros, so, for example, server version 1.0
            // is reported as newer.
            return CompareVersion(m_szNewVersion, GetVerName(m_context)) > 0;
        } catch (Exception e) {
            // Any network, parse or format failure reports no update.
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 提示有新版本；确定后用浏览器打开下载地址
     */
    public void ShowUpdate(View anchor, final Activity activity) {
        // A missing or finishing activity cannot host the dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String szMessage = "最新版本：" + m_szNewVersion;
        if (!StringUtils.isEmpty(m_szContent)) {
            szMessage += "\n" + m_szContent;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(szMessage)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no download URL the button just closes the dialog.
                        if (!StringUtils.isEmpty(m_szDownloadUrl)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_szDownloadUrl)));
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 按 "." 分段逐段比较数字，如 1.10 > 1.9
     * @return 正数 szA 较新，0 相同，负数 szB 较新
     */
    private static int CompareVersion(String szA, String szB) {
        // An empty server version is never treated as newer.
        if (StringUtils.isEmpty(szA)) {
            return -1;
        }
        String[] partsA = szA.split("\\.");
        String[] partsB = StringUtils.isEmpty(szB) ? new String[0] : szB.split("\\.");
        // Missing segments count as 0, so 1.2 equals 1.2.0. For 1.10 against 1.9, the second
        // segment compares 10 with 9 and returns 1.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int nA = i < partsA.length ? ParseInt(partsA[i]) : 0;
            int nB = i < partsB.length ? ParseInt(partsB[i]) : 0;
            if (nA != nB) {
                return nA - nB;
            }
        }
        return 0;
    }

    private static int ParseInt(String sz) {
        try {
            // Non-digit characters are stripped first, so 3-beta reads as 3. A segment with no
            // digits, or one too large for an int, makes parseInt throw and yields 0.
            return Integer.parseInt(sz.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
