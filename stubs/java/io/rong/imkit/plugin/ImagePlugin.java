/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's image plug-in. It asks for read
 * access, lets the user pick images with the system picker and sends them to the conversation.
 */
package io.rong.imkit.plugin;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ImagePlugin implements IPluginModule {

    private static final int REQUEST_PICK = 0x21;

    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image_selector);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_image);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionCheckUtil.requestPermissions(currentFragment, permissions)) {
            return;
        }
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // This opens the system picker through ACTION_GET_CONTENT and sends what comes back at
        // once, while the kit's own image plug-in opens the kit's picture-selector screen, with
        // its preview and choice of original size.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        extension.startActivityForPluginResult(intent, REQUEST_PICK, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || data == null || conversationType == null) {
            return;
        }
        List<Uri> images = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    images.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            images.add(data.getData());
        }
        if (!images.isEmpty()) {
            SendImageManager.getInstance().sendImages(conversationType, targetId, images, false);
        }
    }
}
