/*
 * Carries one to-do item from server packets to lists and across Android components. The packet
 * constructor reads twelve keys, and parse turns a list of packet strings into models in order.
 * writeToParcel and the Parcel constructor move all thirteen fields in one fixed order, including
 * m_ulUserId, which the packet constructor never sets.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办事项（公告/通知/咨询）。Packet keys: uid, type, status, fromuid, touid, groupid, time,
 * title, detail, data, userheader, headerphoto.
 */
public class ToDoModel implements Parcelable
{
    public long   m_ulUID;              // 待办ID
    /**
     * Not read from the packet, so it stays 0 unless a caller sets it; it is still written to and
     * read from the parcel.
     */
    public long   m_ulUserId;           // 本地用户ID
    public long   m_ulFromId;           // 发送者ID
    public long   m_ulToId;             // 接收者ID
    public long   m_ulGroupId;          // 群ID
    public long   m_ulUserHeader;       // 发送者头像
    public long   m_ulHeaderPhoto;      // 发送者相册头像
    public long   m_ulTime;             // 时间
    /**
     * The "" initial text means a model from the no-arg constructor has no null strings.
     */
    public String m_szTitle = "";       // 标题
    public String m_szDetail = "";      // 内容
    public String m_szData = "";        // 附加数据（如票ID、订单ID、"姓名,电话"）
    public int    m_nType;              // 类型
    public long   m_nStatus;            // 状态

    public ToDoModel()
    {
    }

    public ToDoModel(CmdPacket cmdPacket)
    {
        m_ulUID = cmdPacket.GetAttribUL("uid");
        // The type is read with GetAttribUS and held as an int; status is read with GetAttribUL
        // into a long.
        m_nType = cmdPacket.GetAttribUS("type");
        m_nStatus = cmdPacket.GetAttribUL("status");
        m_ulFromId = cmdPacket.GetAttribUL("fromuid");
        m_ulToId = cmdPacket.GetAttribUL("touid");
        m_ulGroupId = cmdPacket.GetAttribUL("groupid");
        m_ulTime = cmdPacket.GetAttribUL("time");
        m_szTitle = cmdPacket.GetAttrib("title");
        m_szDetail = cmdPacket.GetAttrib("detail");
        m_szData = cmdPacket.GetAttrib("data");
        m_ulUserHeader = cmdPacket.GetAttribUL("userheader");
        m_ulHeaderPhoto = cmdPacket.GetAttribUL("headerphoto");
    }

    /**
     * Each element is cast to String and parsed through its own CmdPacket. A non-String element
     * throws ClassCastException, and an empty input gives an empty list.
     */
    public static List<ToDoModel> parse(ArrayList jsonArray)
    {
        List<ToDoModel> list = new ArrayList<ToDoModel>();
        for (int i = 0; i < jsonArray.size(); i++)
        {
            CmdPacket cmdPacket = new CmdPacket();
            cmdPacket.SetString((String) jsonArray.get(i));
            list.add(new ToDoModel(cmdPacket));
        }
        return list;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order of these writes (eight longs, three strings, an int, then a long) must stay
        // identical to the reads in the Parcel constructor.
        dest.writeLong(m_ulUID);
        dest.writeLong(m_ulUserId);
        dest.writeLong(m_ulFromId);
        dest.writeLong(m_ulToId);
        dest.writeLong(m_ulGroupId);
        dest.writeLong(m_ulUserHeader);
        dest.writeLong(m_ulHeaderPhoto);
        dest.writeLong(m_ulTime);
        dest.writeString(m_szTitle);
        dest.writeString(m_szDetail);
        dest.writeString(m_szData);
        dest.writeInt(m_nType);
        dest.writeLong(m_nStatus);
    }

    protected ToDoModel(Parcel in)
    {
        m_ulUID = in.readLong();
        m_ulUserId = in.readLong();
        m_ulFromId = in.readLong();
        m_ulToId = in.readLong();
        m_ulGroupId = in.readLong();
        m_ulUserHeader = in.readLong();
        m_ulHeaderPhoto = in.readLong();
        m_ulTime = in.readLong();
        m_szTitle = in.readString();
        m_szDetail = in.readString();
        m_szData = in.readString();
        m_nType = in.readInt();
        m_nStatus = in.readLong();
    }

    /**
     * The framework finds this field by the name CREATOR to recreate models from a parcel.
     */
    public static final Parcelable.Creator<ToDoModel> CREATOR = new Parcelable.Creator<ToDoModel>() {
        public ToDoModel createFromParcel(Parcel source) {
            return new ToDoModel(source);
        }

        public ToDoModel[] newArray(int size) {
            return new ToDoModel[size];
        }
    };
}
