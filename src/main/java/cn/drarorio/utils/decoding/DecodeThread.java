/*
 * Runs the zxing decoder on its own looper thread. BaseCaptureHandler sends it MSG_DECODE with a
 * preview frame. It decodes the luminance of the full frame and posts success, with a thumbnail,
 * or failure to the host's current handler. Candidate points found during a decode are scaled to
 * frame-relative coordinates and drawn on the viewfinder. MSG_QUIT ends the looper and the thread.
 */
package cn.drarorio.utils.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.drarorio.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：收到预览帧（YUV，取亮度平面）后用 zxing 解码，结果发给扫码界面的 Handler。
 */
final class DecodeThread extends Thread {

    private final BaseCaptureHandler.IScanHost m_host;
    /**
     * Built once in the constructor and given to the reader when DecodeHandler is made.
     */
    private final Hashtable<DecodeHintType, Object> m_hints = new Hashtable<DecodeHintType, Object>();
    /**
     * Released once run() has created m_handler, which makes that handler visible to the threads
     * blocked in getHandler.
     */
    private final CountDownLatch m_latchHandler = new CountDownLatch(1);
    private Handler m_handler;
    /** 当前帧的宽高，用于把候选点换算成 0~1 的相对位置 */
    private int m_nFrameWidth = 1;
    /**
     * Starts at 1, so the point callback never divides by zero.
     */
    private int m_nFrameHeight = 1;

    DecodeThread(BaseCaptureHandler.IScanHost host, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        m_host = host;
        // 未指定格式时只识别二维码
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        // Both the given list and the default list are stored by reference in the hints.
        m_hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            m_hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Invoked on the decode thread during decodeWithState, after DecodeFrame has set the frame
        // size. For example, point (320, 240) in a 640x480 frame becomes (0.5, 0.5).
        m_hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ViewfinderView viewfinderView = m_host.GetViewfinderView();
                if (viewfinderView != null) {
                    viewfinderView.addPossibleResultPoint(new ResultPoint(
                            point.getX() / m_nFrameWidth, point.getY() / m_nFrameHeight));
                }
            }
        });
    }

    /**
     * Blocks until run() has published the handler. An interrupt ends the wait early, and the
     * handler could then still be null.
     */
    Handler getHandler() {
        try {
            m_latchHandler.await();
        } catch (InterruptedException e) {
            // 不会发生
        }
        return m_handler;
    }

    @Override
    public void run() {
        // Must come before the handler is created, so the DecodeHandler binds to this thread's
        // looper.
        Looper.prepare();
        m_handler = new DecodeHandler();
        m_latchHandler.countDown();
        // Blocks until MSG_QUIT calls quit.
        Looper.loop();
    }

    private final class DecodeHandler extends Handler {
        /**
         * Used only on this thread, so the decoder state is never shared.
         */
        private final MultiFormatReader m_reader = new MultiFormatReader();

        DecodeHandler() {
            m_reader.setHints(m_hints);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case BaseCaptureHandler.MSG_DECODE:
                    // The frame bytes come from obj, and the width and height from arg1 and arg2.
                    DecodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case BaseCaptureHandler.MSG_QUIT:
                    // Ends loop(), so run() returns and the thread that quitSynchronously joins
                    // can finish.
                    Looper.myLooper().quit();
                    break;
            }
        }

        /**
         * 解一帧：data 为预览帧（亮度平面在前），width/height 为预览尺寸，整帧参与识别。
         */
        private void DecodeFrame(byte[] data, int width, int height) {
            // Set before decoding, so the point callback scales by this frame's size.
            m_nFrameWidth = width;
            m_nFrameHeight = height;
            // The crop spans the whole frame, and false means no horizontal mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result rawResult = null;
            try {
                rawResult = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧没有可识别的码
            } finally {
                // Runs after each attempt, whether or not a code was found, so no state carries
                // into the next frame.
                m_reader.reset();
            }
            Handler handler = m_host.GetHandler();
            // 界面已暂停
            if (handler == null)
                return;
            if (rawResult != null) {
                Message message = Message.obtain(handler, BaseCaptureHandler.MSG_DECODE_SUCCEEDED, rawResult);
                Bundle bundle = new Bundle();
                // The thumbnail comes from the luminance source's rendered pixels, stored as an
                // ARGB_8888 bitmap.
                bundle.putParcelable(BaseCaptureHandler.BARCODE_BITMAP, Bitmap.createBitmap(
                        source.renderThumbnail(), source.getThumbnailWidth(),
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // The failure message lets BaseCaptureHandler request the next frame.
                Message.obtain(handler, BaseCaptureHandler.MSG_DECODE_FAILED).sendToTarget();
            }
        }
    }
}
