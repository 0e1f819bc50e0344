/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): hears what AudioPlayManager plays.
 */
package io.rong.imkit.manager;

import android.net.Uri;

public interface IAudioPlayListener {

    void onStart(Uri uri);

    /** Playback stopped before the end (stopPlay, another play, or an error). */
    void onStop(Uri uri);

    void onComplete(Uri uri);
}
