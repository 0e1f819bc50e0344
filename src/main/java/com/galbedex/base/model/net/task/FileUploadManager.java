/*
 * Uploads several image files one after another on the RxJava io scheduler, sending each one as an
 * OkHttp multipart request. Non-GIF images are first scaled to fit IMAGE_SIZE. The response bodies
 * are joined with "#" and delivered once, on the Android main thread, to
 * ProgressListener.onSuccess. Upload progress is summed across all files by an interceptor-driven
 * listener and reported against the total size of the original files.
 */
package com.galbedex.base.model.net.task;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.util.Formater;
import com.galbedex.net.base.OkHttpUtil;
import com.galbedex.net.loader.BitmapUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * 文件上传类
 */
@Deprecated
public class FileUploadManager {

	/**
	 * Passed to BitmapUtil.bitmapScaled as both the width and the height bound, so GIFs are the
	 * only images sent without scaling.
	 */
	private static final int IMAGE_SIZE = 1024;

	/**
	 * 上传图片
	 *
	 * @param filePathsArray
	 *            图片路径
	 * @param callback
	 *            回调
	 */
	public static void uploadImages(List<String> filePathsArray, final ProgressListener callback) {
		// Paths that are not existing regular files are dropped silently, and the size total
		// counts only the original, unscaled files that remain.
		final List<File> files = new ArrayList<>();
		long total = 0;
		for (String filePath : filePathsArray) {
			File file = new File(filePath);
			if(file.isFile()){
				files.add(file);
				total += file.length();
			}
		}
		final long finalTotal = total;
		io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				InterceptorProgressListener listener = new InterceptorProgressListener() {
					long length = 0;

					@Override
					public void onProgress(long responsed, long total, boolean done) {
						// Accumulates byte counts across every file, so done is true only when the
						// running sum exactly equals finalTotal.
						length += responsed;
						callback.onProgress(length, finalTotal, length == finalTotal);
					}
				};

				String picPath = "";
				StringBuilder builder = new StringBuilder();
				String uploadUrl;
				for (File file : files) {
					if (file.getPath().endsWith(".gif")) {
						picPath = file.getPath();
					} else {
						picPath = BitmapUtil.bitmapScaled(file.getPath(), IMAGE_SIZE, IMAGE_SIZE);
					}
					File uploadFile = new File(picPath);
					//上传文件拼接
					okhttp3.MultipartBody.Builder requestBody = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);

					RequestBody body = RequestBody.create(MediaType.parse("image/*"), uploadFile);

					// Server-side name is "cli_a_", then the Formater output, then a random number
					// from 0 to 999, then "_" and the local file name; the same name is used in
					// the form part and in the URL.
					String userUrl = "cli_a_" + Formater.formatAsNumbShort() + new Random().nextInt(1000) + "_" + uploadFile.getName();
					requestBody.addFormDataPart("file", userUrl, body);

					//外网上传地址
					uploadUrl= NetConfig.GET_URL_NEW + "and_clt_upload.html?doAction=androidUploadFile&uploadCategory=artwork&fileName=" + userUrl;
					Request request = new Request.Builder()
							.url(uploadUrl)
							.post(requestBody.build())
							.tag(uploadFile)
							.build();
					// Derives a fresh client for each file from the shared one, adding the
					// progress interceptor and a 5-second read timeout. execute() blocks the io
					// thread, and any IOException it throws ends the loop and reaches onError.
					okhttp3.Response response = OkHttpUtil.getOkHttpClient().newBuilder()
							.addInterceptor(new UploadInterceptor(listener))
							.readTimeout(5000, TimeUnit.MILLISECONDS)
							.build()
							.newCall(request)
							.execute();

					// An unsuccessful response adds nothing to the result, not even a separator,
					// so the output has fewer parts than there were files.
					if (response.isSuccessful()) {
						// 结果之间以"#"分隔，最后一个不加
						if (files.indexOf(file)==(files.size()-1)) {
							builder.append(response.body().string());
						}else{
							builder.append(response.body().string());
							builder.append("#");
						}
					}
				}
				// Emits exactly one joined string, even if it is empty, for example when no path
				// was a regular file.
				e.onNext(builder.toString());
				e.onComplete();
			}
		}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
		observeOn(AndroidSchedulers.mainThread()).
		subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable d) {
				// Hands the Disposable to the caller, which can dispose of it to drop delivery of
				// the result.
				callback.onSubscribe(d);
			}

			@Override
			public void onNext(String value) {
				callback.onSuccess(value);
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Callbacks for uploadImages; onSubscribe, onSuccess and onError run on the main thread.
	 */
	public interface ProgressListener {
		void onSubscribe(Disposable d);

		void onProgress(long bytesRead, long contentLength, boolean done);

		void onSuccess(String result);

		void onError(Throwable e);
	}

	/**
	 * Provides empty defaults for everything except onSuccess, which subclasses must still
	 * implement.
	 */
	public static abstract class SimpleProgressListener implements ProgressListener {
		@Override
		public void onSubscribe(Disposable d) {
		}

		@Override
		public void onProgress(long bytesRead, long contentLength, boolean done) {
		}

		@Override
		public void onError(Throwable e) {
		}
	}

}
