/*
 * Orders alerts by m_ulAddTime descending, newest first; equal times compare as 0.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 消息排序按时间降序
class ImsNewsAlertSubscribeComparator implements Comparator<ImsNewsAlert>
{
	@Override
	public int compare(ImsNewsAlert lhs, ImsNewsAlert rhs)
	{
		if(lhs.m_ulAddTime == rhs.m_ulAddTime)
			return 0;
		return (lhs.m_ulAddTime < rhs.m_ulAddTime) ? 1 : -1 ;
	}
}
