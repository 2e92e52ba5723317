/*
 * Adds download progress to OkHttp clients. A network interceptor swaps each response body for a
 * counting wrapper, and each read from that body reports the running byte total through one static
 * ProgressHandler. All clients built here share that handler, so setProgressHandler changes
 * reporting for every download in flight. With no handler set, reads go on unreported.
 */
package cn.drarorio.common.http.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 给 OkHttpClient 加上下载进度：响应体每读一段就交给 setProgressHandler 设置的处理器
 */
public class ProgressHelper {
    /**
     * Shared by every wrapped body; null means progress is dropped.
     */
    private static ProgressHandler mProgressHandler;

    /**
     * A null builder is replaced by a new one, and the builder is returned so calls can be
     * chained.
     */
    public static OkHttpClient.Builder addProgress(OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // A network interceptor wraps the body of each response that comes over the network.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response original = chain.proceed(chain.request());
                return original.newBuilder().body(new ProgressResponseBody(original.body())).build();
            }
        });
        return builder;
    }

    public static void setProgressHandler(ProgressHandler progressHandler) {
        mProgressHandler = progressHandler;
    }

    private static void Notify(Buffer sink, long bytesRead, long contentLength, boolean done) {
        // Reading the field once into a local means a concurrent setProgressHandler(null) cannot
        // clear it between the null check and the call.
        ProgressHandler handler = mProgressHandler;
        if (handler != null) {
            handler.sendMessage(new ProgressBean(sink, bytesRead, contentLength, done));
        }
    }

    /**
     * 统计已读字节的响应体
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody m_body;
        private BufferedSource m_source;

        ProgressResponseBody(ResponseBody body) {
            m_body = body;
        }

        @Override
        public MediaType contentType() {
            return m_body.contentType();
        }

        @Override
        public long contentLength() {
            return m_body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapper is made once and cached, so repeated source() calls share one counting
            // stream and the running total is not reset.
            if (m_source == null) {
                m_source = Okio.buffer(Counting(m_body.source()));
            }
            return m_source;
        }

        private Source Counting(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body only; each ProgressResponseBody gets its own
                // counter.
                long totalRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // Example: a 3000-byte body read as 2048 bytes, then 952, then end of stream
                    // reports (2048, false), (3000, false), (3000, true). The -1 returned at the
                    // end adds nothing to the total.
                    totalRead += read != -1 ? read : 0;
                    Notify(sink, totalRead, contentLength(), read == -1);
                    return read;
                }
            };
        }
    }
}
