/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the kit's file plug-in. The user picks a
 * file with the system picker; a copy is kept in this app's cache and sent as a file message.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePlugin implements IPluginModule {

    private static final int REQUEST_FILE = 0x22;

    private Context context;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.RECTANGLE);
        // A plain light gray square stands in for the icon here; the kit's own plug-in draws its
        // file icon from the kit's resources.
        icon.setColor(Color.LTGRAY);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        icon.setSize(size, size);
        return icon;
    }

    @Override
    public String obtainTitle(Context context) {
        // The title is fixed text here, whatever the device language, while the kit's plug-in
        // reads it from its string resources.
        return "文件";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        context = extension.getContext().getApplicationContext();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        extension.startActivityForPluginResult(intent, REQUEST_FILE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE || data == null || data.getData() == null || conversationType == null) {
            return;
        }
        Uri local = localCopy(data.getData());
        if (local == null) {
            return;
        }
        Message message = Message.obtain(targetId, conversationType, FileMessage.obtain(local));
        RongIM.getInstance().sendMediaMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
    }

    private Uri localCopy(Uri picked) {
        if ("file".equals(picked.getScheme())) {
            return picked;
        }
        String name = picked.getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(context.getCacheDir(), "rong_file");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File dest = new File(dir, name.replace('/', '_').replace(':', '_'));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(picked);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Uri.fromFile(dest);
        } catch (IOException | SecurityException e) {
            RLog.e("FilePlugin", "cannot copy " + picked + ": " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
