/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): records a voice message while the
 * hold-to-talk button is held and sends it on release. Sliding up marks the recording to be
 * dropped; records under a second are dropped; a record stops by itself after 60 seconds. The
 * record's file is made before the recorder writes into it.
 */
package io.rong.imkit.manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.File;

public class AudioRecordManager {

    private static final int MAX_SECONDS = 60;

    private static final AudioRecordManager INSTANCE = new AudioRecordManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeLimit = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private boolean cancel;
    private Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    private AudioRecordManager() {
    }

    public static AudioRecordManager getInstance() {
        return INSTANCE;
    }

    public void startRecord(View rootView, Conversation.ConversationType type, String targetId) {
        stopRecord();
        if (rootView == null || type == null || targetId == null) {
            return;
        }
        context = rootView.getContext().getApplicationContext();
        conversationType = type;
        this.targetId = targetId;
        cancel = false;
        File dir = new File(context.getCacheDir(), "rong_voice");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        file = new File(dir, System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            file.createNewFile();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            RLog.e("AudioRecordManager", "cannot record: " + e.getMessage());
            mediaRecorder.release();
            file.delete();
            file = null;
            return;
        }
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        handler.postDelayed(timeLimit, MAX_SECONDS * 1000L);
    }

    /** The finger slid up: the record will be dropped unless it comes back. */
    public void willCancelRecord() {
        cancel = true;
    }

    public void continueRecord() {
        cancel = false;
    }

    /**
     * Ends the record: sends it as a voice message, or drops it when cancelled or too short.
     */
    public void stopRecord() {
        handler.removeCallbacks(timeLimit);
        if (recorder == null) {
            return;
        }
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        mediaRecorder.release();
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (cancel || !recorded || seconds < 1 || file == null || !file.exists()) {
            if (!cancel && recorded && seconds < 1 && context != null) {
                Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            if (file != null) {
                file.delete();
            }
            file = null;
            return;
        }
        VoiceMessage voice = VoiceMessage.obtain(Uri.fromFile(file), Math.min(seconds, MAX_SECONDS));
        file = null;
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, voice), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }
}
