/*
 * Holds four score-related values kept as strings, built either from a CmdPacket or from a Parcel.
 * parse turns a list of packet strings into entities, one per element. The parcel write and the
 * parcel read follow the same four-field sequence.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class JiFenUpListEntity implements  Parcelable{

    public String m_szReducescore;
    public String m_szAddscore;

    public String m_szLogincount;
    public String m_szSumScore;

    /**
     * Reads the four values by attribute key. There is no no-argument constructor, so every
     * instance comes from either a packet or a parcel.
     */
    public  JiFenUpListEntity(CmdPacket cmdPacket) {
        m_szReducescore = cmdPacket.GetAttrib("reducescore");
        m_szAddscore = cmdPacket.GetAttrib("addscore");
        m_szLogincount = cmdPacket.GetAttrib("logincount");
        m_szSumScore = cmdPacket.GetAttrib("sumscore");
    }
    /**
     * 解析json
     */
    public static List<JiFenUpListEntity> parse(ArrayList s) {
        List<JiFenUpListEntity> list = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            String strJson = (String) s.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            JiFenUpListEntity entity = new JiFenUpListEntity(cmdPacket);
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
        dest.writeString(this.m_szReducescore);
        dest.writeString(this.m_szAddscore);
        dest.writeString(this.m_szLogincount);
        dest.writeString(this.m_szSumScore);
    }

    public static final Creator<JiFenUpListEntity> CREATOR = new Creator<JiFenUpListEntity>() {
        @Override
        public JiFenUpListEntity createFromParcel(Parcel source) {
            return new JiFenUpListEntity(source);
        }

        @Override
        public JiFenUpListEntity[] newArray(int size) {
            return new JiFenUpListEntity[size];
        }
    };

    /**
     * Reads the strings back in write order: reduce, add, login count, then sum. Changing the
     * sequence on only one side puts values in the wrong fields.
     */
    protected JiFenUpListEntity(Parcel in) {
        this.m_szReducescore = in.readString();
        this.m_szAddscore = in.readString();
        this.m_szLogincount = in.readString();
        this.m_szSumScore = in.readString();
    }
}
