package com.jalvatra.videosdk;

import android.app.Activity;
import android.content.Intent;

import com.jalvatra.videosdk.manager.CameraConfig;
import com.jalvatra.videosdk.recorder.VideoRecorderActivity;

/**
 * Entry to the short-video recorder: opens VideoRecorderActivity for a result. The recording comes
 * back in onActivityResult under "sm_video" (and its thumbnail under "sm_video_thumb").
 */
public final class SmVideoRecorder {

    private SmVideoRecorder() {
    }

    /**
     * @param config the camera settings, or null for the recorder's defaults
     */
    public static void startRecorderView(Activity activity, CameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        if (config != null) {
            intent.putExtra("sm_config", config);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
