/*
 * Meeting ticket built from a server CmdPacket or from a Parcel, and it always owns an ImsMeeting.
 * The packet constructor reads the ticket's keys and then builds the meeting from the same packet.
 * The Parcel form writes the ticket's 6 longs and 5 strings, then the meeting's full layout
 * inline, and the reading constructor follows the same order.
 */
package cn.drarorio.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * 会议票。A ticket packet also carries its meeting's keys (see ImsMeeting); the ticket's own
 * keys are ticketid, majorticketid, meetingid, code, signin, ticketstatus, ticketaddtime and the
 * holder's ticketname, mobile, email, other (ticketname/ticketstatus/ticketaddtime so as not to
 * clash with the meeting's name/status/addtime).
 */
public class ImsMeetingTicket implements Parcelable
{
    public long   m_ulTicketID;         // 票ID
    public long   m_ulMajorTicketID;    // 主票ID（代他人报名时）
    public long   m_ulMeetingID;        // 会议ID
    public long   m_ulSignin;           // 签到状态 0未签到 1已签到
    public long   m_ulStatus;           // 审核状态 1通过 2拒绝 其他审核中
    public long   m_ulAddTime;          // 报名时间(秒)
    public String m_szCode = "";        // 票号（二维码内容）
    public String m_szName = "";        // 报名人姓名
    public String m_szMobile = "";      // 报名人手机
    public String m_szEmail = "";       // 报名人邮箱
    public String m_szOther = "";       // 其他信息
    public ImsMeeting m_imsMeeting;     // 所属会议

    /**
     * The empty meeting is needed because writeToParcel calls m_imsMeeting.writeToParcel, which
     * requires a non-null meeting.
     */
    public ImsMeetingTicket()
    {
        m_imsMeeting = new ImsMeeting();
    }

    public ImsMeetingTicket(CmdPacket cmdPacket)
    {
        m_ulTicketID = cmdPacket.GetAttribUL("ticketid");
        m_ulMajorTicketID = cmdPacket.GetAttribUL("majorticketid");
        // The meetingid key fills both this field and m_imsMeeting.m_ulMeetingID, since the
        // meeting reads the same key.
        m_ulMeetingID = cmdPacket.GetAttribUL("meetingid");
        m_ulSignin = cmdPacket.GetAttribUL("signin");
        m_ulStatus = cmdPacket.GetAttribUL("ticketstatus");
        m_ulAddTime = cmdPacket.GetAttribUL("ticketaddtime");
        m_szCode = cmdPacket.GetAttrib("code");
        m_szName = cmdPacket.GetAttrib("ticketname");
        m_szMobile = cmdPacket.GetAttrib("mobile");
        m_szEmail = cmdPacket.GetAttrib("email");
        m_szOther = cmdPacket.GetAttrib("other");
        // Built from the same packet, so the ticket and its meeting share one set of keys; that is
        // why the ticket uses ticketstatus and ticketaddtime.
        m_imsMeeting = new ImsMeeting(cmdPacket);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_ulTicketID);
        dest.writeLong(m_ulMajorTicketID);
        dest.writeLong(m_ulMeetingID);
        dest.writeLong(m_ulSignin);
        dest.writeLong(m_ulStatus);
        dest.writeLong(m_ulAddTime);
        dest.writeString(m_szCode);
        dest.writeString(m_szName);
        dest.writeString(m_szMobile);
        dest.writeString(m_szEmail);
        dest.writeString(m_szOther);
        // Written inline, not through writeParcelable, so no class name or null marker comes
        // before it; the reader must call ImsMeeting.CREATOR directly at this same point.
        m_imsMeeting.writeToParcel(dest, flags);
    }

    protected ImsMeetingTicket(Parcel in)
    {
        m_ulTicketID = in.readLong();
        m_ulMajorTicketID = in.readLong();
        m_ulMeetingID = in.readLong();
        m_ulSignin = in.readLong();
        m_ulStatus = in.readLong();
        m_ulAddTime = in.readLong();
        m_szCode = in.readString();
        m_szName = in.readString();
        m_szMobile = in.readString();
        m_szEmail = in.readString();
        m_szOther = in.readString();
        // Reads the embedded meeting from where writeToParcel put it, after the ticket's own
        // fields.
        m_imsMeeting = ImsMeeting.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator<ImsMeetingTicket> CREATOR = new Parcelable.Creator<ImsMeetingTicket>() {
        public ImsMeetingTicket createFromParcel(Parcel source) {
            return new ImsMeetingTicket(source);
        }

        public ImsMeetingTicket[] newArray(int size) {
            return new ImsMeetingTicket[size];
        }
    };
}
