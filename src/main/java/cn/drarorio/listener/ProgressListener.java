/*
 * Callback that reports bytes written against the total length, with a completion flag.
 */
package cn.drarorio.listener;

import okio.Buffer;

public interface ProgressListener {
	public void onProgress(Buffer buffer, long bytesWritten, long contentLength, boolean done);
}
