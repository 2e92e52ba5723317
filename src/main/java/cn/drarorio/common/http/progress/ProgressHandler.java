/*
 * Progress delivery in two steps: ProgressHelper calls sendMessage on the reading thread, and
 * handleMessage later runs on the target thread and unpacks the message into onProgress.
 */
package cn.drarorio.common.http.progress;

import android.os.Message;

import okio.Buffer;

/**
 * 进度处理：sendMessage 把进度投到某个线程，handleMessage 在那里拆包并调 onProgress
 */
public abstract class ProgressHandler {

    protected abstract void sendMessage(ProgressBean progressBean);

    protected abstract void handleMessage(Message message);

    protected abstract void onProgress(Buffer sink, long bytesRead, long contentLength, boolean done);
}
