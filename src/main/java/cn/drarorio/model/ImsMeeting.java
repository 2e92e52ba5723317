/*
 * Meeting record filled from a server CmdPacket or from a Parcel, and written back to a Parcel to
 * pass between Android components. The packet constructor maps each field to one key. The Parcel
 * writer and reader walk the fields in one fixed order: 15 longs, then 17 strings, then the change
 * flag as one byte. An added field must therefore go into both at the same position.
 * ImsMeetingTicket embeds a meeting by writing and reading this same layout inline.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * 会议。Packet keys are the field names of the AddMeeting form (name, ticketType, ...) plus
 * meetingid, creatorid, groupid, grouplist, addtime, people, iscollection, status, activitycount.
 * Times are in seconds.
 */
public class ImsMeeting implements Parcelable
{
    public long   m_ulMeetingID;       // 会议ID
    public long   m_ulCreatorID;       // 发布者ID
    public long   m_ulGroupID;         // 会议群ID
    public long   m_ulAddTime;         // 发布时间(秒)
    public long   m_ulStartTime;       // 开始时间(秒)
    public long   m_ulEndTime;         // 结束时间(秒)
    public long   m_ulTicketSellTime;  // 售票时间(秒)
    public long   m_ulTicketOverTime;  // 报名截止时间(秒)
    public long   m_ulQuota;           // 名额
    public long   m_ulPeople;          // 已报名人数
    public long   m_ulIsCollection;    // 是否已收藏 1是
    public long   m_ulStatus;          // 审核状态 0审核中 1通过 2拒绝
    public long   m_ulIsOpen;          // 是否公开 1是
    public long   m_ulIsShowJoinBtn;   // 是否显示报名按钮 1是
    public long   m_ulActivityCount;   // 抽奖等活动数
    public String m_szName = "";       // 会议名称
    public String m_szCategory = "";   // 会议类型
    public String m_szProvince = "";   // 省
    public String m_szCity = "";       // 市
    public String m_szRegion = "";     // 区
    public String m_szAddress = "";    // 详细地址
    public String m_szBanner = "";     // 海报地址
    public String m_szBrief = "";      // 会议介绍(HTML)
    public String m_szSponsor = "";    // 主办方
    public String m_szOrganizer = "";  // 承办方
    public String m_szPhone = "";      // 报名电话
    public String m_szTicketType = ""; // 票名
    public String m_szTicketPrice = ""; // 票价
    public String m_szTicketSetting = ""; // 报名信息设置
    public String m_szReviewPhone = ""; // 审核通知电话
    public String m_szReviewEmail = ""; // 审核通知邮箱
    public String m_szGroupList = "";  // 会议群列表
    /**
     * Never read from a packet; it is carried only through the Parcel.
     */
    public boolean m_bIsChange;          // 已修改（EventBus 通知详情页刷新）

    public ImsMeeting()
    {
    }

