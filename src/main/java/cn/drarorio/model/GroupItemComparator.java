/*
 * Orders group info by group name descending, then by creation time ascending when the names are
 * equal.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 按组名倒序排列，组名相同时按创建时间排列
public class GroupItemComparator implements Comparator<ImsGroupInfo>
{

    @Override
    public int compare(ImsGroupInfo lhs, ImsGroupInfo rhs)
    {
        String lGroupName = lhs.m_szGroupName;
        String rGroupName = rhs.m_szGroupName == null ? "" : rhs.m_szGroupName;

        long lCreatTime = lhs.m_ulCreateTime;
        long rCreatTime = rhs.m_ulCreateTime;

        int sort = 0;

        // If the left name is null or empty, the result is 0 whatever the right side holds. A null
        // right name is compared as an empty string.
        if (lGroupName != null && !lGroupName.equals(""))
        {
            if (rGroupName.equals(lGroupName) == false)
            {
                // Reversed comparison gives descending order. For example, a left name of "b" and
                // a right name of "a" give "a".compareTo("b") = -1, so "b" sorts first.
                sort = rGroupName.compareTo(lGroupName);
            } else if (lCreatTime != rCreatTime)
            {
                sort = (int) (lCreatTime - rCreatTime);
            }
        }

        return sort;
    }
}
