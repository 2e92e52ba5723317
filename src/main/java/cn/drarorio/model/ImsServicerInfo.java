/*
 * Holds one service provider's profile and contact details. It can be filled from CmdPacket
 * attributes, built in bulk by parse from a list of serialized strings, or moved between Android
 * components through a Parcel. The Parcel write and read sides list the same nineteen fields in
 * the same order, mixing three longs among the strings.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsServicerInfo implements Parcelable {
    public long m_ulServID;          // 服务商ID
    public String m_szServName;      // 服务商名称
    public String m_szServType;      // 服务类型
    public String m_szServScope;     // 服务范围
    public String m_szServProduct;   // 主要产品
    public String m_szServBrief;     // 服务商简介
    public String m_szServCertify;   // 服务商认证
    public String m_szProvince;      // 所在省
    public String m_szCity;          // 所在市
    public String m_szRegion;        // 所在区
    public String m_szRegAddress;    // 注册地址
    public String m_szZipCode;       // 邮编
    public long m_ulRegTime;         // 注册时间
    public String m_szRegCapital;    // 注册资金
    public String m_szContactName;   // 企业联系人
    public String m_szTelephone;     // 联系电话
    public String m_szMobile;        // 手机号码
    public String m_szEmail;         // 邮箱
    public long m_ulUserID;       // 关联用户

    public ImsServicerInfo() {
    }

    /**
     * Reads each field by a lowercase key. The ID, registration time and user ID come from
     * GetAttribUL, and the rest are strings from GetAttrib. The field name m_ulServID maps to the
     * key "servicerid".
     */
    public ImsServicerInfo(CmdPacket InCmdPacket) {
        m_ulServID = InCmdPacket.GetAttribUL("servicerid");
        m_szServName = InCmdPacket.GetAttrib("servname");
        m_szServType = InCmdPacket.GetAttrib("servtype");
        m_szServScope = InCmdPacket.GetAttrib("servscope");
        m_szServProduct = InCmdPacket.GetAttrib("servproduct");
        m_szServBrief = InCmdPacket.GetAttrib("servbrief");
        m_szServCertify = InCmdPacket.GetAttrib("servcertify");
        m_szProvince = InCmdPacket.GetAttrib("province");
        m_szCity = InCmdPacket.GetAttrib("city");
        m_szRegion = InCmdPacket.GetAttrib("region");
        m_szRegAddress = InCmdPacket.GetAttrib("regaddress");
        m_szZipCode = InCmdPacket.GetAttrib("zipcode");
        m_ulRegTime = InCmdPacket.GetAttribUL("regtime");
        m_szRegCapital = InCmdPacket.GetAttrib("regcapital");
        m_szContactName = InCmdPacket.GetAttrib("contactname");
        m_szTelephone = InCmdPacket.GetAttrib("telephone");
        m_szMobile = InCmdPacket.GetAttrib("mobile");
        m_szEmail = InCmdPacket.GetAttrib("email");
        m_ulUserID = InCmdPacket.GetAttribUL("userid");
    }

    /**
     * Each element is loaded into a new CmdPacket through SetString and then passed to the
     * CmdPacket constructor. An element that is not a String throws ClassCastException. An empty
     * list gives an empty result, and the order is kept.
     */
    public static List<ImsServicerInfo> parse(ArrayList jsonArray ) {
        List<ImsServicerInfo> list = new ArrayList<ImsServicerInfo>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            ImsServicerInfo entity = new ImsServicerInfo(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    /**
     * The Parcel framework uses this to recreate providers: single objects come from the protected
     * Parcel constructor, and arrays are allocated at the requested size.
     */
    public static final Creator<ImsServicerInfo> CREATOR = new Creator<ImsServicerInfo>() {
        @Override
        public ImsServicerInfo createFromParcel(Parcel source) {
            return new ImsServicerInfo(source);
        }

        @Override
        public ImsServicerInfo[] newArray(int size) {
            return new ImsServicerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Writes fields positionally, with no names or tags, so the reading constructor must consume
     * them in this same sequence and with the same types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(m_ulServID);
        dest.writeString(m_szServName);
        dest.writeString(m_szServType);
        dest.writeString(m_szServScope);
        dest.writeString(m_szServProduct);
        dest.writeString(m_szServBrief);
        dest.writeString(m_szServCertify);
        dest.writeString(m_szProvince);
        dest.writeString(m_szCity);
        dest.writeString(m_szRegion);
        dest.writeString(m_szRegAddress);
        dest.writeString(m_szZipCode);
        // This long sits between the zip code and the capital strings; the reader must take a long
        // at exactly this point, or every later field shifts and is misread.
        dest.writeLong(m_ulRegTime);
        dest.writeString(m_szRegCapital);
        dest.writeString(m_szContactName);
        dest.writeString(m_szTelephone);
        dest.writeString(m_szMobile);
        dest.writeString(m_szEmail);
        dest.writeLong(m_ulUserID);
    }

    /**
     * Reads the nineteen values back in write order, longs at positions one, thirteen and
     * nineteen. Any change to writeToParcel must be mirrored here.
     */
    protected ImsServicerInfo(Parcel in) {
        m_ulServID = in.readLong();
        m_szServName = in.readString();
        m_szServType = in.readString();
        m_szServScope = in.readString();
        m_szServProduct = in.readString();
        m_szServBrief = in.readString();
        m_szServCertify = in.readString();
        m_szProvince = in.readString();
        m_szCity = in.readString();
        m_szRegion = in.readString();
        m_szRegAddress = in.readString();
        m_szZipCode = in.readString();
        m_ulRegTime = in.readLong();
        m_szRegCapital = in.readString();
        m_szContactName = in.readString();
        m_szTelephone = in.readString();
        m_szMobile = in.readString();
        m_szEmail = in.readString();
        m_ulUserID = in.readLong();
    }
}
