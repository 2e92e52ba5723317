/*
 * Holder pairing a meeting ticket with its sign-in time; the constructor starts with an empty
 * ticket, which holds an empty meeting.
 */
package cn.drarorio.model;

/**
 * 会议签到记录：签到的票（含会议）与签到时间（秒）。
 */
public class ImsMeetingSignIn
{
    public ImsMeetingTicket m_imsMeetingTicket;     // 签到的票
    public long             m_ulSigninTime;         // 签到时间

    public ImsMeetingSignIn()
    {
        m_imsMeetingTicket = new ImsMeetingTicket();
    }
}
