/*
 * Draws the ImageView's bitmap or solid color clipped to a circle with an optional ring border,
 * and falls back to normal ImageView drawing for other drawables. Border width and color come from
 * the ImageViewPlus attributes, defaulting to 0 and transparent, and a BitmapShader scaled to the
 * inner square paints the image.
 */
package com.galbedex.sm.module.hb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galbedex.sm.module.hb.R;

public class CircleImageView  extends ImageView {
	
	
	private Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
	
	private Paint borderPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Matrix shaderMatrix = new Matrix();
	
	private BitmapShader shader = null;
	
	private int borderColor;
	
	private float borderWidth;
	
	private Bitmap bitmap;
	
	private final static int DEFAULT_BORDER_WIDTH = 0;
	
	private final static int DEFAULT_BORDER_COLOR = Color.TRANSPARENT;
	
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//边框宽度
		 borderWidth = dpToPx(15);
		 //边框颜色
		 borderColor = 0xff0080ff;
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageViewPlus);
		
		borderColor = typedArray.getColor(R.styleable.ImageViewPlus_borderColor, DEFAULT_BORDER_COLOR);
		// These reads replace the values set above, so without the attributes the border is 0 wide
		// and transparent.
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.ImageViewPlus_borderWidth, dpToPx(DEFAULT_BORDER_WIDTH));
		
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		
		if(bitmap != null){
			
			// 取宽和高的小值
			float edgeLength = Math.min(getWidth(), getHeight());
			
			// The shader is rebuilt only when the bitmap changes; a ColorDrawable yields a new
			// bitmap on each draw, so its shader is rebuilt every frame.
			if(shader == null || (bitmap != null && !bitmap.equals(this.bitmap))){
				
				this.bitmap = bitmap;
				
				shader = new BitmapShader(bitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
				
			}
			
			if(shader != null){
				
				// Scales each axis separately to fill the inner square. A 200 by 300 view with a
				// 10 px border has edge 200 and inner side 180, so a 90 by 60 bitmap is scaled by
				// 2 and 3.
				shaderMatrix.setScale((edgeLength - borderWidth * 2.0f) / bitmap.getWidth(), (edgeLength -  borderWidth * 2.0f) / bitmap.getHeight());
				
				shader.setLocalMatrix(shaderMatrix);
				
			}
			//画图图片
			imagePaint.setShader(shader);
			
			//画边框
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			
			// A radius of half the edge minus half the border keeps the centered stroke inside the
			// square; with edge 200 and border 10 the ring spans radius 90 to 100.
			canvas.drawCircle(edgeLength / 2.0f, edgeLength / 2.0f, edgeLength / 2.0f -  borderWidth / 2.0f, borderPaint);
			canvas.translate(borderWidth, borderWidth);
			
			// After the translate, the shader origin sits at the inner square's corner, so this
			// radius-90 circle fills it, centered at 100,100 in view coordinates.
			canvas.drawCircle(edgeLength / 2.0f - borderWidth, edgeLength / 2.0f - borderWidth, edgeLength / 2.0f - borderWidth, imagePaint);
			
		}else{
			super.onDraw(canvas);
		}
	}
	
	private Bitmap getBitmapFromDrawable(Drawable drawable){
		
		 Bitmap bitmap = null;
		
		if(drawable instanceof BitmapDrawable){
			return ((BitmapDrawable) drawable ).getBitmap();
		}else if(drawable instanceof ColorDrawable){
			Rect rect= drawable.getBounds();
			int width = rect.right - rect.left;
			int height = rect.bottom - rect.top;
			
			int color = ((ColorDrawable)drawable).getColor();
			
			// createBitmap rejects a zero width or height, so the drawable needs non-empty bounds
			// here.
			Bitmap colorBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(colorBitmap);
			canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
			return colorBitmap;
		}
		
		return bitmap;
	}
	
	private int dpToPx(int dp){
		final float density = getResources().getDisplayMetrics().density;
		return (int)(dp * density +0.5f);
	}
	
}
