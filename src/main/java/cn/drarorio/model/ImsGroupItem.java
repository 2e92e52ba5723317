/*
 * Plain holder for a friend group's id and name plus a UI flag; the no-argument constructor leaves
 * the id 0, the name null and the flag false.
 */
package cn.drarorio.model;

// 好友分组

public class ImsGroupItem
{
    public long     m_ulGroupID;        //组ID
    public String   m_szGroupName;      //组名
    public boolean  m_bIsChanged;       //界面标记（是否被选中/修改）

    public ImsGroupItem()
    {
    }

    public ImsGroupItem(long ulGroupID, String szGroupName)
    {
        m_ulGroupID = ulGroupID;
        m_szGroupName = szGroupName;
    }
}
