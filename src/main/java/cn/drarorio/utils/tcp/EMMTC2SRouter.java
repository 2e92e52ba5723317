/*
 * Session with the IM server. Any thread can queue outgoing frames, and once connected a dedicated
 * writer thread drains the queue in order while the main thread is told of the connect. Frames
 * queued before the connection wait in the queue. close() stops and joins the writer before the
 * base class closes the socket, so no write overlaps the shutdown.
 */
package cn.drarorio.utils.tcp;

import cn.drarorio.interfaces.IC2SNotify;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * IM 服务器会话：收到的包、连上与连接错误都转到主线程交给 IC2SNotify；
 * AsynSendCmdPacket 可在任何线程调用，帧先排队，由发送线程在连上后依次写完。
 */
public class EMMTC2SRouter extends PacketSession {
    private final IC2SNotify m_notify;
    /**
     * Unbounded, so offer never blocks and never drops a frame.
     */
    private final LinkedBlockingQueue<ByteBuffer> m_sendQueue = new LinkedBlockingQueue<ByteBuffer>();
    private volatile Thread m_writer;

    public EMMTC2SRouter(IC2SNotify notify, String hostIP, int hostPort) {
        super(hostIP, hostPort);
        m_notify = notify;
    }

    public void AsynSendCmdPacket(CmdPacket OutCmdPacket) {
        m_sendQueue.offer(ByteBuffer.wrap(OutCmdPacket.GetFrame()));
    }

    @Override
    public void close() {
        // Set before the interrupt so the writer loop and any runnables still pending on the main
        // thread see the session as closed.
        m_bClosed = true;
        Thread writer = m_writer;
        if (writer != null) {
            writer.interrupt();
            try {
                // An interrupt during this wait is swallowed and close carries on to super.close.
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
                    // take() blocks until a frame arrives; the interrupt from close breaks it out
                    // through InterruptedException.
                    while (!m_bClosed) {
                        ByteBuffer buffer = m_sendQueue.take();
                        // 非阻塞通道一次可能写不完，循环到写完为止
                        while (buffer.hasRemaining()) {
                            if (socketChannel.write(buffer) == 0) Thread.sleep(10);
                        }
                    }
                } catch (InterruptedException ex) {
                } catch (IOException ex) {
                    // A write failure ends the writer thread, so frames still in the queue are
                    // never sent.
                    onHandleError(ex);
                }
            }
        });
        m_writer.start();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if close ran before this runnable reached the main thread.
                if (!m_bClosed) m_notify.OnC2SConnect(szServerIP);
            }
        });
        return true;
    }

    @Override
    protected void OnPacket(CmdPacket InCmdPacket) {
        m_notify.OnC2SReceivedPacket(InCmdPacket);
    }

    @Override
    protected void OnError() {
        m_notify.OnC2SConnectError();
    }
}
