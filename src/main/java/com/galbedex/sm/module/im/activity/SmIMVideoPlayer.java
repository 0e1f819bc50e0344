/*
 * Plays an IM video message in a JieCao standard player and adds a button that saves the video to
 * a sm folder under the public DCIM directory. setMessage chooses the local path when the message
 * has one, otherwise the remote URL, loads the thumbnail, sets up the player and starts playback
 * by clicking the start button. onClick reworks the base click handling with numeric player
 * states, lets local files skip the Wi-Fi prompt, and sends download clicks either straight to
 * saveVideo or through an IM media download first. saveVideo copies the file on a timer thread and
 * posts toasts back to the view. The completion handlers reset the state, audio focus, window flag
 * and saved progress that prepareMediaPlayer sets up.
 */
package com.galbedex.sm.module.im.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.rong.imkit.R;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

public class SmIMVideoPlayer extends JCVideoPlayerStandard {
    /**
     * Save button; its clicks arrive in onClick under R.id.download.
     */
    private ImageView downloadIv;
    /**
     * Supplies the conversation type and target id for the media download.
     */
    private Message message;
    /**
     * Finished by both back buttons; while setMessage has not run it is null and those buttons do
     * nothing.
     */
    private Activity activity;
    /**
     * Local path or remote URL chosen in setMessage; a successful download replaces it with the
     * downloaded path, so a later save click finds the file and copies it directly.
     */
    private String videoUrl;

    public SmIMVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmIMVideoPlayer(Context context) {
        super(context);
    }

    public int getLayoutId() {
        return R.layout.sm_rc_jc_video_layout;
    }

    public void init(Context context) {
        // The base init runs first so that fullscreenButton and thumbImageView exist before they
        // are hidden.
        super.init(context);
        this.downloadIv = (ImageView) this.findViewById(R.id.download);
        this.downloadIv.setOnClickListener(this);
        this.fullscreenButton.setVisibility(View.GONE);
        this.thumbImageView.setVisibility(View.GONE);
    }

