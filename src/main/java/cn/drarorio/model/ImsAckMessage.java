/*
 * Plain holder for an acknowledgement: a row id starting at 0, a time, a target id and a flag for
 * whether the target is a user.
 */
package cn.drarorio.model;

public class ImsAckMessage
{
    public ImsAckMessage()
    {

    }

    public long m_ulRowId = 0;

    public long m_ulTime;

    public long m_ulToId;

    public boolean m_bIsUser;
}
