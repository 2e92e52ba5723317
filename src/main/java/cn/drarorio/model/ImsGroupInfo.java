/*
 * Holds one group's settings (id, name, creator, creation time, type, bulletin, theme, join mode,
 * file space and usage, header, province and city) and carries them through a Parcel. CREATOR
 * builds each object with the default constructor and sets the fields in the order writeToParcel
 * writes them. The two must therefore change together.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImsGroupInfo implements Parcelable{
	public long m_ulGroupID;					//群标识
	public String m_szGroupName;				//群名称
	public long m_ulCreatorID;					//群创建人标识
	public String m_szUserName;					//群创建人姓名
	public long m_ulCreateTime;					//群创建时间
	public long m_ulGroupType;					//群类型
	public String m_szBulletin;					//群公告
	public String m_szTheme;					//群主题
	/**
	 * Stored as a char but sent as a single byte, so only values 0 to 127 come back unchanged.
	 * writeToParcel keeps the low eight bits, and the cast on read turns a negative byte into a
	 * large char: 200 is written as -56 and read back as 65480.
	 */
	public char m_ucGroupMode;					//群组验证方式
	public long m_ulGroupFileSpace;				//群分配空间
	public long m_ulGroupFileUsed;				//群已使用空间
	public long m_ulGroupHeader;				//群头像
	public String m_szGroupProvince;					//省
	public String m_szGroupCity;						//市
	
	public static final String PAR_KEY = "cn.drarorio.ImsGroupInfo";
	
	public static final Parcelable.Creator<ImsGroupInfo> CREATOR = new Parcelable.Creator<ImsGroupInfo>() {
		public ImsGroupInfo createFromParcel(Parcel source) {
			ImsGroupInfo info = new ImsGroupInfo();
			info.m_ulGroupID = source.readLong();
			info.m_szGroupName = source.readString();
			info.m_ulCreatorID = source.readLong();
			info.m_szUserName = source.readString();
			info.m_ulCreateTime = source.readLong();
			info.m_ulGroupType = source.readLong();
			info.m_szBulletin = source.readString();
			info.m_szTheme = source.readString();
			info.m_ucGroupMode = (char)source.readByte();
			info.m_ulGroupFileSpace = source.readLong();
			info.m_ulGroupFileUsed = source.readLong();
			info.m_ulGroupHeader = source.readLong();
			info.m_szGroupProvince = source.readString();
			info.m_szGroupCity = source.readString();
			return info; 
		}

		public ImsGroupInfo[] newArray(int size) {
			return new ImsGroupInfo[size];
		}
	};
	
	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_ulGroupID);
		dest.writeString(m_szGroupName);
		dest.writeLong(m_ulCreatorID);
		dest.writeString(m_szUserName);
		dest.writeLong(m_ulCreateTime);
		dest.writeLong(m_ulGroupType);
		dest.writeString(m_szBulletin);
		dest.writeString(m_szTheme);
		dest.writeByte((byte)m_ucGroupMode);
		dest.writeLong(m_ulGroupFileSpace);
		dest.writeLong(m_ulGroupFileUsed);
		dest.writeLong(m_ulGroupHeader);
		dest.writeString(m_szGroupProvince);
		dest.writeString(m_szGroupCity);
	}
	
}
