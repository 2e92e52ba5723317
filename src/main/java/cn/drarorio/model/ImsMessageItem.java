/*
 * List entry holding a user message, a system notice and a group message, all non-null; m_szType,
 * starting empty, says which one applies.
 */
package cn.drarorio.model;

public class ImsMessageItem
{
	public ImsMessage m_imsMessage;
	public ImsSysNotify m_imsSysNotify;
	public ImsGroupMessage m_imsGroupMessageItem;
	public int m_nMessageCount;
	public String m_szType;
	
	public ImsMessageItem()
	{
		m_imsMessage = new ImsMessage();
		m_imsSysNotify = new ImsSysNotify();
		m_imsGroupMessageItem = new ImsGroupMessage();
		m_nMessageCount = 0;
		m_szType = "";
	}
}
