/*
 * Holds one service-organisation case read from a CmdPacket, and turns a list of packet strings
 * into such cases.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务机构案例。
 */
public class ServerCaseListEntity {
	public String m_szKind1;		// 一级分类
	public String m_szKind2;		// 二级分类
	public String m_szUsername;		// 客户名称
	public long m_ulCreatetime;		// 创建时间(毫秒)
	public String m_szContent;		// 案例描述

	public ServerCaseListEntity(CmdPacket cmdPacket) {
		m_szKind1 = cmdPacket.GetAttrib("kind1");
		m_szKind2 = cmdPacket.GetAttrib("kind2");
		m_szUsername = cmdPacket.GetAttrib("username");
		m_ulCreatetime = cmdPacket.GetAttribUL("createtime");
		m_szContent = cmdPacket.GetAttrib("content");
	}

	/**
	 * Each element must be a String, or the cast throws; it is loaded into a new CmdPacket and
	 * read by the constructor, keeping input order. An empty list gives an empty result.
	 */
	public static List<ServerCaseListEntity> parse(ArrayList arrayList) {
		List<ServerCaseListEntity> list = new ArrayList<ServerCaseListEntity>();
		for (int i = 0; i < arrayList.size(); i++) {
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString((String) arrayList.get(i));
			list.add(new ServerCaseListEntity(cmdPacket));
		}
		return list;
	}
}
