/*
 * An image view that plays a two-stage 3D card flip, plus scale and translate animations, and
 * reports the end of each through three callback interfaces. startRotate completes a relative
 * image path into a full address, then turns the card from flat to edge-on about its vertical
 * axis. When that ends, SwapViews is posted: it shows either the front, loaded from the address
 * over a placeholder, or the back, and then turns the remaining quarter from 270 to 360 degrees.
 * AniListener's code decides what each animation end does: 0 and 1 for the scale animations, 2 for
 * translations and 3 for the end of a flip. isRotated alternates on each flip and picks the face,
 * and the loaded bitmap is kept so the image can be reset, plain or mirrored, once animations are
 * cleared.
 */
package com.galbedex.sm.module.quesnews.ques.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galbedex.net.loader.ImageLoader;
import com.galbedex.net.loader.glide.ImageLoaderListener;
import com.galbedex.sm.module.quesnews.ques.R;

/**
 * 塔罗牌图片视图，支持翻转、缩放和平移动画
 */
public class RotateTarotImageView extends AppCompatImageView {

	private static final String TAG = "RotateTarotImageView";
	private Context mContext;
	/**
	 * The full image address built by startRotate; SwapViews reads it when showing the front face.
	 */
	private String tarotUrl;
	/**
	 * setRotated lets a caller resync the flip state, which otherwise flips on every startRotate.
	 */
	private boolean isRotated;
	private ScaleAnimationEndCallback callback;
	private RotateAnimationEndCallback rotateCallback;
	private TranslateAnimationEndCallback transCallback;
	/**
	 * Passed back unchanged in onScaleEnd; rotateIndex likewise goes back in onRotateEnd.
	 */
	protected int scaleIndex;
	private int rotateIndex;
	/**
	 * Set only when the loaded drawable is a BitmapDrawable; otherwise it keeps its previous
	 * value.
	 */
	private Bitmap loadedBitmap;

	public RotateTarotImageView(Context context) {
		super(context);
		mContext = context;
	}

	public RotateTarotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public RotateTarotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	public void setCallback(ScaleAnimationEndCallback callback, int index) {
		this.callback = callback;
		this.scaleIndex = index;
	}

	public void setTransCallback(TranslateAnimationEndCallback callback) {
		this.transCallback = callback;
	}

	public void setRotateCallback(RotateAnimationEndCallback callback, int index) {
		this.rotateCallback = callback;
		this.rotateIndex = index;
	}

	/**
	 * An empty argument keeps the previous tarotUrl. A path without an http: or https: scheme gets
	 * a fixed host prefix: one already containing "media" gets the prefix alone, and others also
	 * get a media/ segment, so "a.png" becomes the prefix plus media/a.png.
	 */
	public void startRotate(String tarotUrl) {
		if (!TextUtils.isEmpty(tarotUrl)) {
			if (!tarotUrl.startsWith("http:") && !tarotUrl.startsWith("https:")) {
				if (tarotUrl.contains("media")) {
					tarotUrl = "http://img.cards.example/sm/" + tarotUrl;
				} else {
					tarotUrl = "http://img.cards.example/sm/media/" + tarotUrl;
				}
			}
			this.tarotUrl = tarotUrl;

		}

		// The flip starts before isRotated toggles, so false leads to the front face (position 0)
		// and true to the back (position -1).
		if (isRotated) {
			applyRotation(-1, 0, 90);
		} else {
			applyRotation(0, 0, 90);

		}
		isRotated = !isRotated;
	}

	/**
	 * The animation is chosen from the current visibility. If the view is visible, code 0 is used
	 * and hides the view when it ends. Otherwise code 1 is used and makes the view visible at its
	 * start, so the animation can be drawn.
	 */
	public void startScale(int flag) {
		if (this.getVisibility() == View.VISIBLE) {
			Animation inAnim = null;
			inAnim = AnimationUtils.loadAnimation(mContext, R.anim.my_scale_in_action);
			inAnim.setAnimationListener(new AniListener(0));
			startAnimation(inAnim);
		} else {
			Animation inAnim = null;
			inAnim = AnimationUtils.loadAnimation(mContext, R.anim.my_scale_out_action);
			inAnim.setAnimationListener(new AniListener(1));
			startAnimation(inAnim);
		}

	}

