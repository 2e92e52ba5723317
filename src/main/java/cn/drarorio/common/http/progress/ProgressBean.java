/*
 * Immutable record of one download progress step, created by ProgressHelper on each read of a
 * response body and passed to a ProgressHandler's sendMessage.
 */
package cn.drarorio.common.http.progress;

import okio.Buffer;

/**
 * 一次进度通知：本次读入的缓冲、已读字节、总长度、是否结束
 */
public class ProgressBean {
    private Buffer sink;
    private long bytesRead;
    /**
     * Comes from the response body's contentLength(), which OkHttp reports as -1 when the length
     * is not known.
     */
    private long contentLength;
    private boolean done;

    public ProgressBean(Buffer sink, long bytesRead, long contentLength, boolean done) {
        this.sink = sink;
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
    }

    public Buffer getSink() {
        return sink;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isDone() {
        return done;
    }
}
