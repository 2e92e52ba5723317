package cn.drarorio.utils.tcp;

import android.os.Handler;
import android.os.Looper;

import cn.drarorio.interfaces.IC2NNotify;
import cn.drarorio.listener.TCPClient;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 目录服务会话：连上后发 XNS_C2N MOBILECONNECT，收到的包（回复里有 IM 服务器的 ip、port）
 * 与连接错误都转到主线程交给 IC2NNotify（回调里会 close 本会话，而 close 要等工作线程结束）。
 */
public class C2NSession extends TCPClient {
    private final IC2NNotify m_notify;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private ByteBuffer m_recvBuffer = ByteBuffer.allocate(8192);   // 未拼完整的帧留在这里
    private volatile boolean m_bClosed = false;

    public C2NSession(IC2NNotify notify, String hostIP, int hostPort) {
        super(hostIP, hostPort);
        m_notify = notify;
    }

    @Override
    public void close() {
        m_bClosed = true;
        super.close();
    }

    @Override
    protected boolean onHandleConnect(SocketChannel socketChannel) {
        CmdPacket OutCmdPacket = new CmdPacket("XNS_C2N", "MOBILECONNECT", 0, 0);
        OutCmdPacket.PutAttrib("client", "android");
        ByteBuffer buffer = ByteBuffer.wrap(OutCmdPacket.GetFrame());
        try {
            // 非阻塞通道一次可能写不完，循环到写完为止
            while (buffer.hasRemaining()) {
                if (socketChannel.write(buffer) == 0) Thread.sleep(10);
            }
        } catch (Exception ex) {
            onHandleError(ex);
            return false;
        }
        return true;
    }

    @Override
    protected boolean onHandleError(Exception ex) {
        if (m_bClosed) return false;     // 主动关闭时的中断不算错误
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_bClosed) m_notify.OnC2NConnectError();
            }
        });
        return false;
    }

    @Override
    protected boolean onReceivedData(SocketChannel socketChannel) {
        try {
            if (socketChannel.read(m_recvBuffer) < 0) return false;
        } catch (IOException ex) {
            onHandleError(ex);
            return false;
        }
        m_recvBuffer.flip();
        // 帧：int 长度 N，随后 N 字节（CmdPacket.FromFrameBody）
        while (m_recvBuffer.remaining() >= 4 && m_recvBuffer.remaining() >= 4 + m_recvBuffer.getInt(m_recvBuffer.position())) {
            byte[] body = new byte[m_recvBuffer.getInt()];
            m_recvBuffer.get(body);
            final CmdPacket InCmdPacket = CmdPacket.FromFrameBody(body);
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!m_bClosed) m_notify.OnC2NReceivedPacket(InCmdPacket);
                }
            });
        }
        m_recvBuffer.compact();
        if (!m_recvBuffer.hasRemaining()) {
            // 一帧比缓冲区大：加倍后下次接着读
            ByteBuffer bigger = ByteBuffer.allocate(m_recvBuffer.capacity() * 2);
            m_recvBuffer.flip();
            bigger.put(m_recvBuffer);
            m_recvBuffer = bigger;
        }
        return true;
    }
}
