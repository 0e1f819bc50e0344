/*
 * Wraps a Camera2 device so a TextureView shows a live preview, a MediaRecorder can capture video
 * with sound, a tap meters and focuses on a point, a pinch zooms, and the camera can be switched
 * between the first and second camera id. startPreview (or the surface-available callback) calls
 * openCamera. Its state callback then calls startCameraPreview, which builds a preview-only
 * session. startRecode replaces that with a session feeding both the preview and the recorder
 * surface, and starts a Timer that posts progress messages to a main-looper Handler; message 3
 * from the timer or from stopRecode stops recording and saves or discards the file against the
 * configured minimum time. One semaphore serialises opening, closing and session creation. A
 * single shared request builder is edited by zoom and focus and re-sent as the repeating request,
 * and setCameraConfig must run first because the Handler needs the configured Activity.
 */
package com.jalvatra.videosdk.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 将相机操作/录制等操作全部放入该类中
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Handler implements TextureView.SurfaceTextureListener, CameraHandler {
    //相机开闭锁--防并发
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    // 配置信息类
    private CameraConfig mConfig;

    // Camera2相机类的封装类
    private CameraDevice mCameraDevice;

    // 获取配置的相机参数辅助类
    private CameraCharacteristics mCharacteristics;

    /**
     * Started anew by every openCamera and stopped only in onSurfaceTextureDestroyed;
     * capture-session callbacks and focus results are delivered on this thread, not the main
     * thread.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    // Camera2相机会话，即预览、拍照、录制视频等都要在该会话中进行
    private CameraCaptureSession mCurrentSession;

    /**
     * Main-looper handler that serialises recorder events by message code: 0 clears the timer
     * count, 1 reports start, 2 reports progress, 3 stops and decides whether to keep the file, 4
     * reports a failure and 5 switches camera.
     */
    private Handler mHandler;

    /**
     * Built fresh by setUpMediaRecorder for each recording; stopRecordingVideo stops and resets
     * it, and only closeCamera releases it.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Chosen in openCamera from the preview and recorder output sizes; while null, both
     * startRecode and startCameraPreview return without doing anything.
     */
    private Size mVideoSize;

    /**
     * Rebuilt for every new session; zoom, tap focus and continuous focus all edit this same
     * builder and re-issue it, so settings made by one carry into the next request.
     */
    private CaptureRequest.Builder mCaptureRequestBuilder;

    /**
     * Crop region shared by every request; it is seeded once from the first preview template and
     * then kept, so zoom survives switching between preview and recording sessions.
     */
    private Rect currentZoom;

    private Timer mTimer;

    /**
     * Raw screen coordinates of the last tap, mapped to sensor coordinates in setFocusRequest and
     * passed unchanged to the focus listener's onStart.
     */
    private float touchX;
    private float touchY;
    /**
     * Cleared on every tap; the repeating focus request reports every frame, so these flags make
     * onStart and onFocusSuccess fire only once per tap.
     */
    private boolean isTouchStart;
    private boolean isTouchCallbackStop;

    // 0：后置摄像头  1：前置摄像头
    private int cameraType = 0;

    /**
     * Finger spacing at the previous pinch event; 0 means no two-finger gesture is in progress,
     * which blocks zoom on a move event.
     */
    private float lastDistance = 0;

    /**
     * Zoom step from 0 up to ten times the camera's maximum digital zoom, clamped in
     * setZoomRequest.
     */
    private float zoomLevel = 0;

    private boolean mIsRecordingVideo;


    //设置专注Callback
    private CameraCaptureSession.CaptureCallback mFocusCallback = new CameraCaptureSession.CaptureCallback() {
        /**
         * Local method to handle callbacks to focus based on the AF state.
         * //对焦回调
         */
        private void process(CaptureResult result) {
            // Results without an AF state are skipped. Partial and completed results are both
            // inspected, as a device may deliver no partial results.
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            if (afState == null) {
                return;
            }
            // Either locked state means the triggered scan has finished, so a failed lock also
            // returns to continuous focus and is reported to the listener as onFocusSuccess.
            if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                    CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {

                setContinueFocusRequest();
                // Results keep arriving every frame after the lock, so the flag lets only the
                // first one reach the UI.
                if (!isTouchCallbackStop && mConfig.getOnFocusCaptureCallback() != null) {
                    isTouchCallbackStop = true;
                    mConfig.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConfig.getOnFocusCaptureCallback().onFocusSuccess();
                        }
                    });
                }
            }


        }


        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            // Called for every frame of the repeating request; isTouchStart limits the onStart
            // notice to the first frame after a tap.
            if (!isTouchStart) {
                isTouchStart = true;
                if (mConfig.getOnFocusCaptureCallback() != null) {
                    mConfig.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConfig.getOnFocusCaptureCallback().onStart(touchX, touchY);
                        }
                    });
                }
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            process(result);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            // Unlike success, failures are not gated by a flag, so a run of failed frames can
            // report onFocusFail several times; either way the request falls back to continuous
            // focus.
            if (mConfig.getOnFocusCaptureCallback() != null) {
                mConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConfig.getOnFocusCaptureCallback().onFocusFail();
                    }
                });
            }
            setContinueFocusRequest();
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            if (mConfig.getOnFocusCaptureCallback() != null) {
                mConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConfig.getOnFocusCaptureCallback().onFocusFail();
                    }
                });
            }
            setContinueFocusRequest();
        }
    };


    //相机打开回调
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        // Releases the permit openCamera took before calling CameraManager.openCamera, letting
        // closeCamera or startRecode proceed.
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            //释放信号量
            mCameraOpenCloseLock.release();
            //返回打开的camera
            mCameraDevice = camera;
            // 开始预览
            startCameraPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // The permit from openCamera is released here too, so a lost device does not leave the
            // semaphore held.
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.CAMERA_DISCONNECTED);
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.CAMERA_OPEN_ERROR);
            }
        }
    };

    /**
     * Whole part of max recorder time × progress ÷ 100, set by message 2 and compared against the
     * minimum time by message 3.
     */
    private int mRecorderTime = 0;

    /**
     * Timer tick in milliseconds; the progress step in startTimeKeeping is scaled by it so a full
     * recording still spans the maximum time.
     */
    private int TIME_KEEPING_PERIOD = 50;


    public Camera2Handler(CameraConfig config) {
        setCameraConfig(config);
    }

    @Override
    public void setCameraConfig(CameraConfig config) {
        this.mConfig = config;
        // Creates a new main-looper handler from the config's Activity each time, so the config
        // must carry an Activity before this runs.
        initHandler();
    }

    /**
     * 开始录制视频
     */
    @Override
    public void startRecode() {
        // Recording needs an open device, a ready surface and a chosen video size, and is refused
        // while already recording.
        if (mCameraDevice == null || !mConfig.getSurfaceView().isAvailable() || mVideoSize == null
                || mIsRecordingVideo) {
            return;
        }
        try {
            //创建一个异步绑定信号量
            mCameraOpenCloseLock.acquire();
            //关闭当前会话context
            closeCurrentSession();
            //创建一个配置了的用于录制视频的捕获请求
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

            List<Surface> surfaces = new ArrayList<>();
            //获取预览结果
            SurfaceTexture surfaceTexture = mConfig.getSurfaceView().getSurfaceTexture();
            // Sizing the preview buffer to the video size keeps the preview and recorder streams
            // at the same resolution within one session.
            surfaceTexture.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
            //创建surface，将结果通过Surfaces展示出来
            Surface previewSurface = new Surface(surfaceTexture);
            surfaces.add(previewSurface);
            mCaptureRequestBuilder.addTarget(previewSurface);
            // If the recorder cannot be prepared, the permit is returned, the error reported and a
            // plain preview session rebuilt, since the old session was already closed.
            try {
                //录制前设置参数
                setUpMediaRecorder();
            } catch (IOException e) {
                e.printStackTrace();
                mCameraOpenCloseLock.release();
                if (mConfig.getStateListener() != null) {
                    mConfig.getStateListener().onError(CameraConfig.Error.RECODE_MEDIA_INIT_FAIL);
                }
                startCameraPreview();
                return;
            }
            //同样，录制也需要一个Surface。这里使用的是MediaRecoder的Surface
            Surface recorderSurface = mMediaRecorder.getSurface();
            surfaces.add(recorderSurface);
            //预览和录制都需要作为CaptureRequest的目标
            mCaptureRequestBuilder.addTarget(recorderSurface);
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mCurrentSession = session;
                    //释放信号量
                    mCameraOpenCloseLock.release();
                    // 当摄像头已经准备好时，开始显示预览
                    updateCameraRequest();
                    // The flag guards against starting the recorder a second time if this session
                    // callback runs after recording has already begun.
                    if (!mIsRecordingVideo) {
                        // 开始录制
                        mMediaRecorder.start();
                        mIsRecordingVideo = true;
                        // Message 1 tells the recorder listener recording has begun; the timer
                        // also sends message 1 on its first tick.
                        mHandler.sendEmptyMessage(1);
                        startTimeKeeping();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    mCameraOpenCloseLock.release();
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.RECODE_MEDIA_START_FAIL);
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            mCameraOpenCloseLock.release();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.RECODE_MEDIA_INIT_FAIL);
            }
            startCameraPreview();
        } catch (InterruptedException e) {
            // Interruption here happens only while waiting for the permit, so there is nothing to
            // release.
            e.printStackTrace();
        }
    }

    /**
     * 录制停止
     * 如果在录制就停止录制
     * 没有录制就重新开启预览
     *
     */
    @Override
    public void stopRecode() {
        if (mIsRecordingVideo) {
            // Stopping goes through message 3 so the minimum-length check and the save or discard
            // decision run on the main thread, in order with timer messages.
            mHandler.sendEmptyMessage(3);
        } else {
            startCameraPreview();
        }
    }

    /**
     * 进行缩放与对焦的设置
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the first touch keeps this gesture's later move and pointer events
        // coming to this handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //进行对焦设置
            setFocusRequest(event);
            return true;
        }

        // A second finger going down records the starting spacing for the pinch.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1) {
            lastDistance = CameraConfig.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1 && lastDistance != 0) {
            float currentDistance = CameraConfig.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            setZoomRequest(lastDistance - currentDistance > 0);
            lastDistance = currentDistance;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the last finger ends the pinch, so a later single-finger move cannot zoom.
            lastDistance = 0;
        }
        return false;
    }

    /**
     * 开始预览
     * 如果SurfaceView可用，调用{@link #openCamera()}方法打开相机，
     * 否者，设置surface的listener，用于监听surface被系统分配后{@link SurfaceTexture}
     * 当SurfaceTexture被系统分配后调用{@link #onSurfaceTextureAvailable}方法，最终也会调用{@link #openCamera()}方法打开相机
     */
    @Override
    public void startPreview() {
        // If the texture is not ready yet, onSurfaceTextureAvailable opens the camera once the
        // system supplies it.
        if (mConfig.getSurfaceView().isAvailable()) {
            openCamera();
        } else {
            mConfig.getSurfaceView().setSurfaceTextureListener(this);
        }
    }

    @Override
    public void switchCamera() {
        // Message 3 is queued before message 5 on the same looper, so any recording is stopped and
        // saved or discarded before the camera is closed and reopened.
        if (mIsRecordingVideo) {
            mHandler.sendEmptyMessage(3);
        }
        mHandler.sendEmptyMessage(5);
    }

    @Override
    public void setCameraOrientation(float orientation) {
        // Ignored while recording; the value is read when the next recorder is prepared.
        if (mIsRecordingVideo) return;
        // Device rotation maps one step ahead: 0→90, 90→180, 180→270, 270→0, and any other angle
        // falls back to 90.
        int o = 90;
        if (orientation == 0) {
            o = 90;
        } else if (orientation == 90) {
            o = 180;
        } else if (orientation == 180) {
            o = 270;
        } else if (orientation == 270) {
            o = 0;
        }
        mConfig.setSensorOrientation(o);
    }

    /**
     * 设置缩放
     *
     * @param isAdd true：将镜头拉远  false：将镜头拉近
     */
    private void setZoomRequest(boolean isAdd) {
        // Zoom needs the characteristics set by openCamera; without them the gesture is ignored.
        if (mCharacteristics == null) {
            return;
        }
        Rect rect = null;
        try {
            Float maxDigitalZoom = mCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxDigitalZoom == null) {
                return;
            }
            // Ten steps per unit of maximum digital zoom; e.g. a maximum of 4.0 gives 40 steps.
            float maxZoom = maxDigitalZoom * 10;
            rect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (rect == null) {
                return;
            }
            // isAdd lowers the level (wider view) and its opposite raises it; each call moves at
            // most one step.
            if (isAdd && zoomLevel > 0) {
                zoomLevel--;
            } else if (!isAdd && maxZoom > zoomLevel) {
                zoomLevel++;
            }

            if (zoomLevel < 0) {
                zoomLevel = 0;
            } else if (zoomLevel > maxZoom) {
                zoomLevel = maxZoom;
            }
            // Each step trims one maxZoom-th of half of (size − size / maxDigitalZoom) from every
            // side, so the last step crops to the largest zoom the camera allows. Example: a
            // 4000×3000 array with a max digital zoom of 4 gives minW 3000 and 40 steps, so difX
            // is 375 at level 10 and 1500 at level 40 (a crop 1000 wide).
            int minW = (int) (rect.width() - rect.width() / maxDigitalZoom);
            int minH = (int) (rect.height() - rect.height() / maxDigitalZoom);
            int difX = (int) (minW / 2 * zoomLevel / maxZoom);
            int difY = (int) (minH / 2 * zoomLevel / maxZoom);
            // Offsets are rounded down to a multiple of 4: 375 − (375 & 3) = 372, giving a
            // horizontal crop of 372..3628. Right and bottom mirror left and top, which keeps the
            // crop centred.
            int cropLeft = difX - (difX & 3);
            int cropTop = difY - (difY & 3);
            int cropRight = rect.width() - cropLeft;
            int cropBottom = rect.height() - cropTop;
            // Kept in currentZoom so preview rebuilds, focus and continuous-focus requests all
            // reuse this crop.
            currentZoom = new Rect(cropLeft, cropTop, cropRight, cropBottom);
            mCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, currentZoom);
            // Sent without a capture callback; any failure, such as no open session, is printed,
            // and zoomLevel keeps its new value.
            mCurrentSession.setRepeatingRequest(mCaptureRequestBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置专注请求的相机配置
     *
     * @param event 指点范围
     */
    private void setFocusRequest(MotionEvent event) {
        // Tap focus works only with an open session, since it replaces the session's repeating
        // request.
        if (mCurrentSession == null) {
            return;
        }

        // Raw screen coordinates, not view-relative ones, so any offset of the view on screen is
        // carried into the mapping.
        touchX = event.getRawX();
        touchY = event.getRawY();

        // Taps are mapped inside the current zoom crop when one is set, otherwise inside the full
        // active sensor array.
        Rect i = mCaptureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        if (i == null) {
            i = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        if (i == null) {
            return;
        }

        // mm is view pixels per sensor pixel, matching the view's width to the reference rect's
        // shorter side. Example: view width 1080 and a 4000×3000 rect at (0, 0) give mm 0.36, so a
        // touch at (540, 960) maps to (2666, 1500); a zoomed rect adds its own left and top.
        double mm;
        if (i.width() >= i.height()) {
            mm = (double) mConfig.getSurfaceView().getWidth() / i.height();
        } else {
            mm = (double) mConfig.getSurfaceView().getWidth() / i.width();
        }
        int rawX;
        int rawY;
        if (i.width() >= i.height()) {
            // A landscape reference rect lies across the view, so the touch's x and y are swapped.
            rawX = i.left + (int) (touchY / mm);
            rawY = i.top + (int) (touchX / mm);
        } else {
            rawX = i.left + (int) (touchX / mm);
            rawY = i.top + (int) (touchY / mm);
        }

        // The 2 dp half-size from CameraConfig.dp2px is used as a sensor-pixel distance, giving a
        // square metering region centred on the mapped point.
        int half = CameraConfig.dp2px(mConfig.getActivity(), 2);

        Rect rect = new Rect(rawX - half,
                rawY - half,
                rawX + half,
                rawY + half);

        // Weight 1000 is the highest metering weight Camera2 allows, and the same square drives
        // both exposure and focus.
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect, 1000)});
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect, 1000)});


        // Auto focus with a start trigger starts a single scan, and the exposure precapture
        // trigger starts metering on the same region; these stay in the builder until
        // setContinueFocusRequest cancels the focus trigger.
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        // Clearing both flags before sending lets the new tap report its own onStart and
        // onFocusSuccess.
        isTouchCallbackStop = false;
        isTouchStart = false;
        try {
            // Results go to mFocusCallback on the background thread, which watches for the lock
            // state.
            mCurrentSession.setRepeatingRequest(mCaptureRequestBuilder.build(), mFocusCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e("camera", "setRepeatingRequest failed, " + e.getMessage());
        }
    }

    /**
     * 取景
     */
    private void updateCameraRequest() {
        // Re-applies the shared crop and automatic 3A control to the current builder and makes it
        // the repeating request; used once each new session is configured.
        if (mCameraDevice == null) {
            return;
        }
        try {
            mCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, currentZoom);
            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            if (null != mCurrentSession) {
                mCurrentSession.setRepeatingRequest(mCaptureRequestBuilder.build(), null, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to continuous video focus after a tap: the trigger is cancelled and auto exposure
     * re-enabled, while the metering regions from the tap stay set in the builder.
     */
    private void setContinueFocusRequest() {
        mCaptureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, currentZoom);
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        try {
            if (null != mCurrentSession) {
                mCurrentSession.setRepeatingRequest(mCaptureRequestBuilder.build(), null, mBackgroundHandler);
            }
        } catch (CameraAccessException e) {
            Log.e("camera", "setRepeatingRequest failed, " + e.getMessage());
        }
    }

    /**
     * 开启一个独立的thread
     */
    private void startBackgroundThread() {
        // Each call creates a new thread and handler, replacing the references held before.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * 停止thread
     */
    private void stopBackgroundThread() {
        // quitSafely lets messages already queued run; join waits for the thread to end, and the
        // fields are cleared only if the wait is not interrupted.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当系统分配{@link SurfaceTexture}时调用该方法
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    /**
     * 当{@link SurfaceTexture}大小改变时调用该方法
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * 当{@link SurfaceTexture}将要被destroyed时调用该方法
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops any recording without reopening a preview, then closes the camera, then stops the
        // background thread its callbacks use; returning false leaves releasing the SurfaceTexture
        // to the caller, as TextureView defines.
        stopRecodeAndClose();
        closeCamera();
        stopBackgroundThread();
        return false;
    }

    /**
     * 当{@link SurfaceTexture}中有更新时调用该方法
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 打开相机
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Opening needs the Activity for the system camera service, so its absence is thrown
        // rather than reported to the listener.
        if (mConfig.getActivity() == null) {
            throw new NullPointerException("No activity.open fail");
        }
        //开启一个独立的thread
        startBackgroundThread();
        if (mConfig.getSurfaceView() == null) {
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.CAMERA_PREVIEW_VIEW_NULL);
            }
            return;
        }
        final Activity activity = mConfig.getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_FAIL);
            }
            return;
        }
        try {
            // Waits up to 2 seconds for an earlier open or close; on success the permit stays held
            // until a device state callback releases it.
            if (!mCameraOpenCloseLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                if (mConfig.getStateListener() != null) {
                    mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_MULTIPLE);
                }
                return;
            }
            //获取前后摄像头的ID值
            String cameraId = cameraType == 1 ?
                    manager.getCameraIdList().length > 1 ? manager.getCameraIdList()[1] : manager.getCameraIdList()[0]
                    : manager.getCameraIdList()[0];
            //获取特定摄像头的参数
            mCharacteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                if (mConfig.getStateListener() != null) {
                    mConfig.getStateListener().onError(CameraConfig.Error.CONFIGURATION_MAP_NULL);
                }
                return;
            }
            // The view's height is passed before its width when choosing the video size.
            mVideoSize = CameraConfig.getOptimalVideoSize(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),
                    Arrays.asList(map.getOutputSizes(MediaRecorder.class)),
                    mConfig.getSurfaceView().getHeight(),
                    mConfig.getSurfaceView().getWidth());
            //打开摄像头
            manager.openCamera(cameraId, mStateCallback, null);

        } catch (InterruptedException e) {
            e.printStackTrace();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_MULTIPLE);
            }
        } catch (CameraAccessException e) {
            // The device was never opened, so the permit taken above is returned here.
            mCameraOpenCloseLock.release();
            e.printStackTrace();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_FAIL);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void switchCameraWithRecording() {
        final Activity activity = mConfig.getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            stopRecodeAndUnSave();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.SWITCH_CAMERA_FAIL);
            }
            return;
        }
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                if (mConfig.getStateListener() != null) {
                    mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_MULTIPLE);
                }
                return;
            }
            //获取前后摄像头的ID值
            String cameraId = cameraType == 1 ?
                    manager.getCameraIdList().length > 1 ? manager.getCameraIdList()[1] : manager.getCameraIdList()[0]
                    : manager.getCameraIdList()[0];
            //获取特定摄像头的参数
            mCharacteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                if (mConfig.getStateListener() != null) {
                    mConfig.getStateListener().onError(CameraConfig.Error.CONFIGURATION_MAP_NULL);
                }
                return;
            }

            mVideoSize = CameraConfig.getOptimalVideoSize(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)),
                    Arrays.asList(map.getOutputSizes(MediaRecorder.class)),
                    mConfig.getSurfaceView().getHeight(),
                    mConfig.getSurfaceView().getWidth());
            //打开摄像头
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    mCameraDevice = camera;
                    //释放信号量
                    mCameraOpenCloseLock.release();
                    try {
                        //创建一个异步绑定信号量
                        mCameraOpenCloseLock.acquire();
                        //创建一个配置了的用于录制视频的捕获请求
                        mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                        List<Surface> surfaces = new ArrayList<>();
                        //获取预览结果
                        SurfaceTexture surfaceTexture = mConfig.getSurfaceView().getSurfaceTexture();
                        surfaceTexture.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
                        //创建surface，将结果通过Surfaces展示出来
                        Surface previewSurface = new Surface(surfaceTexture);
                        surfaces.add(previewSurface);
                        mCaptureRequestBuilder.addTarget(previewSurface);
                        if (mMediaRecorder != null) {
                            //同样，录制也需要一个Surface。这里使用的是MediaRecoder的Surface
                            Surface recorderSurface = mMediaRecorder.getSurface();
                            surfaces.add(recorderSurface);
                            //预览和录制都需要作为CaptureRequest的目标
                            mCaptureRequestBuilder.addTarget(recorderSurface);
                        }
                        mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                mCurrentSession = session;
                                //释放信号量
                                mCameraOpenCloseLock.release();
                                // 当摄像头已经准备好时，开始显示预览
                                updateCameraRequest();
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                                mCameraOpenCloseLock.release();
                                if (mConfig.getStateListener() != null) {
                                    mConfig.getStateListener().onError(CameraConfig.Error.RECODE_MEDIA_START_FAIL);
                                }
                            }
                        }, mBackgroundHandler);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        mCameraOpenCloseLock.release();
                        if (mConfig.getStateListener() != null) {
                            mConfig.getStateListener().onError(CameraConfig.Error.SWITCH_CAMERA_FAIL);
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        mCameraOpenCloseLock.release();
                        if (mConfig.getStateListener() != null) {
                            mConfig.getStateListener().onError(CameraConfig.Error.SWITCH_CAMERA_FAIL);
                        }
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    stopRecodeAndUnSave();
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_FAIL);
                    }
                    mCameraDevice.close();
                    mCameraDevice = null;
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.CAMERA_DISCONNECTED);
                    }
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    mCameraOpenCloseLock.release();
                    stopRecodeAndUnSave();
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.SWITCH_CAMERA_FAIL);
                    }
                    mCameraDevice.close();
                    mCameraDevice = null;
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.CAMERA_OPEN_ERROR);
                    }
                }
            }, null);

        } catch (InterruptedException e) {
            mCameraOpenCloseLock.release();
            e.printStackTrace();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_MULTIPLE);
            }
        } catch (CameraAccessException e) {
            mCameraOpenCloseLock.release();
            e.printStackTrace();
            if (mConfig.getStateListener() != null) {
                mConfig.getStateListener().onError(CameraConfig.Error.OPEN_CAMERA_FAIL);
            }
        }
    }

    /**
     * 开始预览
     */
    private void startCameraPreview() {
        // Needs an open device, a ready surface and a chosen video size; otherwise the old session
        // is left as it is.
        if (mCameraDevice == null || !mConfig.getSurfaceView().isAvailable() || mVideoSize == null) {
            return;
        }
        try {
            //关闭当前会话context
            closeCurrentSession();
            //创建一个配置了的用于预览的捕获请求
            mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            //获取预览结果
            SurfaceTexture surfaceTexture = mConfig.getSurfaceView().getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
            //创建surface，将结果通过Surfaces展示出来
            Surface previewSurface = new Surface(surfaceTexture);
            mCaptureRequestBuilder.addTarget(previewSurface);

            //创建一个camera捕获会话。该操作时一个异步操作
            mCameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mCurrentSession = session;
                    // Only the first preview seeds currentZoom from the template's crop, so a
                    // later preview keeps whatever zoom the user set.
                    if (currentZoom == null) {
                        currentZoom = mCaptureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
                    }
                    // 当摄像头已经准备好时，开始显示预览
                    updateCameraRequest();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    if (mConfig.getStateListener() != null) {
                        mConfig.getStateListener().onError(CameraConfig.Error.PREVIEW_FAIL);
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // Runs after the session request is made, even when creating it threw.
        if (mConfig.isCheckSdCard()) {
            mConfig.checkSdCard(mConfig.getActivity(), null);
        }

    }

    private void closeCurrentSession() {
        if (mCurrentSession != null) {
            mCurrentSession.close();
            mCurrentSession = null;
        }
    }

    /**
     * Takes the permit so closing waits for an open or session setup that is still in progress,
     * then closes the session, device and recorder in that order.
     */
    private void closeCamera() {
        try {
            mCameraOpenCloseLock.acquire();
            closeCurrentSession();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mMediaRecorder) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * 停止录制
     *
     * @param isSave         视频是否保存。true 保存  false 不保存
     * @param startPreviewBy 是否重新开启预览 true 开启预览  false 不开启预览
     * @return 文件路径
     */
    private File stopRecordingVideo(boolean isSave, boolean startPreviewBy) {
        // Without a session there is nothing to stop: the flag is cleared and no file is returned.
        if (mCurrentSession == null) {
            mIsRecordingVideo = false;
            return null;
        }
        File videoFile = null;

        if (mIsRecordingVideo) {
            // The File is built from the current path before resetFilePath runs at the end of this
            // method.
            videoFile = new File(mConfig.getFilePath());
            //同步锁
            try {
                mCameraOpenCloseLock.acquire();
                mIsRecordingVideo = false;
                // Repeating requests are stopped and pending captures aborted before the session
                // closes and the recorder stops, so no more frames go to the recorder's surface
                // after it stops.
                mCurrentSession.stopRepeating();
                mCurrentSession.abortCaptures();
                closeCurrentSession();
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                if (!isSave && videoFile.exists()) {
                    videoFile.delete();
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();

            } catch (RuntimeException e) {
                // MediaRecorder.stop throws a RuntimeException when it received no valid data, for
                // example when stopped right after starting; it is printed here and the permit is
                // still released below.
                e.printStackTrace();
            }
            mCameraOpenCloseLock.release();
        }
        // Runs whether or not recording was active, so any running timer is cancelled.
        resetTimeKeeping();

        if (startPreviewBy) {
            startCameraPreview();
        }
        mConfig.resetFilePath();

        // A discarded recording returns null even though its File was built.
        return isSave ? videoFile : null;
    }

    private void initHandler() {
        // Runs on the main looper, so listener calls and stop handling happen on the UI thread in
        // message order.
        mHandler = new Handler(mConfig.getActivity().getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mRecorderTime = 0;
                        break;
                    case 1:
                        if (mConfig.getOnRecorderListener() != null) {
                            mConfig.getOnRecorderListener().onStart();
                        }
                        break;
                    case 2:
                        float p = (float) msg.obj;
                        // Converts percent back to time; e.g. a maximum of 10 and progress 25 give
                        // 2 (2.5 truncated).
                        mRecorderTime = (int) (mConfig.getMaxRecorderTime() * p / 100);
                        if (mConfig.getOnRecorderListener() != null) {
                            mConfig.getOnRecorderListener().onProgress(p);
                        }
                        break;
                    case 3:
                        //停止计时
                        mHandler.removeMessages(2);
                        mHandler.removeMessages(3);
                        // A recording shorter than the minimum is deleted and reported as a
                        // failure; otherwise the saved file goes to onCompleted.
                        if (mRecorderTime >= mConfig.getMinRecorderTime()) {
                            File file = stopRecodeAndSave();
                            if (mConfig.getOnRecorderListener() != null) {
                                mConfig.getOnRecorderListener().onCompleted(file);
                            }
                        } else {
                            stopRecodeAndUnSave();
                            if (mConfig.getOnRecorderListener() != null) {
                                mConfig.getOnRecorderListener().onFailed(new TimeoutException("时间太短"));
                            }
                        }
                        mRecorderTime = 0;
                        break;
                    case 4:
                        Exception ex = (Exception) msg.obj;
                        if (mConfig.getOnRecorderListener() != null) {
                            mConfig.getOnRecorderListener().onFailed(ex);
                        }
                        mRecorderTime = 0;
                        break;
                    case 5:
                        closeCamera();
                        // Subtracting 90 undoes the step setCameraOrientation adds; e.g. a sensor
                        // orientation of 270 gives 180, which maps back to 270 for the new camera.
                        int orientation = mConfig.getSensorOrientation() - 90;
                        if (cameraType == 0) {
                            cameraType = 1;
                        } else {
                            cameraType = 0;
                        }
                        // Recording was already stopped by the earlier message 3, so this call is
                        // not skipped by the recording check.
                        setCameraOrientation(orientation);
                        openCamera();
                        break;
                }
                return false;
            }
        });
    }

    private void startTimeKeeping() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Each 50 ms tick adds 50 ÷ (max × 10) percent; e.g. a maximum of 10 adds 0.5 per tick and
        // reaches 100 after 200 ticks, i.e. 10 seconds, so the maximum is measured in seconds.
        mTimer.schedule(new TimerTask() {
            float progress = 0f;

            @Override
            public void run() {
                // Only the first tick sees progress 0, so this start notice is sent once per
                // timer.
                if (progress == 0) {
                    mHandler.sendEmptyMessage(1);
                }
                Message message = Message.obtain();
                message.what = 2;
                message.obj = progress;
                mHandler.sendMessage(message);
                // Stop is sent on the first tick where progress exceeds 100, one tick after
                // reaching it, and the timer cancels itself from inside its own task.
                if (progress > 100) {
                    //结束录制
                    mHandler.sendEmptyMessage(3);
                    resetTimeKeeping();
                }
                progress += Float.valueOf(TIME_KEEPING_PERIOD) / (Float.valueOf(mConfig.getMaxRecorderTime()) * 10);
            }
        }, 0, TIME_KEEPING_PERIOD);
    }

    private void resetTimeKeeping() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 停止录制，并保存
     *
     * @return 保存文件的路径
     */
    public File stopRecodeAndSave() {
        return stopRecordingVideo(true, true);
    }

    /**
     * 停止录制，并不保存
     */
    public void stopRecodeAndUnSave() {
        stopRecordingVideo(false, true);
    }

    /**
     * 停止录制并且不重启预览
     */
    public void stopRecodeAndClose() {
        stopRecordingVideo(false, false);
    }


    /**
     * 录制设置
     *
     * @throws IOException 资源占用错误
     */
    private void setUpMediaRecorder() throws IOException {
        // MediaRecorder requires this order: sources before the output format, the format before
        // the file, size and encoders, and prepare last.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // The recorder writes to getVideoFilePath, while stopRecordingVideo builds its File from
        // getFilePath.
        mMediaRecorder.setOutputFile(mConfig.getVideoFilePath());
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        int orientation = mConfig.getSensorOrientation();
        // 前置摄像头需要换算旋转角度，后置直接使用传感器方向
        if (cameraType == 1) {
            switch (orientation) {
                case 90:
                    orientation = 270;
                    break;
                case 180:
                    orientation = 180;
                    break;
                case 0:
                case 270:
                    orientation = 90;
                    break;
                default:
                    break;
            }
        }
        mMediaRecorder.setOrientationHint(orientation);
        CamcorderProfile cbp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // The bit rate is capped at 2 × 1024 × 1024 = 2,097,152 bits per second; a lower rate from
        // the high-quality profile is used as it is, and its frame rate is taken as is.
        if (cbp.videoBitRate > 2 * 1024 * 1024) {
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        } else {
            mMediaRecorder.setVideoEncodingBitRate(cbp.videoBitRate);
        }
        mMediaRecorder.setVideoFrameRate(cbp.videoFrameRate);
        mMediaRecorder.prepare();
    }


}
