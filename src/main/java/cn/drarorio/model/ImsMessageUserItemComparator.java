/*
 * Orders messages newest first by m_ulTime, so a time of 0 sorts after any positive time.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 消息排序按时间降序
public class ImsMessageUserItemComparator implements Comparator<ImsMessage>
{
	@Override
	public int compare(ImsMessage lhs, ImsMessage rhs)
	{
		// Every branch returns the same comparison; for lhs 100 and rhs 300 it is positive, so rhs
		// sorts first.
		if (rhs.m_ulTime > 0 && lhs.m_ulTime > 0)
		{
			return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
		}
		else if (rhs.m_ulTime > 0 && lhs.m_ulTime == 0)
		{
			return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
		}
		else if (rhs.m_ulTime == 0 && lhs.m_ulTime > 0)
		{
			return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
		}
		return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
	}

}
