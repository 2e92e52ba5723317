package cn.drarorio.model;

/**
 * Plain holder; m_bMsgIsRead starts false and numeric fields start at 0.
 */
public class ImsSysMsg {
    public long m_ulMsgID; //系统消息ID
    public String m_szMsgTitle; // 消息标题
    public String m_szMsgIntro; // 消息正文
    public String m_szMsgType; // 消息类型
    public String m_szMsgURL; // 消息URL
    public long m_ulSendUserID; // 发送者用户ID
    public String m_szSendUser; // 发送者
    public long m_ulMsgTime; // 消息时间
    public boolean m_bMsgIsRead; // 消息是否已经阅读
}
