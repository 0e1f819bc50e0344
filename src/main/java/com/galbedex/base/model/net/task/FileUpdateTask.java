/*
 * Uploads one local file, either an image re-encoded as JPEG or an AMR audio file sent as-is, by a
 * blocking HTTP POST to an upload URL built on NetConfig.GET_URL_NEW. run() calls fileUpload(),
 * which builds the URL, streams the bytes, reads the response text and returns it, or returns the
 * FAIL string on any error. run() then reports that outcome to the listener. All the I/O and both
 * listener callbacks happen on whatever thread runs this task.
 */
package com.galbedex.base.model.net.task;

import android.graphics.Bitmap;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.util.Formater;
import com.galbedex.base.views.utils.ImageUtil;
import com.galbedex.net.base.GZIPUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

public class FileUpdateTask implements Runnable {
    /**
     * fileUpload matches fileType against these two values with equals, so any other extension
     * string makes it return FAIL without opening a connection.
     */
    public static String IMG=".jpg";
    public static String AMR=".amr";
    private String fileType;
    private String filePath;
    /**
     * Sentinel returned on error; run() compares against it by value, so a server response whose
     * text is exactly "fail" is also reported through onFailed.
     */
    protected static String FAIL = "fail";
    private OnUpdateCompleteListener listener;


    /**
     * construct
     * @param fileType : IMG|AMR
     * @param filePath : local file path
     * @param listener : fileUpload complete listener
     */
    public FileUpdateTask(String fileType,String filePath,OnUpdateCompleteListener listener) {
        this.listener = listener;
        this.fileType=fileType;
        this.filePath=filePath;
    }


    @Override
    public void run() {
        // With a null fileType nothing is uploaded and neither listener callback fires.
        if(fileType!=null) {
            String result = fileUpload();
            if (FAIL.equals(result)) {
                if (listener != null) {
                    listener.onFailed(new Throwable(result));
                }
            } else {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }
        }
    }

    private String fileUpload() {
        // 上传文件
        String result = null;
        DataOutputStream dos = null;
        InputStream is = null;
        HttpURLConnection con = null;
        InputStream ins = null;
        byte[] bytes = new byte[1024];

        String uploadUrl=null;
        String prefixImg = "cli_a_";
        Bitmap img = null;

        try {
            if (IMG.equals(fileType)) {
                // Builds the server-side name as the "cli_a_" prefix, then the Formater output,
                // then a random number from 0 to 999, then ".jpg".
                uploadUrl = NetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=smfiles&fileName="
                        + prefixImg
                        + Formater.formatAsNumbShort() + new Random().nextInt(1000)
                        + fileType;
                // If this yields null, the compress call below throws, and the catch turns that
                // into FAIL.
                img = ImageUtil.getimageIo(filePath);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes the whole bitmap as JPEG at quality 100 into memory, so the full
                // encoded image is held as a byte array before it is sent.
                img.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                is = new ByteArrayInputStream(baos.toByteArray());

            } else if (AMR.equals(fileType)) {
                    // Unlike the image branch, the audio name has no prefix or random part, and
                    // the file bytes are streamed directly from disk.
                    uploadUrl = NetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=artwork&fileName="
                            + Formater.formatAsNumbShort() + fileType;
                File f = new File(filePath);
                is = new FileInputStream(f);
            } else {
                return FAIL;
            }
            // Every upload URL already contains "?", so addAndroidCheck appends its client
            // parameters with "&".
            URL url = new URL(addAndroidCheck(uploadUrl));
            String uuid = java.util.UUID.randomUUID().toString();
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + uuid);
            dos = new DataOutputStream(con.getOutputStream());
            int count = 0;
            // Copies the source into the request body in chunks of up to 1024 bytes, using the
            // buffer declared above.
            while ((count = is.read(bytes)) != -1) {
                dos.write(bytes, 0, count);
            }
            dos.flush();
            // HttpURLConnection throws an IOException here for error statuses of 400 and above, so
            // an HTTP error response also ends up as FAIL.
            ins = con.getInputStream();
            if (uploadUrl.contains("is_zip=1")) {
                result = new String(GZIPUtil.unzip(ins));// 解压操作
            } else {
                // Reads the response with the platform default charset and joins the lines with no
                // separator, so any line breaks in the response are lost.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(ins));
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                result = sb.toString();
                ins.close();
            }
        } catch (Exception e) {
            // Any exception, from reading the file through to reading the response, is reduced to
            // the FAIL string and the exception itself is dropped.
            result = FAIL;
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (ins != null) {
                    ins.close();
                }
                if (con != null) {
                    con.disconnect();
                }
                if (img != null) {
                    if (!img.isRecycled()) {
                        img.recycle();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Appends the client parameters only when "clientType=" does not already appear after the
     * first character. For example, "h/a.html?x=1" becomes
     * "h/a.html?x=1&clientType=1&versionCode=1", while "h/a.html" gets
     * "?clientType=1&versionCode=1".
     */
    protected String addAndroidCheck(String url) {
        if (url.indexOf("clientType=") > 0) {
            //只在url没有clientType参数的时候才拼接
            return url;
        }
        return url + (url.indexOf("?") > 0 ? "&" : "?") + "clientType=1&versionCode=1";
    }
    /**
     * Receives the outcome of run(): onSuccess gets the response text, and onFailed gets a
     * Throwable whose message is the FAIL string.
     */
    public interface OnUpdateCompleteListener {
        public void onSuccess(String result);

        public void onFailed(Throwable e);
    }
}
