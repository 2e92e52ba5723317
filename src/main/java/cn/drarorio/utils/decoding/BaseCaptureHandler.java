/*
 * Drives one scan session on the thread that creates it. It starts a DecodeThread and asks the
 * camera for a preview frame aimed at that thread's handler. After a failed decode it requests the
 * next frame only while still in the preview state. A successful decode goes to the host's
 * HandleDecode. quitSynchronously sets the done state first, so late failures stop the frame
 * requests, and then stops the camera and the decode looper.
 */
package cn.drarorio.utils.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.drarorio.view.camera.CameraManager;
import cn.drarorio.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码循环（二维码扫描界面共用）：开预览，取一帧交给解码线程，解不出再取下一帧，
 * 解出后交给界面的 handleDecode。各扫码界面的 getter 名称不同，由子类
 * （CaptureActivityHandler、MyScanCaptureActivityHandler）把界面映射为 IScanHost。
 */
public class BaseCaptureHandler extends Handler {

    /**
     * 扫码界面需提供的部分
     */
    public interface IScanHost {
        /** 接收解码结果的 Handler（即界面当前的扫码 Handler，暂停后为 null） */
        Handler GetHandler();

        ViewfinderView GetViewfinderView();

        void DrawViewfinder();

        void HandleDecode(Result result, Bitmap barcode);
    }

    /**
     * Package-private codes that DecodeThread uses in both directions: MSG_DECODE and MSG_QUIT go
     * to the decode thread, and the results come back.
     */
    static final int MSG_DECODE = 1;
    static final int MSG_DECODE_SUCCEEDED = 2;
    static final int MSG_DECODE_FAILED = 3;
    static final int MSG_QUIT = 4;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW means a frame request is outstanding. SUCCESS means a code was found and no frame is
     * requested. DONE means the session has stopped.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final IScanHost m_host;
    private final DecodeThread m_decodeThread;
    private int m_nState;

    protected BaseCaptureHandler(IScanHost host, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        m_host = host;
        // Started here so that getHandler, which blocks until the decode looper exists, returns in
        // restartPreviewAndDecode.
        m_decodeThread = new DecodeThread(host, decodeFormats, characterSet);
        m_decodeThread.start();
        // SUCCESS is the state that restartPreviewAndDecode's guard needs in order to request the
        // first frame.
        m_nState = STATE_SUCCESS;
        // 开始预览并请求第一帧
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_DECODE_SUCCEEDED:
                // Leaves the state out of PREVIEW, so later failure messages do not request
                // further frames.
                m_nState = STATE_SUCCESS;
                Bundle bundle = message.getData();
                // The bitmap is read from the bundle, and a message without data gives a null
                // bitmap.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                m_host.HandleDecode((Result) message.obj, barcode);
                break;
            case MSG_DECODE_FAILED:
                // 本帧未识别，继续取下一帧
                if (m_nState == STATE_PREVIEW)
                    CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), MSG_DECODE);
                break;
        }
    }

    /**
     * 停止预览和解码线程，返回前解码线程已结束（最多等待半秒）。
     */
    public void quitSynchronously() {
        // Set before anything else, so a failure message handled afterwards does not restart frame
        // requests.
        m_nState = STATE_DONE;
        CameraManager.get().stopPreview();
        Message.obtain(m_decodeThread.getHandler(), MSG_QUIT).sendToTarget();
        try {
            // Waits at most 500 ms. An interrupt only ends the wait early.
            m_decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Drops results the decode thread posted before it stopped.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // Runs only from SUCCESS, so a repeated call cannot request a second frame while one is
        // pending.
        if (m_nState == STATE_SUCCESS) {
            m_nState = STATE_PREVIEW;
            CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), MSG_DECODE);
            m_host.DrawViewfinder();
        }
    }
}
