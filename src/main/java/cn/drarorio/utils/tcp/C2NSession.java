/*
 * Session with the directory service: once connected it writes a single MOBILECONNECT request
 * tagged client=android, then hands each incoming packet and each connection error to IC2NNotify.
 * PacketSession does the frame reassembly and posts both kinds of call to the main thread.
 */
package cn.drarorio.utils.tcp;

import cn.drarorio.interfaces.IC2NNotify;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 目录服务会话：连上后发 XNS_C2N MOBILECONNECT，收到的包（回复里有 IM 服务器的 ip、port）
 * 与连接错误都在主线程交给 IC2NNotify。
 */
public class C2NSession extends PacketSession {
    private final IC2NNotify m_notify;

    public C2NSession(IC2NNotify notify, String hostIP, int hostPort) {
        super(hostIP, hostPort);
        m_notify = notify;
    }

    @Override
    protected boolean onHandleConnect(SocketChannel socketChannel) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_C2N", "MOBILECONNECT", 0, 0);
        OutCmdPacket.PutAttrib("client", "android");
        ByteBuffer buffer = ByteBuffer.wrap(OutCmdPacket.GetFrame());
        try {
            // 非阻塞通道一次可能写不完，循环到写完为止
            while (buffer.hasRemaining()) {
                // A zero-byte write means the socket's send buffer is full; the 10 ms sleep keeps
                // the loop from spinning until space frees.
                if (socketChannel.write(buffer) == 0) Thread.sleep(10);
            }
        } catch (Exception ex) {
            onHandleError(ex);
            // The failure has already been posted to the main thread by onHandleError, unless the
            // session was being closed.
            return false;
        }
        return true;
    }

    @Override
    protected void OnPacket(CmdPacket InCmdPacket) {
        m_notify.OnC2NReceivedPacket(InCmdPacket);
    }

    @Override
    protected void OnError() {
        m_notify.OnC2NConnectError();
    }
}
