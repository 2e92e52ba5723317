/*
 * Holds one dictionary entry with an ID, a name, a group and a parent ID, built from either a
 * CmdPacket or a Parcel. parse converts a list of packet strings into entries. The parcel methods
 * move the four fields in one fixed sequence.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class MyConcernModel implements Parcelable{

    private String m_szID;              // 字典编号
    private String m_szName;            // 字典名称
    private long m_ulGroupId;           // 字典组类
    private String m_szParId;           // 父目录编号

    /**
     * Copies the attributes "id", "name", "groupid" and "parid"; groupid is read as a long and the
     * other three as strings.
     */
    public MyConcernModel(CmdPacket cmdPacket) {
        this.m_szID = cmdPacket.GetAttrib("id");
        this.m_szName = cmdPacket.GetAttrib("name");
        this.m_ulGroupId = cmdPacket.GetAttribUL("groupid");
        this.m_szParId = cmdPacket.GetAttrib("parid");
    }

    /**
     * 解析json
     */
    public static List<MyConcernModel> parse(ArrayList s) {
        List<MyConcernModel> list = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            String strJson = (String) s.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            MyConcernModel entity = new MyConcernModel(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    public String getM_szID() {
        return m_szID;
    }

    public void setM_szID(String m_szID) {
        this.m_szID = m_szID;
    }

    public String getM_szName() {
        return m_szName;
    }

    public void setM_szName(String m_szName) {
        this.m_szName = m_szName;
    }

    public long getM_ulGroupId() {
        return m_ulGroupId;
    }

    public void setM_ulGroupId(long m_ulGroupId) {
        this.m_ulGroupId = m_ulGroupId;
    }

    public String getM_szParId() {
        return m_szParId;
    }

    public void setM_szParId(String m_szParId) {
        this.m_szParId = m_szParId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ID, the name, the group ID as a long and the parent ID; the Parcel constructor
     * reads them in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_szID);
        dest.writeString(this.m_szName);
        dest.writeLong(this.m_ulGroupId);
        dest.writeString(this.m_szParId);
    }

    public static final Creator<MyConcernModel> CREATOR = new Creator<MyConcernModel>() {
        @Override
        public MyConcernModel createFromParcel(Parcel source) {
            return new MyConcernModel(source);
        }

        @Override
        public MyConcernModel[] newArray(int size) {
            return new MyConcernModel[size];
        }
    };

    /**
     * Reads the four fields positionally in writeToParcel's sequence, with the group ID taken by
     * readLong to match writeLong. Changing only one side misaligns every field after the change.
     */
    protected MyConcernModel(Parcel in) {
        this.m_szID = in.readString();
        this.m_szName = in.readString();
        this.m_ulGroupId = in.readLong();
        this.m_szParId = in.readString();
    }

}
