/*
 * Adapts the add-friend and add-group scan screen to IScanHost, mapping the screen's differently
 * named getters so BaseCaptureHandler can drive the shared scan loop.
 */
package cn.drarorio.utils.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.drarorio.activity.contacts.add.QRGroupActivity;
import cn.drarorio.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫一扫（加好友/加群）界面的扫码循环，循环本身在 BaseCaptureHandler。
 */
public final class CaptureActivityHandler extends BaseCaptureHandler {

    public CaptureActivityHandler(final QRGroupActivity activity,
            Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(new IScanHost() {
            @Override
            public Handler GetHandler() {
                // This getter is spelled getM_Handler, with a capital H, unlike the meeting ticket
                // screen's getter. Its result receives the decode results, and null means the
                // results are dropped.
                return activity.getM_Handler();
            }

            @Override
            public ViewfinderView GetViewfinderView() {
                return activity.getM_viewfinderView();
            }

            @Override
            public void DrawViewfinder() {
                // Called right after each frame request to redraw the viewfinder frame.
                activity.drawViewfinder();
            }

            @Override
            public void HandleDecode(Result result, Bitmap barcode) {
                activity.handleDecode(result, barcode);
            }
        }, decodeFormats, characterSet);
    }
}
