/*
 * Pairs a non-null news alert with a selection flag, initially false.
 */
package cn.drarorio.model;

public class ImsNewsAlertMark
{
	public ImsNewsAlert m_imsNewsAlert;
	public boolean 		m_bSelected;
	
	public ImsNewsAlertMark()
	{
		m_imsNewsAlert = new ImsNewsAlert();
		m_bSelected = false;
	}
}
