/*
 * Runs a non-blocking TCP client on its own thread. connect() starts a thread whose run() opens
 * the channel, registers it for connect and loops on the selector until interrupted. That loop
 * passes completed connections to onHandleConnect and readable channels to onReceivedData, and
 * either handler ends the loop by returning false. close() interrupts and joins that thread before
 * closing the channel and selector and clearing every field. The send methods write from the
 * caller's thread to the channel that run() created, so connect() must have opened it first.
 */
package cn.drarorio.listener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * TCP通信处理类
 */

public abstract class TCPClient implements Runnable{
    protected String m_hostIp;
    protected int m_hostPort;
    protected SocketChannel m_socketChannel;
    protected Selector m_selector;
    protected Thread m_thread;
    public TCPClient(String hostIP, int hostPort){
        m_hostIp=hostIP;
        m_hostPort=hostPort;
    }

    protected abstract boolean onHandleConnect(SocketChannel socketChannel);

    protected abstract boolean onHandleError(final Exception ex);

    protected abstract boolean onReceivedData(SocketChannel socketChannel);

    public void connect(){
        if(m_thread!=null){
            // close() clears the host and port, so they are saved here and restored for the new
            // thread.
            String hostIp=m_hostIp;
            int hostPort=m_hostPort;
            close();
            m_hostIp=hostIp;
            m_hostPort=hostPort;
        }

        try{
            m_thread= new Thread(this);
            m_thread.start();
        }
        catch (Exception ex) {
            onHandleError(ex);
        }
    }

    public void close(){
        if(m_thread==null) return;

        try{
            // Interrupting a thread blocked in Selector.select wakes it, so the loop in run() sees
            // the flag and exits before join returns.
            m_thread.interrupt();
            m_thread.join();
        }
        catch (InterruptedException ex) { Thread.currentThread().interrupt(); }

        try{
            m_socketChannel.close();
        }
        catch (IOException ex) { }

        try{
            if(m_selector!=null) m_selector.close();
        }
        catch (IOException ex) { }

        m_selector=null;
        m_socketChannel =null;
        m_selector=null;
        m_thread=null;
        m_hostIp=null;
        m_hostPort=0;
    }

    public void sendRawData(ByteBuffer buffer){
        try{
            byte[] bufArray;
            ByteBuffer tempbuffer=null;

            // The duplicate shares content but has its own position and limit, so the caller's
            // buffer is untouched. Flip makes it cover the bytes from zero to the caller's
            // position; for example, a buffer at position 10 after puts yields 10 bytes to send.
            tempbuffer=buffer.duplicate();
            tempbuffer.flip();
            int length=tempbuffer.remaining();

            // write in chunks of at most 4096 bytes
            for(int index=0;index<length;index+=4096){
                // Example: 10000 bytes go out as chunks of 4096, 4096 and 1808. Each chunk is
                // rewritten until fully accepted, then the duplicate's position moves past it.
                ByteBuffer chunk=tempbuffer.slice();
                chunk.limit(Math.min(4096, length-index));
                while(chunk.hasRemaining()) m_socketChannel.write(chunk);
                tempbuffer.position(tempbuffer.position()+chunk.position());
            }
        }
        catch (Exception ex) {
            onHandleError(ex);
        }
    }

    public void AsynsendRawData(ByteBuffer buffer){
        try{
            // A single write on the non-blocking channel may take only part of the buffer, and the
            // buffer's position advances by the bytes written.
            m_socketChannel.write(buffer);
        }
        catch (Exception ex) {
            onHandleError(ex);
        }
    }

    @Override
    public void run(){
        try {
            m_socketChannel = SocketChannel.open();
            m_socketChannel.configureBlocking(false);

            m_selector = Selector.open();
            m_socketChannel.register(m_selector, SelectionKey.OP_CONNECT);

            m_socketChannel.connect(new InetSocketAddress(m_hostIp, m_hostPort));

            while(!m_thread.isInterrupted()){
                // The three-second timeout means the interrupt flag is rechecked even when no key
                // is ready.
                m_selector.select(3000);

                Iterator keyIterator = m_selector.selectedKeys().iterator();
                while(keyIterator.hasNext()) {
                    SelectionKey sk=(SelectionKey)keyIterator.next();

                    if (sk.isConnectable()) {
                        // On a non-blocking channel, finishConnect returns false while the
                        // connection is pending. Either that or a false from the handler ends the
                        // thread, and the channel and selector stay open until close().
                        if (!m_socketChannel.finishConnect() || !onHandleConnect((SocketChannel)sk.channel())) return;

                        sk.interestOps(SelectionKey.OP_READ);
                    }
                    else if (sk.isReadable()) {
                        if (!onReceivedData((SocketChannel)sk.channel())) return;
                    }

                    // Selected keys stay in the set until removed, so without this the same key
                    // would be handled again on the next pass.
                    m_selector.selectedKeys().remove(sk);
                }
            }
        }
        catch (Exception ex) {
            onHandleError(ex);
        }
    }
}
