/*
 * Scans a ticket QR code with the camera and signs the ticket in to a meeting. onResume opens the
 * camera right away if the preview surface already exists; otherwise it registers for
 * SurfaceHolder callbacks, and surfaceCreated opens the camera. onPause stops the decode handler
 * and closes the camera driver, so each resume starts over. MyScanCaptureActivityHandler passes
 * decoded results to handleDecode. handleDecode beeps and vibrates, checks for the ticket URL
 * prefix, pulls out the ticket code and sends the sign-in request. Success packets go through
 * OnC2SReceivedPacket to FetchMeetingSignIn, which opens the detail screen. Failures show a
 * message, and one second later Refresh restarts this screen with the same ids.
 */
package cn.drarorio.activity.mine.mymeeting;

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
import android.view.View;
import android.widget.Toast;

import cn.drarorio.MyApplication;
import cn.drarorio.R;
import cn.drarorio.common.base.BaseActivity;
import cn.drarorio.common.http.UtilHttpRequest;
import cn.drarorio.listener.ResultArrayCallBack;
import cn.drarorio.model.ImsMeetingSignIn;
import cn.drarorio.utils.MyScanCaptureActivityHandler;
import cn.drarorio.utils.cmdpacket.CmdPacket;
import cn.drarorio.utils.decoding.InactivityTimer;
import cn.drarorio.view.camera.CameraManager;
import cn.drarorio.view.camera.ViewfinderView;
import cn.drarorio.viewModel.MeetingViewModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import retrofit2.Call;

