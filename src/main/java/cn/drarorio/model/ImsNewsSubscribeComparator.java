/*
 * Orders alert marks newest first by their alert's m_ulAddTime; for times 100 and 300, the 300
 * entry sorts first.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 消息排序按时间降序
public class ImsNewsSubscribeComparator implements Comparator<ImsNewsAlertMark>
{
	@Override
	public int compare(ImsNewsAlertMark lhs, ImsNewsAlertMark rhs)
	{
		if(lhs.m_imsNewsAlert.m_ulAddTime == rhs.m_imsNewsAlert.m_ulAddTime)
			return 0;
		return (lhs.m_imsNewsAlert.m_ulAddTime < rhs.m_imsNewsAlert.m_ulAddTime) ? 1 : -1 ;
	}
}
