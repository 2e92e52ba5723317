/*
 * Orders group members by online status ascending, with status 0 moved to the end, and then by
 * user name.
 */
package cn.drarorio.model;

import java.util.Comparator;

// 按在线状态排列（状态0排在最后），状态相同时按用户名排列
public class GroupMemberItemComparator implements Comparator<ImsGroupMemberItem>
{
    @Override
    public int compare(ImsGroupMemberItem lhs, ImsGroupMemberItem rhs)
    {
        short lstatus;
        // Status 0 is remapped to 4, so it sorts after statuses 1 to 3.
        if(lhs.m_imsUserInfo.m_usStatus == 0)
        {
            lstatus = 4;
        }
        else
        {
            lstatus = lhs.m_imsUserInfo.m_usStatus;
        }

        short rstatus;
        if(rhs.m_imsUserInfo.m_usStatus == 0)
        {
            rstatus = 4;
        }
        else
        {
            rstatus = rhs.m_imsUserInfo.m_usStatus;
        }


        // Equal statuses fall back to a user name comparison. Otherwise the sign of the difference
        // decides the order: for example, left status 0 (counted as 4) against right status 2
        // gives 2, so the left member sorts after.
        return lstatus == rstatus ? lhs.m_imsUserInfo.m_szUserName.compareTo(rhs.m_imsUserInfo.m_szUserName) : lstatus - rstatus;
    }
}
