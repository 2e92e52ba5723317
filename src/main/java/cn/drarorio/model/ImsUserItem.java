/*
 * Links a user profile to a group, an inviter, a chat start time and an accept flag; the
 * constructor pre-creates an empty profile.
 */
package cn.drarorio.model;

//会话项列表

public class ImsUserItem
{
    public long			m_ulGroupID;		//组ID
    public ImsUserInfo 	m_ImsUserInfo;		//用户信息
    public long			m_ulInvitatorID;	//邀请用户ID
    public long			m_ulChatTime;		//开始聊天时间
    public char			m_ucAcceptFlag;		//接收标识

    public ImsUserItem()
    {
        m_ImsUserInfo = new ImsUserInfo();
    }

}
