/*
 * Callback contract that reports audio playback start, completion, stop and pause for a Uri.
 */
package com.galbedex.base.util.record;

import android.net.Uri;

public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onComplete(Uri uri);

    void onStop(Uri uri);

    void onPause(Uri uri);
}
