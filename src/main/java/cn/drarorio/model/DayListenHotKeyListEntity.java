/*
 * Holds one hot keyword for the daily listening feature. parse turns packet strings into entities
 * by reading each string's key attribute through a fresh CmdPacket, and the Parcel pair carries
 * that single string.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：每日一听的热门关键词
 */
public class DayListenHotKeyListEntity implements Parcelable{
    public String m_szKey;

    public DayListenHotKeyListEntity(){

    }
    /**
     * Only the key attribute is read, and the result of GetAttrib is stored as is.
     */
    public DayListenHotKeyListEntity(CmdPacket cmdPacket)
    {
        m_szKey = cmdPacket.GetAttrib("key");
    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<DayListenHotKeyListEntity> parse(ArrayList jsonArray) {
        // Elements are cast to String, so a non-String element throws ClassCastException. An empty
        // input returns an empty list.
        List<DayListenHotKeyListEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            DayListenHotKeyListEntity entity = new DayListenHotKeyListEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    public static final Creator<DayListenHotKeyListEntity> CREATOR = new Creator<DayListenHotKeyListEntity>() {
        @Override
        public DayListenHotKeyListEntity createFromParcel(Parcel source)
        {
            return new DayListenHotKeyListEntity(source);
        }

        @Override
        public DayListenHotKeyListEntity[] newArray(int size)
        {
            return new DayListenHotKeyListEntity[size];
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
        // The single field written here is the one the Parcel constructor reads back.
        dest.writeString(m_szKey);
    }

    protected DayListenHotKeyListEntity(Parcel in)
    {
        m_szKey = in.readString();
    }
}
