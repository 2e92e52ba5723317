/*
 * Scans a QR code with the camera and opens group or user details from it. onResume either opens
 * the camera at once, when the preview surface already exists, or waits for surfaceCreated.
 * CameraManager opens the driver and a CaptureActivityHandler is made, which calls handleDecode
 * with each result. onPause stops the handler and closes the camera. handleDecode beeps and
 * vibrates, then looks for the app's link prefix and starts SearchGroupInfoActivity or
 * SearchUserInfoActivity with the parsed ID.
 */
package cn.drarorio.activity.contacts.add;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.utils.decoding.CaptureActivityHandler;
import cn.drarorio.utils.decoding.InactivityTimer;
import cn.drarorio.view.camera.CameraManager;
import cn.drarorio.view.camera.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class QRGroupActivity extends BaseActivity implements SurfaceHolder.Callback {

	private ViewfinderView m_viewfinderView;
	private boolean m_hasSurface;
	private Vector<BarcodeFormat> m_decodeFormats;
	private String m_characterSet;
	private InactivityTimer m_inactivityTimer;
	private MediaPlayer m_mediaPlayer;
	private boolean m_playBeep;
	private boolean m_vibrate;
	private CaptureActivityHandler m_Handler;
	/**
	 * Beep volume for both the left and right channels, from 0.0 to 1.0.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	@Override
	public int getMainLayout() {
		return R.layout.activity_qrgroup;
	}

	@Override
	protected void initVariables() {
		// Must run before any CameraManager.get() call made in initCamera or onPause.
		CameraManager.init(getApplication());
		this.m_hasSurface = false;
		this.m_inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.setHiddenTitleView();
		this.m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}

	@Override
	protected void loadData() {
		this.updateSuccessView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived a pause, the camera opens now. Otherwise this activity is
		// registered for surface callbacks, and surfaceCreated opens it.
		if (this.m_hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Null formats and character set are passed to the handler made in initCamera.
		this.m_decodeFormats = null;
		this.m_characterSet = null;
		this.m_playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off; vibration stays on either way.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			this.m_playBeep = false;
		}
		this.initBeepSound();
		m_vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_Handler != null) {
			// The handler must stop before the camera driver closes, and nulling it lets
			// initCamera build a new one on resume.
			m_Handler.quitSynchronously();
			m_Handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		this.m_inactivityTimer.shutdown();
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera fails to open, no handler is made: the screen says so and does not scan.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(QRGroupActivity.this, "无法打开相机！", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(QRGroupActivity.this, "无法打开相机！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one handler is kept. A resume after onPause makes a fresh one, because onPause
		// nulled the old one.
		if (m_Handler == null) {
			m_Handler = new CaptureActivityHandler(this, m_decodeFormats,
					m_characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag stops a second camera open if the callback fires again; surfaceDestroyed resets
		// it.
		if (!m_hasSurface) {
			m_hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_hasSurface = false;

	}

	public ViewfinderView getM_viewfinderView() {
		return m_viewfinderView;
	}

	public Handler getM_Handler() {
		return m_Handler;
	}

	public void drawViewfinder() {
		m_viewfinderView.drawViewfinder();
	}

	/**
	 * Beep and vibration come first, so they happen even when the text turns out empty or unknown.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {

		m_inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String result = null;
		result = obj.getText();
		if (result == null || result.equals("")) {
			return;
		}
		try {
			if (result.contains("http://app.example/site_app/edm.aspx?id=42&")) {
				result = result.replace(
						"http://app.example/site_app/edm.aspx?id=42&", "");
				// 去掉 "groupid=" / "userid=" 前缀后得到编号
				if (result.contains("groupid")) {
					// Strips "groupid=", which is 8 characters; for example, "groupid=123" becomes
					// "123".
					result = result.substring(8);
					Intent intent = new Intent(this,
							SearchGroupInfoActivity.class);
					// A non-numeric ID throws here, and the catch below shows a toast and closes
					// the screen.
					intent.putExtra("groupid", Long.parseLong(result));
					startActivity(intent);
					finish();
				} else if (result.contains("userid")) {
					// Strips "userid=", which is 7 characters; for example, "userid=45" becomes
					// "45".
					result = result.substring(7);
					Intent intent = new Intent(this,
							SearchUserInfoActivity.class);
					intent.putExtra("userid", Long.parseLong(result));
					startActivity(intent);
					finish();
				}
			} else {
				// Text without the link prefix is treated as not found. Text with the prefix but
				// neither key does nothing and scanning stays open.
				Toast.makeText(this, "未查询到该用户！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			Toast.makeText(this, "未查询到该用户！",
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	private void initBeepSound() {
		// The player is built only once and only when beeping is on. Later resumes reuse it until
		// onDestroy releases it.
		if (m_playBeep && m_mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			m_mediaPlayer = new MediaPlayer();
			m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			m_mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				m_mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The player has its own reference to the data by now, so the resource descriptor
				// can be closed.
				file.close();
				m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				m_mediaPlayer.prepare();
			} catch (IOException e) {
				// A null player makes playBeepSoundAndVibrate skip the sound.
				m_mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (m_playBeep && m_mediaPlayer != null) {
			m_mediaPlayer.start();
		}
		if (m_vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the beep so the next start() plays it from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
}
