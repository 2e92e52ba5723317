/*
 * Android Handler bound to the given Looper that passes each message it receives to a
 * ProgressHandler's handleMessage, so onProgress runs on that looper's thread.
 */
package cn.drarorio.common.http.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 绑定到指定 Looper 的 Handler，把消息交回 ProgressHandler.handleMessage
 */
public class ResponseHandler extends Handler {
    private ProgressHandler mProgressHandler;

    public ResponseHandler(ProgressHandler progressHandler, Looper looper) {
        super(looper);
        mProgressHandler = progressHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        mProgressHandler.handleMessage(msg);
    }
}
