/*
 * Central application object that, only in the app's main process, sets up settings, the database,
 * image loading, fonts, five manager objects and a location client. Login stores the credentials
 * and opens a C2N session on port 6888, first resolving the host in the background if none is
 * known yet. A MOBILECONNECT reply with errcode "ok" closes that session and opens the C2S router
 * to the returned ip and port. Once the router connects, OnC2SConnect sends LOGIN with the stored
 * credentials. Incoming C2S packets go to one manager, chosen by namespace, and then to every
 * registered listener. The class also posts chat, subscription, bulletin and download
 * notifications, with sound and vibration limited by one shared timestamp.
 */
package cn.drarorio;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.view.WindowManager;
import android.widget.Toast;

import cn.drarorio.activity.homePage.cloud.FileDownloadActivity;
import cn.drarorio.activity.homePage.cloud.GroupFileDownloadActivity;
import cn.drarorio.db.DBMgr;
import cn.drarorio.interfaces.IC2NNotify;
import cn.drarorio.interfaces.IC2SNotify;
import cn.drarorio.interfaces.IPacketNotify;
import cn.drarorio.main.MainActivity;
import cn.drarorio.model.EventBaseModel;
import cn.drarorio.model.ImsDepartItem;
import cn.drarorio.model.ImsGroupInfo;
import cn.drarorio.model.ImsGroupItem;
import cn.drarorio.model.ImsGroupMemberItem;
import cn.drarorio.model.ImsNewsAlertMark;
import cn.drarorio.model.ImsPolicyAlertMark;
import cn.drarorio.model.ImsUserInfo;
import cn.drarorio.model.ImsUserItem;
import cn.drarorio.model.MyConcernKeysModel;
import cn.drarorio.utils.CMTool;
import cn.drarorio.utils.Cmd;
import cn.drarorio.utils.GetInetAddress;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.imageutil.ImageLoaderUtil;
import cn.drarorio.utils.impl.DepartMgrCImpl;
import cn.drarorio.utils.impl.FileMgrCImpl;
import cn.drarorio.utils.impl.GroupFileMgrCImpl;
import cn.drarorio.utils.impl.GroupMgrCImpl;
import cn.drarorio.utils.impl.IMCImpl;
import cn.drarorio.utils.impl.SetMgr;
import cn.drarorio.utils.tcp.C2NSession;
import cn.drarorio.utils.tcp.EMMTC2SRouter;
import cn.drarorio.view.AppUpdate;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;


public class MyApplication extends Application implements IC2NNotify, IC2SNotify {
    public static String m_szUserAuth;
    /**
     * Written by every Login call and read back by OnC2SConnect when the router connects, so a
     * Login must come before each connection for LOGIN to carry the right account.
     */
    private String m_strUserName;
    private String m_strPassword;
    private String m_strVersion;
    public  DepartMgrCImpl m_DepartMgrImpl;
    public GroupMgrCImpl m_GroupMgrImpl;
    /**
     * Lives from Login until the MOBILECONNECT reply; OnC2NReceivedPacket closes and clears it
     * once the C2S address is known.
     */
    private C2NSession m_c2n;
    /**
     * Both come from the "ip" and "port" attributes of the accepted MOBILECONNECT packet and are
     * used to build the router.
     */
    private String m_c2sHost;

    private WindowManager m_WindowManager;

    private int m_c2sPort;
    public FileMgrCImpl m_FileMgrImpl;
    public GroupFileMgrCImpl m_FileGroupMgrImpl;
    /**
     * Non-null from the moment OnC2NReceivedPacket creates it until Logout; IsLogin reports
     * exactly this, and SendCmdPacket dereferences it, so packets can only be sent while it
     * exists.
     */
    public EMMTC2SRouter m_router;
    public IMCImpl m_IMCImpl;
    public static String m_szSessionId 				= "";
    public static String m_szLocationProvince		= "";
    public static String m_szLocationCity		= "";
    public static String m_szLocationDistrict		= "";
    public static String m_szLocationStreet			= "";
    public static double m_ulatitude				= 0;
    public static double m_ulongitude				= 0;
    private LocationClient mLocationClient;	// 定位客户端
    private BDLocationListener m_locationListener;	// 最近一次定位的监听
    /**
     * Created in initApp, so it exists only in the main process; every C2S packet is handed to
     * each entry after manager routing.
     */
    private List<IPacketNotify> m_listener;    //数据包通知列表
    public  MyConcernKeysModel m_myConcernKeysModel;

