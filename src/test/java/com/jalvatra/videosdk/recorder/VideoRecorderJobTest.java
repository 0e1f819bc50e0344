/*
 * Both tests open VideoRecorderActivity on a fake back camera, press the record button, keep it
 * down for about 3.6 seconds of real and looper time, release it, and check the result the
 * activity finishes with. openRecorder grants the permissions and sets up a camera2 camera with a
 * 640x480 output size, a legacy back-camera info and a high-quality recording profile, then starts
 * the activity with a CameraConfig and hands the preview a surface. hold advances the main looper
 * and sleeps in step, so delayed posts and the camera's own threads both make progress.
 */
package com.jalvatra.videosdk.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.galbedex.sm.R;
import com.galbedex.stub.server.StubServerTesting;
import com.jalvatra.videosdk.manager.CameraConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;

/**
 * The short-video recorder over Robolectric's camera: holding the round button records from the
 * back camera, and letting go after the shortest length answers the caller with the video and its
 * thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderJobTest {

    @Test
    public void holdingTheButtonRecordsAVideoForTheCaller() throws Exception {
        final VideoRecorderActivity recorder = openRecorder();
        View button = recorder.findViewById(R.id.sm_video_recorder_button);
        // Event times are in ms from the down event: down at 0, a move at 600 and up at 3600, so
        // the press spans 3.6 s.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_MOVE, 40, 40, 0));
        // The events themselves are sent at once, so this hold is what lets the recorder actually
        // run for about three seconds before the up event.
        hold(3000);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3600, MotionEvent.ACTION_UP, 40, 40, 0));
        assertAnswered(recorder);
    }

    @Test
    public void holdingTheButtonStillAlsoRecords() throws Exception {
        final VideoRecorderActivity recorder = openRecorder();
        View button = recorder.findViewById(R.id.sm_video_recorder_button);
        // the finger stays put: no move comes between down and up
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        // A single 3600 ms hold covers the whole span between the down and up event times.
        hold(3600);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 3600, MotionEvent.ACTION_UP, 40, 40, 0));
        assertAnswered(recorder);
    }

    private static VideoRecorderActivity openRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device: a back camera with its recording profile
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        // The camera is registered under id 0 both with the camera2 CameraManager and with the
        // legacy Camera shadow, so either API finds one back camera.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A 640x480, 30 fps video profile at 4000000 bit/s with 44100 Hz single-channel audio,
        // matching the 640x480 output size given above.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 4000000, 30, 640, 480, 3, 96000, 44100, 1));

        CameraConfig config = new CameraConfig();
        config.setMaxRecorderTime(30);
        final VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class,
                new Intent(app, VideoRecorderActivity.class).putExtra("sm_config", config)).setup().get();
        // the preview's surface, as the display gives it
        TextureView preview = (TextureView) recorder.findViewById(R.id.sm_video_recorder_preview);
        // Under Robolectric no display creates the preview's surface, so the test sets the texture
        // and calls the listener by hand, then holds for 300 ms before any press.
        SurfaceTexture surface = new SurfaceTexture(0);
        preview.setSurfaceTexture(surface);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 480, 640);
        hold(300);
        return recorder;
    }

    private static void assertAnswered(VideoRecorderActivity recorder) throws Exception {
        // The activity finishing is the sign that it has answered; idleUntil fails after its
        // timeout if it never finishes.
        StubServerTesting.idleUntil(recorder::isFinishing);
        assertEquals(VideoRecorderActivity.RESULT_VIDEO, shadowOf(recorder).getResultCode());
        // The result carries file paths rather than the data itself, so the test checks that each
        // file exists on disk.
        assertTrue(new File(shadowOf(recorder).getResultIntent().getStringExtra("sm_video")).isFile());
        // a thumbnail always comes with it, as the senders read it
        assertTrue(new File(shadowOf(recorder).getResultIntent().getStringExtra("sm_video_thumb")).isFile());
    }

    /** lets ms pass on the clock and the camera's threads, running the main looper meanwhile */
    private static void hold(long ms) throws InterruptedException {
        // The loop runs on wall time: each step advances the main looper by 10 ms and sleeps 10
        // ms, so the looper clock and real time move forward roughly together.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
