/*
 * Holds one news comment with its text, agree and disagree counts, add time and the author's user
 * information.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public class ImsNewsComment
{
	public long m_ulCommentID;
	public String m_szComment;
	public long m_ulAgree;
	public long m_ulDisAgree;
	public long m_ulAddTime;
	public ImsUserInfo m_userInfo;
	
	public ImsNewsComment()
	{
		m_ulCommentID = 0;
		m_szComment = "";
		m_ulAgree = 0;
		m_ulDisAgree = 0;
		m_ulAddTime = 0;
		m_userInfo = new ImsUserInfo();
	}
	
	public ImsNewsComment(CmdPacket cmdPacket)
	{
		m_ulCommentID = cmdPacket.GetAttribUL("commentid");
		m_szComment = cmdPacket.GetAttrib("comment");
		m_ulAgree = cmdPacket.GetAttribUL("agree");
		m_ulDisAgree = cmdPacket.GetAttribUL("disagree");	
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");	
		
		// The author's details are read from the same packet as the comment fields.
		m_userInfo = new ImsUserInfo(cmdPacket);
	}
}
