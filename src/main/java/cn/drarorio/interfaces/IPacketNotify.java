/*
 * Callback through which implementers receive each CmdPacket handed to them.
 */
package cn.drarorio.interfaces;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public interface IPacketNotify {
	void OnC2SReceivedPacket(CmdPacket RecvedPacket);
}
