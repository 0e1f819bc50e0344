package com.galbedex.base.util.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * 录音管理：用 MediaRecorder 录制 AMR 语音到应用缓存目录的 voice 文件夹。
 * While recording, the volume level (0 to 7) is reported about every 150 ms; a recording stops by
 * itself at the maximum duration. Stopping reports the file and its length in whole seconds,
 * unless the recording was marked for cancelling (willCancelRecord), in which case the file is
 * deleted and nothing is reported. All calls are made on the main thread.
 */
public class AudioRecordManager {

    private static final String VOICE_DIR = "voice";
    private static final int VOLUME_INTERVAL_MS = 150;
    private static final int VOLUME_LEVELS = 8;
    /** Largest value MediaRecorder.getMaxAmplitude gives. */
    private static final int MAX_AMPLITUDE = 32767;

    private static volatile AudioRecordManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private boolean cancel;
    private int maxVoiceDuration = 60;
    private OnRecordCompletedListener listener;

    public interface OnRecordCompletedListener {
        /**
         * @param voicePath path of the recorded file
         * @param duration  length in whole seconds
         */
        void onCompleted(String voicePath, int duration);

        /**
         * @param volumn volume level, 0 (quiet) to 7 (loud)
         */
        void audioDBChanged(int volumn);
    }

    private AudioRecordManager() {
    }

    public static AudioRecordManager getInstance() {
        if (instance == null) {
            synchronized (AudioRecordManager.class) {
                if (instance == null) {
                    instance = new AudioRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * @param seconds longest recording, in seconds
     */
    public void setMaxVoiceDuration(int seconds) {
        if (seconds > 0) {
            maxVoiceDuration = seconds;
        }
    }

    /**
     * 开始录音；正在进行的录音先被丢弃。
     *
     * @param view any view of the page, for its context
     */
    public void startRecord(View view, OnRecordCompletedListener listener) {
        destroyRecord();
        this.listener = listener;
        this.cancel = false;
        Context context = view.getContext().getApplicationContext();
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, VOICE_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, "record_" + System.currentTimeMillis() + ".amr");

        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // No microphone or no permission: nothing is recorded.
            e.printStackTrace();
            mediaRecorder.release();
            recordFile.delete();
            recordFile = null;
            this.listener = null;
            return;
        }
        recorder = mediaRecorder;
        startTime = SystemClock.elapsedRealtime();
        handler.post(volumeTask);
        handler.postDelayed(maxDurationTask, maxVoiceDuration * 1000L);
    }

    /**
     * 标记本次录音作废：停止时删除文件且不回调。
     */
    public void willCancelRecord() {
        cancel = true;
    }

    /**
     * 结束录音并回调结果（已标记作废的除外）。Does nothing when no recording is running.
     */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(volumeTask);
        handler.removeCallbacks(maxDurationTask);
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio was captured, e.g. right after start.
            recorded = false;
        }
        recorder.release();
        recorder = null;

        File file = recordFile;
        OnRecordCompletedListener callback = listener;
        listener = null;
        if (!recorded || cancel || file == null) {
            if (file != null) {
                file.delete();
            }
            recordFile = null;
            return;
        }
        int duration = (int) Math.min(maxVoiceDuration, elapsed / 1000);
        if (callback != null) {
            callback.onCompleted(file.getAbsolutePath(), duration);
        }
    }

    /**
     * 丢弃录音：停止正在进行的录音，删除最近一次录音的文件。
     */
    public void destroyRecord() {
        handler.removeCallbacks(volumeTask);
        handler.removeCallbacks(maxDurationTask);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
                // Nothing was captured.
            }
            recorder.release();
            recorder = null;
        }
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
        listener = null;
    }

    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                amplitude = 0;
            }
            int level = Math.min(VOLUME_LEVELS - 1, amplitude * VOLUME_LEVELS / (MAX_AMPLITUDE + 1));
            if (listener != null) {
                listener.audioDBChanged(level);
            }
            handler.postDelayed(this, VOLUME_INTERVAL_MS);
        }
    };

    private final Runnable maxDurationTask = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };
}
