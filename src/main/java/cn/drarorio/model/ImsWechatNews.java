/*
 * Plain holder for one news item's IDs, date, view count, picture, title, content and link; all
 * fields start at 0 or null.
 */
package cn.drarorio.model;

public class ImsWechatNews
{
    public long m_ulNewsID;
    public long m_ulParentID;
    public long m_ulDate;
    public long m_ulViewCount;
    public long m_ulWeChatMsgID;
    public String m_strPic;
    public String m_strTitle;
    public String m_strContent;
    public String m_strWeChatURL;
}
