/*
 * Keeps video message files in a per-user folder under the app's files directory: videos go in
 * <filesDir>/<current user id>/video/local/ and thumbnails in .../video/thumbnail/, both named
 * after the message id. encodeMessage copies a file: video into that folder. It copies a file:
 * thumbnail as well, or shrinks and re-encodes it when it is large, then points the message's Uris
 * at the copies. decodeMessage looks for files under the same names and points the model at any
 * that exist. obtainVideoUri supplies the shared root, so both methods depend on the same
 * signed-in user id.
 */
package com.galbedex.sm.module.im.itemprovider.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.message.MessageHandler;
import io.rong.message.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SmVideoMessageHandler extends MessageHandler<SmVideoMessage> {

    private static final String VIDEO_THUMBNAIL_PATH = "/video/thumbnail/";      //缩略图存放路径
    private static final String VIDEO_LOCAL_PATH = "/video/local/";  //本地视频文件存放路径

    /**
     * Thumbnails wider or taller than 240 are scaled down and saved as JPEG at quality 30; smaller
     * ones are copied as they are.
     */
    private static int THUMB_COMPRESSED_SIZE = 240; // 压缩后大小
    private static int THUMB_COMPRESSED_QUALITY = 30; // 压缩后质量
    private static int THUMB_COMPRESSED_MIN_SIZE = 100; //压缩长或者宽最小尺寸

    public SmVideoMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(Message message, SmVideoMessage model) {

        // The root includes the current user id, so these paths differ when another user is signed
        // in.
        Uri fileUri = obtainVideoUri(getContext());

        String localVideoName = message.getMessageId() + ".mp4";

        // An id of 0 falls back to the sent time for the video name, e.g. 12345.mp4. The thumbnail
        // name below has no such fallback and stays 0.jpg.
        if (message.getMessageId() == 0) {
            localVideoName = message.getSentTime() + ".mp4";
        }

        // fileUri is a plain path parsed as a Uri, so toString gives back the path itself and
        // concatenation builds file paths.
        String thumbPath = fileUri.toString() + VIDEO_THUMBNAIL_PATH;
        String localPath = fileUri.toString() + VIDEO_LOCAL_PATH;

        File localFile = new File(localPath + localVideoName);
        // Only files that exist are applied; otherwise the model keeps the Uris it was decoded
        // with.
        if (localFile.exists()) {
            model.setLocalUri(Uri.fromFile(localFile));
        }

        String thumbnailName = message.getMessageId() + ".jpg";
        final File thumbFile = new File(thumbPath + thumbnailName);

        if (thumbFile.exists()) {
            model.setThumbUri(Uri.fromFile(thumbFile));
        }
    }

    @Override
    public void encodeMessage(Message message) {
        // The message content must be an SmVideoMessage; any other content fails this cast.
        SmVideoMessage videoMessage = (SmVideoMessage)message.getContent();

        Uri fileUri = obtainVideoUri(getContext());

        //缩略图
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile below fill only outWidth and outHeight without
        // allocating a bitmap.
        options.inJustDecodeBounds = true;
        // Only file: thumbnails are handled; remote or scheme-less ones are left as they are.
        if (videoMessage.getThumbUri() != null && videoMessage.getThumbUri().getScheme() != null && videoMessage.getThumbUri().getScheme().equals("file")) {
            String thumbnailName = message.getMessageId() + ".jpg";

            File thumbnailFile = new File(fileUri.toString() + VIDEO_THUMBNAIL_PATH + thumbnailName);
            // A copy already saved for this message id is reused instead of being made again.
            if (thumbnailFile.exists()) {
                videoMessage.setThumbUri(Uri.parse("file://" + fileUri.toString() + VIDEO_THUMBNAIL_PATH + thumbnailName));
            } else {
                try {
                    String thumbPath = videoMessage.getThumbUri().toString().substring(5);
                    RLog.d("SmVideoMessageHandler", "beforeEncodeMessage Thumbnail not save yet! " + thumbPath);
                    BitmapFactory.decodeFile(thumbPath, options);
                    // Example: a 720x1280 thumbnail exceeds 240 and is shrunk, while a 200x150 one
                    // goes to the plain copy branch.
                    if (options.outWidth > THUMB_COMPRESSED_SIZE || options.outHeight > THUMB_COMPRESSED_SIZE) {
                        Bitmap thumbBmp = BitmapUtil.getThumbBitmap(getContext(), videoMessage.getThumbUri(), THUMB_COMPRESSED_SIZE, THUMB_COMPRESSED_MIN_SIZE);
                        if (thumbBmp != null) {

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            thumbBmp.compress(Bitmap.CompressFormat.JPEG, THUMB_COMPRESSED_QUALITY, bos);
                            byte[] bitmapdata = bos.toByteArray();
                            bos.close();
                            // The JPEG bytes go into the per-user thumbnail folder, and the
                            // message is then pointed at that file.
                            FileUtils.byte2File(bitmapdata, fileUri.toString() + VIDEO_THUMBNAIL_PATH, thumbnailName);
                            videoMessage.setThumbUri(Uri.parse("file://" + fileUri.toString() + VIDEO_THUMBNAIL_PATH + thumbnailName));

                            if (!thumbBmp.isRecycled()) {
                                // The bitmap is recycled once its bytes are saved, so it must not
                                // be used after this.
                                thumbBmp.recycle();
                            }
                        }
                    } else {
                        File file = new File(thumbPath);
                        // The copy is attempted only when file2byte returns bytes for the source.
                        // The Uri changes only if copyFile returns non-null.
                        if (FileUtils.file2byte(file) != null) {
                            String realPath = fileUri.toString() + VIDEO_THUMBNAIL_PATH;
                            if (FileUtils.copyFile(file, realPath, thumbnailName) != null) {
                                videoMessage.setThumbUri(Uri.parse("file://" + realPath + thumbnailName));
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // On either error the thumbnail Uri keeps its previous value.
                    e.printStackTrace();

                    RLog.e("SmVideoMessageHandler", "beforeEncodeMessage Not Base64 Content!");
                } catch (IOException e) {
                    e.printStackTrace();
                    RLog.e("SmVideoMessageHandler", "beforeEncodeMessage IOException");
                }
            }
        }

        // Unlike decodeMessage, this name has no sent-time fallback for id 0.
        String localVideoName = message.getMessageId() + ".mp4";
        if (videoMessage.getLocalUri() != null && videoMessage.getLocalUri().getScheme() != null && videoMessage.getLocalUri().getScheme().equals("file")) {
            File localFile = new File(fileUri.toString() + VIDEO_LOCAL_PATH + localVideoName);
            if (localFile.exists()) {
                videoMessage.setLocalUri(Uri.parse("file://" + fileUri.toString() + VIDEO_LOCAL_PATH + localVideoName));
            } else {
                // Strips "file:" the same way as for the thumbnail. A copy that returns null
                // leaves the local Uri unchanged.
                String path = videoMessage.getLocalUri().toString().substring(5);
                File file = new File(path);
                String realPath = fileUri.toString() + VIDEO_LOCAL_PATH;
                if (FileUtils.copyFile(file, realPath, localVideoName) != null) {
                    videoMessage.setLocalUri(Uri.parse("file://" + realPath + localVideoName));
                }
            }
        }
    }

    private static Uri obtainVideoUri(Context context) {
        // Returns a scheme-less Uri whose string is the absolute folder path; callers append
        // subfolders to it.
        String SDCardRoot = context.getFilesDir().getAbsolutePath();
        String targetId = NativeClient.getInstance().getCurrentUserId();
        return Uri.parse(SDCardRoot + File.separator + targetId);
    }
}
