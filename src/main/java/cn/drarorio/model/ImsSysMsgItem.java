/*
 * Pairs a system message with a count that starts at zero.
 */
package cn.drarorio.model;

public class ImsSysMsgItem {
    public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
    public int m_nMsgCount = 0;
}
