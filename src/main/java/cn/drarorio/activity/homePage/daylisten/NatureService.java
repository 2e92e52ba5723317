/*
 * Plays a list of audio entries with one lazily created MediaPlayer. Binder calls set the list and
 * either resume the prepared entry or reset the player and prepareAsync a new entry through Play.
 * onPrepared then seeks, starts playback unless a pause arrived meanwhile, and broadcasts
 * duration, current entry and progress. Progress repeats each second on the main-thread handler
 * while playing. Completion advances to the next entry in m_lists, and errors reset the player.
 * m_current, m_bPrepared, m_bPausePending and m_nStartPosition are shared between Play, the binder
 * and the player listeners.
 */
package cn.drarorio.activity.homePage.daylisten;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.drarorio.model.ImsEverydayListen;

import java.util.ArrayList;

/**
 * 每日一听的播放服务：DayListenActivity 经应用上下文绑定，通过 NatureBinder 播放/暂停；
 * 播放进度、时长和当前条目用广播通知界面。
 */
public class NatureService extends Service {

    /**
     * Each action string also serves as the extra key for its value.
     */
    public static final String ACTION_UPDATE_PROGRESS = "com.example.nature.UPDATE_PROGRESS";
    public static final String ACTION_UPDATE_DURATION = "com.example.nature.UPDATE_DURATION";
    public static final String ACTION_UPDATE_CURRENT_MUSIC = "com.example.nature.UPDATE_CURRENT_MUSIC";

    private MediaPlayer m_mediaPlayer;
    private ArrayList<ImsEverydayListen> m_lists = new ArrayList<>();
    private ImsEverydayListen m_current;                // 当前（播放或暂停中的）条目
    private boolean m_bPrepared;                        // m_current 已准备好，可以 start/seekTo
    private int m_nStartPosition;                       // 准备好后从这里开始（毫秒）
    private boolean m_bPausePending;                    // 准备中收到暂停，准备好后不开始播放
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final NatureBinder m_binder = new NatureBinder();

    // 播放中每秒报一次进度
    private final Runnable m_progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once playback is not running, so pause or completion ends the
            // loop even without removal.
            if (m_mediaPlayer != null && m_bPrepared && m_mediaPlayer.isPlaying()) {
                SendProgress();
                m_handler.postDelayed(this, 1000);
            }
        }
    };

    public class NatureBinder extends Binder {

        /**
         * 播放列表第 index 条，从 positionMs 开始；暂停中的同一条则接着播
         */
        public void startPlay(int index, int positionMs, ArrayList<ImsEverydayListen> list) {
            // A null list or an out-of-range index is ignored and leaves all state unchanged.
            if (list == null || index < 0 || index >= list.size()) {
                return;
            }
            m_lists = list;
            ImsEverydayListen entity = list.get(index);
            // Resumes only when the same entry (by equals) is already prepared; positionMs is then
            // ignored and playback continues from where it paused.
            if (m_bPrepared && entity.equals(m_current)) {
                m_mediaPlayer.start();
                StartProgress();
            } else {
                Play(entity, positionMs);
            }
        }

        /**
         * 暂停，保留位置
         */
        public void stopPlay(ArrayList<ImsEverydayListen> list) {
            if (list != null) {
                m_lists = list;
            }
            m_handler.removeCallbacks(m_progressRunnable);
            // Set even while preparing, so a pending prepareAsync finishes without starting.
            m_bPausePending = true;
            if (m_mediaPlayer != null && m_bPrepared && m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.pause();
                SendProgress();
            }
        }

        public boolean isPlaying() {
            return m_mediaPlayer != null && m_bPrepared && m_mediaPlayer.isPlaying();
        }

        /**
         * 重新发送当前状态（界面恢复或列表重新加载后）
         */
        public void notifyActivity() {
            // Nothing is sent before the first prepare completes, since duration and position need
            // a prepared player.
            if (m_current == null || !m_bPrepared) {
                return;
            }
            SendDuration();
            // The current entry is announced only while playing.
            if (isPlaying()) {
                SendCurrentMusic();
            }
            SendProgress();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public void onDestroy() {
        m_handler.removeCallbacks(m_progressRunnable);
        if (m_mediaPlayer != null) {
            // Frees the player's native resources; nulling it makes the progress and binder checks
            // see no player.
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void InitPlayer() {
        m_mediaPlayer = new MediaPlayer();
        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        m_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_bPrepared = true;
                // Seeks only inside (0, duration); e.g. 30000 ms on a 20000 ms track is ignored
                // and playback starts at 0.
                if (m_nStartPosition > 0 && m_nStartPosition < mp.getDuration()) {
                    mp.seekTo(m_nStartPosition);
                }
                // A pause requested during preparation leaves the player prepared but stopped, and
                // still reports duration and position for the UI.
                if (m_bPausePending) {
                    SendDuration();
                    SendProgress();
                    return;
                }
                mp.start();
                SendDuration();
                SendCurrentMusic();
                StartProgress();
            }
        });
        m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                m_handler.removeCallbacks(m_progressRunnable);
                // 接着播下一条
                int nIndex = m_lists.indexOf(m_current);
                if (nIndex >= 0 && nIndex + 1 < m_lists.size()) {
                    Play(m_lists.get(nIndex + 1), 0);
                }
            }
        });
        m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                m_handler.removeCallbacks(m_progressRunnable);
                m_bPrepared = false;
                mp.reset();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and skip to the next entry.
                return true;
            }
        });
    }

    private void Play(ImsEverydayListen entity, int positionMs) {
        if (m_mediaPlayer == null) {
            InitPlayer();
        }
        m_handler.removeCallbacks(m_progressRunnable);
        m_current = entity;
        // Cleared before preparing so flags from the previous entry cannot apply; a new selection
        // always plays unless paused again.
        m_bPrepared = false;
        m_bPausePending = false;
        m_nStartPosition = positionMs;
        try {
            // setDataSource is valid only in the idle state, which reset guarantees whatever the
            // previous state was.
            m_mediaPlayer.reset();
            m_mediaPlayer.setDataSource(entity.m_szFilPath);
            m_mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is left reset and m_bPrepared stays false, so nothing plays
            // and isPlaying reports false.
            m_mediaPlayer.reset();
        }
    }

    private void StartProgress() {
        // Removing before posting keeps at most one progress chain running.
        m_handler.removeCallbacks(m_progressRunnable);
        m_handler.post(m_progressRunnable);
    }

    private void SendProgress() {
        Intent intent = new Intent(ACTION_UPDATE_PROGRESS);
        intent.setPackage(getPackageName());
        // Position in milliseconds, sent with the entry so receivers can tell which item it
        // belongs to.
        intent.putExtra(ACTION_UPDATE_PROGRESS, m_mediaPlayer.getCurrentPosition());
        intent.putExtra("com.example.nature.UPDATE_PROGRESS_ENTITY", m_current);
        sendBroadcast(intent);
    }

    private void SendDuration() {
        Intent intent = new Intent(ACTION_UPDATE_DURATION);
        intent.setPackage(getPackageName());
        intent.putExtra(ACTION_UPDATE_DURATION, m_mediaPlayer.getDuration());
        sendBroadcast(intent);
    }

    private void SendCurrentMusic() {
        Intent intent = new Intent(ACTION_UPDATE_CURRENT_MUSIC);
        intent.setPackage(getPackageName());
        intent.putExtra("com.example.nature.UPDATE_CURRENT_MUSIC_ENTITY", m_current);
        sendBroadcast(intent);
    }
}
