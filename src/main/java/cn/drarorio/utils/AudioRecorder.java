/*
 * Records microphone audio into a given file as AMR narrowband at 8000 Hz through one
 * MediaRecorder, and keeps a status that callers read with GetState. Start builds and starts a
 * fresh recorder unless one is already recording. Stop and Cancel both stop and release it and
 * drop the reference; they differ only in the status they leave. GetAmplitude reads the level only
 * while the status is REC_RECORDING.
 */
package cn.drarorio.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class AudioRecorder {
    private MediaRecorder m_recorder;
    /**
     * AMR narrowband is defined at 8000 Hz, so this rate matches the encoder chosen in Start.
     */
    private final int SAMPLE_RATE_IN_HZ = 8000;
    // 录音状态
    public static final short REC_STOP = 0;
    public static final short REC_RECORDING = 1;
    public static final short REC_CANCEL = 2;
    private short m_status = REC_STOP;


    public AudioRecorder() {
    }

    public short GetState() {        //获取当前录音状态
        return m_status;
    }

    // 启动录音
    public void Start(File file) {
        // Only REC_RECORDING blocks a new start. After Stop or Cancel the field is null, so no
        // live recorder is overwritten.
        if (m_status != REC_RECORDING) {
            try {
                //手机录音
                m_recorder = new MediaRecorder();
                // 设置录音的声音来源
                m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //录制的声音输出格式（必须在录制声音格式设置之前设置，否则报错）
                m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                //设置声音编码的格式
                m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                //设置录音的采样率
                m_recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
                // 设置录音的文件路径
                m_recorder.setOutputFile(file.getAbsolutePath());
                // 准备录音
                m_recorder.prepare();
                // 开始录音
                m_recorder.start();
                m_status = REC_RECORDING;            //录音中
            }catch (Exception e){
                e.printStackTrace();
                // Any failing setup step lands here, and Stop releases the half-built recorder and
                // leaves the status at REC_STOP.
                Stop();
            }
        }
    }

    // 停止录音
    public void Stop() {
        Log.i("RECORD", "RECORD   m_recorder.stop()");
        if (m_recorder != null) {
            try {
                m_recorder.stop();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // release runs even when stop throws, which MediaRecorder can do when little or no
                // audio was captured.
                m_recorder.release();
            }
            m_recorder = null;
        }
        m_status = REC_STOP;
    }

    // 取消录音
    public void Cancel() {
        Log.i("RECORD", "RECORD   m_recorder.cancel()");
        if (m_recorder != null) {
            try {
                m_recorder.stop();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                m_recorder.release();
            }
            m_recorder = null;
        }
        // GetState now reports REC_CANCEL rather than REC_STOP; the output file is not deleted
        // here.
        m_status = REC_CANCEL;
    }

    // 获取声音最大振幅
    public double GetAmplitude() {
        double amplitude=0;
        if (m_status == REC_RECORDING) {
            if(m_recorder != null){
                try{
                    // getMaxAmplitude gives the peak since its previous call, so polling at a
                    // steady rate yields one level per interval; 0 comes back when not recording
                    // or on error.
                    amplitude = m_recorder.getMaxAmplitude();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return amplitude;
    }
}
