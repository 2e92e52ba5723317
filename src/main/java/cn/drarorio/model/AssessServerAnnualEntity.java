/*
 * Holds one annual assessment result record, filled either from the attributes of a CmdPacket or
 * from a Parcel. parse loads each packet string into a fresh CmdPacket and builds one entity from
 * its id, result, opinion and addtime attributes. writeToParcel and the Parcel constructor must
 * keep the same field order, because Parcel values are read back by position and not by name.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：年度考核结果
 */
public class AssessServerAnnualEntity implements Parcelable{
    public static final String PAR_KEY="cn.drarorio.model.AssessServerAnnualEntity";
    public long m_ulId;
    //考核结果
    public long m_ulResult;
    //审查意见
    public String m_szOpinion;
    //添加时间
    public long m_ulAddtime;
    public AssessServerAnnualEntity(CmdPacket cmdPacket, boolean isInterpretation)
    {
        m_ulId = cmdPacket.GetAttribUL("id");
        m_ulResult = cmdPacket.GetAttribUL("result");
        m_szOpinion = cmdPacket.GetAttrib("opinion");
        m_ulAddtime = cmdPacket.GetAttribUL("addtime");
    }

    public AssessServerAnnualEntity()
    {

    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<AssessServerAnnualEntity> parse(ArrayList jsonArray) {
        // Every element must be a String, since each one is cast and a non-String element throws
        // ClassCastException. An empty input gives an empty list, and the output keeps the input
        // order one to one.
        List<AssessServerAnnualEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            AssessServerAnnualEntity AssessServerEntity = new AssessServerAnnualEntity(cmdPacket, false);
            list.add(AssessServerEntity);
        }
        return list;
    }

    public static final Creator<AssessServerAnnualEntity> CREATOR = new Creator<AssessServerAnnualEntity>() {
        @Override
        public AssessServerAnnualEntity createFromParcel(Parcel source)
        {
            // Delegates to the protected Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new AssessServerAnnualEntity(source);
        }

        @Override
        public AssessServerAnnualEntity[] newArray(int size)
        {
            return new AssessServerAnnualEntity[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order is id, result, opinion, addtime. If it changes here but not in the Parcel
        // constructor, every later read lands on the wrong value.
        dest.writeLong(m_ulId);
        dest.writeLong(m_ulResult);
        dest.writeString(m_szOpinion);
        dest.writeLong(m_ulAddtime);
    }

    protected AssessServerAnnualEntity(Parcel in)
    {
        m_ulId = in.readLong();
        m_ulResult = in.readLong();
        m_szOpinion = in.readString();
        m_ulAddtime = in.readLong();
    }
}