	public void setRotated(boolean isRotated) {
		this.isRotated = isRotated;
	}

	/**
	 * Moves the view by currentX and currentY pixels over 500 ms. Fill-after keeps the moved frame
	 * drawn, and type comes back through onTranslateEnd.
	 */
	public void startTranslate(float currentX, float currentY, int type) {

		TranslateAnimation translate = new TranslateAnimation(0, currentX, 0, currentY);
		translate.setAnimationListener(new AniListener(2, type));
		translate.setFillAfter(true);
		translate.setDuration(500);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		startAnimation(translate);
	}

	/**
	 * Only the translate part carries the listener; it shares the set's 500 ms. The scale has no
	 * pivot given, so it scales toward the view's top-left corner.
	 */
	public void startTransScale(float currentX, float currentY, int type, float scale) {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setFillAfter(true);
		set.setDuration(500);
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.ABSOLUTE,
				currentX,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.ABSOLUTE,
				currentY);
		translate.setAnimationListener(new AniListener(2, type));
		set.addAnimation(translate);
		ScaleAnimation scaleAnim = new ScaleAnimation(1, scale, 1, scale);
		set.addAnimation(scaleAnim);
		this.setAnimation(set);
		set.startNow();
	}

	/**
	 * clearAnimation drops any fill-after transform, after which the view shows the kept bitmap,
	 * if one was loaded.
	 */
	public void cleanAnimAndRealBmp() {
		this.clearAnimation();
		if (loadedBitmap != null) {
			setImageBitmap(loadedBitmap);
		}
	}

	public void cleanAnimAndConvertBmp() {
		this.clearAnimation();
		if (loadedBitmap != null) {
			Bitmap mirrorBitmap;
			try {
				// convertBmp returns a new mirrored bitmap; any failure is only printed and leaves
				// the current image.
				mirrorBitmap = convertBmp(loadedBitmap);
				setImageBitmap(mirrorBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 仿图片相册的翻动动画效果
	 */
	private void applyRotation(int position, float start, float end)

	{
		// Find the center of the container
		final float centerX = getWidth() / 2.0f;
		// The pivot is the view's centre. Before layout, both sizes are 0, so the turn would pivot
		// on the top-left corner.
		final float centerY = getHeight() / 2.0f;

		// 自定义的RotateAnimation用于实现图片的翻转效果
		final RotateAnimation rotation =

		new RotateAnimation(start, end, centerX, centerY, 410.0f, true);
		// With reverse true, the camera backs off by up to 410 units while turning 0 to 90
		// degrees, so the card recedes as it goes edge-on.
		rotation.setDuration(500);

		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		this.startAnimation(rotation);
	}

	/**
	 * Turns about the Y axis with a Camera and moves along Z by depthZ scaled by progress: reverse
	 * goes from 0 out to depthZ, and forward comes back from depthZ to 0.
	 */
	private class RotateAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private Camera mCamera;

		public RotateAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// A Camera is created per run here, before the first applyTransformation call.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final float fromDegrees = mFromDegrees;
			// interpolatedTime already has the interpolator applied. For example, 270 to 360 at
			// 0.5 gives 315 degrees.
			float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;

			final Matrix matrix = t.getMatrix();

			// save and restore stop each frame's translate and rotate from adding onto the
			// previous frame's.
			camera.save();
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}

			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();

			// Moves the pivot to the centre: the centre is shifted to the origin, rotated, then
			// shifted back.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {

		}

		/**
		 * Posted rather than run here, so the image swap and the second animation start after this
		 * callback returns.
		 */
		public void onAnimationEnd(Animation animation) {
			RotateTarotImageView.this.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = getWidth() / 2.0f;
			final float centerY = getHeight() / 2.0f;
			RotateAnimation rotation;

			if (mPosition > -1) {
				// 塔罗牌正面
				setImageResource(R.drawable.icon_default_vertical);
				// The placeholder stays until onSuccess replaces it, and a failed load puts it
				// back.
				ImageLoader.getInstance().load(mContext, tarotUrl, new ImageLoaderListener<Drawable>(RotateTarotImageView.this) {
					@Override
					public void onSuccess(Drawable resource) {
						setImageDrawable(resource);
						// kept for cleanAnimAndRealBmp and cleanAnimAndConvertBmp
						if (resource instanceof BitmapDrawable) {
							loadedBitmap = ((BitmapDrawable) resource).getBitmap();
						}
					}

					@Override
					public void onLoadFailed() {
						setImageResource(R.drawable.icon_default_vertical);
					}
				});
				// Both faces finish from 270 to 360, meaning edge-on back to flat, as the camera
				// returns from 410 to 0.
				rotation = new RotateAnimation(270, 360, centerX, centerY, 410.0f, false);
			} else {
				// 反面
				setImageResource(R.drawable.ic_tarot);
				rotation = new RotateAnimation(270, 360, centerX, centerY, 410.0f, false);

			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			// Code 3 makes the end of this second half trigger onRotateEnd.
			rotation.setAnimationListener(new AniListener(3));
			RotateTarotImageView.this.startAnimation(rotation);
		}
	}

	/**
	 * mPosition is a code rather than a list position: 0 and 1 mark the scale animations, 2 a
	 * translation and 3 the end of a flip. directionOfTrans is used only with code 2.
	 */
	private class AniListener implements Animation.AnimationListener {
		private final int mPosition;
		private int directionOfTrans;

		public AniListener(int pos) {
			mPosition = pos;
		}

		public AniListener(int pos, int type) {
			mPosition = pos;
			directionOfTrans = type;
		}

		@Override
		public void onAnimationStart(Animation animation) {

			if (1 == mPosition) {
				Log.d(TAG, "onAnimationStart " + mPosition);
				RotateTarotImageView.this.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Code 0 hides the view and reports GONE, and code 1 reports VISIBLE, both with
			// scaleIndex.
			if (mPosition == 0) {
				RotateTarotImageView.this.setVisibility(View.GONE);
			}
			if (callback != null) {
				if (mPosition == 0) {
					callback.onScaleEnd(View.GONE, scaleIndex);
				} else if (1 == mPosition) {
					callback.onScaleEnd(View.VISIBLE, scaleIndex);
				}
			}
			if ((2 == mPosition) && transCallback != null) {

				// Types 0 to 3 are passed through as they are; any other type is not reported.
				if (2 == directionOfTrans) {
					transCallback.onTranslateEnd(directionOfTrans);
				} else if (3 == directionOfTrans) {
					transCallback.onTranslateEnd(directionOfTrans);
				} else if (0 == directionOfTrans) {
					transCallback.onTranslateEnd(directionOfTrans);
				} else if (1 == directionOfTrans) {
					transCallback.onTranslateEnd(directionOfTrans);
				}

			}

			// startRotate already toggled isRotated, so it is true after the front face loads and
			// false after the back.
			if (3 == mPosition && rotateCallback != null) {
				rotateCallback.onRotateEnd(isRotated, rotateIndex);
			}
		}
	}

	/**
	 * Builds a new bitmap of the same size, mirrored left to right by an x scale of -1, with
	 * filtering on.
	 */
	public Bitmap convertBmp(Bitmap bmp) {

		int w = bmp.getWidth();

		int h = bmp.getHeight();

		Matrix matrix = new Matrix();

		matrix.postScale(-1, 1); // 镜像水平翻转

		Bitmap convertBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

		return convertBmp;

	}

	public static interface ScaleAnimationEndCallback {
		public void onScaleEnd(int visibility, int index);
	}

	public static interface RotateAnimationEndCallback {
		public void onRotateEnd(boolean isRotated, int index);
	}

	public static interface TranslateAnimationEndCallback {
		public void onTranslateEnd(int type);
	}

}