public class MyScanCodeActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Created in initCamera once the camera driver opens. onPause stops it with quitSynchronously
     * and sets it to null, so the next open creates a fresh handler.
     */
    private MyScanCaptureActivityHandler m_handler; // 解码
    private ViewfinderView m_viewfinderView;  // 取景框
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. hasSurface reads it to decide whether
     * the camera opens now or waits for the callback.
     */
    private boolean m_hasSurface; // 是否已创建 Surface
    /**
     * hasSurface resets this and m_characterSet to null on every resume. The handler receives them
     * as they are.
     */
    private Vector<BarcodeFormat> m_decodeFormats; // 解码格式
    private String m_characterSet; // 字符集
    private InactivityTimer m_inactivityTimer;  // 无操作计时器
    private MediaPlayer m_mediaPlayer; // 播放器
    /**
     * hasSurface sets this to true only while the ringer mode is normal.
     */
    private boolean m_playBeep; // 滴声
    private static final float BEEP_VOLUME = 0.10f; // 滴声音量
    private boolean m_vibrate; // 颤动
    private static final long VIBRATE_DURATION = 200L;
    private MyApplication m_application;
    private SurfaceView m_surfaceView; // 视图
    private SurfaceHolder m_surfaceHolder; // 视图

    private long m_ulMeetingID;// 会议ID
    private long m_ulPlaceID;
    private boolean m_bCode = true;


    @Override
    public int getMainLayout() {
        return R.layout.activity_my_scan_code;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 初始化 控件
        setTitle("扫一扫");
        setShowRight1(true);
        setTvRight1("输入票号");

        // Must run before any CameraManager.get() call in initCamera or onPause.
        CameraManager.init(getApplication());
        m_viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        m_surfaceHolder = m_surfaceView.getHolder();
        m_hasSurface = false;
        m_inactivityTimer = new InactivityTimer(this);

        m_application = (MyApplication) getApplication();
        // -1 is the value checked below for a missing meeting id. A missing placeid defaults to 0.
        m_ulMeetingID = getIntent().getLongExtra("meetingid", -1);
        m_ulPlaceID = getIntent().getLongExtra("placeid", 0);
        if (m_ulMeetingID == -1) {
            Toast.makeText(MyScanCodeActivity.this, "获取会议信息失败！", Toast.LENGTH_SHORT).show();
            // Without a meeting id the screen shows the message and closes.
            finish();
        }
    }

    @Override
    public void action_Right1(View view) {
        // Hands the same meeting and venue ids to manual ticket-number entry. The scanner
        // finishes, so it is not left behind that screen.
        Intent intent = new Intent(MyScanCodeActivity.this, MyInputCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause has closed the camera and dropped the handler.
        hasSurface();
    }

    private void hasSurface() {
        // If the surface outlived the pause, the camera opens immediately. Otherwise
        // surfaceCreated opens it later.
        if (m_hasSurface) {
            initCamera(m_surfaceHolder);
        } else {
            m_surfaceHolder.addCallback(this);
            m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        m_decodeFormats = null;
        m_characterSet = null;
        m_playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In silent or vibrate ringer mode, no beep is played. Vibration stays on because
        // m_vibrate is set to true unconditionally.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            m_playBeep = false;
        }
        initBeepSound();
        m_vibrate = true;
    }

    // 播放器滴声
    private void initBeepSound() {
        // The player is created once and reused across resumes. It is released only in onDestroy
        // or when loading fails.
        if (m_playBeep && m_mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            m_mediaPlayer = new MediaPlayer();
            m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                m_mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                m_mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                m_mediaPlayer.prepare();
            } catch (IOException e) {
                // After a load failure the player is null, so playBeepSoundAndVibrate skips the
                // sound.
                m_mediaPlayer.release();
                m_mediaPlayer = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_handler != null) {
            // The decode handler stops before the camera driver closes beneath it.
            m_handler.quitSynchronously();
            m_handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        m_inactivityTimer.shutdown();
        if (m_mediaPlayer != null) {
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        super.onDestroy();
    }

    // 初始化扫描工具
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            Toast.makeText(MyScanCodeActivity.this, "无法打开相机！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Creates at most one handler per camera open. onPause sets the handler to null.
        if (m_handler == null) {
            m_handler = new MyScanCaptureActivityHandler(MyScanCodeActivity.this, m_decodeFormats, m_characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag prevents the camera from being opened a second time while it is already set.
        if (!m_hasSurface) {
            m_hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume registers the callback again and waits for a new surface.
        m_hasSurface = false;
    }

    public ViewfinderView getM_viewfinderView() {
        return m_viewfinderView;
    }

    public Handler getM_handler() {
        return m_handler;
    }

    public void drawViewfinder() {
        m_viewfinderView.drawViewfinder();
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the clip so the next start() plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 扫描完成回调
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Each decode counts as activity for the inactivity timer.
        m_inactivityTimer.onActivity();
        playBeepSoundAndVibrate(); // 播放提示音并振动
        String resultString = result.getText();
        // A null or empty result gets the beep and vibration but no request and no restart.
        if (resultString != null && !resultString.equals("")) {
            String ip;
            try {
                // Only text containing the ticket URL prefix is accepted. Every occurrence of the
                // prefix is removed, the first 11 characters of what remains are dropped, and the
                // rest is sent as the ticket code. For example, a 14-character remainder sends its
                // last 3 characters.
                if (resultString.contains("http://app.ticket-vendor.example/?")) {
                    ip = resultString.replace("http://app.ticket-vendor.example/?", "");
                    ip = ip.substring(11);
                    FetchSigninMeetingTicket(ip, m_ulPlaceID, m_ulMeetingID);
                } else {
                    Toast.makeText(MyScanCodeActivity.this, "读取失败,非票据二维码！", Toast.LENGTH_SHORT).show();
                    // A code that is not a ticket shows a message, and after 1000 ms the screen
                    // restarts so scanning can go on.
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                }
            } catch (Exception e) {
                Toast.makeText(MyScanCodeActivity.this, "读取异常！", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Refresh();
                            }
                        }, 1000);
            }
        }

    }


    private void playBeepSoundAndVibrate() {
        if (m_playBeep && m_mediaPlayer != null) {
            m_mediaPlayer.start();
        }
        if (m_vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(MyScanCodeActivity.this.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, which is 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * imc协议
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only the SIGNIN_MEETING_TICKET command is handled. Any other packet leaves the screen
        // unchanged.
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("SIGNIN_MEETING_TICKET")) {
                FetchMeetingSignIn(InCmdPacket);
                return;
            }
        }
    }

    // 获取门票信息返回界面
    private void FetchMeetingSignIn(CmdPacket InCmdPacket) {
        // Parses the packet into a sign-in record. The ticket fields go to the detail screen one
        // by one as extras, together with the meeting and venue ids, and then the scanner closes.
        ImsMeetingSignIn imsMeetingSignIn = new ImsMeetingSignIn();
        m_application.m_IMCImpl.PopCmdPacketToImsMeetingSignin(InCmdPacket, imsMeetingSignIn);
        Intent intent = new Intent(MyScanCodeActivity.this, MeetingCodeSignActivity.class);
        intent.putExtra("name", imsMeetingSignIn.m_imsMeetingTicket.m_szName);
        intent.putExtra("mobile", imsMeetingSignIn.m_imsMeetingTicket.m_szMobile);
        intent.putExtra("email", imsMeetingSignIn.m_imsMeetingTicket.m_szEmail);
        intent.putExtra("other", imsMeetingSignIn.m_imsMeetingTicket.m_szOther);
        intent.putExtra("ticketid", imsMeetingSignIn.m_imsMeetingTicket.m_ulTicketID);
        intent.putExtra("addtime", imsMeetingSignIn.m_imsMeetingTicket.m_ulAddTime);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 获取签到票
     */
    private void FetchSigninMeetingTicket(String ip, long m_ulPlaceID, long m_ulMeetingID) {
        // The parameters hide the fields of the same names. The only caller passes those fields.
        String m_szSSID = ((MyApplication) getApplication()).m_szSessionId;
        Call<Object> call = UtilHttpRequest.getIMeetingResource().GetSigninMeetingTicket(m_szSSID, ip, m_ulPlaceID, m_ulMeetingID);
        MeetingViewModel.GetSigninMeetingTicket(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {

                // If no packet in a successful response is a sign-in command, nothing happens: the
                // screen neither navigates nor restarts.
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket InCmdPacket = (CmdPacket) list.get(i);
                    OnC2SReceivedPacket(InCmdPacket);
                }
            }

            @Override
            public void onFailure(String message) {
                // A null message restarts at once with no toast. Other messages are matched by
                // substring in this order, so "Code Error" must be tested before the general
                // "Error", which it also contains.
                if (message == null) {
                    Refresh();
                } else if (message.contains("creator_error")) {
                    toast("无法扫描该活动门票！");
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                } else if (message.contains("time_error")) {
                    toast("该活动门票已过期！");
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                } else if (message.contains("Code Error")) {
                    toast("读取门票失败！");
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                } else if (message.contains("Error")) {
                    toast("签到失败！");
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                } else {
                    // A message that matches none of the substrings above is reported as a server
                    // error.
                    toast("服务器异常！");
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Refresh();
                                }
                            }, 1000);
                }
            }
        });
    }

    /**
     * 重启该页面
     */
    private void Refresh() {
        // Closes this instance and starts a fresh one with the same meeting and venue ids. The new
        // instance opens the camera and creates the handler and flags from scratch.
        finish();
        Intent intent = new Intent(MyScanCodeActivity.this, MyScanCodeActivity.class);
        intent.putExtra("meetingid", m_ulMeetingID);
        intent.putExtra("placeid", m_ulPlaceID);
        startActivity(intent);
    }
}
