/*
 * Static wrapper around the SmAudioPlayManager singleton. playVoice starts a track and turns the
 * manager's callbacks into state broadcasts, while pause and continue act on the manager's current
 * MediaPlayer directly. Each state broadcast goes through notifyVoiceStateChanged, which also
 * writes the state back into the VoicePlayJson passed in. The data object captured by playVoice is
 * the one its later callbacks update.
 */
package com.galbedex.base.views.widget.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.util.record.SmAudioPlayManager;
import com.galbedex.sm.db.entity.VoicePlayJson;

/**
 * 课程音频的播放（通过 SmAudioPlayManager，离开页面后在后台继续播放）。
 * 状态变化以广播 "com.galbedex.sm.voiceplay"（int extra "voice_state"）通知播放器界面 SmVoicePlayer：
 * 0 未播放，3 开始播放，4 继续播放，5 暂停，6 播放完成；缓冲进度以 "com.galbedex.sm.voiceplay_buffer"
 * （"buffer_percent"）通知。状态 8 表示拖动进度条，按 data 的 progress（0..100）跳转。
 */
public class VoicePlayService {

    private static final String ACTION_VOICE_STATE = "com.galbedex.sm.voiceplay";
    private static final String ACTION_VOICE_BUFFER = "com.galbedex.sm.voiceplay_buffer";

    private VoicePlayService() {
    }

    /**
     * 从头播放 data 的音频
     */
    public static void playVoice(Context context, final VoicePlayJson data) {
        // Null data or an empty URL stops any current playback instead of starting new playback.
        if (data == null || TextUtils.isEmpty(data.getVoiceurl())) {
            stopVoice(context);
            return;
        }
        // The listener captures the application context because its callbacks can fire after the
        // calling page is gone.
        final Context appContext = context.getApplicationContext();
        SmAudioPlayManager.getInstance().startPlay(appContext, Uri.parse(data.getVoiceurl()), new IAudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                MediaPlayer player = SmAudioPlayManager.getInstance().getMediaPlayer();
                if (player != null) {
                    // The buffering listener is attached in onStart, once the manager has a
                    // player, and broadcasts each percentage as it arrives.
                    player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            Intent intent = new Intent(ACTION_VOICE_BUFFER);
                            intent.putExtra("buffer_percent", percent);
                            appContext.sendBroadcast(intent);
                        }
                    });
                }
                notifyVoiceStateChanged(appContext, data, 3);
            }

            @Override
            public void onComplete(Uri uri) {
                notifyVoiceStateChanged(appContext, data, 6);
            }

            @Override
            public void onStop(Uri uri) {
                notifyVoiceStateChanged(appContext, data, 0);
            }

            @Override
            public void onPause(Uri uri) {
                notifyVoiceStateChanged(appContext, data, 5);
            }
        });
    }

    /**
     * 暂停
     */
    public static void pauseVoice(Context context, VoicePlayJson data) {
        MediaPlayer player = SmAudioPlayManager.getInstance().getMediaPlayer();
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // State 5 is broadcast even when nothing was playing or the pause threw, so the interface
        // shows paused whatever the player was doing.
        notifyVoiceStateChanged(context, data, 5);
    }

    /**
     * 从暂停的位置继续播放；没有可继续的播放时从头播放
     */
    public static void continuePlayVoice(Context context, VoicePlayJson data) {
        MediaPlayer player = SmAudioPlayManager.getInstance().getMediaPlayer();
        if (player == null) {
            playVoice(context, data);
            return;
        }
        try {
            // Resumes the existing player. If the player is in a state where start is not allowed,
            // start throws IllegalStateException, and the track then restarts from the beginning
            // through playVoice.
            player.start();
            notifyVoiceStateChanged(context, data, 4);
        } catch (IllegalStateException e) {
            playVoice(context, data);
        }
    }

    /**
     * 停止播放
     */
    public static void stopVoice(Context context) {
        SmAudioPlayManager.getInstance().stopPlay();
    }

    /**
     * 通知播放器界面状态变化；state 为 8 时按 data 的进度跳转
     */
    public static void notifyVoiceStateChanged(Context context, VoicePlayJson data, int state) {
        // Seek requests (state 8) only move the player: they broadcast nothing and leave data's
        // state unchanged. The target is duration times progress over 100; e.g. 180000 ms at
        // progress 25 gives 45000 ms.
        if (state == 8) {
            MediaPlayer player = SmAudioPlayManager.getInstance().getMediaPlayer();
            if (player != null && data != null) {
                try {
                    player.seekTo(player.getDuration() * data.getProgress() / 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (data != null) {
            // Updates the caller's object before broadcasting, so that object also records the
            // latest state.
            data.setState(state);
        }
        Intent intent = new Intent(ACTION_VOICE_STATE);
        intent.putExtra("voice_state", state);
        if (data != null) {
            // voice_data is left out when data is null, and receivers then get only the state.
            intent.putExtra("voice_data", data);
        }
        context.sendBroadcast(intent);
    }
}
