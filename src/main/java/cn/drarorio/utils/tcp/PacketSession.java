/*
 * Base for both sessions: it reassembles the incoming byte stream into length-prefixed frames,
 * turns each body into a CmdPacket and posts it to the main thread. There the subclass's OnPacket
 * runs, and OnError runs for errors. m_bClosed is checked again inside every posted runnable, so
 * nothing is delivered once close has run. Errors that occur after close are not reported at all.
 */
package cn.drarorio.utils.tcp;

import android.os.Handler;
import android.os.Looper;

import cn.drarorio.listener.TCPClient;
import cn.drarorio.utils.cmdpacket.CmdPacket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * C2NSession 与 EMMTC2SRouter 共用：把收到的字节拼成帧（int 长度 N，随后 N 字节，
 * CmdPacket.FromFrameBody），每个包与连接错误都转到主线程交出（回调里会 close 会话，
 * 而 close 要等工作线程结束）。
 */
abstract class PacketSession extends TCPClient {
    protected final Handler m_handler = new Handler(Looper.getMainLooper());
    private ByteBuffer m_recvBuffer = ByteBuffer.allocate(8192);   // 未拼完整的帧留在这里
    protected volatile boolean m_bClosed = false;

    PacketSession(String hostIP, int hostPort) {
        super(hostIP, hostPort);
    }

    /** 主线程上收到一个包 */
    protected abstract void OnPacket(CmdPacket InCmdPacket);

    /** 主线程上报告连接错误 */
    protected abstract void OnError();

    @Override
    public void close() {
        m_bClosed = true;
        super.close();
    }

    @Override
    protected boolean onHandleError(Exception ex) {
        if (m_bClosed) return false;     // 主动关闭时的中断不算错误
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (!m_bClosed) OnError();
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
        // A frame is taken only when its 4-byte length and its whole body are present. For
        // example, 12 buffered bytes with length 8 yield one 8-byte body and leave nothing behind,
        // while length 20 stops the loop and keeps the bytes.
        while (m_recvBuffer.remaining() >= 4 && m_recvBuffer.remaining() >= 4 + m_recvBuffer.getInt(m_recvBuffer.position())) {
            byte[] body = new byte[m_recvBuffer.getInt()];
            m_recvBuffer.get(body);
            final CmdPacket InCmdPacket = CmdPacket.FromFrameBody(body);
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!m_bClosed) OnPacket(InCmdPacket);
                }
            });
        }
        // Moves the unfinished frame to the front and readies the buffer for the next read.
        m_recvBuffer.compact();
        // A full buffer after compacting means the pending frame is at least as large as the
        // capacity. For example, 8192 grows to 16384 with the same bytes copied over.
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
