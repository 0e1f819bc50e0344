/*
 * Image plugin that opens the app's own picture selector once storage read permission is held,
 * then routes the picked image URIs by conversation type. onClick records the fragment,
 * conversation type and target id, and onActivityResult reads them back, so the two must run in
 * that order on the same instance. Private conversations send the images through the shared
 * ChatRoomImageSender and report an image typing status. Chat rooms hand the list to the hosting
 * fragment instead.
 */
package com.galbedex.sm.module.im.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.galbedex.sm.module.im.activity.LiveChatRoomFragment;
import com.galbedex.sm.module.im.activity.SmPictureSelectorActivity;
import com.galbedex.sm.module.im.chatroom.ChatRoomImageSender;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class ImagePickerPlugin implements IPluginModule {

  Conversation.ConversationType conversationType;

  String targetId;
  private Fragment fragment;

  @Override
  public Drawable obtainDrawable(Context context) {
    return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rc_ext_plugin_image_selector);
  }

  @Override
  public String obtainTitle(Context context) {
    return context.getString(io.rong.imkit.R.string.rc_plugin_image);
  }

  @Override
  public void onClick(Fragment fragment, RongExtension extension) {
    // Stored before the permission check, so the fragment is replaced even when no selector is
    // opened.
    this.fragment = fragment;
    String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
    // When this returns false, nothing is launched, and the type and target keep their values from
    // the previous click.
    if (PermissionCheckUtil.requestPermissions(fragment, permissions)) {
      conversationType = extension.getConversationType();
      targetId = extension.getTargetId();
      Intent intent = new Intent(fragment.getActivity(), SmPictureSelectorActivity.class);
      // Passing this plugin to the extension ties the selector's result to this plugin's
      // onActivityResult.
      extension.startActivityForPluginResult(intent, 23, this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a null intent is skipped; the request and result codes are not checked.
    if (data != null) {
      boolean isSourcePhoto = data.getBooleanExtra("sendOrigin", false);
      ArrayList<Uri> uriList = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
      // Conversation types other than private and chat room fall through with no action.
      if(conversationType.equals(Conversation.ConversationType.PRIVATE)){
        ChatRoomImageSender.getInstance().sendImages(conversationType, targetId, uriList, isSourcePhoto);
        // The "RC:ImgMsg" typing status goes to the same target right after the images are handed
        // to the sender.
        RongIMClient.getInstance().sendTypingStatus(conversationType,targetId, "RC:ImgMsg");
      }else if (conversationType.equals(Conversation.ConversationType.CHATROOM) && this.fragment instanceof UriFragment) {
        ((LiveChatRoomFragment)this.fragment).onImageResult((ArrayList<Uri>) uriList, isSourcePhoto);
      }
    }
  }
}
