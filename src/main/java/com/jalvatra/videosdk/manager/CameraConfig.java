/*
 * Holds the settings and callbacks for a camera video recorder: recording time limits, sensor
 * orientation, the preview TextureView, the host Activity and where output files go. Only
 * orientation, the two time limits, the directory and the path travel through a Parcel, in one
 * fixed order. Views, the activity, listeners, prefix and the storage check flag fall back to
 * their defaults after unparceling. The output path is built lazily and cached until resetFilePath
 * clears it. Static helpers choose a video size near a target, convert dp to pixels and measure
 * touch distances.
 */
package com.jalvatra.videosdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CameraConfig implements Parcelable {

	/**
	 * Equals 2,097,152 (1024 * 1024 * 2).
	 */
	public final static int DEFAULT_VIDEO_BIT_RATE = 1024 * 1024 * 2;
	/**
	 * Seeds maxRecorderTime; setMaxRecorderTime replaces it per instance.
	 */
	public final static int MAX_DEFAULT_RECORDER_TIME = 10;
    public final static int CAMERA_BACK = 0;
    public final static int CAMERA_FRONT = 1;

    public final static int RECORDER_STATUS_IDLE = 0;
    public final static int RECORDER_STATUS_START = 1;
    public final static int RECORDER_STATUS_RECORDING = 2;
    public final static int RECORDER_STATUS_STOP = 3;
    public final static int RECORDER_STATUS_FAIL = 4;

    public final static int SWITCH_CAMERA = 5;
    private final static int PER_SECONDED = 20;

	private TextureView mTextureView;
	/**
	 * 相机传感器方向
	 */
	private int mSensorOrientation = 90;
	private int maxRecorderTime = MAX_DEFAULT_RECORDER_TIME;
	private int minRecorderTime = 2;
	private int TIME_KEEPING_PERIOD = 50;
	private boolean checkSdCard = true;
	private Activity mActivity;
	private String fileDir;
	private String filePath;
	private String filePrefix = "SM_VIDEO_";
    private OnVideoRecorderListener recorderListener;
    private AutoFocusCallBack onFocusCaptureCallback;
    private Camera.AutoFocusCallback autoFocusCallback;
    private OnCameraErrorStateListener stateListener;

    public CameraConfig() {
    }

    public CameraConfig(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change to one must be
	 * mirrored in the other or values shift into the wrong fields.
	 */
	protected CameraConfig(Parcel in) {
		mSensorOrientation = in.readInt();
		maxRecorderTime = in.readInt();
		minRecorderTime = in.readInt();
		fileDir = in.readString();
		filePath = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mSensorOrientation);
		dest.writeInt(maxRecorderTime);
		dest.writeInt(minRecorderTime);
		dest.writeString(fileDir);
		dest.writeString(filePath);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CameraConfig> CREATOR = new Creator<CameraConfig>() {
		@Override
		public CameraConfig createFromParcel(Parcel in) {
			return new CameraConfig(in);
		}

		@Override
		public CameraConfig[] newArray(int size) {
			return new CameraConfig[size];
		}
	};

    public static int dp2px(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies dp by the display density, then the cast truncates: 15 dp at
        // density 1.5 gives 22.5, returned as 22.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return (int) px;
    }

	/**
	 * Euclidean distance between two points, e.g. (0,0) and (3,4) gives 5.
	 */
	public static float getDistance(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return (float) Math.sqrt(x * x + y * y);
	}

	public void setSurfaceView(TextureView surfaceView) {
		this.mTextureView = surfaceView;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	public TextureView getSurfaceView() {
		return mTextureView;
	}

	public OnVideoRecorderListener getOnRecorderListener() {
		return recorderListener;
	}

	public void setOnRecorderListener(OnVideoRecorderListener onRecorderListener) {
		this.recorderListener = onRecorderListener;
	}

	public OnCameraErrorStateListener getStateListener() {
		return stateListener;
	}

	public void setStateListener(OnCameraErrorStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public int getSensorOrientation() {
		return mSensorOrientation;
	}

	public void setSensorOrientation(int sensorOrientation) {
		this.mSensorOrientation = sensorOrientation;
	}

	public int getMaxRecorderTime() {
		return maxRecorderTime;
	}

	public void setMaxRecorderTime(int time) {
		this.maxRecorderTime = time;
	}

	public int getMinRecorderTime() {
		return minRecorderTime;
	}

	public void setMinRecorderTime(int time) {
		this.minRecorderTime = time;
	}

	public AutoFocusCallBack getOnFocusCaptureCallback() {
		return onFocusCaptureCallback;
	}

	public void setOnFocusCaptureCallback(AutoFocusCallBack onFocusCaptureCallback) {
		this.onFocusCaptureCallback = onFocusCaptureCallback;
	}

	public boolean isCheckSdCard() {
		return checkSdCard;
	}

	public void setCheckSdCard(boolean checkSdCard) {
		this.checkSdCard = checkSdCard;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static Size getOptimalVideoSize(List<Size> preferredSizes, List<Size> supportedSizes, int width, int height) {
		Size videoSize = null;
		double targetRatio = (double) width / height;
		List<Size> sizes = null;
		// Suppose that preferred sizes has the same ratio with supported ones
		if (preferredSizes != null) {
			sizes = preferredSizes;
		} else {
			sizes = supportedSizes;
		}
		double minDifference = Double.MAX_VALUE;
		// Find closest ratio size
		for (Size size : sizes) {
			double ratio = (double) size.getWidth() / size.getHeight();
			if (Math.abs(ratio - targetRatio) <= 0.1) {
				if (Math.abs(size.getHeight() - height) < minDifference) {
					if (supportedSizes.contains(size)) {
						videoSize = size;
						minDifference = Math.abs(size.getHeight() - height);
					}
				}
			}
		}

		// Failed to find closest ratio size, just find the closest size
		if (videoSize == null) {
			minDifference = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.getHeight() - height) < minDifference) {
					if (supportedSizes.contains(size)) {
						videoSize = size;
						minDifference = Math.abs(size.getHeight() - height);
					}
				}
			}
		}

		return videoSize;
	}


	/**
	 * Same two-pass selection as getOptimalVideoSize, reading the public width and height fields
	 * of the legacy Camera.Size.
	 */
	public static Camera.Size getOptimalVideoSizeForKit(List<Camera.Size> preferredSizes, List<Camera.Size> supportedSizes, int width, int height) {
		Camera.Size videoSize = null;
		double targetRatio = (double) width / height;
		List<Camera.Size> sizes = null;
		// Suppose that preferred sizes has the same ratio with supported ones
		if (preferredSizes != null) {
			sizes = preferredSizes;
		} else {
			sizes = supportedSizes;
		}
		double minDifference = Double.MAX_VALUE;
		// Find closest ratio size
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) <= 0.1) {
				if (Math.abs(size.height - height) < minDifference) {
					if (supportedSizes.contains(size)) {
						videoSize = size;
						minDifference = Math.abs(size.height - height);
					}
				}
			}
		}

		// Failed to find closest ratio size, just find the closest size
		if (videoSize == null) {
			minDifference = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - height) < minDifference) {
					if (supportedSizes.contains(size)) {
						videoSize = size;
						minDifference = Math.abs(size.height - height);
					}
				}
			}
		}

		return videoSize;
	}

	/**
	 * 获取视频文件目录
	 */
	public String getFileDir() {
		// With no directory set, builds a "sm_video" folder under the activity's external cache,
		// or under its internal cache when external is unavailable, so an activity must be set
		// before the first call.
		if (TextUtils.isEmpty(fileDir)) {
			if (getActivity().getExternalCacheDir() != null) {
				fileDir = getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + "sm_video";
			} else {
				fileDir = getActivity().getCacheDir().getAbsolutePath() + File.separator + "sm_video";
			}
		}
		// Last resort when both cache paths gave an empty string.
		if (TextUtils.isEmpty(fileDir)) {
			fileDir = Environment.getDataDirectory().getPath();
		}
		return fileDir;
	}

	public String getFilePath() {
		return getVideoFilePath();
	}

	/**
	 * Clearing the cache makes the next getVideoFilePath call create a fresh timestamped file;
	 * without it every recording reuses the same path.
	 */
	public void resetFilePath() {
		this.filePath = "";
	}

	/**
	 * 设置视频文件保存路径
	 */
	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	/**
	 * 设置视频文件前缀
	 */
	public void setFilePrefix(String filePrefix) {
		this.filePrefix = filePrefix;
	}

	/**
	 * Returns the cached path if set. Otherwise it ensures the directory exists and creates an
	 * empty file named prefix + current millis + ".mp4", e.g. "SM_VIDEO_<millis>.mp4". The path is
	 * cached even when createNewFile threw, since the exception is only printed.
	 */
	public String getVideoFilePath() {
		if (!TextUtils.isEmpty(filePath)) {
			return filePath;
		}
		File file = new File(getFileDir());
		if (!file.exists()) {
			file.mkdirs();
		}

		File file2 = new File(file, filePrefix + System.currentTimeMillis() + ".mp4");
		if (!file2.exists()) {
			try {
				file2.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		filePath = file2.getAbsolutePath();
		return filePath;
	}

	/**
	 * Picks external storage when SmMediaHelper reports it available, otherwise internal storage.
	 * It invokes the callback once, synchronously, with true when the reported free size is at
	 * least 50. A null callback is replaced by the dialog-showing one.
	 */
	public void checkSdCard(final Context context, OnCheckSdCardMemorySizeCallback callback) {
		if (callback == null) {
			callback = showDialog();
		}

		if (SmMediaHelper.isExternalStorageAvailable()) {
			long size = SmMediaHelper.getAvailableExternalMemorySize(context);
			if (size >= 50) {//可用空间不足50时不能录像
				callback.onResult(true);
			} else {
				callback.onResult(false);
			}
		} else {
			if (SmMediaHelper.getAvailableInternalMemorySize(context) >= 50) {//可用空间不足50时不能录像
				callback.onResult(true);
			} else {
				callback.onResult(false);
			}
		}
	}

	/**
	 * Acts only on a false result. It posts to the UI thread because checkSdCard may run on
	 * another thread. The dialog cannot be cancelled, so the close button is the way out, and its
	 * dismissal finishes the activity.
	 */
	private OnCheckSdCardMemorySizeCallback showDialog() {
		return new OnCheckSdCardMemorySizeCallback() {
			@Override
			public void onResult(boolean isEnough) {
				if (!isEnough) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(getActivity()).setMessage("设备可用容量低，请清理手机空间再尝试录像").setCancelable(false)
									.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
										}
									}).setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									getActivity().finish();
								}
							}).show();
						}
					});

				}
			}
		};
	}

	/**
	 * Recording lifecycle events; onProgress passes the elapsed time as a float.
	 */
	public interface OnVideoRecorderListener {
		void onStart();

		void onProgress(float time);

		void onCompleted(File file);

		void onFailed(Exception e);
	}

	/**
	 * 相机与录制过程中的错误类型
	 */
	public enum Error {
		OPEN_CAMERA_FAIL, OPEN_CAMERA_MULTIPLE, CONFIGURATION_MAP_NULL, CAMERA_DISCONNECTED,CAMERA_OPEN_ERROR,PREVIEW_FAIL,
		RECODE_MEDIA_INIT_FAIL, RECODE_MEDIA_START_FAIL, CAMERA_PREVIEW_VIEW_NULL,SWITCH_CAMERA_FAIL
	}

	/**
	 * 相机在运行录制的过程中出现异常问题
	 */
	public interface OnCameraErrorStateListener {
		void onError(Error error);
	}

	/**
	 * 检查SD卡可用内存大小，返回true 或者false，用于判断是否可以录像
	 */
	public interface OnCheckSdCardMemorySizeCallback {

		void onResult(boolean isEnough);

	}

	/**
	 * 聚焦失败，成功，开始聚焦
	 */
	public interface AutoFocusCallBack {
		void onStart(float x, float y);

		void onFocusSuccess();

		void onFocusFail();
	}

}
