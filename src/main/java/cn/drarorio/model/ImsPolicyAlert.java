/*
 * Holds one policy alert: its ID, user, policy, add time, title and match count, built from a
 * CmdPacket or parsed from a list of strings.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

public class ImsPolicyAlert
{
	public  long  m_ulID;
    public  long  m_ulUserID;
    public  long  m_ulPolicyID; 
    public  long  m_ulAddTime; 
    public  String m_szTitle; 
    public  long  m_ulMatchNum; 
    
    public ImsPolicyAlert()
    {
    	
    }
    
	public ImsPolicyAlert(CmdPacket cmdPacket)
	{
		m_ulID = cmdPacket.GetAttribUL("id");
		m_ulUserID = cmdPacket.GetAttribUL("userid");
		m_ulPolicyID = cmdPacket.GetAttribUL("policyid");
		m_ulAddTime = cmdPacket.GetAttribUL("addtime");
		m_szTitle = cmdPacket.GetAttrib("title");
		m_ulMatchNum = cmdPacket.GetAttribUL("matchnum");
	}

	/**
	 * Each element is cast to String and loaded into a fresh CmdPacket through SetString; a
	 * non-String element throws ClassCastException, and an empty list yields an empty result.
	 */
	public static List<ImsPolicyAlert> parse(ArrayList jsonArray)
	{
		List<ImsPolicyAlert> list;
		list = new ArrayList<>();
		
		for(int i = 0;i<jsonArray.size();i++)
		{
			String strJson = (String)jsonArray.get(i);
		
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString(strJson);
			
			ImsPolicyAlert entity = new ImsPolicyAlert(cmdPacket);
			
			list.add(entity);
		}
		
		return list;
	}
}
