package com.galbedex.base.util;

import android.text.TextUtils;

import com.galbedex.base.config.NetConfig;
import com.galbedex.net.tool.ExceptionUtl;

/**
 * 网络地址工具：把服务器给出的图片、文件路径补全为完整地址。
 * The server gives media as paths relative to its media folder, which sits under the backend's
 * base address (NetConfig.GET_URL_NEW, e.g. "http://host/sm/") as "media/". Full addresses
 * ("http://...", "https://...", "file://...", "content://...") are kept as they are.
 */
public class HttpStringUtil {

    private static final String MEDIA_FOLDER = "media/";

    /**
     * 图片、文件的完整地址，如 "2018/03/a.jpg" 得到 "http://host/sm/media/2018/03/a.jpg"。
     * Null and empty paths are returned unchanged.
     */
    public static String getImageRealUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String trimmed = path.trim();
        if (trimmed.contains("://")) {
            return trimmed;
        }
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        String base = NetConfig.GET_URL_NEW;
        if (base == null) {
            base = "";
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        return base + MEDIA_FOLDER + trimmed;
    }

    /**
     * 原图（高清）的完整地址。The server keeps one file per image, so this is the same full address
     * as getImageRealUrl, and calling it on a full address again leaves it unchanged.
     */
    public static String getHDImageRealUrl(String path) {
        return getImageRealUrl(path);
    }

    /**
     * 网络请求异常的提示文字。
     */
    public static String catchTheError(Throwable e) {
        return ExceptionUtl.catchTheError(e);
    }
}
