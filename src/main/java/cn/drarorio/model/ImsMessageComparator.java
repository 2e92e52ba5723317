/*
 * Orders messages by m_ulTime ascending, earliest first, returning -1, 0 or 1.
 */
package cn.drarorio.model;

import java.util.Comparator;

public class ImsMessageComparator implements Comparator<ImsMessage>
{

	@Override
	public int compare(ImsMessage lhs, ImsMessage rhs)
	{
		long ullhs = lhs.m_ulTime;
		long ulrhs = rhs.m_ulTime;
		
		return (ullhs < ulrhs) ? -1 : ((ullhs == ulrhs) ? 0 : 1);
	}

}
