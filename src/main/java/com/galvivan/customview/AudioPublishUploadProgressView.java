/*
 * Draws a circular progress indicator: a background ring, a coloured arc whose sweep follows
 * progress out of max, and, in style 0 with text enabled, the whole-number percentage centred in
 * the ring. Colours, sizes, max, initial progress, style and text visibility are read from layout
 * attributes in the constructor, with defaults when absent. setProgress clamps the value and
 * requests a redraw, and onDraw rebuilds every shape from the current fields and the view width.
 */
package com.galvivan.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.melrorio.galvivan.R;

/**
 * Circular progress view. It draws a ring, a progress arc over the ring, and for style 0 an
 * optional centred percentage. Attributes are read from the RoundProgressBar styleable.
 */
public class AudioPublishUploadProgressView extends View {
	private Paint paint;
	private int cricleColor;
	private int cricleProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	/**
	 * Denominator for both the percentage text and the arc sweep; setMax rejects negative values.
	 */
	private int max;
	private int progress;
	private boolean textVisible;
	/**
	 * 0 draws a stroked arc and allows the percentage text, 1 draws a filled wedge with no text,
	 * and any other value draws only the ring.
	 */
	private int style;

	public AudioPublishUploadProgressView(Context context) {
		this(context, null);
	}

	public AudioPublishUploadProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioPublishUploadProgressView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.paint = new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		this.cricleColor = a
				.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		this.cricleProgressColor = a.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		this.textColor = a
				.getColor(R.styleable.RoundProgressBar_roundTextColor,
						Color.GREEN);
		this.textSize = a.getDimension(
				R.styleable.RoundProgressBar_roundTextSize, 15.0F);
		this.progress = a.getInteger(R.styleable.RoundProgressBar_roundProgress, 0);

		this.roundWidth = a.getDimension(
				R.styleable.RoundProgressBar_roundWidth, 5.0F);
		this.max = a.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
		this.textVisible = a.getBoolean(
				R.styleable.RoundProgressBar_roundTextIsDisplayable, true);

		this.style = a.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
		a.recycle();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Only the width is used, so the ring is centred at (w/2, w/2). The radius is pulled in by
		// half the stroke so the stroke stays inside the view: width 100 and roundWidth 5 give
		// centre 50 and radius (int) 47.5 = 47.
		int centre = getWidth() / 2;
		int radius = (int) (centre - this.roundWidth / 2.0F);

		this.paint.setColor(this.cricleColor);
		this.paint.setStyle(Paint.Style.STROKE); // 空心圆
		this.paint.setStrokeWidth(this.roundWidth);
		this.paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, this.paint);

		this.paint.setStrokeWidth(0.0F); // 注意，画字符串时候画笔的粗细要设置为0
		this.paint.setColor(this.textColor);
		this.paint.setTextSize(this.textSize);
		this.paint.setTypeface(Typeface.DEFAULT_BOLD);

		// Float division followed by truncation, so progress 37 of max 100 gives 37 and progress 1
		// of 3 gives 33.
		int percent = (int) ((float) this.progress / this.max * 100.0F);
		float textWidth = this.paint
				.measureText(percent + "%");

		if ((this.textVisible) && (this.style == 0)) {
			canvas.drawText(percent + "%", centre - textWidth / 2.0F, centre
					+ this.textSize / 2.0F, this.paint);
		}

		this.paint.setStrokeWidth(this.roundWidth);
		this.paint.setColor(this.cricleProgressColor);

		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		switch (this.style) {
		case 0:
			this.paint.setStyle(Paint.Style.STROKE);
			// The sweep starts at angle 0, the three o'clock position, and runs clockwise; integer
			// arithmetic gives 360 * 1 / 3 = 120 degrees for progress 1 of max 3.
			canvas.drawArc(oval, 0.0F, (360 * this.progress / this.max), false,
					this.paint);
			break;
		case 1:
			// FILL_AND_STROKE with useCenter true paints a pie wedge from the centre; nothing is
			// drawn at zero progress.
			this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (this.progress != 0)
				canvas.drawArc(oval, 0.0F, (360 * this.progress / this.max),
						true, this.paint);
			break;
		}
	}

	public synchronized int getMax() {
		return this.max;
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return this.progress;
	}

	/**
	 * Negative values throw, values above max are cut down to max, and postInvalidate lets this be
	 * called off the UI thread to schedule a redraw.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > this.max) {
			progress = this.max;
		}
		if (progress <= this.max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return this.cricleColor;
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return this.cricleProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return this.textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return this.roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
