/*
 * Paints a bitmap clipped to a circle by filling a circle with a shader built from that bitmap;
 * alpha and colour filter go through the same paint.
 */
package com.galvivan.util.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleBitmapDrawable extends Drawable{
	private Bitmap bitmap;  
	private Paint paint;  
	private boolean showBadge;
	private Bitmap badge;  

	public CircleBitmapDrawable(Bitmap bitmap) {  
		this.bitmap = bitmap;  
		// CLAMP on both axes repeats edge pixels for any part of the circle outside the bitmap,
		// such as when the bitmap is shorter than it is wide.
		BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,  
				Shader.TileMode.CLAMP);  
		paint = new Paint();  
		paint.setAntiAlias(true);  
		paint.setShader(bitmapShader);  
	}
	public CircleBitmapDrawable(Context context, Bitmap bitmap,
			boolean showBadge) {
		this(bitmap);
		this.showBadge = showBadge;
	}
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
	}


	@Override  
	public void draw(Canvas canvas) {
		if (showBadge && badge != null) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xB2000000);
			canvas.drawCircle(getIntrinsicWidth()/2+4, getIntrinsicHeight()/2+4,
					getIntrinsicWidth()/2+4, p);
			canvas.translate(4, 4);
			canvas.drawCircle(getIntrinsicWidth()/2, getIntrinsicHeight()/2,
					getIntrinsicWidth()/2, paint);
			Rect srcBageRect = new Rect(0, 0, badge.getWidth(), badge.getHeight());
			Rect dstBageRect = new Rect(getIntrinsicWidth()-badge.getWidth()+8, getIntrinsicHeight()-badge.getHeight()+8,
					getIntrinsicWidth()+8, getIntrinsicHeight()+8);
			Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			badgePaint.setFilterBitmap(true);
			badgePaint.setDither(true);
			canvas.drawBitmap(badge, srcBageRect, dstBageRect, badgePaint);
		} else {
			// The circle is centred on the bitmap with a radius of half its width. It is drawn
			// from the canvas origin at the bitmap's own size, ignoring bounds, so callers pass a
			// bitmap already scaled to the size they set as bounds.
			canvas.drawCircle(getIntrinsicWidth()/2, getIntrinsicHeight()/2,
					getIntrinsicWidth()/2, paint);
		}
	}
	/**
	 * Intrinsic size is the bitmap's pixel size.
	 */
	@Override  
	public int getIntrinsicWidth() {  
		return bitmap.getWidth();  
	}  

	@Override  
	public int getIntrinsicHeight() {  
		return bitmap.getHeight();  
	}  

	@Override  
	public void setAlpha(int alpha) {  
		paint.setAlpha(alpha);  
	}  

	@Override  
	public void setColorFilter(ColorFilter cf) {  
		paint.setColorFilter(cf);  
	}  

	/**
	 * Reported as translucent because everything outside the circle is left unpainted.
	 */
	@Override  
	public int getOpacity() {  
		return PixelFormat.TRANSLUCENT;  
	}  
}
