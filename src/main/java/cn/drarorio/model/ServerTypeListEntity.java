/*
 * Holds one entry in a tree of types. The packet fills the uid, creation time, name and parent id,
 * while the child list, selection flag and m_szUseridTemp are set by callers and kept in memory.
 * writeToParcel recurses into the children through writeTypedList, and the Parcel constructor
 * rebuilds them through CREATOR, so a whole subtree moves in one parcel.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ServerTypeListEntity implements Parcelable {
	public String m_szUid;
	public String m_szCreatetime;
	/**
	 * Filled from the packet's name attribute.
	 */
	public String m_szUserid;
	public String m_szUseridTemp;


	public String m_szParentid;
	public boolean m_szIsSelect = false;
	/**
	 * Starts empty, and the packet constructor adds nothing to it; only callers fill it.
	 */
	public ArrayList<ServerTypeListEntity> m_ListSub = new ArrayList<ServerTypeListEntity>();

	/**
	 * Leaves all strings null, the flag false and the child list empty, for entries built by hand.
	 */
	public ServerTypeListEntity () {

	}

	public ServerTypeListEntity(CmdPacket cmdPacket) {
		super();
		m_szUid = cmdPacket.GetAttrib("uid");
		m_szCreatetime = cmdPacket.GetAttrib("createtime");
		m_szUserid = cmdPacket.GetAttrib("name");
		m_szParentid = cmdPacket.GetAttrib("parentid");
	}
	
	public static List<ServerTypeListEntity> parse(ArrayList arrayList){
			List<ServerTypeListEntity> list = new ArrayList<ServerTypeListEntity>();
			
			for (int i = 0; i < arrayList.size(); i++) {
				String strJson = (String) arrayList.get(i);
				CmdPacket cmdPacket = new CmdPacket();
				cmdPacket.SetString(strJson);
				ServerTypeListEntity entity = new ServerTypeListEntity(cmdPacket);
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
        dest.writeString(this.m_szCreatetime);
        dest.writeString(this.m_szUserid);
		dest.writeString(this.m_szUseridTemp);
        dest.writeString(this.m_szParentid);
        dest.writeByte(this.m_szIsSelect ? (byte) 1 : (byte) 0);
        // Each child is flattened through its own writeToParcel, so nesting depth follows the
        // data. The children must form a tree, because an entry reachable from itself would
        // recurse without end.
        dest.writeTypedList(this.m_ListSub);
    }

    protected ServerTypeListEntity(Parcel in) {
        this.m_szUid = in.readString();
        this.m_szCreatetime = in.readString();
        this.m_szUserid = in.readString();
		this.m_szUseridTemp = in.readString();
        this.m_szParentid = in.readString();
        this.m_szIsSelect = in.readByte() != 0;
        // Rebuilds each child with CREATOR, which calls this same constructor, so nested levels
        // are restored recursively.
        this.m_ListSub = in.createTypedArrayList(ServerTypeListEntity.CREATOR);
    }

    public static final Creator<ServerTypeListEntity> CREATOR = new Creator<ServerTypeListEntity>() {
        @Override
        public ServerTypeListEntity createFromParcel(Parcel source) {
            return new ServerTypeListEntity(source);
        }

        @Override
        public ServerTypeListEntity[] newArray(int size) {
            return new ServerTypeListEntity[size];
        }
    };
}
