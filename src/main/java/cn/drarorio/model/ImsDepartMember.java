/*
 * Places one user in a department tree; the user info starts as an empty object.
 */
package cn.drarorio.model;

public class ImsDepartMember {
	public ImsUserInfo m_ImsUserInfo;
	public long m_ulDepartID;
	public long m_ulLevel;//成员所属部门节点中的层次，比如头头层次、部门层次等
	
	public ImsDepartMember(){
		m_ImsUserInfo = new ImsUserInfo();
		m_ulLevel = 0;
	}
}
