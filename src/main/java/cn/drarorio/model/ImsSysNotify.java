/*
 * Holds one system notification as public fields. Its strings start empty rather than null, so
 * they can be read before they are assigned; numeric fields without initializers default to zero
 * anyway.
 */
package cn.drarorio.model;

//系统消息通知
public class ImsSysNotify {
    public long m_ulToUID;
    public short m_usType; //通知类型
    public long m_ulFromUID;
    public String m_szFromNickName = "";
    public String m_szMsg = "";
    public long m_ulGroupID = 0;
    public long m_ulStatus = 0; //处理状态
    public String m_szNotifyText = "";
    public long m_ulTime; //消息收发时间
    public long m_ulUID;
    public long m_ulUserHeader = 0; //用户头像
    public long m_ulHeaderPhoto = 0; //用户头像
}
