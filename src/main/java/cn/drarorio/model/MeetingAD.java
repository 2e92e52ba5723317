/*
 * Holds a meeting ID, a display priority and an image string, taken from a CmdPacket's
 * "meetingid", "priority" and "image" attributes.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class MeetingAD {
    public long m_ulMeetingid;            //会议ID
    public long m_ulPriority;             //显示等级
    public String m_szImage;                //图片

    public MeetingAD(CmdPacket pack)
    {
        this.m_ulMeetingid = pack.GetAttribUL("meetingid");
        this.m_ulPriority = pack.GetAttribUL("priority");
        this.m_szImage = pack.GetAttrib("image");
    }
}
