/*
 * Draws the usual image with rounded corners. Each draw renders the ImageView into an offscreen
 * bitmap, then keeps only the pixels inside an antialiased rounded rectangle of the view's size.
 * Roundness is set in dp and kept as a pixel radius.
 */
package com.melrorio.galvivan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
	/**
	 * Field initialisers run after the super constructor, so the context is already available
	 * here.
	 */
	private final float density = getContext().getResources().getDisplayMetrics().density;
	private float defaultRoundness = 5;
	private float radius;

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRoundness();

	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRoundness();
	}

	@Override
	public void draw(Canvas canvas) {
		int width = this.getWidth();
		int height = this.getHeight();
		// Two full-size bitmaps are made on every draw. createBitmap throws for a zero width or
		// height, so this expects a laid-out view.
		Bitmap maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		Canvas overlayCanvas = new Canvas(overlayBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);

		super.draw(overlayCanvas);
		maskCanvas.drawARGB(0, 0, 0, 0);

		maskCanvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

		//设置相交模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//相交内容显示
		maskCanvas.drawBitmap(overlayBitmap, 0, 0, paint);
		canvas.drawBitmap(maskBitmap, 0, 0, new Paint());
	}

	/**
	 * Inverse of setRoundness: at density 2, roundness 5 becomes a 10 px radius and reads back as
	 * 5.
	 */
	public float getRoundness() {
		return radius / density;
	}

	public void setRoundness(float roundness) {
		radius = roundness * density;
	}

	private void initRoundness() {
		setRoundness(defaultRoundness);
	}
}
