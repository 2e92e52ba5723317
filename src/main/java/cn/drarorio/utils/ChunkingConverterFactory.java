/*
 * Lets Retrofit report upload progress: for parameters typed RequestBody it returns a converter
 * that wraps only the body given to the constructor in CountingBody, passing every other body
 * through unchanged. CountingBody keeps the wrapped body's type and length and, while writing,
 * counts the bytes reaching the real sink and reports each step to the listener.
 */
package cn.drarorio.utils;

import cn.drarorio.listener.ProgressListener;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 上传进度：请求参数是构造时给的文件体时，换成一边写一边把已写字节报给 ProgressListener 的请求体
 */
public class ChunkingConverterFactory extends Converter.Factory {
    private final RequestBody m_fileBody;
    /**
     * onProgress is called on whichever thread writes the request body.
     */
    private final ProgressListener m_listener;

    public ChunkingConverterFactory(RequestBody fileBody, ProgressListener listener) {
        m_fileBody = fileBody;
        m_listener = listener;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null tells Retrofit to try the next converter factory for this type.
        if (type != RequestBody.class) {
            return null;
        }
        return new Converter<RequestBody, RequestBody>() {
            @Override
            public RequestBody convert(RequestBody value) {
                // Identity, not equals, so only that exact instance is counted.
                return value == m_fileBody ? new CountingBody(value) : value;
            }
        };
    }

    /**
     * An inner class so that writeTo can reach the factory's listener.
     */
    private class CountingBody extends RequestBody {
        private final RequestBody m_body;

        CountingBody(RequestBody body) {
            m_body = body;
        }

        @Override
        public MediaType contentType() {
            return m_body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return m_body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // When the length is unknown (-1), written never equals total, so the done flag stays
            // false.
            final long total = contentLength();
            // The body writes into this buffer, which hands bytes on in chunks, so progress
            // arrives per chunk rather than per byte.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Counting after the write means a failed write reports nothing for that
                    // chunk.
                    super.write(source, byteCount);
                    written += byteCount;
                    m_listener.onProgress(source, written, total, written == total);
                }
            });
            m_body.writeTo(counting);
            // Without the flush, bytes left in the buffer would neither reach the request nor be
            // reported.
            counting.flush();
        }
    }
}
