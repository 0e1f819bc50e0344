package com.jalvatra.videosdk.manager;

import android.view.MotionEvent;

/**
 * What the recorder screen asks of a camera back end (Camera2Handler on the camera2 API,
 * CameraKitHandler on the older camera API): preview, record, switch, focus/zoom by touch.
 */
public interface CameraHandler {

    void setCameraConfig(CameraConfig config);

    void startPreview();

    void startRecode();

    void stopRecode();

    void switchCamera();

    boolean onTouchEvent(MotionEvent event);

    void setCameraOrientation(float orientation);
}
