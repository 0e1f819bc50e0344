/*
 * Uploads a list of local image files at once, one asynchronous task per path, and joins the
 * server replies into a single '#'-separated string for a listener. setImageFile builds the tasks
 * and an optional progress dialog, and execute then shows the dialog and starts every task. Each
 * task does its file and network work on the RxJava io scheduler and delivers progress, success,
 * error and completion callbacks on the Android main thread. The manager's shared fields finalUrl,
 * finishCount and uploadDialog are touched only from those main-thread callbacks, so they need no
 * locking.
 */
package com.galbedex.base.model.net.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.Formater;
import com.galbedex.base.views.widget.dialog.UploadDialog;
import com.galbedex.net.base.GZIPUtil;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.loader.BitmapUtil;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传，支持多个文件同时上传
 */
public class FileUploadTaskManager {
    /**
     * Holds one task per path passed to setImageFile; each call appends and nothing removes
     * entries.
     */
    private ArrayList<UploadTask> taskList = new ArrayList<>();

    /**
     * Replies of successful tasks joined with '#' in the order the uploads finish, not list order;
     * stays null if every task fails, and is then passed to onTaskComplete as null.
     */
    private String finalUrl;
    /**
     * Counts tasks that ended by success or by error; capped at the size of the path list.
     */
    private int finishCount;
    private UploadDialog uploadDialog;
    private OnTaskCompleteListener onTaskCompleteListener;
    private Context mContext;
    private String fileType;
    /**
     * Used as the uploaded file name's extension and as the switch in uploadImage; setImageFile
     * always picks IMG.
     */
    public static final String IMG = ".jpg";
    public static final String VIDEO = ".mp4";
    public static final String VOICE = ".voice";
    /**
     * FAIL is the result uploadImage returns for a failed upload, and the task observable turns it
     * into an error.
     */
    protected static String SUCCESS = "success";
    protected static String FAIL = "fail";
    /**
     * Stays false with the one-argument constructor, so no dialog is created and every dialog call
     * below is skipped.
     */
    private boolean showUploadDialog;

    public FileUploadTaskManager(Context mContext) {
        this.mContext = mContext;
    }

    public FileUploadTaskManager(Context mContext, boolean showDialog) {
        this.mContext = mContext;
        this.showUploadDialog = showDialog;
    }

    public void setOnTaskCompleteListener(OnTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }

