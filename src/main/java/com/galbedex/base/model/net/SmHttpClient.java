/*
 * Supplies the common query parameters and sends plain OkHttp requests through the client held by
 * OkHttpUtil. getInitParamsMap starts every parameter map with platform, version name and channel.
 * The channel is looked up once by getChannel and then kept in a static field for later calls. The
 * async methods only build a Request and enqueue it, so they return at once, and every result,
 * failures included, reaches the given Callback.
 */
package com.galbedex.base.model.net;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.config.NetConfig;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.sm.db.entity.UserSystem;
import com.mcxiaoke.packer.helper.PackerNg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 直接用 OkHttp 发出的请求（共用 OkHttpUtil 的客户端），以及每个请求都带的公共参数。
 * 地址由调用方用 NetConfig.GET_URL_NEW 拼出；回调在 OkHttp 的线程上执行，
 * OkHttpUICallBack、OkHttpListUICallBack、UICallback 再把结果切到主线程。
 */
public class SmHttpClient {

    /** 公共参数：平台 */
    public static final String PARAM_PLATFORM = "platform";
    /** 公共参数：应用版本名 */
    public static final String PARAM_VERSION = "version";
    /** 公共参数：渠道 */
    public static final String PARAM_CHANNEL = "channel";

    private static final String PLATFORM_ANDROID = "android";

    /**
     * Cached channel, null until getChannel first runs with a non-null context; it is read and
     * written only inside the synchronized getChannel.
     */
    private static String channel;

    private SmHttpClient() {
    }

    /**
     * 每次返回一个新的参数表，里面已放好公共参数（平台、版本名、渠道），调用方再放入自己的参数；
     * 同名的键由调用方的值覆盖。
     */
    public static Map<String, String> getInitParamsMap() {
        Map<String, String> params = new HashMap<>();
        // The context may be null here; getChannel then answers BaseConfig.DEFAULT_CHANNEL without
        // caching it, so a later call can still read the real channel.
        Context context = SmApplication.getBaseContext();
        params.put(PARAM_PLATFORM, PLATFORM_ANDROID);
        params.put(PARAM_VERSION, AppUtil.getAppVersionName(context));
        params.put(PARAM_CHANNEL, getChannel(context));
        return params;
    }

    /**
     * 异步 GET，结果交给 callback
     */
    public static void executeGET(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        // enqueue returns immediately; OkHttp later calls either onFailure or onResponse on its
        // own thread.
        OkHttpUtil.getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * 同步 GET（不要在主线程调用），返回的 Response 由调用方读取并关闭；非 2xx 时抛出 IOException
     */
    public static Response executeGET(String url) throws IOException {
        return OkHttpUtil.executeGET(url);
    }

    /**
     * 异步 POST，body 一般是 FormBody，结果交给 callback
     */
    public static void executePost(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpUtil.getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * 上传原图（不压缩）到服务器的头像目录，文件名用 fileName。服务器成功时返回文件的地址文本。
     * 与 FileUploadManager 用同一个上传接口，上传类别为 head。
     */
    public static void uploadFileToServerOriginal(String filePath, String fileName, UserSystem user, Callback callback) {
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody);
        // Without a user the form carries only the file part, with no appuserId.
        if (user != null) {
            body.addFormDataPart("appuserId", String.valueOf(user.getUserId()));
        }
        // fileName goes both into the multipart part and into the query string, appended as given.
        String url = NetConfig.GET_URL_NEW
                + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=head&fileName=" + fileName;
        Request request = new Request.Builder().url(url).post(body.build()).build();
        OkHttpUtil.getOkHttpClient().newCall(request).enqueue(callback);
    }

    private static synchronized String getChannel(Context context) {
        if (channel == null && context != null) {
            String market = PackerNg.getMarket(context, BaseConfig.DEFAULT_CHANNEL);
            // An empty market string is treated like no market and also falls back to the default.
            channel = TextUtils.isEmpty(market) ? BaseConfig.DEFAULT_CHANNEL : market;
        }
        // Covers calls made with a null context before anything has been cached.
        return channel == null ? BaseConfig.DEFAULT_CHANNEL : channel;
    }
}
