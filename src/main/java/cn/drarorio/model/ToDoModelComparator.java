/*
 * Sorts to-do items newest first: rhs time is compared to lhs, so 200 comes before 100.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 待办按时间降序
public class ToDoModelComparator implements Comparator<ToDoModel>
{
	@Override
	public int compare(ToDoModel lhs, ToDoModel rhs)
	{
		return Long.compare(rhs.m_ulTime, lhs.m_ulTime);
	}
}
