/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): plays one voice message at a time with
 * MediaPlayer.
 */
package io.rong.imkit.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import io.rong.common.RLog;

public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer player;
    private Uri playingUri;
    private IAudioPlayListener listener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stops what is playing and plays uri.
     */
    public void startPlay(Context context, final Uri uri, IAudioPlayListener playListener) {
        stopPlay();
        if (context == null || uri == null) {
            return;
        }
        // This stub plays through the default output and never asks for audio focus, unlike the
        // kit's AudioPlayManager, which takes audio focus while a voice message plays.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final IAudioPlayListener current = playListener;
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (player == mediaPlayer) {
                        release();
                        if (current != null) {
                            current.onComplete(uri);
                        }
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            RLog.e("AudioPlayManager", "cannot play " + uri + ": " + e.getMessage());
            mediaPlayer.release();
            if (current != null) {
                current.onStop(uri);
            }
            return;
        }
        player = mediaPlayer;
        playingUri = uri;
        listener = current;
        if (current != null) {
            current.onStart(uri);
        }
    }

    public void stopPlay() {
        if (player == null) {
            return;
        }
        Uri stopped = playingUri;
        IAudioPlayListener stoppedListener = listener;
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (stoppedListener != null) {
            stoppedListener.onStop(stopped);
        }
    }

    public Uri getPlayingUri() {
        return playingUri;
    }

    private void release() {
        if (player != null) {
            player.release();
        }
        player = null;
        playingUri = null;
        listener = null;
    }
}
