package cn.drarorio.interfaces;

import cn.drarorio.utils.cmdpacket.CmdPacket;

/**
 * Callbacks from the network link. A connect error and a received packet arrive through separate
 * methods.
 */
public interface IC2NNotify {

	/**
	 * 网络连接报错回调接口
	 */
	public void OnC2NConnectError();
	
	/**
	 * 网络收到数据包回调接口
	 * @param packet 数据包
	 */
	public void OnC2NReceivedPacket(CmdPacket packet);
}
