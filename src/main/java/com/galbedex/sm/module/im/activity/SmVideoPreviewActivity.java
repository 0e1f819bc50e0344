/*
 * Plays a video chat message full screen. The Message arrives as a Parcelable extra under DATA and
 * must hold SmVideoMessage content. It is then handed to the SmIMVideoPlayer view, which is set to
 * loop. Pausing the screen releases every JCVideoPlayer.
 */
package com.galbedex.sm.module.im.activity;

import android.view.WindowManager;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.module.im.itemprovider.message.SmVideoMessage;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import io.rong.imkit.R;
import io.rong.imlib.model.Message;

public class SmVideoPreviewActivity extends BaseActivity {


    SmIMVideoPlayer vidoView;
    private Message message;
    /**
     * Intent extra key under which callers put the Parcelable Message to preview.
     */
    public static final String DATA = "message_data";

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initViewsAndEvents() {
        setStatusBar(true, true);
        //全屏模式，去除网络和电池状态显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        message = getIntent().getParcelableExtra(DATA);
        // finish() is requested when the extra is absent or holds non-video content, such as a
        // text message.
        if (message == null || !(message.getContent() instanceof SmVideoMessage)) {
            finish();
        }
        vidoView = (SmIMVideoPlayer) findViewById(R.id.im_video_player);
        vidoView.setLoop(true);
        vidoView.setMessage(this, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so playback does not carry on once this screen is no longer in
        // front.
        JCVideoPlayer.releaseAllVideos();
    }
}
