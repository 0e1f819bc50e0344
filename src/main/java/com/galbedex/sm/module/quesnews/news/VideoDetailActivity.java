package com.galbedex.sm.module.quesnews.news;

import android.text.TextUtils;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.widget.media.SMVideoPlayer;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.module.quesnews.ques.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Video news item (kind 13): the news detail with its replies, as InformationActivity shows it,
 * with a player of the item's videoUrl on top. The cover is the first "#" segment of photoUrl.
 * Started with the "sm_bundle" extra holding "data" (the item) and/or "smAskQuestionId".
 */
public class VideoDetailActivity extends InformationActivity {

    private String shownVideoUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onQuestionShown(SmAskQuestionJson question) {
        String videoUrl = question.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl) || TextUtils.equals(videoUrl, shownVideoUrl)) {
            return;
        }
        shownVideoUrl = videoUrl;
        SMVideoPlayer player = (SMVideoPlayer) findViewById(R.id.video_detail_player);
        player.setUp(HttpStringUtil.getImageRealUrl(videoUrl), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, question.getAskTitle());
        player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        player.thumbImageView.setImageResource(R.drawable.icon_default_vertical);
        String cover = question.getPhotoUrl();
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.getInstance().load(this, HttpStringUtil.getImageRealUrl(cover.split("#")[0]),
                    player.thumbImageView, R.drawable.icon_default_vertical);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
