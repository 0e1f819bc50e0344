package com.galbedex.base.views.photo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照、选图的入口（TakePhotoUtil 调用），得到的图片交回给页面。
 */
public interface ITakePhoto {

    /**
     * 拍照，照片存到 outPutUri
     */
    void onPickFromCapture(Uri outPutUri);

    /**
     * 拍照后按 options 裁剪，结果存到 outPutUri
     */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /**
     * 从相册选一张图，按 options 裁剪后存到 outPutUri
     */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /**
     * 从相册选多张图，最多 limit 张
     */
    void onPickMultiple(int limit);

    /**
     * 接收结果的页面（BaseActivity、BaseFragment），子类覆写需要的方法。
     */
    interface Receiver {

        /**
         * 拍照、选图（裁剪）得到的图片路径
         */
        default void onGetPhoto(List<String> photos) {
        }

        /**
         * 图片页（查看、删除）返回的保留下来的图片路径，替换原来的列表
         */
        default void onModifyPhoto(ArrayList<String> photos) {
        }
    }
}
