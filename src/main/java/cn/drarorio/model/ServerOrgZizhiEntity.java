/*
 * Holds one record of six text fields (uid, agency id, image, title, content and creation time)
 * read from a CmdPacket string, and makes it Parcelable. parse maps packet strings to entities in
 * order. The parcel writer and the Parcel constructor move the six strings in the same order, and
 * CREATOR connects Android to that constructor.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerOrgZizhiEntity  implements Parcelable {
	public String m_szUid;
	public String m_szAgencyid;
	public String m_szImage;
	public String m_szTitle;
	public String m_szContent;
	public String m_szCreatetime;

	public ServerOrgZizhiEntity(CmdPacket cmdPacket) {
		super();
		m_szUid = cmdPacket.GetAttrib("uid");
		m_szAgencyid = cmdPacket.GetAttrib("agencyid");
		m_szImage = cmdPacket.GetAttrib("image");
		m_szTitle = cmdPacket.GetAttrib("title");
		m_szContent = cmdPacket.GetAttrib("content");
		m_szCreatetime = cmdPacket.GetAttrib("createtime");
	}
	
	/**
	 * Builds one entity per element in input order; each element must be a String, and each record
	 * gets a fresh CmdPacket.
	 */
	public static List<ServerOrgZizhiEntity> parse(ArrayList arrayList){
			List<ServerOrgZizhiEntity> list = new ArrayList<ServerOrgZizhiEntity>();
			
			for (int i = 0; i < arrayList.size(); i++) {
				String strJson = (String) arrayList.get(i);
				CmdPacket cmdPacket = new CmdPacket();
				cmdPacket.SetString(strJson);
				ServerOrgZizhiEntity entity = new ServerOrgZizhiEntity(cmdPacket);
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
		dest.writeString(this.m_szAgencyid);
		dest.writeString(this.m_szImage);
		dest.writeString(this.m_szTitle);
		dest.writeString(this.m_szContent);
		dest.writeString(this.m_szCreatetime);
	}

	protected ServerOrgZizhiEntity(Parcel in) {
		this.m_szUid = in.readString();
		this.m_szAgencyid = in.readString();
		this.m_szImage = in.readString();
		this.m_szTitle = in.readString();
		this.m_szContent = in.readString();
		this.m_szCreatetime = in.readString();
	}

	public static final Creator<ServerOrgZizhiEntity> CREATOR = new Creator<ServerOrgZizhiEntity>() {
		@Override
		public ServerOrgZizhiEntity createFromParcel(Parcel source) {
			return new ServerOrgZizhiEntity(source);
		}

		@Override
		public ServerOrgZizhiEntity[] newArray(int size) {
			return new ServerOrgZizhiEntity[size];
		}
	};
}
