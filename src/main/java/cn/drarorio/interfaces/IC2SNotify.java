/*
 * Callbacks for a server connection: connected with the server IP, connection error, and each
 * received packet.
 */
package cn.drarorio.interfaces;

import cn.drarorio.utils.cmdpacket.CmdPacket;

public interface IC2SNotify {
	/**
	 * 服务器连接回调接口
	 */
	public void OnC2SConnect(String ServerIP);
	
	/**
	 * 服务连接报错回调接口
	 */
	public void OnC2SConnectError();
	
	/**
	 * 服务器收到数据包回调接口
	 * @param packet 数据包
	 */
	public void OnC2SReceivedPacket(CmdPacket packet);


}
