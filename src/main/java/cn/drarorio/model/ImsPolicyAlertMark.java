/*
 * Pairs one policy alert with a selection flag that starts as false.
 */
package cn.drarorio.model;

// 包含选中标志
public class ImsPolicyAlertMark {
    public ImsPolicyAlert m_ImsPolicyAlert = new ImsPolicyAlert();
    public boolean m_bSelected = false;
}
