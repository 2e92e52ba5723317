/*
 * Pairs a system message with a selection flag that starts as false.
 */
package cn.drarorio.model;

//系统消息，包含选中标志
public class ImsSysMsgMark {
    public ImsSysMsg m_imsSysMsg = new ImsSysMsg();
    public boolean m_bSelected = false;
}
