/*
 * Holds one processing-status step: a result code, a name, an opinion and a time. parse builds one
 * entity for each packet string through the CmdPacket constructor, and the Parcel pair carries the
 * four fields in a fixed order: result, name, opinion, time.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：办理状态
 */
public class AssessStatusEntity implements Parcelable{
    public static final String PAR_KEY="cn.drarorio.model.AssessStatusEntity";
    public long m_ulResult;
    public String m_szName;
    public String m_szOpinion;
    public long m_ulTime;

    public AssessStatusEntity(CmdPacket cmdPacket, boolean isInterpretation)
    {

    }

    public AssessStatusEntity()
    {

    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<AssessStatusEntity> parse(ArrayList jsonArray) {
        // Each element must be a String, because it is cast before being loaded into a fresh
        // CmdPacket. The result list has one entity for each input element, in the same order.
        List<AssessStatusEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            AssessStatusEntity AssessServerEntity = new AssessStatusEntity(cmdPacket, false);
            list.add(AssessServerEntity);
        }
        return list;
    }

    public static final Creator<AssessStatusEntity> CREATOR = new Creator<AssessStatusEntity>() {
        @Override
        public AssessStatusEntity createFromParcel(Parcel source)
        {
            return new AssessStatusEntity(source);
        }

        @Override
        public AssessStatusEntity[] newArray(int size)
        {
            return new AssessStatusEntity[size];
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
        // The Parcel constructor below reads these four values in this same order. Reordering only
        // one side would mix up the two strings and the two longs.
        dest.writeLong(m_ulResult);
        dest.writeString(m_szName);
        dest.writeString(m_szOpinion);
        dest.writeLong(m_ulTime);
    }

    protected AssessStatusEntity(Parcel in)
    {
        m_ulResult = in.readLong();
        m_szName = in.readString();
        m_szOpinion = in.readString();
        m_ulTime = in.readLong();
    }
}
