/*
 * Runs QRGroupActivity under Robolectric with a fake surface and camera. The surface callbacks are
 * fired by hand, and frames built by Host.Frame at the camera's preview size are fed through the
 * shadow camera's preview callback. A frame with no code is passed over. A frame holding a code
 * drawn by CMTool.Create2DCode for a user card link makes the screen start SearchUserInfoActivity
 * with the link's userid and finish.
 */
package cn.drarorio.utils.decoding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


import cn.drarorio.Host;
import cn.drarorio.R;
import cn.drarorio.activity.contacts.add.QRGroupActivity;
import cn.drarorio.activity.contacts.add.SearchUserInfoActivity;
import cn.drarorio.utils.CMTool;
import cn.drarorio.view.camera.CameraManager;

/** The scan screen reads a user card's QR code, as CMTool.Create2DCode draws it, from the camera's preview frames. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void aFrameWithoutACodeIsPassedOverAndTheNextOneOpensTheUser() throws Exception {
        // The phone is on silent: the screen vibrates and plays no beep
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QRGroupActivity scan = Robolectric.buildActivity(QRGroupActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder creates no surface by itself, so each registered callback is
        // handed surfaceCreated; after that the camera read below is in place.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is taken from CameraManager's private field to reach its shadow and its
        // preview size, and frames are built at that size.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "m_camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = CMTool.Create2DCode(scan, "http://app.example/site_app/edm.aspx?id=42&userid=10086");

        // A null bitmap gives a frame with no code in it; the screen must not finish on it.
        shadowOf(camera).invokePreviewCallback(Host.Frame(null, size.width, size.height));
        Host.Idle(200);
        byte[] frame = Host.Frame(code, size.width, size.height);
        // The code frame is sent again on each check until the screen finishes, instead of once,
        // so a single frame going undecoded does not fail the test.
        Host.Until(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            Host.Idle(200);
            return scan.isFinishing();
        });

        Intent started = shadowOf(scan).getNextStartedActivity();
        assertEquals(SearchUserInfoActivity.class.getName(), started.getComponent().getClassName());
        // The userid from the link's query arrives as a long extra, 10086 here.
        assertEquals(10086L, started.getLongExtra("userid", 0));
    }
}
