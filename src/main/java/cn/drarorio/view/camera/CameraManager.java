/*
 * Keeps one process-wide camera controller, created by init and fetched by get. It opens the
 * default camera onto a SurfaceHolder, starts and stops its preview, and hands single preview
 * frames to a Handler on request. Calls are expected in this order: init, openDriver,
 * startPreview, then requestPreviewFrame once for each frame wanted, and stopPreview and
 * closeDriver when leaving. Each request arms a one-shot callback. When the frame arrives, it is
 * sent as a message with the preview size and raw bytes, and the handler slot is emptied, so the
 * next frame needs a new request.
 */
package cn.drarorio.view.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头（android.hardware.Camera）：打开、预览，并按请求把一帧预览数据交给解码线程。
 */
public final class CameraManager {

    /**
     * Stays null until init runs, so get returns null before that.
     */
    private static CameraManager m_cameraManager;

    private final Context m_context;
    private Camera m_camera;
    private boolean m_bPreviewing;
    private int m_nPreviewWidth;
    private int m_nPreviewHeight;
    /** 下一帧的接收者，送出一帧后清空 */
    private Handler m_previewHandler;
    private int m_nPreviewMessage;

    /**
     * Reads the handler once into a local and clears the field before sending, so at most one
     * frame is delivered per request. If stopPreview or closeDriver nulls the field first, the
     * frame is dropped.
     */
    private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = m_previewHandler;
            if (handler != null) {
                m_previewHandler = null;
                handler.obtainMessage(m_nPreviewMessage, m_nPreviewWidth, m_nPreviewHeight, data)
                        .sendToTarget();
            }
        }
    };

    /**
     * Later calls are ignored, so the Context from the first call is the one kept.
     */
    public static void init(Context context) {
        if (m_cameraManager == null) {
            m_cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return m_cameraManager;
    }

    private CameraManager(Context context) {
        m_context = context;
    }

    /**
     * 打开后置摄像头并把预览显示在 holder 上。
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second open is a no-op, and the camera already held stays in use.
        if (m_camera != null) {
            return;
        }
        // Camera.open() with no argument returns null when the device has no back-facing camera;
        // that case becomes an IOException here.
        Camera camera = Camera.open();
        if (camera == null) {
            throw new IOException("no back-facing camera");
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The camera is released before rethrowing, so a failed attach does not leave it
            // locked. m_camera is still null at this point, so openDriver can be tried again.
            camera.release();
            throw e;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only if the device lists it; otherwise the default mode stays.
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The parameters are read again after setParameters. This width and height go out as arg1
        // and arg2 with every frame message.
        Camera.Size size = camera.getParameters().getPreviewSize();
        m_nPreviewWidth = size.width;
        m_nPreviewHeight = size.height;
        // 竖屏时预览画面转 90 度
        if (m_context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // Only the on-screen image is rotated; frame bytes keep the camera's own orientation
            // and the unrotated size.
            camera.setDisplayOrientation(90);
        }
        // Assigned last, so any earlier failure leaves the manager with no camera.
        m_camera = camera;
    }

    public void closeDriver() {
        if (m_camera != null) {
            m_camera.release();
            m_camera = null;
            // The preview flag and pending handler are reset too, so a later openDriver starts
            // from scratch.
            m_bPreviewing = false;
            m_previewHandler = null;
        }
    }

    public void startPreview() {
        if (m_camera != null && !m_bPreviewing) {
            m_camera.startPreview();
            m_bPreviewing = true;
        }
    }

    public void stopPreview() {
        if (m_camera != null && m_bPreviewing) {
            // The armed one-shot callback is removed and the handler cleared, so no frame is
            // delivered after stopping.
            m_camera.setOneShotPreviewCallback(null);
            m_camera.stopPreview();
            m_previewHandler = null;
            m_bPreviewing = false;
        }
    }

    /**
     * 下一帧预览数据以 message（arg1=宽，arg2=高，obj=数据）发给 handler。
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless the camera is open and previewing. A second request before the frame
        // arrives replaces the handler and message.
        if (m_camera != null && m_bPreviewing) {
            m_previewHandler = handler;
            m_nPreviewMessage = message;
            m_camera.setOneShotPreviewCallback(m_previewCallback);
        }
    }
}
