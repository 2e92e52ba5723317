/*
 * Holds one service evaluation read from a CmdPacket: the evaluator, the quality and attitude star
 * values, the text and the time. parse maps a list of packet strings to these entities.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务评价：评价人、服务质量与服务态度星级、内容、时间。
 */
public class ServerEvaluationListEntity {
	public String m_szUsername;
	public long m_ulQuality;
	public long m_ulAttitude;
	public String m_szEvaluationcontent;
	public long m_ulEvaluationcreatetime;

	public ServerEvaluationListEntity(CmdPacket cmdPacket) {
		m_szUsername = cmdPacket.GetAttrib("username");
		m_ulQuality = cmdPacket.GetAttribUL("quality");
		m_ulAttitude = cmdPacket.GetAttribUL("attitude");
		m_szEvaluationcontent = cmdPacket.GetAttrib("evaluationcontent");
		m_ulEvaluationcreatetime = cmdPacket.GetAttribUL("evaluationcreatetime");
	}

	/**
	 * Each string gets a fresh CmdPacket, and a non-String element makes the cast throw. The
	 * result keeps input order and is empty for an empty input.
	 */
	public static List<ServerEvaluationListEntity> parse(ArrayList arrayList) {
		List<ServerEvaluationListEntity> list = new ArrayList<ServerEvaluationListEntity>();
		for (int i = 0; i < arrayList.size(); i++) {
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString((String) arrayList.get(i));
			list.add(new ServerEvaluationListEntity(cmdPacket));
		}
		return list;
	}
}
