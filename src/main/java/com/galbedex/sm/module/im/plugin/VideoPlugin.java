/*
 * Short-video plugin. After camera, microphone and storage permissions are granted, it opens the
 * video recorder with a maximum recording time of 30. When the recorder returns a video path, the
 * video is sent with an optional thumbnail through SendVideoManager. onClick records the fragment
 * and target id for the result handler, and the fragment is cleared after one send.
 */
package com.galbedex.sm.module.im.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jalvatra.videosdk.manager.CameraConfig;
import com.jalvatra.videosdk.recorder.VideoRecorderActivity;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.sm.module.im.chatroom.SendVideoManager;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.io.File;

/**
 * 小视频
 */

public class VideoPlugin implements IPluginModule{

    Conversation.ConversationType conversationType;

    String targetId;
    private Fragment fragment;

    @Override
    public Drawable obtainDrawable(Context context) {
        // Shows the same drawable as RewardPlugin.
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rc_icon_dashang_normal);
    }

    @Override
    public void onClick(final Fragment fragment, final RongExtension extension) {
        this.fragment = fragment;
        // Stored before permissions are requested, so even a denied request replaces the previous
        // target.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        PermissionUtil.checkAndRequestPermissions(fragment.getActivity(), new PermissionUtil.SimpleOnPermissionRequestCallback() {
            @Override
            public void onSuccess() {
                final Intent intent = new Intent(fragment.getActivity(), VideoRecorderActivity.class);
                final CameraConfig config = new CameraConfig();
                config.setMaxRecorderTime(30);
                intent.putExtra("sm_config", config);
                // Request code 23 matches the check in onActivityResult.
                extension.startActivityForPluginResult(intent, 23, VideoPlugin.this);
                // The slide transition is applied only while the fragment is attached to an
                // activity.
                if(fragment.getActivity() != null){
                    fragment.getActivity().overridePendingTransition(com.galbedex.sm.R.anim.sm_v_bottom_in, com.galbedex.sm.R.anim.sm_v_bottom_out);
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three must hold: request 23, the recorder's result code 1234, and a non-null intent.
        if(requestCode == 23 && resultCode == 1234 && data != null){
            String videoPath = data.getStringExtra("sm_video");
            if(!TextUtils.isEmpty(videoPath)){
                String videoThumbPath = data.getStringExtra("sm_video_thumb");
                Uri thumbUri = null;
                // The thumbnail is optional; without a path, a null URI is passed to the sender.
                if(!TextUtils.isEmpty(videoThumbPath)){
                    File thumbFile = new File(videoThumbPath);
                    thumbUri = Uri.fromFile(thumbFile);
                }
                if(fragment != null){
                    // Always sent as a private conversation to the stored target.
                    SendVideoManager.getInstance().sendVideo(fragment.getContext(),Conversation.ConversationType.PRIVATE,
                            targetId,Uri.fromFile(new File(videoPath)),thumbUri);
                    // Clearing the fragment means a repeated result without a new click sends
                    // nothing.
                    fragment = null;
                }
            }
        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "小视频";
    }

}