    public boolean m_bIsService = false;
    public boolean m_bIsGov = false;
    public String m_szGovProvince = "";
    public String m_szGovCity = "";
    public String m_szGovArea = "";

    /**
     * Chat focus: true with a type and id while a chat screen is open, false with "" and -1
     * otherwise; NotifyChat compares against all three.
     */
    private boolean m_bIsChatNow = false;
    private long m_ulChatID = -1;
    private String m_szChatType = "";
    /**
     * Value of CMTool.getUnixTime when sound or vibration last played; chat, news and bulletin
     * alerts play again only once at least 3 of its units have passed.
     */
    private long m_ulLastNotifyTime = 0;

    /**
     * Used both as notification ids and as PendingIntent request codes, so a new alert of one kind
     * replaces the previous one of that kind instead of stacking.
     */
    private static final int NOTIFY_CHAT_USER	= 1;
    private static final int NOTIFY_CHAT_GROUP	= 2;
    private static final int NOTIFY_NEWS		= 3;
    private static final int NOTIFY_SYSMSG		= 4;
    private static final int NOTIFY_DOWNLOAD	= 5;

    /**
     * Reset to 0 by every Login call.
     */
    public long m_ulOlineServiceChatTime = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded by any
        // code the application runs afterwards.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        //父类先调用
        super.onCreate();

