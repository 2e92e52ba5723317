/*
 * Holds one policy notice, filled either from a CmdPacket's named attributes or from an Android
 * Parcel. The Parcel path writes and reads every field, including the nested ImsPolicy, in one
 * fixed order. The CmdPacket path sets neither m_szType nor m_imsPolicy, so after it m_szType is
 * null and m_imsPolicy is the fresh instance from its initializer.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

//一条政策消息通知
public class ImsPolicyNotify implements Parcelable {
    public long m_ulNoticeID; //政策消息通知的ID
    public String m_szNotice; //政策消息通知的正文
    public String m_szRemark; //政策消息的备注
    public long m_ulStartTime; //通知有效时间:开始时间
    public long m_ulEndTime; //通知有效时间:结束时间
    public String m_szPlace; //通知的地点
    public String m_szUrl; //url地址
    /**
     * Goes first in the parcel and comes back first; on reading, it is replaced by whatever
     * readParcelable returns.
     */
    public ImsPolicy m_imsPolicy = new ImsPolicy();

    public String m_szDepartment; //发布部门
    public String m_szProvince; //发布单位所在省
    public String m_szCity; //发布单位所在市
    public String m_szDistrict; //发布单位所在区
    public String m_szType; //消息类型

    public ImsPolicyNotify() {
    }

    /**
     * Copies each attribute by key; the ID and both times go through GetAttribUL, and the rest are
     * strings from GetAttrib.
     */
    public ImsPolicyNotify(CmdPacket cmdPacket) {
        m_ulNoticeID = cmdPacket.GetAttribUL("noticeid");
        m_szNotice = cmdPacket.GetAttrib("notice");
        m_ulStartTime = cmdPacket.GetAttribUL("starttime");
        m_ulEndTime = cmdPacket.GetAttribUL("endtime");
        m_szRemark = cmdPacket.GetAttrib("remark");
        m_szUrl = cmdPacket.GetAttrib("url");
        m_szPlace = cmdPacket.GetAttrib("place");
        m_szDepartment = cmdPacket.GetAttrib("department");
        m_szProvince = cmdPacket.GetAttrib("province");
        m_szCity = cmdPacket.GetAttrib("city");
        m_szDistrict = cmdPacket.GetAttrib("district");
    }

    /**
     * Android calls this to rebuild notices from a Parcel; a single item goes to the protected
     * Parcel constructor, and arrays are allocated with the requested size.
     */
    public static final Parcelable.Creator<ImsPolicyNotify> CREATOR = new Parcelable.Creator<ImsPolicyNotify>() {
        @Override
        public ImsPolicyNotify createFromParcel(Parcel source) {
            return new ImsPolicyNotify(source);
        }

        @Override
        public ImsPolicyNotify[] newArray(int size) {
            return new ImsPolicyNotify[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so this order must match the reads in the Parcel
        // constructor exactly; a new field must be added at the same position on both sides.
        dest.writeParcelable(m_imsPolicy, flags);
        dest.writeLong(m_ulNoticeID);
        dest.writeLong(m_ulStartTime);
        dest.writeLong(m_ulEndTime);
        dest.writeString(m_szNotice);
        dest.writeString(m_szRemark);
        dest.writeString(m_szUrl);
        dest.writeString(m_szPlace);
        dest.writeString(m_szDepartment);
        dest.writeString(m_szProvince);
        dest.writeString(m_szCity);
        dest.writeString(m_szDistrict);
        dest.writeString(m_szType);
    }

    /**
     * Reads in the exact order writeToParcel wrote; the ImsPolicy class loader lets the nested
     * parcelable be instantiated.
     */
    protected ImsPolicyNotify(Parcel in) {
        m_imsPolicy = in.readParcelable(ImsPolicy.class.getClassLoader());
        m_ulNoticeID = in.readLong();
        m_ulStartTime = in.readLong();
        m_ulEndTime = in.readLong();
        m_szNotice = in.readString();
        m_szRemark = in.readString();
        m_szUrl = in.readString();
        m_szPlace = in.readString();
        m_szDepartment = in.readString();
        m_szProvince = in.readString();
        m_szCity = in.readString();
        m_szDistrict = in.readString();
        m_szType = in.readString();
    }
}
