/*
 * Holds one service listing record that is built either from a CmdPacket string or from an Android
 * Parcel, so it can be handed between components. parse turns a list of packet strings into
 * entities one at a time, keeping their order. writeToParcel flattens all fields in one fixed
 * order, and the protected Parcel constructor restores them in that same order. CREATOR is the
 * hook Android uses to reach that constructor. Text fields come from GetAttrib, long fields from
 * GetAttribUL and double fields from GetAttribDB.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerListEntity  implements Parcelable {
	public String m_szUid;
	public long m_ulAgencyid;
	public String m_szName; //机构名字
	public String m_szKind1;
	public String m_szKind2;
	public String m_szKindid1;
	public String m_szKindid2;
	public String m_szImage; //服务图片
	public String m_szCompanyname;
	public double   m_szPrice; //服务价格
	/**
	 * The packet constructor never assigns this, so it stays null unless a caller sets it; it
	 * still travels through writeToParcel and the Parcel constructor as-is, null included.
	 */
	public String m_szPriceStr; //服务价格
	public double longitude;
	public double latitude;
	public String m_szAreaid;
	public String m_szContent;
	public long m_ulCreatetime;
	public long m_ulUpdatetime;
	public long m_ulMeritcount;
	public long m_ulOrdercount;
	public long m_ulExchange;
	public String m_szStatus;
	public String m_szAddress;
	public long m_ulUserid;
	public String m_szServiceid;
	public String m_szOrderid;
	public long m_ulMerit;
	public long m_ulAttitude;
	public long m_ulQuality;
	public String m_szEvaluationcontent;
	public double   m_szGoodrate;
	public String m_szIsevaluation;
	public String m_szAgencyname;

	public String m_szServicename;
	public long m_ulDemanduserid;
	public String m_szIsCollection;
	public String m_szUsername;

	public ServerListEntity(CmdPacket cmdPacket) {
		super();
		m_szUid = cmdPacket.GetAttrib("uid");  //服务Id
		m_ulAgencyid =  cmdPacket.GetAttribUL("agencyid"); //机构Id
		m_szName = cmdPacket.GetAttrib("name"); //机构名称
		m_szKind1 = cmdPacket.GetAttrib("kind1");
		m_szKind2 = cmdPacket.GetAttrib("kind2");
		m_szKindid1 = cmdPacket.GetAttrib("kindId1");
		m_szKindid2 = cmdPacket.GetAttrib("kindId2");
		m_szImage = cmdPacket.GetAttrib("image");
		m_szCompanyname = cmdPacket.GetAttrib("companyname");
		m_szPrice = cmdPacket.GetAttribDB("price");
		m_szAreaid = cmdPacket.GetAttrib("areaid");
		m_szContent = cmdPacket.GetAttrib("content");
		m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
		m_ulUpdatetime = cmdPacket.GetAttribUL("updatetime");
		m_ulMeritcount = cmdPacket.GetAttribUL("meritcount");
		m_ulOrdercount = cmdPacket.GetAttribUL("ordercount");
		m_ulExchange = cmdPacket.GetAttribUL("exchange");
		m_szStatus = cmdPacket.GetAttrib("status");
		m_szAddress = cmdPacket.GetAttrib("address");
		m_ulUserid = cmdPacket.GetAttribUL("userid");
		m_szServiceid = cmdPacket.GetAttrib("serviceid");
		m_szOrderid = cmdPacket.GetAttrib("orderid");
		m_ulMerit = cmdPacket.GetAttribUL("merit");
		m_ulAttitude = cmdPacket.GetAttribUL("attitude");
		m_ulQuality = cmdPacket.GetAttribUL("quality");
		m_szEvaluationcontent = cmdPacket.GetAttrib("evaluationcontent");
		m_szGoodrate = cmdPacket.GetAttribDB("goodrate");
		m_szIsevaluation = cmdPacket.GetAttrib("isevaluation");
		m_szAgencyname = cmdPacket.GetAttrib("agencyname");
		m_szServicename = cmdPacket.GetAttrib("servicename");
		m_ulDemanduserid = cmdPacket.GetAttribUL("demanduserid");
		m_szIsCollection = cmdPacket.GetAttrib("iscollection");
		// Latitude and longitude come last here but sit right after the price string in the
		// parcel; packet lookups are by key, so only the parcel order matters.
		latitude = cmdPacket.GetAttribDB("latitude");
		longitude = cmdPacket.GetAttribDB("longitude");
		m_szUsername = cmdPacket.GetAttrib("username");
	}
	
	/**
	 * Builds one entity per element, in input order, and an empty input gives an empty list. Each
	 * element is cast to String, so any other element type throws ClassCastException. Each record
	 * gets a fresh CmdPacket, so no packet is reused between records.
	 */
	public static List<ServerListEntity> parse(ArrayList arrayList){
		List<ServerListEntity> list = new ArrayList<ServerListEntity>();
			
			for (int i = 0; i < arrayList.size(); i++) {
				String strJson = (String) arrayList.get(i);
				CmdPacket cmdPacket = new CmdPacket();
				cmdPacket.SetString(strJson);
				ServerListEntity entity = new ServerListEntity(cmdPacket);
				list.add(entity);
			}
			return list;
	}

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static, final
     * and named CREATOR. createFromParcel hands the Parcel to the protected constructor, and
     * newArray allocates an array whose slots start as null.
     */
    public static final Creator<ServerListEntity> CREATOR = new Creator<ServerListEntity>() {
        @Override
        public ServerListEntity createFromParcel(Parcel source) {
            return new ServerListEntity(source);
        }

        @Override
        public ServerListEntity[] newArray(int size) {
            return new ServerListEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means none of the flattened values is a file descriptor or another special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szUid);
        dest.writeLong(this.m_ulAgencyid);
        dest.writeString(this.m_szName);
        dest.writeString(this.m_szKind1);
        dest.writeString(this.m_szKind2);
        dest.writeString(this.m_szKindid1);
        dest.writeString(this.m_szKindid2);
        dest.writeString(this.m_szImage);
        dest.writeString(this.m_szCompanyname);
        dest.writeDouble(this.m_szPrice);
        dest.writeString(this.m_szPriceStr);
		// Latitude is written before longitude here and read in the same order. Both are doubles,
		// so swapping just one side would not fail; it would silently exchange the two
		// coordinates.
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.longitude);
        dest.writeString(this.m_szAreaid);
        dest.writeString(this.m_szContent);
        dest.writeLong(this.m_ulCreatetime);
        dest.writeLong(this.m_ulUpdatetime);
        dest.writeLong(this.m_ulMeritcount);
        dest.writeLong(this.m_ulOrdercount);
        dest.writeLong(this.m_ulExchange);
        dest.writeString(this.m_szStatus);
        dest.writeString(this.m_szAddress);
        dest.writeLong(this.m_ulUserid);
        dest.writeString(this.m_szServiceid);
        dest.writeString(this.m_szOrderid);
        dest.writeLong(this.m_ulMerit);
        dest.writeLong(this.m_ulAttitude);
        dest.writeLong(this.m_ulQuality);
        dest.writeString(this.m_szEvaluationcontent);
        dest.writeDouble(this.m_szGoodrate);
        dest.writeString(this.m_szIsevaluation);
        dest.writeString(this.m_szAgencyname);
        dest.writeString(this.m_szServicename);
        dest.writeLong(this.m_ulDemanduserid);
        dest.writeString(this.m_szIsCollection);
        dest.writeString(this.m_szUsername);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. A parcel laid out any other
     * way would misalign every field after the first difference.
     */
    protected ServerListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_ulAgencyid = in.readLong();
        this.m_szName = in.readString();
        this.m_szKind1 = in.readString();
        this.m_szKind2 = in.readString();
        this.m_szKindid1 = in.readString();
        this.m_szKindid2 = in.readString();
        this.m_szImage = in.readString();
        this.m_szCompanyname = in.readString();
        this.m_szPrice = in.readDouble();
        this.m_szPriceStr = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
        this.m_szAreaid = in.readString();
        this.m_szContent = in.readString();
        this.m_ulCreatetime = in.readLong();
        this.m_ulUpdatetime = in.readLong();
        this.m_ulMeritcount = in.readLong();
        this.m_ulOrdercount = in.readLong();
        this.m_ulExchange = in.readLong();
        this.m_szStatus = in.readString();
        this.m_szAddress = in.readString();
        this.m_ulUserid = in.readLong();
        this.m_szServiceid = in.readString();
        this.m_szOrderid = in.readString();
        this.m_ulMerit = in.readLong();
        this.m_ulAttitude = in.readLong();
        this.m_ulQuality = in.readLong();
        this.m_szEvaluationcontent = in.readString();
        this.m_szGoodrate = in.readDouble();
        this.m_szIsevaluation = in.readString();
        this.m_szAgencyname = in.readString();
        this.m_szServicename = in.readString();
        this.m_ulDemanduserid = in.readLong();
        this.m_szIsCollection = in.readString();
        this.m_szUsername = in.readString();
    }
}
