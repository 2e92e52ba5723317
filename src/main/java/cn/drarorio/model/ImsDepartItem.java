/*
 * One node of a department tree with its id, name and parent id; it starts collapsed at level zero
 * with empty child-department and member lists.
 */
package cn.drarorio.model;

import java.util.ArrayList;
import java.util.List;

public class ImsDepartItem {
	public long m_ulDepartID;
	public String m_szDepartName;
	public long m_ulParentID;
	
	public boolean m_bExpand;//是否展开
	public long m_ulLevel; //在树中的层次
	
	public List<ImsDepartItem> m_listChildDepart;  //子部门
	public List<ImsDepartMember> m_listChildMember; //部门成员
	
	public ImsDepartItem(){
		m_listChildDepart = new ArrayList<ImsDepartItem>();
		m_listChildMember = new ArrayList<ImsDepartMember>();
		m_bExpand = false;
		m_ulLevel = 0;
	}
}
