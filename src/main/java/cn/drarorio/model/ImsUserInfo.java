/*
 * Holds one user's profile record, filled either from a CmdPacket's named attributes or from an
 * Android Parcel, and written back to a Parcel so it can be passed between components. The packet
 * constructor maps each field to a lowercase attribute key. The parcel path depends on
 * createFromParcel reading values in exactly the sequence writeToParcel writes them. Short fields
 * travel through the parcel as ints and are narrowed back on read.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * IMS 用户类
 */
public class ImsUserInfo implements Parcelable{

    /**
     * Constant key under which callers can store this object, for example in a Bundle; nothing in
     * this class reads it.
     */
    public static final String PAR_KEY = "cn.drarorio.ImsUserInfo";

    public long m_ulUserID;					// 用户ID
    public String m_szUserName;				// 用户名
    public String m_szPassword;				// 密码
    public String m_szNickName;				// 昵称
    public String m_szEmail;					// 电子邮件
    public String m_szRealName;				// 真实姓名
    public short m_usGender;					// 性别
    public String m_szBirthDay;				// 生日
    public String m_szCountry;				// 国家
    public String m_szProvince;				// 省
    public String m_szCity;					// 市
    public String m_szRegion;					// 地区
    public String m_szAddress;				// 详细地址
    public String m_szTelephone;				// 电话
    public String m_szMobile;					// 手机
    public String m_szSite;					// 主页
    public String m_szPostalcode;				// 邮政编码
    public String m_szTheme;					// 用户登录主题
    public String m_szNoteWord;				// 备注
    public long m_ulRegTime;					// 注册时间
    public short m_usRole;					// 角色
    public short m_usAuth;					// 权限(事务)
    public long m_ulUserHeader;				// 用户头像
    public short m_usStatus;					// 用户状态
    public String szIpInfo;					// IP地址和端口
    public short m_usOnlineDays;				// 累计在线时长(天)
    public short m_usOnlineToday;				// 当天在线时长(小时)
    public String szVersion;					// 版本号
    public String szClient;					// 客户端名称
    public long m_ulHeaderPhoto;               //相册picid

    /**
     * Leaves every field at its Java default, 0 for numbers and null for strings; createFromParcel
     * starts from this state and then assigns fields one at a time.
     */
    public ImsUserInfo()
    {
    }

    /**
     * Copies each packet attribute into its field by key, such as "userid" or "headerphoto": longs
     * through GetAttribUL, shorts through GetAttribUS and strings through GetAttrib. What a field
     * holds when the packet lacks a key is decided by CmdPacket.
     */
    public ImsUserInfo(CmdPacket pack)
    {
        this.m_ulUserID = pack.GetAttribUL("userid");
        this.m_szUserName = pack.GetAttrib("username");
        this.m_szPassword = pack.GetAttrib("password");
        this.m_szNickName = pack.GetAttrib("nickname");
        this.m_szEmail = pack.GetAttrib("email");
        this.m_szRealName = pack.GetAttrib("realname");
        this.m_usGender = pack.GetAttribUS("gender");
        this.m_szBirthDay = pack.GetAttrib("birthday");
        this.m_szCountry = pack.GetAttrib("country");
        this.m_szProvince = pack.GetAttrib("province");
        this.m_szCity = pack.GetAttrib("city");
        this.m_szRegion = pack.GetAttrib("region");
        this.m_szAddress = pack.GetAttrib("address");
        this.m_szTelephone = pack.GetAttrib("telephone");
        this.m_szMobile = pack.GetAttrib("mobile");
        this.m_szSite = pack.GetAttrib("site");
        this.m_szPostalcode = pack.GetAttrib("postalcode");
        this.m_szTheme = pack.GetAttrib("theme");
        this.m_szNoteWord = pack.GetAttrib("noteword");
        this.m_ulRegTime = pack.GetAttribUL("regtime");
        this.m_usRole = pack.GetAttribUS("role");
        this.m_usAuth  = pack.GetAttribUS("auth");
        this.m_ulUserHeader = pack.GetAttribUL("userheader");
        this.m_usStatus  = pack.GetAttribUS("status");
        this.szIpInfo    = pack.GetAttrib("ipinfo");
        this.m_usOnlineDays  = pack.GetAttribUS("onlinedays");
        this.m_usOnlineToday = pack.GetAttribUS("onlinetoday");
        this.szVersion = pack.GetAttrib("version");
        this.szClient = pack.GetAttrib("client");
        this.m_ulHeaderPhoto = pack.GetAttribUL("headerphoto");
    }

