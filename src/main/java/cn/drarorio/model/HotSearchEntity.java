/*
 * Holds one hot search term. parse reads each string's searchtext attribute through a fresh
 * CmdPacket, and the Parcel pair carries that single string.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：热搜词
 */
public class HotSearchEntity implements Parcelable{
    public String m_szSearchtext;

    public HotSearchEntity(CmdPacket cmdPacket)
    {
        m_szSearchtext = cmdPacket.GetAttrib("searchtext");
    }

    /**
     * 集合字符串到JAVABEAN对象
     * @param jsonArray
     * @return
     */
    public static List<HotSearchEntity> parse(ArrayList jsonArray) {
        // Each element is cast to String, so a non-String element throws ClassCastException. The
        // list that comes back keeps the input order and size.
        List<HotSearchEntity> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String strJson = (String) jsonArray.get(i);
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString(strJson);
            HotSearchEntity entity = new HotSearchEntity(cmdPacket);
            list.add(entity);
        }
        return list;
    }

    public static final Creator<HotSearchEntity> CREATOR = new Creator<HotSearchEntity>() {
        @Override
        public HotSearchEntity createFromParcel(Parcel source)
        {
            return new HotSearchEntity(source);
        }

        @Override
        public HotSearchEntity[] newArray(int size)
        {
            return new HotSearchEntity[size];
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
        // This is the only field written, and the Parcel constructor reads it back.
        dest.writeString(m_szSearchtext);
    }

    public HotSearchEntity(){

    }

    protected HotSearchEntity(Parcel in)
    {
        m_szSearchtext = in.readString();
    }
}