    /**
     * Every field is overwritten with whatever the packet gives for its key, so the "" defaults
     * above do not apply on this path, and m_bIsChange stays false.
     */
    public ImsMeeting(CmdPacket cmdPacket)
    {
        m_ulMeetingID = cmdPacket.GetAttribUL("meetingid");
        m_ulCreatorID = cmdPacket.GetAttribUL("creatorid");
        m_ulGroupID = cmdPacket.GetAttribUL("groupid");
        m_ulAddTime = cmdPacket.GetAttribUL("addtime");
        m_ulStartTime = cmdPacket.GetAttribUL("starttime");
        m_ulEndTime = cmdPacket.GetAttribUL("endtime");
        // Keys are matched exactly as written: ticketSelltime and ticketOvertime have inner
        // capitals, while starttime and endtime are all lower case.
        m_ulTicketSellTime = cmdPacket.GetAttribUL("ticketSelltime");
        m_ulTicketOverTime = cmdPacket.GetAttribUL("ticketOvertime");
        m_ulQuota = cmdPacket.GetAttribUL("quota");
        m_ulPeople = cmdPacket.GetAttribUL("people");
        m_ulIsCollection = cmdPacket.GetAttribUL("iscollection");
        m_ulStatus = cmdPacket.GetAttribUL("status");
        m_ulIsOpen = cmdPacket.GetAttribUL("isopen");
        // Mixed-case key, like the ticket keys above.
        m_ulIsShowJoinBtn = cmdPacket.GetAttribUL("isShowJoinBtn");
        m_ulActivityCount = cmdPacket.GetAttribUL("activitycount");
        m_szName = cmdPacket.GetAttrib("name");
        m_szCategory = cmdPacket.GetAttrib("category");
        m_szProvince = cmdPacket.GetAttrib("province");
        m_szCity = cmdPacket.GetAttrib("city");
        m_szRegion = cmdPacket.GetAttrib("region");
        m_szAddress = cmdPacket.GetAttrib("address");
        m_szBanner = cmdPacket.GetAttrib("banner");
        m_szBrief = cmdPacket.GetAttrib("brief");
        m_szSponsor = cmdPacket.GetAttrib("sponsor");
        m_szOrganizer = cmdPacket.GetAttrib("organizer");
        // The phone number comes from the key phones, not phone.
        m_szPhone = cmdPacket.GetAttrib("phones");
        m_szTicketType = cmdPacket.GetAttrib("ticketType");
        m_szTicketPrice = cmdPacket.GetAttrib("ticketPrice");
        m_szTicketSetting = cmdPacket.GetAttrib("ticketSetting");
        m_szReviewPhone = cmdPacket.GetAttrib("reviewPhone");
        m_szReviewEmail = cmdPacket.GetAttrib("reviewEmail");
        m_szGroupList = cmdPacket.GetAttrib("grouplist");
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The same layout is written when this meeting sits inside a ticket's parcel, so changing it
     * also changes the ticket format.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_ulMeetingID);
        dest.writeLong(m_ulCreatorID);
        dest.writeLong(m_ulGroupID);
        dest.writeLong(m_ulAddTime);
        dest.writeLong(m_ulStartTime);
        dest.writeLong(m_ulEndTime);
        dest.writeLong(m_ulTicketSellTime);
        dest.writeLong(m_ulTicketOverTime);
        dest.writeLong(m_ulQuota);
        dest.writeLong(m_ulPeople);
        dest.writeLong(m_ulIsCollection);
        dest.writeLong(m_ulStatus);
        dest.writeLong(m_ulIsOpen);
        dest.writeLong(m_ulIsShowJoinBtn);
        dest.writeLong(m_ulActivityCount);
        dest.writeString(m_szName);
        dest.writeString(m_szCategory);
        dest.writeString(m_szProvince);
        dest.writeString(m_szCity);
        dest.writeString(m_szRegion);
        dest.writeString(m_szAddress);
        dest.writeString(m_szBanner);
        dest.writeString(m_szBrief);
        dest.writeString(m_szSponsor);
        dest.writeString(m_szOrganizer);
        dest.writeString(m_szPhone);
        dest.writeString(m_szTicketType);
        dest.writeString(m_szTicketPrice);
        dest.writeString(m_szTicketSetting);
        dest.writeString(m_szReviewPhone);
        dest.writeString(m_szReviewEmail);
        dest.writeString(m_szGroupList);
        // One byte, 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (m_bIsChange ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A string written as null reads back as null,
     * replacing the "" default.
     */
    protected ImsMeeting(Parcel in)
    {
        m_ulMeetingID = in.readLong();
        m_ulCreatorID = in.readLong();
        m_ulGroupID = in.readLong();
        m_ulAddTime = in.readLong();
        m_ulStartTime = in.readLong();
        m_ulEndTime = in.readLong();
        m_ulTicketSellTime = in.readLong();
        m_ulTicketOverTime = in.readLong();
        m_ulQuota = in.readLong();
        m_ulPeople = in.readLong();
        m_ulIsCollection = in.readLong();
        m_ulStatus = in.readLong();
        m_ulIsOpen = in.readLong();
        m_ulIsShowJoinBtn = in.readLong();
        m_ulActivityCount = in.readLong();
        m_szName = in.readString();
        m_szCategory = in.readString();
        m_szProvince = in.readString();
        m_szCity = in.readString();
        m_szRegion = in.readString();
        m_szAddress = in.readString();
        m_szBanner = in.readString();
        m_szBrief = in.readString();
        m_szSponsor = in.readString();
        m_szOrganizer = in.readString();
        m_szPhone = in.readString();
        m_szTicketType = in.readString();
        m_szTicketPrice = in.readString();
        m_szTicketSetting = in.readString();
        m_szReviewPhone = in.readString();
        m_szReviewEmail = in.readString();
        m_szGroupList = in.readString();
        m_bIsChange = in.readByte() != 0;
    }

    /**
     * ImsMeetingTicket also calls this directly to read an embedded meeting from the end of a
     * ticket's parcel.
     */
    public static final Parcelable.Creator<ImsMeeting> CREATOR = new Parcelable.Creator<ImsMeeting>() {
        public ImsMeeting createFromParcel(Parcel source) {
            return new ImsMeeting(source);
        }

        public ImsMeeting[] newArray(int size) {
            return new ImsMeeting[size];
        }
    };
}
