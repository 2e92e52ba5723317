/*
 * Carries the total, good, middle and bad evaluation counts read from one CmdPacket; parse builds
 * one entity per packet string.
 */
package cn.drarorio.model;

import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务评价数量：全部、好评、中评、差评。
 */
public class ServerEvaluationCountEntity {
	public long m_ulCountall;
	public long m_ulCountgood;
	public long m_ulCountmiddle;
	public long m_ulCountbad;

	public ServerEvaluationCountEntity(CmdPacket cmdPacket) {
		m_ulCountall = cmdPacket.GetAttribUL("countall");
		m_ulCountgood = cmdPacket.GetAttribUL("countgood");
		m_ulCountmiddle = cmdPacket.GetAttribUL("countmiddle");
		m_ulCountbad = cmdPacket.GetAttribUL("countbad");
	}

	/**
	 * Each element is cast to String and loaded into its own CmdPacket, so the result has one
	 * entry per input string, in order.
	 */
	public static List<ServerEvaluationCountEntity> parse(ArrayList arrayList) {
		List<ServerEvaluationCountEntity> list = new ArrayList<ServerEvaluationCountEntity>();
		for (int i = 0; i < arrayList.size(); i++) {
			CmdPacket cmdPacket = new CmdPacket();
			cmdPacket.SetString((String) arrayList.get(i));
			list.add(new ServerEvaluationCountEntity(cmdPacket));
		}
		return list;
	}
}
