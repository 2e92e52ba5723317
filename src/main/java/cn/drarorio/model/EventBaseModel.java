/*
 * Immutable EventBus payload holding a message string and an integer type; the one-argument
 * constructor sets type 0.
 */
package cn.drarorio.model;

/**
 * EventBus 消息：msg 为事件名（如 "UpdateFriend"、"login"）或搜索文字，type -1 表示搜索文字。
 */
public class EventBaseModel
{
    private String m_szMsg;
    private int m_nType;

    public EventBaseModel(String msg)
    {
        this(msg, 0);
    }

    public EventBaseModel(String msg, int type)
    {
        m_szMsg = msg;
        m_nType = type;
    }

    public String getMsg()
    {
        return m_szMsg;
    }

    public int getType()
    {
        return m_nType;
    }
}
