/*
 * Pairs a non-null news item with a selection flag, initially false.
 */
package cn.drarorio.model;

public class ImsNewsMark
{
	public ImsNews m_imsNews;
	public boolean m_bSelected;
	
	public ImsNewsMark()
	{
		m_imsNews = new ImsNews();
		m_bSelected = false;
	}
}