        // onCreate runs in every process of the app; only the process whose name equals the
        // package name initializes, so in any other process the managers, listener list and
        // mLocationClient stay null.
        if (isCurrentProcess())
        {
            initApp();

            // 定位初始化
            mLocationClient = new LocationClient(this);
            // Must follow the constructor above, since it configures mLocationClient.
            setLocationOption();
        }
    }

    /**
     * Uses the saved preference credentials first; if the saved name is empty it takes the last
     * login from the database and then blanks that record, so the database fallback works only
     * once. Example: preferences give "" and the database gives a name and password, so Login runs
     * with those and the stored pair becomes "","".
     */
    public void loginApp(){
        String szName = "";
        String szPwd = "";
        szName = SetMgr.GetString("user_name","");
        szPwd = SetMgr.GetString("user_password","");
        if(szName.length() == 0) {
            szName = DBMgr.GetLastLoginUsername();
            szPwd = DBMgr.GetLastLoginUserpwd();
            DBMgr.UpdateLastLoginUser("","");
        }
        // Both name and password must be non-empty; otherwise no connection is attempted.
        if(szName.length() > 0 && szPwd.length() > 0){
            Login(szName,szPwd, AppUpdate.GetVerName(this));
        }
    }

    private void initApp() {
        // Settings and database come first because the managers constructed below, and later
        // loginApp, read them.
        SetMgr.Init(this);
        DBMgr.InitDB(getResources(), false);
        CMTool.Init(this);
        m_listener = new Vector<>();

        //img loader
        ImageLoaderUtil.initImageLoader(getApplicationContext());
        //字体
        CalligraphyConfig.initDefault("fonts/fzdc.ttf", R.attr.fontPath);
        // Each manager receives this application and is then reset through InitAppData.
        m_IMCImpl = new IMCImpl(this);
        m_GroupMgrImpl = new GroupMgrCImpl(this);
        m_DepartMgrImpl = new DepartMgrCImpl(this);
	    m_FileMgrImpl = new FileMgrCImpl(this);
        m_FileGroupMgrImpl = new GroupFileMgrCImpl(this);
        InitAppData();
    }

    /**
     * Resets each manager's cached data and clears the chat focus; public so it can be called
     * again later, not only at startup.
     */
    public void InitAppData() {
        m_IMCImpl.InitAppData();
        m_GroupMgrImpl.InitAppData();
        m_DepartMgrImpl.InitAppData();
        m_FileMgrImpl.InitAppData();
        m_FileGroupMgrImpl.InitAppData();
        m_bIsChatNow = false;
        m_ulChatID = -1;
        m_szChatType = "";
    }

    public boolean IsLogin() {
        // True as soon as the router object exists, which is before the server has answered LOGIN.
        return m_router != null;
    }

    public ImsUserInfo GetLocalUserInfo() {
        return m_IMCImpl.GetLocalUserInfo();
    }

    public long GetLocalUserID() {
        return m_IMCImpl.GetLocalUserID();
    }

    public ImsUserInfo GetUserInfo(long ulUserID) {
        return m_IMCImpl.GetUserInfo(ulUserID);
    }

    public List<ImsUserItem> GetUserItem(long ulGroupID) {
        return m_IMCImpl.GetUserItemList(ulGroupID);
    }

    public List<ImsGroupItem> GetUserGroupItem() {
        return m_IMCImpl.GetUserGroupItem();
    }

    public ImsGroupInfo GetGroupInfo(long ulGroupID) {
        return m_GroupMgrImpl.GetGroupInfo(ulGroupID);
    }

    public ImsGroupMemberItem GetGroupMemberItem(long ulGroupID, long ulUserID) {
        return m_GroupMgrImpl.GetGroupMemberItem(ulGroupID, ulUserID);
    }

    public List<ImsGroupMemberItem> GetGroupMemberList(String szGroupID){
        return  m_GroupMgrImpl.GetGroupMemberList(szGroupID);
    }

    public  List<ImsGroupInfo> GetGroupItem(){
        return  m_GroupMgrImpl.GetGroupItem();
    }
    public List<ImsDepartItem> GetImsDepartItem(){
        return m_DepartMgrImpl.GetImsDepartItem();
    }

    /**
     * Sums m_ulMatchNum over every news alert mark and then every policy alert mark. Example: news
     * counts 2 and 3 plus a policy count of 4 give 9; empty lists give 0.
     */
    public long GetSubScribeCount(){
        long ulCount = 0;
        List<ImsNewsAlertMark> ListNewsAlert = m_IMCImpl.GetNewsAlertMark();
        for(int i = 0; i < ListNewsAlert.size(); i++){
            ulCount += ListNewsAlert.get(i).m_imsNewsAlert.m_ulMatchNum;
        }

        List<ImsPolicyAlertMark> list = m_IMCImpl.GetPolicyAlertMark();
        for (int i=0; i < list.size(); i++){
            ulCount += list.get(i).m_ImsPolicyAlert.m_ulMatchNum;
        }
        return ulCount;
    }

    /**
     * Marks one chat as on screen so NotifyChat only vibrates for messages of the same type and
     * id; SetNotChatNow must be called when that screen closes, or its messages stay silent.
     */
    public void SetIsChatNow(String szType, long ulID) {
        m_bIsChatNow = true;
        m_szChatType = szType;
        m_ulChatID = ulID;
    }

    public void SetNotChatNow() {
        m_bIsChatNow = false;
        m_szChatType = "";
        m_ulChatID = -1;
    }
    public void VibrateNotice() {
        System.out.println("震动啦 LLLL");
        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Waits 0 ms, vibrates 250 ms, pauses 250 ms, vibrates 250 ms; a repeat index of -1 plays
        // the pattern once.
        long[] pattern = {0, 250, 250, 250};
        vib.vibrate(pattern,-1);
    }
    /**
     * Returns false only when CMTool reports no network; the credentials are stored even then.
     * True means a C2N attempt was started, not that login succeeded; the result arrives later
     * through OnC2NReceivedPacket and OnC2SConnect.
     */
    public boolean Login(String szUserName, String szPassword, String szVersion) {
        m_strUserName = szUserName;
        m_strPassword = szPassword;
        m_strVersion = szVersion;
        if( CMTool.CheckNetwork(this)){
            // Closes any earlier C2N session so a repeated Login leaves only one open.
            if( m_c2n != null ){
                m_c2n.close();
                m_c2n = null;
            }

            // The host is empty until mTask has resolved it once; after that later logins connect
            // directly without the background lookup.
            if(Cmd.m_c2nHost.equals("")){
                mTask mtask = new mTask();
                mtask.execute();
            }
            else {
                m_c2n = new C2NSession(this, Cmd.m_c2nHost, 6888);
                m_c2n.connect();
            }
            m_ulOlineServiceChatTime = 0; //清空服务时间
            return  true;
        }
        return false;
    }

    /**
     * Closes only the router; a C2N session still in progress is left alone. IsLogin returns false
     * afterwards.
     */
    public void Logout() {
        if (m_router != null) {
            m_router.close();
            m_router = null;
        }
    }

    /**
     * Namespaces are compared exactly, so "XNS_FS" goes to the group file manager while
     * "XNS_FS_UF" and "XNS_FS_NF" go to the file manager; a packet with an unknown namespace
     * reaches only the listeners.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        if (szXNS.equals("XNS_IM")) {
            m_IMCImpl.OnC2SReceivedPacket(InCmdPacket);
        } else if (szXNS.equals("XNS_GROUP")) {
            m_GroupMgrImpl.OnC2SReceivedPacket(InCmdPacket);

        } else if (szXNS.equals("XNS_DEPART")) {
            m_DepartMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        } else if (szXNS.equals("XNS_FS_UF")	|| szXNS.equals("XNS_FS_NF") || szXNS .equals("XNS_IM_UF")	) {
            m_FileMgrImpl.OnC2SReceivedPacket(InCmdPacket);
        } else if (szXNS.equals("XNS_FS")) {
            m_FileGroupMgrImpl.OnC2SReceivedPacket(InCmdPacket);

        }

        // Every packet reaches every listener, whether or not a manager handled it, so each
        // listener has to filter by namespace and command itself.
        for (IPacketNotify notify : m_listener) {
            notify.OnC2SReceivedPacket(InCmdPacket);
        }
    }

    /**
     * Sends the credentials saved by the last Login, with an empty domain and client "android";
     * the reply comes back through OnC2SReceivedPacket to the IM manager.
     */
    public void OnC2SConnect(String szVersion) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "LOGIN", 0, 0);
        OutCmdPacket.PutAttrib("username", m_strUserName);
        OutCmdPacket.PutAttrib("userpass", m_strPassword);
        OutCmdPacket.PutAttrib("domain", "");
        OutCmdPacket.PutAttrib("version", m_strVersion);
        OutCmdPacket.PutAttrib("client", "android");
        SendCmdPacket(OutCmdPacket);
    }

    public void SendCmdPacket(CmdPacket InCmdPacket) {
        m_router.AsynSendCmdPacket(InCmdPacket);
    }

    /**
     * The list keeps a reference to each listener until RemovePacketNotifyListener is called, so a
     * screen that registers must remove itself when it goes away.
     */
    public void AddPacketNotifyListener(IPacketNotify notify) {
        m_listener.add(notify);
    }

    public void RemovePacketNotifyListener(IPacketNotify notify) {
        m_listener.remove(notify);
    }

    public void OnC2SConnectError() {
        Toast toast = Toast.makeText(this, "网络错误，暂时无法访问", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void OnC2NReceivedPacket(CmdPacket InCmdPacket) {

        // Any other C2N packet, or a MOBILECONNECT whose errcode is not "ok", is ignored and
        // leaves the session open.
        if (InCmdPacket.GetXns().equals("XNS_C2N")
                && InCmdPacket.GetCmd().equals("MOBILECONNECT")
                && InCmdPacket.GetAttrib("errcode").equals("ok")) {
            m_c2sHost = InCmdPacket.GetAttrib("ip");
            // The port arrives as an unsigned-long attribute and is cast down to an int.
            m_c2sPort = (int) InCmdPacket.GetAttribUL("port");
            if (m_c2n != null) {
                m_c2n.close();
                m_c2n = null;
            }

            // Any existing router is closed before a new one replaces it, so only one C2S
            // connection stays open.
            if (m_router != null) {
                m_router.close();
                m_router = null;
            }
            m_router = new EMMTC2SRouter(this, m_c2sHost, m_c2sPort);
            m_router.connect();
        }
    }

    public void OnC2NConnectError() {
        Toast.makeText(this, "服务器连接异常！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds an image-service URL from Cmd.HttpUrl. Example: "a b.png", 100 and 80 give
     * Cmd.HttpUrl + "v1/image/?url=a%20b.png&width=100&height=80"; Uri.encode also escapes "/" and
     * ":", so a full address stays inside the url parameter.
     */
    public String GetUrlImage(String imageUrl, int width, int height) {
        String url = Cmd.HttpUrl + "v1/image/?url=" + Uri.encode(imageUrl) + "&width="
                + width + "&height=" + height;
        return url;
    }

    //发送广播消息
    public void sendBroadcast(String action) {
        // Sends an intent that carries only the action, with no extras or target component.
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * When the message belongs to the chat now on screen, it only vibrates (if "msg_vibrate" is
     * on) and returns without a notification or throttle check. Otherwise it posts under the user
     * or group id, plays sound and vibration if 3 units have passed since the last alert, and
     * removes the notification again when the app is in the foreground.
     */
    public void NotifyChat(String szTitle, String szContent, String szType, long ulID) {
        boolean bSame = false;
        if (m_bIsChatNow && m_szChatType.equals(szType) && ulID == m_ulChatID) {
            bSame = true;
        }

        if (bSame) {
            if (SetMgr.GetBoolean("msg_vibrate", true)) {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 250, 250, 250};
                vib.vibrate(pattern, -1);
            }
            return;
        }

        // Prefixes the sender title with a full-width colon after CMTool has replaced emoticon
        // codes in the text.
        szContent = String.format("%s：%s", szTitle, CMTool.EmotionToChianReplace(szContent));
        NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("type", szType);
        notificationIntent.putExtra("id", ulID);

        // User and group use different request codes so their PendingIntents stay separate;
        // FLAG_UPDATE_CURRENT puts the newest type and id extras into the existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, szType.equals("group") ? NOTIFY_CHAT_GROUP : NOTIFY_CHAT_USER, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle(szTitle)
                .setContentText(szContent)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.notify)
                .setWhen(System.currentTimeMillis())
                .build();
        if (szType.equals("user")) {
            manager.notify(NOTIFY_CHAT_USER, notification);
        } else if (szType.equals("group")) {
            manager.notify(NOTIFY_CHAT_GROUP, notification);
        } else {
            // Types other than "user" and "group" return here, after the notification was built
            // but before it is posted or any sound is played.
            return;
        }

        // Example: the last alert was at 100; a message at 102 plays nothing, one at 103 plays and
        // sets the mark to 103.
        if (CMTool.getUnixTime() - m_ulLastNotifyTime >= 3) {
            if (SetMgr.GetBoolean("msg_sound", true)) {
                Uri notification_ = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification_);
                r.play();
            }

            if (SetMgr.GetBoolean("msg_vibrate", true)) {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 250, 250, 250};
                vib.vibrate(pattern, -1);
            }

            m_ulLastNotifyTime = CMTool.getUnixTime();
        }

        // In the foreground the notification is removed right after posting, so only the sound or
        // vibration remains as a cue.
        if (CMTool.isRunningForeground(this)) {
            if (szType.equals("user")) {
                manager.cancel(NOTIFY_CHAT_USER);
            } else if (szType.equals("group")) {
                manager.cancel(NOTIFY_CHAT_GROUP);
            }
        }
    }

    public void NotifyNewsAlert() {
        // Unlike chat and bulletins, the whole method is skipped inside the 3-unit window, so no
        // news notification is posted at all in that case.
        if( CMTool.getUnixTime() - m_ulLastNotifyTime >= 3){ //如果时间间隔太近，不弹
            String szTicker = "您订阅的政策有更新";

            NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("type", "subscribe");

            // Flags 0 keeps an existing PendingIntent with this request code unchanged, which
            // holds the same "subscribe" extra.
            PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_NEWS, notificationIntent, 0);
            Notification notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle("订阅更新")
                    .setContentText(szTicker)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.notify)
                    .setWhen(System.currentTimeMillis())
                    .build();
            manager.notify(NOTIFY_NEWS, notification);
            if( CMTool.getUnixTime() - m_ulLastNotifyTime >= 3){ //如果时间间隔太近，不弹
                //声音
                if (SetMgr.GetBoolean("news_sound", true)) {
                    Uri notification_ = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this, notification_);
                    r.play();
                }
                //震动
                if (SetMgr.GetBoolean("news_vibrate", true)) {
                    Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    long[] pattern = {0, 250, 250, 250};
                    vib.vibrate(pattern,-1);
                }
                m_ulLastNotifyTime = CMTool.getUnixTime();
            }

            if (CMTool.isRunningForeground(this)) {
                //应用在前台时，取消推送消息
                manager.cancel(NOTIFY_NEWS);
            }
            m_ulLastNotifyTime = CMTool.getUnixTime();
        }
    }

    /**
     * Always posts the bulletin notification; only its sound and vibration are limited by the
     * shared 3-unit window.
     */
    public void NotifySysMsg(){
        String szTicker = "您有新的未读公告";
        NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("type", "sysmsg");

        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFY_SYSMSG, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setContentTitle("电子公告")
                .setContentText(szTicker)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.notify)
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(NOTIFY_SYSMSG, notification);
        //如果时间间隔太近，不提示
        if (CMTool.getUnixTime() - m_ulLastNotifyTime >= 3) {
            //是否有声音进行配置
            if (SetMgr.GetBoolean("news_sound", true)) {
                Uri notification_ = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification_);
                r.play();
            }

            if (SetMgr.GetBoolean("news_vibrate", true)) {
                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                long[] pattern = {0, 250, 250, 250};
                vib.vibrate(pattern,-1);
            }
            m_ulLastNotifyTime = CMTool.getUnixTime();
        }
        if (CMTool.isRunningForeground(this))
        {
            //应用在前台时，取消推送消息
            manager.cancel(NOTIFY_SYSMSG);
        }
    }

    /**
     * The screen to open is chosen by szFlag alone ("group" opens the group download screen; any
     * other value, including null, opens the personal one), not by the screen that is currently on
     * top.
     */
    public void NotifyFile(String szFileName, String szFlag){
        Intent notificationIntent = null;
        if(szFlag != null && szFlag.equals("group")){
            notificationIntent = new Intent(this, GroupFileDownloadActivity.class);
        }
        else {
            notificationIntent = new Intent(this, FileDownloadActivity.class);
        }
        notificationIntent.putExtra("type", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String szTicker;
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Reads the top activity of the most recent task; get(0) expects the returned list to hold
        // at least one entry.
        List<ActivityManager.RunningTaskInfo> running = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = running.get(0);
        ComponentName cn = info.topActivity;
        // When either download screen is on top it is opened directly instead of notifying;
        // NEW_TASK is needed to start an activity from the application context, and SINGLE_TOP
        // lets a matching top instance take the intent rather than a new copy being created.
        if(cn.getClassName().equals(FileDownloadActivity.class.getName())){
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(notificationIntent);
        }
        else if(cn.getClassName().equals(GroupFileDownloadActivity.class.getName())){
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(notificationIntent);
        }
        else {
            szTicker = String.format("%s下载完成",szFileName);
            NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT, so repeated downloads reuse one
            // PendingIntent and one notification id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentTitle(szTicker)
                    .setContentText("点击查看")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.notify)
                    .setWhen(System.currentTimeMillis())
                    .build();
            manager.notify(NOTIFY_DOWNLOAD, notification);
        }
    }

    /**
     * Copies each field of UserInfo onto the packet as an attribute, using PutAttribUL for the
     * long fields and PutAttribUS for the short ones.
     */
    public void PushUserInfoToCmdPacket(CmdPacket OutCmdPacket, ImsUserInfo UserInfo) {
        OutCmdPacket.PutAttribUL("userid", UserInfo.m_ulUserID);
        OutCmdPacket.PutAttrib("username", UserInfo.m_szUserName);
        OutCmdPacket.PutAttrib("password", UserInfo.m_szPassword);
        OutCmdPacket.PutAttrib("nickname", UserInfo.m_szNickName);
        OutCmdPacket.PutAttrib("email", UserInfo.m_szEmail);
        OutCmdPacket.PutAttrib("realname", UserInfo.m_szRealName);
        OutCmdPacket.PutAttribUS("gender", UserInfo.m_usGender);
        OutCmdPacket.PutAttrib("birthday", UserInfo.m_szBirthDay);
        OutCmdPacket.PutAttrib("country", UserInfo.m_szCountry);
        OutCmdPacket.PutAttrib("province", UserInfo.m_szProvince);
        OutCmdPacket.PutAttrib("city", UserInfo.m_szCity);
        OutCmdPacket.PutAttrib("region", UserInfo.m_szRegion);
        OutCmdPacket.PutAttrib("address", UserInfo.m_szAddress);
        OutCmdPacket.PutAttrib("telephone", UserInfo.m_szTelephone);
        OutCmdPacket.PutAttrib("mobile", UserInfo.m_szMobile);
        OutCmdPacket.PutAttrib("site", UserInfo.m_szSite);
        OutCmdPacket.PutAttrib("postalcode", UserInfo.m_szPostalcode);
        OutCmdPacket.PutAttrib("theme", UserInfo.m_szTheme);
        OutCmdPacket.PutAttrib("noteword", UserInfo.m_szNoteWord);
        OutCmdPacket.PutAttribUL("regtime", UserInfo.m_ulRegTime);
        OutCmdPacket.PutAttribUS("role", UserInfo.m_usRole);
        OutCmdPacket.PutAttribUS("auth", UserInfo.m_usAuth);
        OutCmdPacket.PutAttribUL("userheader", UserInfo.m_ulUserHeader);
        OutCmdPacket.PutAttribUS("status", UserInfo.m_usStatus);
        OutCmdPacket.PutAttrib("ipinfo", UserInfo.szIpInfo);
        OutCmdPacket.PutAttribUS("onlinedays", UserInfo.m_usOnlineDays);
        OutCmdPacket.PutAttribUS("onlinetoday", UserInfo.m_usOnlineToday);
        OutCmdPacket.PutAttrib("version", UserInfo.szVersion);
    }

    /**
     * Resolves the C2N host off the main thread, since Android does not allow network lookups on
     * it, and connects on the main thread in onPostExecute.
     */
    private class mTask extends AsyncTask<String, Integer, String>{

        @Override
        protected String doInBackground(String... params) {
            // The result is stored in the shared Cmd field, so later Login calls take the direct
            // connection path.
            Cmd.m_c2nHost = GetInetAddress.GetInetAddress("c2n.server.example");
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            //连接服务器
            if (MyApplication.this.m_c2n != null) {
                MyApplication.this.m_c2n.close();
            }
            // Replaces any session opened in the meantime, leaving one session on port 6888.
            MyApplication.this.m_c2n = new C2NSession(MyApplication.this, Cmd.m_c2nHost, 6888);
            MyApplication.this.m_c2n.connect();
        }
    }


