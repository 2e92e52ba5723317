/*
 * Immutable event: both values are fixed in the constructor and only exposed through getters, so a
 * posted instance cannot change under its receivers.
 */
package cn.drarorio.model;

/**
 * EventBus 消息：待办数量变化，isAdd 为 false 时从角标中减去 count。
 */
public class ToDoCountModel
{
    private int m_nCount;
    private boolean m_bIsAdd;

    public ToDoCountModel(int count, boolean isAdd)
    {
        m_nCount = count;
        m_bIsAdd = isAdd;
    }

    public int getCount()
    {
        return m_nCount;
    }

    public boolean isAdd()
    {
        return m_bIsAdd;
    }
}
