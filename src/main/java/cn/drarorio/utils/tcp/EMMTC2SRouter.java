package cn.drarorio.utils.tcp;

import android.os.Handler;
import android.os.Looper;

import cn.drarorio.interfaces.IC2SNotify;
import cn.drarorio.listener.TCPClient;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * IM 服务器会话：收到的包、连上与连接错误都转到主线程交给 IC2SNotify；
 * AsynSendCmdPacket 可在任何线程调用，帧先排队，由发送线程在连上后依次写完。
 */
public class EMMTC2SRouter extends TCPClient {
    private final IC2SNotify m_notify;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingQueue<ByteBuffer> m_sendQueue = new LinkedBlockingQueue<ByteBuffer>();
    private ByteBuffer m_recvBuffer = ByteBuffer.allocate(8192);   // 未拼完整的帧留在这里
    private volatile Thread m_writer;
    private volatile boolean m_bClosed = false;

    public EMMTC2SRouter(IC2SNotify notify, String hostIP, int hostPort) {
        super(hostIP, hostPort);
        m_notify = notify;
    }

    public void AsynSendCmdPacket(CmdPacket OutCmdPacket) {
        m_sendQueue.offer(ByteBuffer.wrap(OutCmdPacket.GetFrame()));
    }

    @Override
    public void close() {
        m_bClosed = true;
        Thread writer = m_writer;
        if (writer != null) {
            writer.interrupt();
            try {
                writer.join();
            } catch (InterruptedException ex) { }
        }
        super.close();
    }

    @Override
    protected boolean onHandleConnect(final SocketChannel socketChannel) {
        final String szServerIP = m_hostIp;
        m_writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!m_bClosed) {
                        ByteBuffer buffer = m_sendQueue.take();
                        // 非阻塞通道一次可能写不完，循环到写完为止
                        while (buffer.hasRemaining()) {
                            if (socketChannel.write(buffer) == 0) Thread.sleep(10);
                        }
                    }
                } catch (InterruptedException ex) {
                } catch (IOException ex) {
                    onHandleError(ex);
                }
            }
        });
        m_writer.start();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_bClosed) m_notify.OnC2SConnect(szServerIP);
            }
        });
        return true;
    }

    @Override
    protected boolean onHandleError(Exception ex) {
        if (m_bClosed) return false;     // 主动关闭时的中断不算错误
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_bClosed) m_notify.OnC2SConnectError();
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
                    if (!m_bClosed) m_notify.OnC2SReceivedPacket(InCmdPacket);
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
