/*
 * Adapts the meeting ticket scan screen to IScanHost, so the shared capture loop in
 * BaseCaptureHandler can reach that screen's handler, viewfinder and decode callback.
 */
package cn.drarorio.utils;

import android.graphics.Bitmap;
import android.os.Handler;

import cn.drarorio.activity.mine.mymeeting.MyScanCodeActivity;
import cn.drarorio.utils.decoding.BaseCaptureHandler;
import cn.drarorio.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 会议签到扫票界面的扫码循环，循环本身在 BaseCaptureHandler。
 */
public final class MyScanCaptureActivityHandler extends BaseCaptureHandler {

    public MyScanCaptureActivityHandler(final MyScanCodeActivity activity,
            Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The host is built before super runs, because the base constructor starts decoding and
        // calls DrawViewfinder at once.
        super(new IScanHost() {
            @Override
            public Handler GetHandler() {
                // Whatever this returns receives the decode results. A null return makes the
                // decode thread drop the frame's outcome.
                return activity.getM_handler();
            }

            @Override
            public ViewfinderView GetViewfinderView() {
                return activity.getM_viewfinderView();
            }

            @Override
            public void DrawViewfinder() {
                activity.drawViewfinder();
            }

            @Override
            public void HandleDecode(Result result, Bitmap barcode) {
                activity.handleDecode(result, barcode);
            }
        }, decodeFormats, characterSet);
    }
}