//百度地图定位
    /**
     * 判断是否已经开始定位
     *
     * @return true表示已经开始定位，false表示未开始定位
     */
    public boolean isStartedLocationClient() {
        // Requires mLocationClient, which exists only in the main process.
        return mLocationClient.isStarted() ? true : false;
    }

    /**
     * 启动定位
     */
    public void startLocationClient(BDLocationListener listener) {
        // Each screen hands a new listener for its own fix; the one before it is let go.
        mLocationClient.unRegisterLocationListener(m_locationListener);
        m_locationListener = listener;
        mLocationClient.registerLocationListener(listener);
        mLocationClient.start();
    }

    /**
     * 请求定位
     */
    public void requestLocationClient(BDLocationListener listener) {
        // Swaps listeners as startLocationClient does, then asks the already started client for a
        // single fix.
        mLocationClient.unRegisterLocationListener(m_locationListener);
        m_locationListener = listener;
        mLocationClient.registerLocationListener(listener);
        mLocationClient.requestLocation();
    }

    /**
     * 设置定位参数
     */
    public void setLocationOption() {
        LocationClientOption option = new LocationClientOption();

        //设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型：bd09ll 百度经纬度坐标
        option.setCoorType("bd09ll");

        //设置需要地址信息
        option.setIsNeedAddress(true);

        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * True only when the current pid's process name equals the package name; a null process name
     * or an empty package name gives false, and then onCreate skips all setup.
     */
    private boolean isCurrentProcess(){
        boolean myProc = false;
        String ss = getProcessName(MyApplication.this, android.os.Process.myPid());
        if (ss != null) {
            String baming = getPackageName1();
            myProc = ss.equals(baming);
        }
        return myProc;
    }

    /**
     * Looks the pid up in the running process list; returns null when that list is null or no
     * entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Returns the package name from the package manager, or "" if the package cannot be found.
     */
    private String getPackageName1() {
        String versionName = null;
        String packageName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo
                    (getPackageName(), 0);
            versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageName = "";
        }
        return packageName;
    }

    /**
     * Reconnects with the saved preference credentials only, without loginApp's database fallback.
     * Login fails only when there is no network; then a toast is shown and a "logout" event is
     * posted on EventBus.
     */
    public void OnNetworkChange() {
        //重连C2N 服务器
        String szName = "";
        String szPwd = "";
        szName = SetMgr.GetString("user_name","");
        szPwd = SetMgr.GetString("user_password","");

        if( !Login(szName,szPwd,AppUpdate.GetVerName(getApplicationContext())) ){
            Toast toast = Toast.makeText(this, "服务器连接失败，请检查网络设置", Toast.LENGTH_SHORT);
            toast.show();
            EventBus.getDefault().post(new EventBaseModel("logout"));
        }
    }
}
