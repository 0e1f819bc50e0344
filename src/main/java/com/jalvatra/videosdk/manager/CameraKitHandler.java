/*
 * Drives one legacy android.hardware.Camera that shows a preview on a TextureView and records
 * video through MediaRecorder, reporting progress and results to listeners held in CameraConfig.
 * Preview starts at once if the surface texture is ready, or else when it becomes available.
 * startRecode unlocks the camera into a MediaRecorder and starts a Timer whose task posts START,
 * PROGRESS and FINISH messages to a main-looper Handler. That Handler decides by recorded length
 * whether to save or discard, and it also switches cameras, so both run on the main thread in
 * posting order. Touches drive tap-to-focus and pinch zoom, and the stop paths restart the
 * preview.
 */
package com.jalvatra.videosdk.manager;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class CameraKitHandler implements TextureView.SurfaceTextureListener, Camera.AutoFocusCallback, CameraHandler {

    /**
     * Supplies the output path, surface view, activity, time limits and listeners; initHandler
     * reads its activity's main looper, so it must be set before the Handler is built.
     */
    CameraConfig mConfig;
    /**
     * 录制记录的时间
     */
    private int mRecorderTime = 0;
    /**
     * 摄像头类型
     * 0 - 后置
     * 1 - 前置
     */
    private int cameraType = 0;
    /**
     * 拍摄调用
     */
    private MediaRecorder mMediaRecorder;
    private android.hardware.Camera mCamera;
    /**
     * 计时周期 ms
     */
    private int TIME_KEEPING_PERIOD = 100;
    private Timer mTimer;

    /**
     * Current zoom index, kept between pinch moves and clamped to 0..maxZoom in setZoomRequest.
     */
    private int zoomValue;
    /**
     * Finger spacing from the previous pinch event; 0 means no pinch is in progress, which keeps
     * MOVE events from zooming.
     */
    private float lastDistance = 0;
    /**
     * Main-thread Handler that receives the timer's messages and switch requests; it is built in
     * initHandler.
     */
    private Handler mHandler;
    /**
     * True from a successful MediaRecorder start until a stop path clears it; it gates FINISH in
     * stopRecode and switchCamera and blocks orientation changes.
     */
    private boolean mIsRecordingVideo;
    /**
     * Recording size that initCamera picks from the supported video and preview sizes; startRecode
     * reads it, so a camera must have been opened for preview first.
     */
    private Camera.Size mVideoSize;
    /**
     * Surface that wraps the view's texture and serves as MediaRecorder's preview; it is released
     * and rebuilt on each recording start.
     */
    private Surface mPreviewSurface;

    public CameraKitHandler(CameraConfig config) {
        setCameraConfig(config);
    }

    @Override
    public void setCameraConfig(CameraConfig config) {
        this.mConfig = config;
        // Rebuilds the Handler so that it uses the new config's activity looper.
        initHandler();
    }

    @Override
    public void startRecode() {
        // Fails early through the listener when no path is set, before the camera is touched.
        if (TextUtils.isEmpty(mConfig.getFilePath())) {
            if (mConfig.getOnRecorderListener() != null)
                mConfig.getOnRecorderListener().onFailed(new FileNotFoundException("没有文件"));
            return;
        }
        try {
            if (mMediaRecorder != null) mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can take it over; sources are set
            // before the output format and encoders after it, as MediaRecorder requires.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(mConfig.getVideoFilePath());
            mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            // Caps the bitrate at 2 * 1024 * 1024 = 2,097,152 bits per second; a QUALITY_HIGH
            // profile at 10,000,000 is lowered to the cap, one at 1,500,000 is kept.
            if (profile.videoBitRate > 2 * 1024 * 1024) {
                mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            } else {
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            }
            mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);

            // Fallback value only; both branches below overwrite it.
            int rotation = 90; //屏幕角度
            int sensorOri = mConfig.getSensorOrientation();

            // For the front camera the stored orientation maps 0→90, 90→270, 180→180, 270→90, and
            // any other value passes through; the back camera uses it unchanged. E.g. a stored 90
            // on the front camera gives a hint of 270.
            if (cameraType == 1) { //前置
                switch (sensorOri) {
                    case 0:
                        rotation = 90;
                        break;
                    case 90:
                        rotation = 270;
                        break;
                    case 180:
                        rotation = 180;
                        break;
                    case 270:
                        rotation = 90;
                        break;
                    default:
                        rotation = sensorOri;
                        break;
                }
            } else {
                rotation = sensorOri;
            }
            mMediaRecorder.setOrientationHint(rotation);
            if (mPreviewSurface != null) mPreviewSurface.release();
            // Built from the view's current texture, so the view must already be available here.
            mPreviewSurface = new Surface(mConfig.getSurfaceView().getSurfaceTexture());
            mMediaRecorder.setPreviewDisplay(mPreviewSurface);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // Set only after start() succeeds, so a failed setup leaves it false.
            mIsRecordingVideo = true;
            startTimeKeeping();
        } catch (Exception e){
            e.printStackTrace();
            if (mMediaRecorder != null){
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            if (mConfig.getStateListener()!=null){
                mConfig.getStateListener().onError(CameraConfig.Error.RECODE_MEDIA_START_FAIL);
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            startCameraPreview(cameraType);
        }
    }

    /**
     * Replaces any running timer, then ticks every TIME_KEEPING_PERIOD ms starting at once, on the
     * Timer's own thread; anything that reaches listeners or the recorder goes through mHandler.
     */
    private void startTimeKeeping() {
        if (mTimer != null) mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            /**
             * 总进度
             */
            float progress = 0;

            @Override
            public void run() {
                if (progress == 0) mHandler.sendEmptyMessage(START);
                Message message = Message.obtain();
                message.what = PROGRESS;
                message.obj = progress;
                mHandler.sendMessage(message);
                // A PROGRESS above 100 is still posted just before FINISH; handling FINISH removes
                // any PROGRESS still queued.
                if (progress > 100) {
                    mHandler.sendEmptyMessage(FINISH);
                    resetTimeKeeping(); //结束定时
                }
                // Step per tick; with a maximum recording time of 10, each 100 ms tick adds 100 /
                // (10 * 10) = 1, so progress passes 100 after about 101 ticks, roughly 10 seconds.
                progress += TIME_KEEPING_PERIOD / (mConfig.getMaxRecorderTime() * 10);
            }
        }, 0, TIME_KEEPING_PERIOD);
    }

    /**
     * Cancels and drops the timer; with no timer it does nothing, so every stop path can call it.
     */
    private void resetTimeKeeping() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void stopRecode() {
        // While recording, the stop goes through FINISH on the Handler so the minimum-length check
        // decides whether to save or discard; otherwise it only restarts the preview.
        if (mIsRecordingVideo)
            mHandler.sendEmptyMessage(FINISH);
        else
            startCameraPreview(cameraType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN focuses at the touch, a second pointer going down records the starting
        // spacing, a two-pointer MOVE zooms, and UP ends the pinch.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Rect focusRect = new Rect();
            int focusSize = CameraConfig.dp2px(mConfig.getActivity(), 10);
            focusRect.left = (int) (event.getRawX() - focusSize);
            focusRect.top = (int) (event.getRawY() - focusSize);
            focusRect.right = (int) (event.getRawX() + focusSize);
            focusRect.bottom = (int) (event.getRawY() + focusSize);
            setFocusRequest(event);
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1) {
            lastDistance = CameraConfig.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && lastDistance != 0) {
            float newDistance = CameraConfig.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            // Fingers moving together (spacing shrinking) pass true, which lowers zoomValue;
            // spreading them raises it.
            setZoomRequest(lastDistance - newDistance > 0);
            lastDistance = newDistance;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the spacing stops later MOVE events from zooming until a new second pointer
            // lands.
            lastDistance = 0;
            return false;
        }
        return false;
    }

    /**
     * Switches to FOCUS_MODE_AUTO with one focus area and a metering area 1.5 times larger, both
     * weighted 1000. Each area is set only when the device supports at least one of that kind, and
     * the result comes back through onAutoFocus.
     */
    private void setFocusRequest(MotionEvent event) {
        if (mCamera != null) {

            final Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
            final Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);

            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));
                parameters.setMeteringAreas(meteringAreas);
            }

            // setParameters can throw if the device rejects the parameters; the exception is only
            // logged, and onStart is then skipped.
            try {
                mCamera.setParameters(parameters);
                mCamera.autoFocus(this);
                if (mConfig.getOnFocusCaptureCallback() != null)
                    mConfig.getOnFocusCaptureCallback().onStart(event.getRawX(), event.getRawY());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAutoFocus(boolean b, Camera camera) {
        if (mConfig.getOnFocusCaptureCallback() != null) {
            if (b)
                mConfig.getOnFocusCaptureCallback().onFocusSuccess();
            else
                mConfig.getOnFocusCaptureCallback().onFocusFail();
        }
    }

    /**
     * Maps a view point into the camera's -1000..1000 area space and builds a square 300 *
     * coefficient units wide whose left and top edges sit half a side before the center. Each edge
     * is clamped, so an area at a border shrinks rather than shifts. A tap in the middle gives
     * center 0 and, at coefficient 1, the rect (-150, -150, 150, 150); a tap at the right edge
     * gives left 850, with right clamped to 1000.
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int centerX = (int) (x / mConfig.getSurfaceView().getWidth() * 2000 - 1000);
        int centerY = (int) (y / mConfig.getSurfaceView().getHeight() * 2000 - 1000);
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Bounds x to the inclusive range [min, max].
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }


    /**
     * Moves one zoom step per call; does nothing without a camera or without zoom support.
     */
    private void setZoomRequest(boolean isZoomIn) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.isZoomSupported()) {
            int maxZoom = parameters.getMaxZoom();
            if (isZoomIn) {
                zoomValue--;
            } else {
                zoomValue++;
            }
            // A device that reports maxZoom 0 stays at index 0.
            if (maxZoom == 0) {
                zoomValue = 0;
            }

            if (zoomValue > maxZoom) {
                zoomValue = maxZoom;
            } else if (zoomValue <= 0) {
                zoomValue = 0;
            }
            parameters.setZoom(zoomValue);

            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void startPreview() {
        if (mConfig.getSurfaceView().isAvailable()) {
            startCameraPreview(cameraType);
        } else {
            mConfig.getSurfaceView().setSurfaceTextureListener(this);
        }
    }

    @Override
    public void switchCamera() {
        if (mIsRecordingVideo)
            mHandler.sendEmptyMessage(FINISH);
        mHandler.sendEmptyMessage(SWITCHCAMERA);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        startCameraPreview(cameraType);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        stopRecodeAndUnSave();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        resetTimeKeeping();
        surfaceTexture.release();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void setCameraOrientation(float orientation) {
        if (mIsRecordingVideo) return;
        int not = 90;
        if (orientation == 0) not = 90;
        else if (orientation == 90) not = 180;
        else if (orientation == 180) not = 270;
        else if (orientation == 270) not = 0;
        mConfig.setSensorOrientation(not);
    }

    /**
     * Opens the first camera whose facing matches cameraType (0 back, anything else front) and
     * sets a 90-degree display rotation. If none matches, mCamera stays null and no video size is
     * chosen.
     */
    private void initCamera(int cameraType) {
        if (mCamera == null) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
            for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
                if (cameraType == 0) { //找后置
                    if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                        mCamera = android.hardware.Camera.open(cameraId);
                        mCamera.setDisplayOrientation(90);
                        break;
                    }
                } else { //找前置
                    if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mCamera = android.hardware.Camera.open(cameraId);
                        mCamera.setDisplayOrientation(90);
                        break;
                    }
                }
            }
        }

        // Makes sure a recorder exists before any recording; startRecode releases it and makes a
        // new one.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        if (mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        mVideoSize = CameraConfig.getOptimalVideoSizeForKit(
                parameters.getSupportedVideoSizes(), parameters.getSupportedPreviewSizes(),
                mConfig.getSurfaceView().getWidth(), mConfig.getSurfaceView().getHeight());
    }

    /**
     * Opens a camera if needed, binds it to the view's texture, turns on continuous-video focus
     * when the device lists it, and starts preview; an IOException from binding is only logged.
     * The SD card check runs even when no camera could be opened.
     */
    private void startCameraPreview(int cameraType) {
        if (mCamera == null) {
            initCamera(cameraType);
        }
        if (mCamera != null){
            try {
                mCamera.setPreviewTexture(mConfig.getSurfaceView().getSurfaceTexture());
                List<String> mSupportedFocusModes;
                Camera.Parameters params = mCamera.getParameters();
                mSupportedFocusModes = params.getSupportedFocusModes();
                if (mSupportedFocusModes != null) {
                    for (String mode : mSupportedFocusModes) {
                        // Matches by substring: any supported mode containing "continuous-video"
                        // selects FOCUS_MODE_CONTINUOUS_VIDEO.
                        if (mode.contains("continuous-video")) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                    }
                }
                mCamera.setParameters(params);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mConfig.isCheckSdCard())
            mConfig.checkSdCard(mConfig.getActivity(), null);
    }

    /**
     * Message codes for mHandler; the timer posts START, PROGRESS and FINISH, and stopRecode and
     * switchCamera post FINISH and SWITCHCAMERA.
     */
    private static final int RESET = 0;
    private static final int START = 1;
    private static final int PROGRESS = 2;
    private static final int FINISH = 3;
    private static final int FAIL = 4;
    private static final int SWITCHCAMERA = 5;

    private void initHandler() {
        // Bound to the activity's main looper, so every listener callback made here arrives on the
        // main thread.
        mHandler = new Handler(mConfig.getActivity().getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                float progress;
                switch (message.what) {
                    case RESET:
                        mRecorderTime = 0;
                        break;
                    case START:
                        if (mConfig.getOnRecorderListener() != null)
                            mConfig.getOnRecorderListener().onStart();
                        break;
                    case PROGRESS:
                        progress = ((float) message.obj);
                        // Turns the percentage back into time; with a maximum of 10, progress 35
                        // gives (int) 3.5 = 3.
                        mRecorderTime = (int) (mConfig.getMaxRecorderTime() * progress / 100f);
                        if (mConfig.getOnRecorderListener() != null)
                            mConfig.getOnRecorderListener().onProgress(progress);
                        break;
                    case FINISH:
                        // Drops queued PROGRESS and duplicate FINISH messages, so a late tick
                        // cannot report progress after completion or finish a second time.
                        mHandler.removeMessages(PROGRESS);
                        mHandler.removeMessages(FINISH);
                        // Length gate: a recording shorter than the minimum is deleted and
                        // reported as a TimeoutException, so with minimum 3 and time 2 the file is
                        // discarded.
                        if (mRecorderTime >= mConfig.getMinRecorderTime()) {
                            File video = stopRecodeAndSave();
                            if (mConfig.getOnRecorderListener() != null)
                                mConfig.getOnRecorderListener().onCompleted(video);
                        } else {
                            stopRecodeAndUnSave();
                            if (mConfig.getOnRecorderListener() != null)
                                mConfig.getOnRecorderListener().onFailed(new TimeoutException("时间太短"));
                        }
                        mRecorderTime = 0;
                        break;
                    case FAIL:
                        final Exception e = (Exception) message.obj;
                        if (mConfig.getOnRecorderListener() != null)
                            mConfig.getOnRecorderListener().onFailed(e);
                        mRecorderTime = 0;
                        break;
                    case SWITCHCAMERA:
                        // Releases the current camera so startCameraPreview opens the one with the
                        // other facing.
                        if (mCamera != null) {
                            mCamera.stopPreview();
                            mCamera.release();
                            mCamera = null;
                        }
                        int sensorOrientation = mConfig.getSensorOrientation();
                        // Subtracts 90 because setCameraOrientation adds it back: a stored 180
                        // becomes 90, then 180 again, while a stored 0 becomes -90, which takes
                        // the fallback 90.
                        sensorOrientation = sensorOrientation - 90;
                        if (cameraType == 1)
                            cameraType = 0;
                        else
                            cameraType = 1;
                        setCameraOrientation(sensorOrientation);
                        startCameraPreview(cameraType);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Stops the recorder, logging any stop error, and deletes the file at the config path; the
     * path reset, timer cancel and preview restart run whether or not a recording was active.
     */
    private void stopRecodeAndUnSave() {
        if (mIsRecordingVideo) {
            mIsRecordingVideo = false;
            try {
                if (mMediaRecorder != null) {
                    mMediaRecorder.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            File file = new File(mConfig.getFilePath());
            if (file.exists()) {
                file.delete();
            }
        }
        mConfig.resetFilePath();
        resetTimeKeeping();
        startCameraPreview(cameraType);
    }

    /**
     * Stops the recorder and returns the file at the config path. It returns null when nothing was
     * recording, when stop threw (also reported through onFailed) or when the file does not exist,
     * then resets the path and timer and restarts the preview.
     */
    private File stopRecodeAndSave() {
        File video = null;
        if (mIsRecordingVideo) {
            mIsRecordingVideo = false;
            video = new File(mConfig.getFilePath());
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                if (mConfig.getOnRecorderListener() != null)
                    mConfig.getOnRecorderListener().onFailed(new FileNotFoundException("保存失败"));
                video = null;
            }
            if (video == null || !video.exists()) {
                video = null;
            }
        }
        mConfig.resetFilePath();
        resetTimeKeeping();
        startCameraPreview(cameraType);
        return video;
    }
}
