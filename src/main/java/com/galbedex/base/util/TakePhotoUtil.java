package com.galbedex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.chenenyu.router.Router;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.photo.CropOptions;
import com.galbedex.base.views.photo.ITakePhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 拍照、选图、裁剪与看图的入口。
 * Taking and picking go through the page's ITakePhoto, which hands the chosen files back to the
 * page. Viewing opens the image shower page; the image page (view, with delete) returns the kept
 * list through onImagePageActivityResult. Both pages read the list under EXTRA_IMAGES and the
 * first position under EXTRA_POSITION; the image page answers with the list under EXTRA_IMAGES.
 */
public class TakePhotoUtil {

    /** Request code of the image page. */
    public static final int REQUEST_CODE_IMAGE_PAGE = 0x7101;
    /** ArrayList&lt;String&gt; of image paths or addresses. */
    public static final String EXTRA_IMAGES = "images";
    /** Position of the image shown first. */
    public static final String EXTRA_POSITION = "position";

    private static final String PHOTO_DIR = "takephoto";

    public interface OnImageResultCallBack {
        void onResult(ArrayList<String> imagePaths);
    }

    /**
     * A new file for a photo or a cropped image, in the app's cache folder.
     */
    private static Uri newImageUri(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, PHOTO_DIR);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
    }

    /**
     * 拍照。
     */
    public static void takePhoto(Activity activity, ITakePhoto takePhoto) {
        takePhoto.onPickFromCapture(newImageUri(activity));
    }

    /**
     * 拍照并裁剪。
     */
    public static void takePhotoAndCrop(Activity activity, ITakePhoto takePhoto, CropOptions cropOptions) {
        takePhoto.onPickFromCaptureWithCrop(newImageUri(activity), cropOptions);
    }

    /**
     * 从相册选一张图并裁剪。
     */
    public static void pickImageAndCrop(Activity activity, ITakePhoto takePhoto, CropOptions cropOptions) {
        takePhoto.onPickFromGalleryWithCrop(newImageUri(activity), cropOptions);
    }

    /**
     * 从相册选多张图，最多 limit 张。
     */
    public static void pickImages(Activity activity, ITakePhoto takePhoto, int limit) {
        takePhoto.onPickMultiple(limit);
    }

    /**
     * 查看大图，从 position 张开始。
     */
    public static void openImagesShower(Context context, String[] images, int position) {
        Intent intent = imageShowerIntent(context, images, position);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openImagesShower(Context context, int position, String[] images) {
        openImagesShower(context, images, position);
    }

    public static void openImagesShower(Fragment fragment, String[] images, int position) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        Intent intent = imageShowerIntent(context, images, position);
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    private static Intent imageShowerIntent(Context context, String[] images, int position) {
        if (images == null || images.length == 0) {
            return null;
        }
        Intent intent = Router.build(ActivityRouterConfig.ACTIVITY_IMAGE_SHOWER).getIntent(context);
        if (intent == null) {
            return null;
        }
        intent.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(Arrays.asList(images)));
        intent.putExtra(EXTRA_POSITION, position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 打开图片页（可删除图片），结果由 onImagePageActivityResult 交回。
     */
    public static void openImageSelectPage(Activity activity, ArrayList<String> images, int position) {
        if (images == null || images.isEmpty()) {
            return;
        }
        Intent intent = Router.build(ActivityRouterConfig.ACTIVITY_IMAGE_PAGE).getIntent(activity);
        if (intent == null) {
            return;
        }
        intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, REQUEST_CODE_IMAGE_PAGE);
    }

    /**
     * 在 onActivityResult 中调用：图片页确认返回时，把保留下来的图片列表交给 callBack。
     */
    public static void onImagePageActivityResult(int requestCode, int resultCode, Intent data,
                                                 OnImageResultCallBack callBack) {
        if (requestCode != REQUEST_CODE_IMAGE_PAGE || resultCode != Activity.RESULT_OK || callBack == null) {
            return;
        }
        ArrayList<String> images = data == null ? null : data.getStringArrayListExtra(EXTRA_IMAGES);
        callBack.onResult(images == null ? new ArrayList<String>() : images);
    }
}
