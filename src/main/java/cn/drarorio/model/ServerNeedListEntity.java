/*
 * Holds one listing record with title, kind, price, contact, status and timing fields, parsed from
 * a CmdPacket string and carried between Android components as a Parcelable. parse maps a list of
 * packet strings to entities in order. writeToParcel and the protected Parcel constructor flatten
 * and restore the fields in one shared order, and Android reaches that constructor through
 * CREATOR.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerNeedListEntity implements Parcelable {
	public String m_szUid;
	public long m_ulAgencyid;
	public String m_szServiceid;
	public String m_szTitle;
	public String m_szKind1;
	public String m_szKind2;
	public String m_szKindid1;
	public String m_szKindid2;
	public long m_ulCreatetime;
	public long m_ulUserid;
	public double m_szPrice;
	/**
	 * The packet constructor leaves this null; it only holds a value a caller assigns, which then
	 * passes through the parcel unchanged.
	 */
	public String m_szPriceStr;
	public String m_szIsurgent;
	public String m_szClickcount;
	public String m_szCreatetime;
	public String m_szTell;
	public String m_szMobile;
	public String m_szClosetime;
	public String m_szContent;
	public String m_szEmail;
	public String m_szStatus;
	public String m_szUsername;
	public String m_szDemandid;
	public long m_ulResttime;
	public String m_szIsevaluation;
	public String m_szIsCollection;
	public String m_szRequireName; //需求人
	public String m_szEnterprisename;



	/**
	 * Keys are looked up independently and passed as written, including the capitals in kindId1,
	 * kindId2 and requireName.
	 */
	public ServerNeedListEntity(CmdPacket cmdPacket) {
		super();
		m_szUid = cmdPacket.GetAttrib("uid");
		m_ulAgencyid = cmdPacket.GetAttribUL("agencyid");
		m_szServiceid = cmdPacket.GetAttrib("serviceid");
		m_szTitle = cmdPacket.GetAttrib("title");
		m_szKind1 = cmdPacket.GetAttrib("kind1");
		m_szKind2 = cmdPacket.GetAttrib("kind2");
		m_szKindid1 = cmdPacket.GetAttrib("kindId1");
		m_szKindid2 = cmdPacket.GetAttrib("kindId2");
		// The createtime key is read twice: here through GetAttribUL into a long, and again
		// through GetAttrib into m_szCreatetime, so both forms of the same attribute are kept.
		m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
		m_ulUserid = cmdPacket.GetAttribUL("userid");
		m_szPrice = cmdPacket.GetAttribDB("price");
		m_szIsurgent = cmdPacket.GetAttrib("isurgent");
		m_szClickcount = cmdPacket.GetAttrib("clickcount");
		m_szCreatetime = cmdPacket.GetAttrib("createtime");
		m_szTell = cmdPacket.GetAttrib("tell");
		m_szMobile = cmdPacket.GetAttrib("mobile");
		m_szClosetime = cmdPacket.GetAttrib("closetime");
		m_szContent = cmdPacket.GetAttrib("content");
		m_szEmail = cmdPacket.GetAttrib("email");
		m_szStatus = cmdPacket.GetAttrib("status");
		m_szUsername = cmdPacket.GetAttrib("username");
		m_szDemandid = cmdPacket.GetAttrib("demandid");
		// resttime is the only attribute besides agencyid, createtime and userid that is read as a
		// long.
		m_ulResttime = cmdPacket.GetAttribUL("resttime");
		m_szIsevaluation = cmdPacket.GetAttrib("isevaluation");
		m_szIsCollection= cmdPacket.GetAttrib("iscollection");
		m_szRequireName= cmdPacket.GetAttrib("requireName");
		m_szEnterprisename = cmdPacket.GetAttrib("enterprisename");
	}

	/**
	 * Creates one entity per element in input order, each from its own fresh CmdPacket. Every
	 * element must be a String or the cast throws ClassCastException, and an empty input gives an
	 * empty list.
	 */
	public static List<ServerNeedListEntity> parse(ArrayList arrayList){
			List<ServerNeedListEntity> list = new ArrayList<ServerNeedListEntity>();
			
			for (int i = 0; i < arrayList.size(); i++) {
				String strJson = (String) arrayList.get(i);
				CmdPacket cmdPacket = new CmdPacket();
				cmdPacket.SetString(strJson);
				ServerNeedListEntity entity = new ServerNeedListEntity(cmdPacket);
				list.add(entity);
			}
			return list;
	}

	/**
	 * Returns the same Creator instance Android reads from the CREATOR field. The field is
	 * declared further down, but static initialization finishes before any outside call can reach
	 * this method.
	 */
	public static Parcelable.Creator<ServerNeedListEntity> getCREATOR() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.m_szUid);
		dest.writeLong(this.m_ulAgencyid);
		dest.writeString(this.m_szServiceid);
		dest.writeString(this.m_szTitle);
		dest.writeString(this.m_szKind1);
		dest.writeString(this.m_szKind2);
		dest.writeString(this.m_szKindid1);
		dest.writeString(this.m_szKindid2);
		// Both creation-time forms are written, the long here and the string a few lines later,
		// each at its own fixed position.
		dest.writeLong(this.m_ulCreatetime);
		dest.writeLong(this.m_ulUserid);
		dest.writeDouble(this.m_szPrice);
		dest.writeString(this.m_szPriceStr);
		dest.writeString(this.m_szIsurgent);
		dest.writeString(this.m_szClickcount);
		dest.writeString(this.m_szCreatetime);
		dest.writeString(this.m_szTell);
		dest.writeString(this.m_szMobile);
		dest.writeString(this.m_szClosetime);
		dest.writeString(this.m_szContent);
		dest.writeString(this.m_szEmail);
		dest.writeString(this.m_szStatus);
		dest.writeString(this.m_szUsername);
		dest.writeString(this.m_szDemandid);
		dest.writeLong(this.m_ulResttime);
		dest.writeString(this.m_szIsevaluation);
		dest.writeString(this.m_szIsCollection);
		dest.writeString(this.m_szRequireName);
		dest.writeString(this.m_szEnterprisename);
	}

	/**
	 * Restores fields in exactly the sequence writeToParcel used. Reading a long where a string
	 * was written, or the reverse, shifts everything after that point.
	 */
	protected ServerNeedListEntity(Parcel in) {
		this.m_szUid = in.readString();
		this.m_ulAgencyid = in.readLong();
		this.m_szServiceid = in.readString();
		this.m_szTitle = in.readString();
		this.m_szKind1 = in.readString();
		this.m_szKind2 = in.readString();
		this.m_szKindid1 = in.readString();
		this.m_szKindid2 = in.readString();
		this.m_ulCreatetime = in.readLong();
		this.m_ulUserid = in.readLong();
		this.m_szPrice = in.readDouble();
		this.m_szPriceStr = in.readString();
		this.m_szIsurgent = in.readString();
		this.m_szClickcount = in.readString();
		this.m_szCreatetime = in.readString();
		this.m_szTell = in.readString();
		this.m_szMobile = in.readString();
		this.m_szClosetime = in.readString();
		this.m_szContent = in.readString();
		this.m_szEmail = in.readString();
		this.m_szStatus = in.readString();
		this.m_szUsername = in.readString();
		this.m_szDemandid = in.readString();
		this.m_ulResttime = in.readLong();
		this.m_szIsevaluation = in.readString();
		this.m_szIsCollection = in.readString();
		this.m_szRequireName = in.readString();
		this.m_szEnterprisename = in.readString();
	}

	/**
	 * Must stay public, static, final and named CREATOR for Android to unparcel this type.
	 * newArray returns an array whose slots start as null.
	 */
	public static final Creator<ServerNeedListEntity> CREATOR = new Creator<ServerNeedListEntity>() {
		@Override
		public ServerNeedListEntity createFromParcel(Parcel source) {
			return new ServerNeedListEntity(source);
		}

		@Override
		public ServerNeedListEntity[] newArray(int size) {
			return new ServerNeedListEntity[size];
		}
	};
}