    /**
     * Each task's dialog row is addressed by its index in the list (viewId), which is also the
     * index reported to onError.
     */
    public void setImageFile(List<String> url) {
        fileType = IMG;
        if (showUploadDialog) {
            uploadDialog = new UploadDialog(mContext, url);
        }
        for (int i = 0; i < url.size(); i++) {
            final int viewId = i;
            taskList.add(new UploadTask(url.get(i), fileType) {
                @Override
                protected void publishProgress(int value) {
                    if (uploadDialog != null) {
                        uploadDialog.getProgressViewpro(viewId).setProgress(value);
                        uploadDialog.getProgressViewTextView(viewId).setText(value + "%");
                    }
                }

                @Override
                protected void uploadSuccess(String str) {
                    // Example: replies "a" then "b" give finalUrl "a#b".
                    if (TextUtils.isEmpty(finalUrl)) {
                        finalUrl = str;
                    } else {
                        finalUrl = finalUrl + "#" + str;
                    }

                    if (uploadDialog != null) {
                        uploadDialog.getProgressView(viewId).setViewHide();
                    }
                    Log.d("upload", "上传成功" + viewId);
                }

                @Override
                protected void uploadError(Throwable e) {
                    if (uploadDialog != null) {
                        uploadDialog.getProgressViewTextView(viewId).setText("失败");
                    }
                    if (onTaskCompleteListener != null) {
                        onTaskCompleteListener.onError(e, viewId);
                    }
                    // The call resolves to the task's own stop(), because the UploadTask member
                    // hides the outer one, so only this task's subscription is disposed and the
                    // other uploads continue.
                    stop();
                }

                @Override
                protected void onComplete() {
                    // A failed task reaches here too, through the subscriber's onError, so the
                    // listener fires once every task has ended. Example: three paths with one
                    // failure give finishCount 3 and onTaskComplete receives the two successful
                    // replies joined by '#'.
                    if (finishCount < url.size()) {
                        finishCount++;
                    }

                    if (finishCount >= url.size()) {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        if (onTaskCompleteListener != null) {
                            onTaskCompleteListener.onTaskComplete(finalUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * Must follow setImageFile; before it, taskList is empty and no dialog exists, so nothing
     * happens.
     */
    public void execute() {
        if (uploadDialog != null) {
            uploadDialog.show();
        }
        for (UploadTask task : taskList) {
            task.execute();
        }
    }

    /**
     * Ignores tasks that do not belong to this manager.
     */
    public void stop(UploadTask task) {
        if (taskList.contains(task)) {
            task.stop();
        }
    }

    public void stop() {
        for (UploadTask task : taskList) {
            task.stop();
        }
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * index is the failed file's position in the list given to setImageFile.
     */
    public interface OnTaskCompleteListener {
        void onTaskComplete(String str);

        void onError(Throwable e, int index);
    }

    /**
     * The observable is built once in the constructor and is cold, so each execute call subscribes
     * again and runs uploadImage again.
     */
    public static abstract class UploadTask {
        private static final int IMAGE_SIZE = 1024;
        private Observable<String> observable;
        private InputStream fStream;
        private long totalSize;
        private String fileType;
        private Disposable subscription;

        public UploadTask(final String file, String fileType) {
            this.fileType = fileType;
            // Runs uploadImage on the subscribing thread. A FAIL result is thrown, and
            // Observable.create catches it and routes it to onError instead of onNext.
            observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String result = uploadImage(file);
                    if (TextUtils.equals(FAIL, result)) {
                        throw Exceptions.propagate(new ReturnJsonCodeException("图片上传失败"));
                    } else {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }
            });
        }

        public void execute() {
            // The upload runs on the io scheduler and all callbacks come on the main thread, which
            // is why the subclass hooks may update dialog views directly.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onSubscribe(Disposable s) {
                    subscription = s;
                }

                @Override
                public void onNext(String url) {
                    uploadSuccess(url);
                }

                @Override
                public void onError(Throwable e) {
                    uploadError(e);
                    // This calls the subscriber's own onComplete, so the task's onComplete hook
                    // runs after an error as well as after a success.
                    onComplete();
                }

                @Override
                public void onComplete() {
                    UploadTask.this.onComplete();
                }
            });
        }

        /**
         * Has no effect before execute, because subscription is only set in onSubscribe.
         */
        public void stop() {
            if (subscription != null) {
                subscription.dispose();
            }
        }

        // 上传
        private String uploadImage(String path) {
            // Loads the file into fStream and streams its bytes as the POST body. It returns the
            // reply text, FAIL when the reply is "0" or any exception occurs, or null when no
            // input stream was opened.
            Bitmap bitmap;
            String widthAndheight = "";
            if (fileType.equals(IMG)) {
                //压缩处理
                bitmap = BitmapFactory.decodeFile(BitmapUtil.bitmapScaled(path, IMAGE_SIZE, IMAGE_SIZE));
                //高宽
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Example: an 800x600 result gives "[800x600]", which becomes part of the uploaded
                // file name.
                widthAndheight = "[" + width + "x" + height + "]";
                //转字节流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Images are re-encoded as JPEG at quality 100 after scaling toward 1024x1024
                // (IMAGE_SIZE), and the bytes are kept in memory.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                fStream = new ByteArrayInputStream(baos.toByteArray());
            } else {
                try {
                    // Other types are read straight from disk; a missing file is only logged and
                    // leaves fStream unset.
                    fStream = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // 上传后图片名称带上长和宽
            String newFileName = "cli_" + "a_" + Formater.formatAsNumbShort() + new Random().nextInt(1000) + widthAndheight + fileType;
            // The generated name (prefix, Formater value, a random 0–999, optional size tag,
            // extension) travels as the fileName query parameter.
            String url = NetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=smfiles&fileSize=sm&fileName=" + newFileName;
            if (fStream == null) {
                return null;
            }
            String uploadUrl = addAndroidCheck(url);

            // A fresh random boundary is declared in the Content-Type header, and the loop below
            // writes the file bytes directly to the body.
            String BOUNDARY = UUID.randomUUID().toString();
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型
            DataOutputStream dos = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL myurl = new URL(uploadUrl);
                conn = (HttpURLConnection) myurl.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");//设置编码
                conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
                dos = new DataOutputStream(conn.getOutputStream());

                byte[] buf = new byte[IMAGE_SIZE];
                int len = 0;
                // For the in-memory JPEG, available() is the full length. Example: 3000 bytes read
                // with the 1024-byte buffer report 34, 68 and 100 percent.
                int total = fStream.available();
                while ((len = fStream.read(buf)) != -1) {
                    dos.write(buf, 0, len);
                    totalSize += len;
                    // Each chunk posts its percentage to the main thread through a one-item
                    // Observable, so progress updates arrive asynchronously and can trail the
                    // upload.
                    Observable.just((int) (totalSize * 100 / total))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber<Integer>() {
                                @Override
                                public void onNext(Integer value) {
                                    // 更新进度
                                    publishProgress(value);
                                }
                            });
                }

                dos.flush();
                String result = "";
                // 读取服务器相应流  :读取返回数据
                is = conn.getInputStream();
                //判断是否是压缩格式
                if (uploadUrl.contains("is_zip=1")) {
                    // The reply is gzip-decoded only when the URL contains is_zip=1.
                    byte[] ret = GZIPUtil.unzip(is);
                    result = new String(ret);
                } else {
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader bfr = new BufferedReader(isr);
                    String line = null;
                    StringBuilder jsonBuf = new StringBuilder();
                    while ((line = bfr.readLine()) != null) {
                        jsonBuf.append(line);
                    }
                    bfr.close();
                    // Lines are joined without separators; a reply of exactly "0" is mapped to
                    // FAIL.
                    if ("0".equals(jsonBuf.toString())) {
                        result = FAIL;
                    } else {
                        result = jsonBuf.toString();
                        is.close();
                    }
                }

                return result;
            } catch (Exception e) {
                // Any failure while connecting, writing or reading becomes FAIL, which the
                // observable turns into onError.
                return FAIL;
            } finally {
                // Each resource is closed independently of the request outcome; a close failure is
                // only logged.
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (fStream != null) {
                        fStream.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Leaves the URL alone if "clientType=" appears after its first character. Otherwise it
         * appends with '&' when a '?' is present, else with '?'. Example: "x.html?a=1" becomes
         * "x.html?a=1&clientType=1&versionCode=1".
         */
        protected String addAndroidCheck(String url) {
            if (url.indexOf("clientType=") > 0) {
                return url;
            }
            if (url.indexOf("?") > 0) {
                url = url + "&clientType=1&versionCode=1";
            } else {
                url = url + "?clientType=1&versionCode=1";
            }
            return url;
        }


        /**
         * No-op hooks for subclasses; all are called on the main thread.
         */
        protected void publishProgress(int value) {
        }

        protected void onComplete() {
        }

        protected void uploadError(Throwable e) {
        }

        protected void uploadSuccess(String str) {
        }
    }

    /**
     * Sends one synchronous OkHttp multipart request with fixed uid and content fields plus one
     * "file" part per path, named after the text following the last '/'. Returns the body on a 2xx
     * reply, or null on any other status or an IOException. Must run off the main thread.
     */
    private String post(List<String> imgs) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM).addFormDataPart("uid", "1066789").addFormDataPart("content", "文件文件");
        for (String s : imgs) {
            File f = new File(s);
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), f);
            multipartBuilder.addPart(Headers.of("Content-Disposition",
                    "form-data; name=\"file\"; filename=\"" + s.substring(s.lastIndexOf("/") + 1, s.length()) + "\""), body);
        }

        Request request = new Request.Builder()
                .url(com.galbedex.base.config.NetConfig.GET_URL_NEW + "dynamics/adddynamics")
                .post(multipartBuilder.build())
                .build();
        try {
            final Response response = OkHttpUtil.getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String s = response.body().string();
                return s;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
