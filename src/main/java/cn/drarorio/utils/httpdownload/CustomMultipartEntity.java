/*
 * Adds upload progress to a multipart entity. writeTo wraps the output stream in a counting
 * filter. That filter forwards each write and then reports the running byte total to the listener
 * on the writing thread.
 */
package cn.drarorio.utils.httpdownload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 带上传进度的 multipart 请求体：写出时把累计字节数报给 ProgressListener
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {
    private final ProgressListener m_listener;

    public CustomMultipartEntity(ProgressListener listener) {
        // 文件名多为中文：按浏览器方式以 UTF-8 写出（默认的严格模式写成 "?"）
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        m_listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // A new counter is made on every writeTo, so the totals restart at 0 if the entity is
        // written again.
        super.writeTo(new CountingOutputStream(outstream, m_listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener m_listener;
        /**
         * The running count of bytes written through this stream.
         */
        private long m_ulTransferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            m_listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are counted only after the write returns, so a write that throws is not
            // reported. FilterOutputStream's array path is replaced here, which gives one report
            // per chunk instead of one per byte.
            out.write(b, off, len);
            m_ulTransferred += len;
            // The listener must be non-null, because it is called on every write.
            m_listener.transferred(m_ulTransferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            // Each single byte also triggers a report.
            m_ulTransferred++;
            m_listener.transferred(m_ulTransferred);
        }
    }
}
