/*
 * Keeps one MediaPlayer at a time in a lazily created singleton and reports each playback's start,
 * natural end and stop to the listener given with it. startPlay first stops whatever is playing,
 * then picks a data source by Uri scheme and prepares asynchronously. The prepared, completion and
 * error callbacks each check that their player is still the current one before acting. Both
 * stopPlay and completion go through release, which clears the shared player, Uri and listener
 * fields so the next call starts clean.
 */
package com.galbedex.base.util.record;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.galbedex.sm.db.entity.VoicePlayJson;

import java.io.IOException;

/**
 * 语音播放：同一时间只播放一段，开始新的播放会先停止当前的（当前的监听收到 onStop）。
 * Local files (a path, or a file: Uri), http(s) addresses and content: Uris are played. Listener
 * calls come on the main thread.
 */
public class SmAudioPlayManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SmAudioPlayManager instance;

    /**
     * The player of the current playback, null between playbacks; callbacks compare against it to
     * ignore players that were already replaced or released.
     */
    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener playListener;
    private VoicePlayJson playingData;

    private SmAudioPlayManager() {
    }

    public static SmAudioPlayManager getInstance() {
        if (instance == null) {
            synchronized (SmAudioPlayManager.class) {
                if (instance == null) {
                    instance = new SmAudioPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * 播放 uri；listener 收到开始、结束、停止的通知。A file that cannot be played ends at once
     * with onStop.
     */
    public void startPlay(Context context, final Uri uri, IAudioPlayListener listener) {
        // Ends any earlier playback first, so its listener gets onStop before the new one is
        // stored; a null uri therefore still stops the current sound.
        stopPlay();
        if (uri == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playingUri = uri;
        playListener = listener;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player replaced by a later startPlay may still call back; skipping it keeps a
                // stale prepare from starting sound or notifying the new listener.
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                if (playListener != null) {
                    playListener.onStart(uri);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                // Read before release nulls playListener; the listener is told only after cleanup,
                // so it may start another playback from onComplete.
                IAudioPlayListener finished = playListener;
                release();
                if (finished != null) {
                    finished.onComplete(uri);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    stopPlay();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion and the listener only gets onStop.
                return true;
            }
        });
        try {
            String scheme = uri.getScheme();
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                player.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                player.setDataSource(uri.toString());
            } else {
                player.setDataSource(context, uri);
            }
            // Asynchronous so network sources don't block the caller; the sound starts in
            // onPrepared.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    /**
     * 停止播放；正在播放的监听收到 onStop。
     */
    public void stopPlay() {
        if (mediaPlayer == null) {
            return;
        }
        // Captured before release clears them, so onStop receives the uri that was playing.
        IAudioPlayListener stopped = playListener;
        Uri uri = playingUri;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ignored) {
            // Not prepared yet.
        }
        release();
        if (stopped != null) {
            stopped.onStop(uri);
        }
    }

    /**
     * Frees the native player and resets every playback field without notifying anyone; callers do
     * the notifying.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playingUri = null;
        playListener = null;
        playingData = null;
    }

    /**
     * isPlaying throws IllegalStateException in some player states; that is read as not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * The player of the current playback, or null when nothing plays.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * The course audio item being played, or null.
     */
    public VoicePlayJson getPlayingData() {
        return playingData;
    }
}
