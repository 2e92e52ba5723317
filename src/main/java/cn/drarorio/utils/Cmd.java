/*
 * Central constants for the client: server host and port, login results, user status, role and
 * gender codes, client type tags, HTTP base addresses and result markers, string keys, bulletin
 * and meeting codes, and broadcast action names. It also has a print helper and an invite text
 * builder. The fields without final, such as m_c2nHost and HttpUrl, are shared mutable state that
 * any class can reassign. DownFileUtil and UploadFileUtil read HttpUrl and HttpPostFileUrl each
 * time they build a request.
 */
package cn.drarorio.utils;

public class Cmd {
    /**
     * Empty until assigned at runtime; nothing in this class sets it.
     */
    public static String m_c2nHost = "";
    /**
     * 管理服务器HOST和端口
     */
    public static final int m_c2nPort = 6888;

    ///////////////////////////////操作结果/////////////////////////////
    public static final short LOGIN_SYSTEM_SUCCESS = 0; //登录成功
    public static final short LOGIN_SYSTEM_USER_NOT_EXIST = 3; //用户不存在
    public static final short LOGIN_SYSTEM_PASSWORD_ERROR = 4; //密码错误

    ////////////////////////////////////用户状态/////////////////////////////////////////////////
    public static final short IMS_USER_STATUS_OFFLINE = 0;  //离线
    public static final short IMS_USER_STATUS_ONLINE = 0x01; //我在线上
    public static final short IMS_USER_STATUS_BUSY = 0x02;  //忙碌
    public static final short IMS_USER_STATUS_LEAVE = 0x03; //离开
    public static final short IMS_USER_STATUS_HIDE = 0x04;  //隐身

    ////////////////////////////////用户身份//////////////////////////////////////////////////////
    public static final short IMS_USER_ROLE_GENERAL = 0x00 ;   //普通用户
    public static final short IMS_USER_ROLE_ADMINISTRATOR = 0x01;  //管理员
    public static final short IMS_USER_ROLE_ENTERPRISE = 0x02;  //企业用户
    public static final short IMS_USER_ROLE_SERVICE = 0x03;    //服务号
    public static final short IMS_USER_ROLE_EXPERT = 0x04;     //专家号
    public static final short IMS_USER_ROLE_TEMP = 0x05;        //访客
    /////////////////////////////////////用户性别///////////////////////////////////////////////
    public static final short IMS_USER_GENDER_MAN = 0x00;
    public static final short IMS_USER_GENDER_WOMAN = 0x01;

    //////////////////////////////行业版手机类型////////////////////////////////////
    public final static String IMS_CLIENT_PC = "";
    public final static String IMS_CLIENT_ANDROID = "android";
    public final static String IMS_CLIENT_IOS = "iphone";
    public final static String IMS_CLIENT_WP = "wp";
    public final static String IMS_CLIENT_WEB = "web";

    /**
     * 服务端WebServer的地址
     */
    public static String HttpUrl = "http://app.example:8060/RJTNewRESTful/app/";
    /**
     * Retrofit rejects a base URL with a path that lacks a trailing slash, so HttpUrl above must
     * keep its final slash. This address is only the target of UploadDotNetImage.
     */
    public static String HttpPostFileUrl = "http://203.0.113.10:8077";

    /**
     * Marker strings for empty and failed HTTP results; they are not final, so they can be
     * reassigned.
     */
    public static String HttpResultEmpty = "Empty";
    public static String HttpResultExecution = "Error";
    public static final String NETWORKERROR = "网络请求异常，请稍后重试！";

    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String LOGINSESSION = "SessionId";
    public static final String NODATA = "nodata";
    public static final String USERNAME = "user_name";
    public static final String USERPASSWORD = "user_password";

    /**
     * Writes to standard output; on Android that stream goes to the system log.
     */
    public static void print(Object str) { //打印
        System.out.println(str);
    }

    /**
     * 通知信息 1为添加好友申请、2为接受好友申请、3为拒绝好友申请
     */
    public static final short BULLETIN_NONE = 0x00;
    /**
     * Bulletin type codes are written in hex: 0x00 to 0x09 are simply 0 to 9.
     */
    public static final short BULLETIN_ADD_FRIEND = 0x01;
    public static final short BULLETIN_ACCEPT_FRIEND = 0x02;
    public static final short BULLETIN_REJECT_FRIEND = 0x03;
    public static final short BULLETIN_APPLY_JOIN_GROUP = 0x04;//申请加入群组
    public static final short BULLETIN_INVITE_GROUP = 0x05;//邀请我加入群组
    public static final short BULLETIN_ACCEPT_APPLY_GROUP = 0x42;//同意申请加入群
    public static final short BULLETIN_REJECT_APPLY_GROUP = 0x4D;//拒绝申请加入群
    public static final short BULLETIN_SERVICE_APPLY = 0x06;//服务号申请
    public static final short BULLETIN_MEETING_THROUGH = 0x07;//会务通知 已通过
    public static final short BULLETIN_MEETING_REMIND = 0x08;//会务提醒
    public static final short BULLETIN_SERVICE_ORDER = 0x09;//服务号订单提醒
    /**
     * 0x10 is 16, not 10, so no code from 10 to 15 is defined here. The group apply results above
     * are 0x42 = 66 and 0x4D = 77.
     */
    public static final short BULLETIN_SERVICE_MSG = 0x10;//服务号消息提醒

    /**
     * Sign-in states and review states are plain decimal and overlap in value, so the field being
     * read decides which set applies.
     */
    public static final short MEETING_UNSIGNIN =0;  //签到状态-未签到
    public static final short MEETING_SIGNIN =1;    //签到状态-签到

    public static final short MEETING_STATUS_VERIFY =0;     //会议审核中
    public static final short MEETING_STATUS_PASS =1;       //会议已通过
    public static final short MEETING_STATUS_REJECT =2;     //会议被拒绝

    /**
     * Inserts username into a fixed invitation text; a null username appears as the word null,
     * following Java string concatenation.
     */
    public static String GetInviteSMS(String username){
        String msg = "您好,您的好友"+username + "邀请您加入软件通,点此快速注册(www.invite.example/),与ta面对面,并享一站式创新创业服务,手机APP下载地址:http://download.example/site_app/edm.aspx?id=59";
        return msg;
    }

    /*广播action*/
    public static final String UPDATEFRIEND = "UpdateFriend";
    /**
     * Action names for broadcasts announcing friend, group, contact, contact count and department
     * updates.
     */
    public static final String UPDATEGROUP = "UpdateGroup";
    public static final String UPDATECONTACT = "UpdateContact";
    public static final String UPDATECONTACTCOUNT = "UpdateContactCount";
    public static final String UPDATEDEPART = "UpdateDepart";

}