    /**
     * 此处存在顺序
     */
    public static final Creator<ImsUserInfo> CREATOR = new Creator<ImsUserInfo>() {

        // Rebuilds an instance by reading values positionally, in the same sequence writeToParcel
        // wrote them. Moving, adding or removing one read without the matching write shifts every
        // later field onto the wrong data.
        @Override
        public ImsUserInfo createFromParcel(Parcel source) {
            ImsUserInfo myInfo = new ImsUserInfo();
            myInfo.m_ulUserID = source.readLong();
            myInfo.m_szUserName = source.readString();
            myInfo.m_szPassword = source.readString();
            myInfo.m_szNickName = source.readString();
            myInfo.m_szEmail = source.readString();
            myInfo.m_szRealName = source.readString();
            // Gender was written with writeInt. Because the value started as a short, the cast
            // back to short restores it unchanged; for example, 1 goes out as int 1 and comes back
            // as short 1.
            myInfo.m_usGender = (short)source.readInt();
            myInfo.m_szBirthDay = source.readString();
            myInfo.m_szCountry = source.readString();
            myInfo.m_szProvince = source.readString();
            myInfo.m_szCity = source.readString();
            myInfo.m_szRegion = source.readString();
            myInfo.m_szAddress = source.readString();
            myInfo.m_szTelephone = source.readString();
            myInfo.m_szMobile = source.readString();
            myInfo.m_szSite = source.readString();
            myInfo.m_szPostalcode = source.readString();
            myInfo.m_szTheme = source.readString();
            myInfo.m_szNoteWord = source.readString();
            myInfo.m_ulRegTime = source.readLong();
            myInfo.m_usRole = (short)source.readInt();
            myInfo.m_usAuth  = (short)source.readInt();
            myInfo.m_ulUserHeader = source.readLong();
            myInfo.m_usStatus  = (short)source.readInt();
            // szClient is read right after m_usStatus because writeToParcel writes it right after
            // m_usStatus; the two sequences must stay aligned.
            myInfo.szClient = source.readString();
            myInfo.m_ulHeaderPhoto = source.readLong();
            return myInfo;
        }

        // Allocates an array of the requested length with every slot null, as the Parcelable
        // contract requires of newArray.
        @Override
        public ImsUserInfo[] newArray(int i) {
            return new ImsUserInfo[i];
        }
    };

    /**
     * Returns 0 because the fields are only numbers and strings, with no file descriptors that
     * would need a flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 此处存在顺序
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Writes fields in a fixed sequence, starting with the user ID as a long, and
        // createFromParcel reads them back in the same sequence. Any change here must be mirrored
        // there, field for field and type for type.
        dest.writeLong(this.m_ulUserID);
        dest.writeString(this.m_szUserName);
        dest.writeString(this.m_szPassword);
        dest.writeString(this.m_szNickName);
        dest.writeString(this.m_szEmail);
        dest.writeString(this.m_szRealName);
        // Widens the short gender to an int for writing; createFromParcel reads it with readInt
        // and casts it back to short.
        dest.writeInt(this.m_usGender);
        dest.writeString(this.m_szBirthDay);
        dest.writeString(this.m_szCountry);
        dest.writeString(this.m_szProvince);
        dest.writeString(this.m_szCity);
        dest.writeString(this.m_szRegion);
        dest.writeString(this.m_szAddress);
        dest.writeString(this.m_szTelephone);
        dest.writeString(this.m_szMobile);
        dest.writeString(this.m_szSite);
        dest.writeString(this.m_szPostalcode);
        dest.writeString(this.m_szTheme);
        dest.writeString(this.m_szNoteWord);
        dest.writeLong(this.m_ulRegTime);
        dest.writeInt(this.m_usRole);
        dest.writeInt(this.m_usAuth);
        dest.writeLong(this.m_ulUserHeader);
        dest.writeInt(this.m_usStatus);
        dest.writeString(this.szClient);
        dest.writeLong(this.m_ulHeaderPhoto);
    }
}
