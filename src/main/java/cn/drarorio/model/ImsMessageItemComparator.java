package cn.drarorio.model;

import java.util.Comparator;

// 消息排序按时间降序
public class ImsMessageItemComparator implements Comparator<ImsMessageItem>
{

	@Override
	public int compare(ImsMessageItem lhs, ImsMessageItem rhs)
	{
		long ullhs = 0;
		long ulrhs = 0;
		
		if (lhs.m_szType.equals("user"))
		{
			ullhs = lhs.m_imsMessage.m_ulTime;
		}
		else if (lhs.m_szType.equals("group"))
		{
			ullhs = lhs.m_imsGroupMessageItem.m_ulTime;
		}
		else if (lhs.m_szType.equals("sys"))
		{
			ullhs = lhs.m_imsSysNotify.m_ulTime;
		}
		
		if (rhs.m_szType.equals("user"))
		{
			ulrhs = rhs.m_imsMessage.m_ulTime;
		}
		else if (rhs.m_szType.equals("group"))
		{
			ulrhs = rhs.m_imsGroupMessageItem.m_ulTime;
		}
		else if (rhs.m_szType.equals("sys"))
		{
			ulrhs = rhs.m_imsSysNotify.m_ulTime;
		}
		
		// Comparing rhs against lhs gives descending order. For example, rhs 300 and lhs 100 give a positive result, so rhs
		// comes first.
		return (ulrhs < ullhs) ? -1 : ((ulrhs == ullhs) ? 0 : 1);
	}

}
