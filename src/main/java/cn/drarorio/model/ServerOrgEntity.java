/*
 * Holds one agency record read from a CmdPacket string, covering names, main service, location,
 * contacts and rating, plus an isCheck flag that the packet never sets. parse turns a list of
 * packet strings into entities in order. writeToParcel and the Parcel constructor move all fields,
 * isCheck included, through a Parcel in one shared order. The class is also Serializable, so it
 * can travel that way too.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerOrgEntity  implements Parcelable, Serializable {
	public String m_szUid;
	public String m_szMainService;//主要服务
	public String m_szAgencyName; //机构名字
	public String m_szCompanyname; //符合名称
	public String m_szImage; //图片
	public String m_szProvince;//省
	public String m_szCity; //市
	public String m_szAddress; //地址
	public String m_szBrief; //简介
	public long m_ulUserid;
	public String m_szIsCollection;
	public double m_dGoodRate; //好评率
	/**
	 * The agency id is kept as a String here and read through GetAttrib, not GetAttribUL.
	 */
	public String m_szAgencyid; //机构id
	public double longitude;
	public double latitude;
	public String m_szMobile;
	public String m_szTelephone;
	/**
	 * Starts false and is not filled from the packet. In a parcel it takes one byte, 1 for true
	 * and 0 for false, and any nonzero byte reads back as true.
	 */
	public boolean isCheck = false;

	public ServerOrgEntity(CmdPacket cmdPacket) {
		super();
		m_szUid = cmdPacket.GetAttrib("uid");
		m_szMainService = cmdPacket.GetAttrib("mainservice"); //主要服务
		m_szAgencyName = cmdPacket.GetAttrib("agencyname");//机构名称
		m_szCompanyname = cmdPacket.GetAttrib("companyname");//符合名称
		m_szImage = cmdPacket.GetAttrib("image");
		m_szProvince = cmdPacket.GetAttrib("province");
		m_szCity = cmdPacket.GetAttrib("city");
		m_szAddress = cmdPacket.GetAttrib("address");
		m_szBrief = cmdPacket.GetAttrib("brief");
		m_ulUserid = cmdPacket.GetAttribUL("userid");
		m_szIsCollection = cmdPacket.GetAttrib("iscollection");
		m_dGoodRate = cmdPacket.GetAttribDB("goodrate");
		m_szAgencyid = cmdPacket.GetAttrib("agencyid");
		latitude = cmdPacket.GetAttribDB("latitude");
		longitude = cmdPacket.GetAttribDB("longitude");
		m_szMobile = cmdPacket.GetAttrib("mobile");
		m_szTelephone = cmdPacket.GetAttrib("telephone");
	}
	
	/**
	 * Produces one entity per String element, in order, each from its own new CmdPacket; a
	 * non-String element throws ClassCastException.
	 */
	public static List<ServerOrgEntity> parse(ArrayList arrayList){
			List<ServerOrgEntity> list = new ArrayList<ServerOrgEntity>();
			
			for (int i = 0; i < arrayList.size(); i++) {
				String strJson = (String) arrayList.get(i);
				CmdPacket cmdPacket = new CmdPacket();
				cmdPacket.SetString(strJson);
				ServerOrgEntity entity = new ServerOrgEntity(cmdPacket);
				list.add(entity);
			}
			return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_szUid);
		dest.writeString(this.m_szMainService);
		dest.writeString(this.m_szAgencyName);
		dest.writeString(this.m_szCompanyname);
		dest.writeString(this.m_szImage);
		// Address, city and province are written in this order, which differs from the declaration
		// order. The reader follows the same sequence, and that match, not the declaration order,
		// is what keeps the three strings in their own fields.
		dest.writeString(this.m_szAddress);
		dest.writeString(this.m_szCity);
		dest.writeString(this.m_szProvince);
		dest.writeString(this.m_szBrief);
		dest.writeLong(this.m_ulUserid);
		dest.writeString(this.m_szIsCollection);
		dest.writeDouble(this.m_dGoodRate);
		dest.writeString(this.m_szAgencyid);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
		dest.writeString(this.m_szMobile);
		dest.writeString(this.m_szTelephone);
		dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads in the same order writeToParcel wrote, including address before city before province,
	 * then turns the final byte back into isCheck.
	 */
	protected ServerOrgEntity(Parcel in) {
		this.m_szUid = in.readString();
		this.m_szMainService = in.readString();
		this.m_szAgencyName = in.readString();
		this.m_szCompanyname = in.readString();
		this.m_szImage = in.readString();
		this.m_szAddress = in.readString();
		this.m_szCity = in.readString();
		this.m_szProvince = in.readString();
		this.m_szBrief = in.readString();
		this.m_ulUserid = in.readLong();
		this.m_szIsCollection = in.readString();
		this.m_dGoodRate = in.readDouble();
		this.m_szAgencyid = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.m_szMobile = in.readString();
		this.m_szTelephone = in.readString();
		this.isCheck = in.readByte() != 0;
	}

	public static final Creator<ServerOrgEntity> CREATOR = new Creator<ServerOrgEntity>() {
		@Override
		public ServerOrgEntity createFromParcel(Parcel source) {
			return new ServerOrgEntity(source);
		}

		@Override
		public ServerOrgEntity[] newArray(int size) {
			return new ServerOrgEntity[size];
		}
	};
}
