/*
 * Holds one news alert subscription with its place, department, region, type, match count, add
 * time and user, built from a CmdPacket or from a list of strings.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsNewsAlert
{
	public long   m_ulAlertID;		// 编号
	/**
	 * The text fields start as empty strings, but the CmdPacket constructor overwrites each one
	 * with whatever GetAttrib returns.
	 */
	public String m_strPlace = "";
	public String m_strDepartment = "";
	public String m_strProvince = "";
	public String m_strCity = "";
	public String m_strDistrict = "";
	public String m_strType = "";
	public long   m_ulMatchNum;
	public long   m_ulAddTime;
	public long   m_ulUserID;
	
	public ImsNewsAlert()
	{
		
	}

	public ImsNewsAlert(CmdPacket cmdPacket)
	{
		m_ulAlertID = cmdPacket.GetAttribUL("alertid");
		m_strPlace = cmdPacket.GetAttrib("place");
		m_strDepartment = cmdPacket.GetAttrib("department");
		m_strProvince = cmdPacket.GetAttrib("province");
		m_strCity = cmdPacket.GetAttrib("city");
		m_strDistrict = cmdPacket.GetAttrib("district");
		
		m_ulMatchNum = cmdPacket.GetAttribUL("matchnum");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		
		m_strType = cmdPacket.GetAttrib("type");
	}

	/**
	 * Parses each String element into a CmdPacket and wraps it; a non-String element throws
	 * ClassCastException, and an empty list gives an empty result.
	 */
	public static List<ImsNewsAlert> parse(ArrayList jsonArray)
	{
		List<ImsNewsAlert> list;
		list = new ArrayList<>();
		
		for (int i = 0; i < jsonArray.size(); i++)
		{
			String strJson = (String) jsonArray.get(i);
			
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			
			ImsNewsAlert entity = new ImsNewsAlert(cmdPacket);
			
			list.add(entity);
		}
		
		return list;
	}
}
