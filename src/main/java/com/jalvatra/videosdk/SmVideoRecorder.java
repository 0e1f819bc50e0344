package com.jalvatra.videosdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.galbedex.sm.R;
import com.jalvatra.videosdk.manager.CameraConfig;
import com.jalvatra.videosdk.recorder.VideoRecorderActivity;

/**
 * Opens the video recorder for a result: the caller's onActivityResult gets requestCode with
 * VideoRecorderActivity.RESULT_VIDEO and the video's path under "sm_video".
 */
public class SmVideoRecorder {

    public static void startRecorderView(Activity activity, @Nullable CameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        intent.putExtra("sm_config", config != null ? config : new CameraConfig());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.sm_v_bottom_in, R.anim.sm_v_bottom_out);
    }
}
