/*
 * Hosts the recording screen. onCreate loads the config, sets the preview and both listeners on
 * it, and picks one CameraHandler by API level; every later action goes through that handler.
 * onResume checks storage and starts the preview, and onPause stops recording. The back end
 * reports back through the recorder listener. A completed file becomes a result Intent with a JPEG
 * thumbnail written beside it, and the screen closes; a camera error also closes it, with a toast.
 */
package com.jalvatra.videosdk.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.galbedex.sm.R;
import com.jalvatra.videosdk.manager.Camera2Handler;
import com.jalvatra.videosdk.manager.CameraConfig;
import com.jalvatra.videosdk.manager.CameraHandler;
import com.jalvatra.videosdk.manager.CameraKitHandler;
import com.jalvatra.videosdk.view.CircleProgressButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records a short video: the camera preview, hold the round button to record (up to the
 * CameraConfig's maximum time, "sm_config"), switch camera, cancel. A finished recording answers
 * the caller with RESULT_VIDEO (1234), the video's path under "sm_video" and a thumbnail's path
 * under "sm_video_thumb".
 */
public class VideoRecorderActivity extends Activity implements CameraConfig.OnCameraErrorStateListener {

    public static final int RESULT_VIDEO = 1234;

    private CameraConfig config;
    private CameraHandler cameraHandler;
    private CircleProgressButton recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_video_recorder);
        // With no "sm_config" extra, which SmVideoRecorder omits for a null config, a default
        // CameraConfig is used.
        config = getIntent().getParcelableExtra("sm_config");
        if (config == null) {
            config = new CameraConfig();
        }
        TextureView preview = (TextureView) findViewById(R.id.sm_video_recorder_preview);
        // These are all set before the handler below is constructed from this same config.
        config.setActivity(this);
        config.setSurfaceView(preview);
        config.setOnRecorderListener(recorderListener);
        config.setStateListener(this);
        // API 21 (LOLLIPOP) and above get Camera2Handler; older devices get CameraKitHandler.
        cameraHandler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new Camera2Handler(config) : new CameraKitHandler(config);

        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handler's return value decides whether the touch is consumed.
                return cameraHandler.onTouchEvent(event);
            }
        });
        recordButton = (CircleProgressButton) findViewById(R.id.sm_video_recorder_button);
        recordButton.setLongPressListener(new CircleProgressButton.OnLongPressListener() {
            @Override
            public void onStartLongPress() {
                cameraHandler.startRecode();
            }

            @Override
            public void onStopLongPress() {
                cameraHandler.stopRecode();
            }
        });
        findViewById(R.id.sm_video_recorder_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraHandler.switchCamera();
            }
        });
        findViewById(R.id.sm_video_recorder_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage is checked on every resume, before the preview is started again.
        config.checkSdCard(this, null);
        cameraHandler.startPreview();
    }

    @Override
    protected void onPause() {
        // Camera2Handler also closes its camera here; the other handler is only asked to stop
        // recording.
        if (cameraHandler instanceof Camera2Handler) {
            ((Camera2Handler) cameraHandler).stopRecodeAndClose();
        } else {
            cameraHandler.stopRecode();
        }
        super.onPause();
    }

    private final CameraConfig.OnVideoRecorderListener recorderListener = new CameraConfig.OnVideoRecorderListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float time) {
        }

        @Override
        public void onCompleted(File file) {
            // A null or missing file is ignored, leaving the screen open with no result set.
            if (file != null && file.exists()) {
                answer(file);
            }
        }

        @Override
        public void onFailed(Exception e) {
            // A failure only shows a toast, and the screen stays open for another try.
            Toast.makeText(VideoRecorderActivity.this, "录制失败，请重试", Toast.LENGTH_SHORT).show();
        }
    };

    private void answer(File file) {
        Intent result = new Intent();
        result.putExtra("sm_video", file.getAbsolutePath());
        // The thumbnail extra is null when writing the JPEG fails, but the video path is always
        // set.
        result.putExtra("sm_video_thumb", saveThumbnail(file));
        // The result code is RESULT_VIDEO (1234), not RESULT_OK, so the caller must compare
        // against 1234.
        setResult(RESULT_VIDEO, result);
        finish();
    }

    private String saveThumbnail(File video) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // no frame could be read: a plain dark placeholder, as the senders need a thumbnail
            bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.RGB_565);
            bitmap.eraseColor(0xFF333333);
        }
        // The thumbnail sits beside the video with ".jpg" added to the whole name: clip.mp4 gives
        // clip.mp4.jpg.
        File thumb = new File(video.getParentFile(), video.getName() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumb);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumb.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on both the success and failure paths. A failed close is
            // ignored, so the path already chosen is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public void onError(CameraConfig.Error error) {
        // Any kind of camera error closes the screen without setting a result, so the caller gets
        // the default cancelled code.
        Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void finish() {
        // Overriding finish gives every way out (close button, result, error) the slide-down
        // animation.
        super.finish();
        overridePendingTransition(R.anim.sm_v_bottom_in, R.anim.sm_v_bottom_out);
    }
}
