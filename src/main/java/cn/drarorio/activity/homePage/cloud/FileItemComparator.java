/*
 * Sorts file items with m_ulFileType 1 ahead of all others, and puts newer m_ulMotifyTime first
 * within each group.
 */
package cn.drarorio.activity.homePage.cloud;

import cn.drarorio.model.ImsFileItem;

import java.util.Comparator;

public class FileItemComparator implements Comparator<ImsFileItem>{
	/**
	 * Example: type 1 at time 5 precedes type 2 at time 9, and type-2 items at times 3 and 8 sort
	 * as 8 then 3.
	 */
	@Override
	public int compare(ImsFileItem lhs, ImsFileItem rhs) {
		if(lhs.m_ulFileType == 1&&rhs.m_ulFileType == 1){
			if(lhs.m_ulMotifyTime < rhs.m_ulMotifyTime)
			{
				return 1;
			}
			else if (lhs.m_ulMotifyTime == rhs.m_ulMotifyTime)
			{
				return 0;
			}
		}else{
			if(lhs.m_ulFileType == 1){
				return -1;
			}else if(rhs.m_ulFileType != 1){
				if(lhs.m_ulMotifyTime < rhs.m_ulMotifyTime)
				{
					return 1;
				}
				else if (lhs.m_ulMotifyTime == rhs.m_ulMotifyTime)
				{
					return 0;
				}
			}else{
				return 1;
			}
		}
		return -1;
	}

}