    public void setMessage(Activity activity, Message message) {
        this.activity = activity;
        this.message = message;
        // The content must be an SmVideoMessage, or this cast throws ClassCastException.
        SmVideoMessage videoContent = (SmVideoMessage) message.getContent();
        Uri imageUri = null;
        if (videoContent.getLocalUri() != null) {
            this.videoUrl = videoContent.getLocalUri().getEncodedPath();
        } else {
            this.videoUrl = videoContent.getRemoteUri().toString();
        }

        imageUri = videoContent.getThumbUri();
        ImageLoader.getInstance().load(activity, imageUri, this.thumbImageView, 0);
        this.setUp(this.videoUrl, 2, "");
        // Runs the start branch of onClick below, so a video plays as soon as its message is set.
        this.startButton.callOnClick();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void onClick(final View v) {
        int i = v.getId();
        if (i == fm.jiecao.jcvideoplayer_lib.R.id.start) {
            Log.i("JieCaoVideoPlayer", "onClick start [" + this.hashCode() + "] ");
            // With no url, a toast is shown and the state is left unchanged.
            if (TextUtils.isEmpty(this.url)) {
                Toast.makeText(this.getContext(), this.getResources().getString(fm.jiecao.jcvideoplayer_lib.R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }

            // States 0 and 7 (7 is logged as Error below) start from scratch; 2 pauses and moves
            // to 5, 5 resumes and moves back to 2, and 6 prepares the player again.
            if (this.currentState != 0 && this.currentState != 7) {
                if (this.currentState == 2) {
                    this.onEvent(3);
                    Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
                    fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().mediaPlayer.pause();
                    this.setUiWitStateAndScreen(5);
                } else if (this.currentState == 5) {
                    this.onEvent(4);
                    fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().mediaPlayer.start();
                    this.setUiWitStateAndScreen(2);
                } else if (this.currentState == 6) {
                    this.onEvent(2);
                    this.prepareMediaPlayer();
                }
            } else {
                // A url starting with "file" or "/" skips the prompt by prefix here, as in the
                // thumb branch.
                if (this.url.startsWith("file") || this.url.startsWith("/") || JCUtils.isWifiConnected(this.getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                    this.prepareMediaPlayer();
                    this.onEvent(this.currentState == 7 ? 1 : 0);
                } else {
                    this.showWifiDialog();
                    return;
                }
            }
            // Hides the thumbnail after any start action that did not return early, including the
            // pause toggle.
            this.findViewById(R.id.thumb).setVisibility(View.GONE);
        } else if (i == fm.jiecao.jcvideoplayer_lib.R.id.surface_container && this.currentState == 7) {
            Log.i("JieCaoVideoPlayer", "onClick surfaceContainer State=Error [" + this.hashCode() + "] ");
            this.prepareMediaPlayer();
        } else if (i == fm.jiecao.jcvideoplayer_lib.R.id.thumb) {
            if (TextUtils.isEmpty(this.url)) {
                Toast.makeText(this.getContext(), this.getResources().getString(fm.jiecao.jcvideoplayer_lib.R.string.no_url), Toast.LENGTH_SHORT).show();
                return;
            }

            // In state 0 a thumbnail tap starts the video, with local files exempt from the Wi-Fi
            // prompt as in the start branch; in state 6 it only toggles the controls.
            if (this.currentState == 0) {
                if (this.url.startsWith("file") || this.url.startsWith("/") || JCUtils.isWifiConnected(this.getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                    this.startVideo();
                    return;
                }

                this.showWifiDialog();
            } else if (this.currentState == 6) {
                this.onClickUiToggle();
            }
        } else if (i == fm.jiecao.jcvideoplayer_lib.R.id.surface_container) {
            this.startDismissControlViewTimer();
        } else if (i == fm.jiecao.jcvideoplayer_lib.R.id.back) {
            if (this.activity != null) {
                this.activity.finish();
            }
        } else if (i == fm.jiecao.jcvideoplayer_lib.R.id.back_tiny) {
            if (this.activity != null) {
                this.activity.finish();
            }
        } else if (i == R.id.download && !TextUtils.isEmpty(this.videoUrl)) {
            // An existing local file is copied directly; otherwise the IM client first downloads
            // this.url, the url passed to setUp.
            File file = new File(this.videoUrl);
            if (file.exists()) {
                this.saveVideo(v, file);
            } else {
                Toast.makeText(v.getContext(), "保存中", Toast.LENGTH_SHORT).show();
                RongIMClient.getInstance().downloadMedia(this.message.getConversationType(), this.message.getTargetId(), RongIMClient.MediaType.VIDEO, this.url, new RongIMClient.DownloadMediaCallback() {
                    public void onSuccess(String p) {
                        // Stores the downloaded path before copying, so a repeat click takes the
                        // direct-copy path.
                        SmIMVideoPlayer.this.videoUrl = p;
                        File file = new File(p);
                        if (file.exists()) {
                            SmIMVideoPlayer.this.saveVideo(v, file);
                        } else {
                            Toast.makeText(v.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // Progress is ignored; the user only sees the start toast and the final
                    // result.
                    public void onProgress(int p) {
                    }

                    public void onError(RongIMClient.ErrorCode code) {
                        Toast.makeText(v.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Completes every other player first so only this one is registered with the shared media
     * manager, then publishes url, loop flag and headers through JCMediaManager's static fields
     * before moving to state 1. Those statics are shared by all player instances.
     */
    public void prepareMediaPlayer() {
        JCVideoPlayerManager.completeAll();
        Log.d("JieCaoVideoPlayer", "prepareMediaPlayer [" + this.hashCode() + "] ");
        JCVideoPlayerManager.setFirstFloor(this);
        this.initTextureView();
        this.addTextureView();
        AudioManager mAudioManager = (AudioManager) this.getContext().getSystemService("audio");
        // The audio focus requested here is given up again in onCompletion.
        mAudioManager.requestAudioFocus(this.onAudioFocusChangeListener, 3, 2);
        // The window flag added here is cleared again in onCompletion.
        JCUtils.scanForActivity(this.getContext()).getWindow().addFlags(128);
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.CURRENT_PLAYING_URL = this.url;
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.CURRENT_PLING_LOOP = this.loop;
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.MAP_HEADER_DATA = this.headData;
        this.setUiWitStateAndScreen(1);
    }

    private void saveVideo(final View v, final File file) {
        // Without mounted external storage nothing is scheduled and a failure toast appears at
        // once.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // A zero-delay Timer runs the copy off the UI thread; every toast is posted back
            // through v.post because Toast needs the view's thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // Target folder is <DCIM>/sm/ on the public external storage.
                    String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "sm" + File.separator;

                    try {
                        // err is the destination file, named like the source, e.g.
                        // <DCIM>/sm/abc.mp4 for a source abc.mp4.
                        final File err = new File(dir, file.getName());
                        if (!err.getParentFile().exists()) {
                            err.getParentFile().mkdirs();
                        }

                        // A file with that name already present counts as saved: nothing is copied
                        // or overwritten and the "已保存" toast still shows.
                        if (err.exists()) {
                            v.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(v.getContext(), "已保存" + err.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        err.createNewFile();
                        SmIMVideoPlayer.copyFileUsingFileChannels(file, err);
                        v.post(new Runnable() {
                            public void run() {
                                Toast.makeText(v.getContext(), "已保存:" + err.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        v.post(new Runnable() {
                            public void run() {
                                Toast.makeText(v.getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }, 0L);
        } else {
            Toast.makeText(v.getContext(), "外部储存设备不可用,保存失败", Toast.LENGTH_SHORT).show();
        }

    }

    public void startDismissControlViewTimer() {
        // The base timer runs first, then the title is shown only when orientation equals 2 and
        // hidden otherwise.
        super.startDismissControlViewTimer();
        if (this.getResources().getConfiguration().orientation == 2) {
            this.titleTextView.setVisibility(View.VISIBLE);
        } else {
            this.titleTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Copies the whole source by asking the destination channel to pull inputChannel.size() bytes
     * starting at position 0; both channels are closed in the finally block even when the copy
     * throws.
     */
    private static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = (new FileInputStream(source)).getChannel();
            outputChannel = (new FileOutputStream(dest)).getChannel();
            outputChannel.transferFrom(inputChannel, 0L, inputChannel.size());
        } finally {
            if (inputChannel != null) {
                inputChannel.close();
            }
            if (outputChannel != null) {
                outputChannel.close();
            }
        }

    }

    /**
     * Only states 2 and 5 (playing and paused, by the toggles in onClick) save the current
     * position. Then the player returns to state 0, detaches the shared texture view, zeroes the
     * stored video size, releases audio focus and the window flag, restores orientation and drops
     * the saved surface texture.
     */
    public void onCompletion() {
        Log.i("JieCaoVideoPlayer", "onCompletion  [" + this.hashCode() + "] ");
        if (this.currentState == 2 || this.currentState == 5) {
            int position = this.getCurrentPositionWhenPlaying();
            JCUtils.saveProgress(this.getContext(), this.url, position);
        }

        this.cancelProgressTimer();
        this.setUiWitStateAndScreen(0);
        this.textureViewContainer.removeView(fm.jiecao.jcvideoplayer_lib.JCMediaManager.textureView);
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().currentVideoWidth = 0;
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().currentVideoHeight = 0;
        AudioManager mAudioManager = (AudioManager) this.getContext().getSystemService("audio");
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this.onAudioFocusChangeListener);
        }

        JCUtils.scanForActivity(this.getContext()).getWindow().clearFlags(128);
        JCUtils.getAppCompActivity(this.getContext()).setRequestedOrientation(NORMAL_ORIENTATION);
        fm.jiecao.jcvideoplayer_lib.JCMediaManager.savedSurfaceTexture = null;
    }

    /**
     * Natural end of playback: dialogs and the progress timer are cleared, the state becomes 6,
     * and the saved progress for this url is set to 0.
     */
    public void onAutoCompletion() {
        Runtime.getRuntime().gc();
        Log.i("JieCaoVideoPlayer", "onAutoCompletion  [" + this.hashCode() + "] ");
        this.onEvent(6);
        this.dismissVolumeDialog();
        this.dismissProgressDialog();
        this.dismissBrightnessDialog();
        this.cancelProgressTimer();
        this.setUiWitStateAndScreen(6);
        JCUtils.saveProgress(this.getContext(), this.url, 0);
    }

    /**
     * Only refreshes lastAutoFullscreenTime, at most once per 2000 ms, when this is the current
     * player with state 2 and screen 2; it changes nothing on screen itself.
     */
    public void autoQuitFullscreen() {
        if (System.currentTimeMillis() - lastAutoFullscreenTime > 2000L) {
            if (this.isCurrentJcvd() && this.currentState == 2 && this.currentScreen == 2) {
                lastAutoFullscreenTime = System.currentTimeMillis();
            }
        }

    }
}
