/*
 * Shows its image clipped to a circle, optionally surrounded by a border ring and with a small
 * resource bitmap drawn at the bottom-right corner. Every way of setting an image converts it to a
 * Bitmap and runs setupShader, which builds a BitmapShader, computes the border and image radii
 * from the view size, and fits the bitmap with updateShaderMatrix so it fills the circle like
 * CENTER_CROP. Setup calls that arrive before construction finishes are recorded in pendingSetup
 * and replayed at the end of the constructor, and onSizeChanged reruns setup whenever the view
 * size changes.
 */
package com.galvivan.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrorio.galvivan.R;

public class CircleImageView extends ImageView {
	/**
	 * The only scale type accepted; setScaleType throws for any other value and does nothing for
	 * this one.
	 */
	private final ScaleType scaleType = ScaleType.CENTER_CROP;
	private final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private final int constantOne;
	private final int constantZero;
	private final int unsetValue;
	private final RectF borderRect;
	private final RectF imageRect;
	private final Matrix matrix;
	private final Paint bitmapPaint;
	private final Paint borderPaint;
	private int borderColor;
	private int borderWidth;
	private int bitmapWidth;
	private int bitmapHeight;
	private BitmapShader shader;
	private Context context;
	private float outerRadius;
	private float innerRadius;
	private Bitmap bitmap;
	/**
	 * Set at the end of construction; until then setupShader only marks pendingSetup, since the
	 * image setters can be reached while the superclass constructor is still running.
	 */
	private boolean ready;
	private boolean pendingSetup;
	/**
	 * Drawable resource id of the corner badge; 0 means no badge is drawn.
	 */
	private int drawableBottomRight;

	public CircleImageView(Context context) {
		super(context);
		this.constantOne = 1;
		this.constantZero = 0;
		this.unsetValue = -1;
		this.borderRect = new RectF();
		this.imageRect = new RectF();
		this.matrix = new Matrix();
		this.bitmapPaint = new Paint();
		this.borderPaint = new Paint();
		this.borderColor = Color.WHITE;
		this.borderWidth = 0;
		this.context = context;
		this.ready = true;
		if (this.pendingSetup == true) {
			setupShader();
			this.pendingSetup = false;
		}
	}

	public CircleImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.constantOne = 1;
		this.constantZero = 0;
		this.unsetValue = -1;
		this.borderRect = new RectF();
		this.imageRect = new RectF();
		this.matrix = new Matrix();
		this.bitmapPaint = new Paint();
		this.borderPaint = new Paint();
		this.borderColor = Color.WHITE;
		this.borderWidth = 0;
		// Applies CENTER_CROP through the superclass, because this class's own setScaleType only
		// validates.
		super.setScaleType(this.scaleType);
		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.CircleImageView, defStyle, 0);
		this.borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		this.borderColor = typedArray.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		typedArray.recycle();
		this.ready = true;
		if (this.pendingSetup == true) {
			setupShader();
			this.pendingSetup = false;
		}
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Stores the context that onDraw uses to decode the badge bitmap.
		this.context = context;
		this.ready = true;
		if (this.pendingSetup == true) {
			setupShader();
			this.pendingSetup = false;
		}
	}

	/**
	 * Takes the id as a long and narrows it to int; invalidate makes the next draw show or hide
	 * the badge.
	 */
	public void setDrawableBottom_right(long resid) {
		this.drawableBottomRight = (int) resid;
		invalidate();
	}

	public ScaleType getScaleType() {
		return this.scaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType != this.scaleType)
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", new Object[] { scaleType }));
	}

	protected void onDraw(Canvas canvas) {
		// Nothing is drawn without a drawable. The shader-filled circle is drawn first and the
		// border stroke on top of it, both centred on the view.
		if (getDrawable() == null)
			return;
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.innerRadius,
				this.bitmapPaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.outerRadius,
				this.borderPaint);
		// The badge is offset from the bottom-right corner by the drawable's minimum width and
		// height so its corner meets the view's.
		if (this.drawableBottomRight != 0) {
			Drawable drawable = getResources().getDrawable(
					this.drawableBottomRight);
			canvas
					.drawBitmap(BitmapFactory.decodeResource(this.context
							.getResources(), this.drawableBottomRight), getWidth()
							- drawable.getMinimumWidth(), getHeight()
							- drawable.getMinimumHeight(), this.bitmapPaint);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radii and the shader matrix depend on getWidth and getHeight, so they are rebuilt
		// for each new size.
		setupShader();
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Returns early on an unchanged colour; only the paint changes, because no geometry depends on
	 * the colour.
	 */
	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor)
			return;
		this.borderColor = borderColor;
		this.borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	/**
	 * Border width changes both radii and the image offset, so the whole setup is rerun.
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth)
			return;
		this.borderWidth = borderWidth;
		setupShader();
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap = bm;
		setupShader();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.bitmap = drawableToBitmap(drawable);
		setupShader();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.bitmap = drawableToBitmap(getDrawable());
		setupShader();
	}

	/**
	 * A BitmapDrawable yields its own bitmap; a ColorDrawable is rendered into a 1x1 bitmap, which
	 * the CLAMP shader stretches into a solid fill; other drawables are rendered at their
	 * intrinsic size. Returns null for a null drawable or when allocation runs out of memory.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap result = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				result = ((BitmapDrawable) drawable).getBitmap();
			} else
				try {
					Bitmap created;
					if (drawable instanceof ColorDrawable)
						created = Bitmap.createBitmap(1, 1, this.bitmapConfig);
					else
						created = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), this.bitmapConfig);
					Canvas canvas = new Canvas(created);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
					result = created;
				} catch (OutOfMemoryError e) {
				}
		}
		return result;
	}

	private void setupShader() {
		if (!this.ready) {
			this.pendingSetup = true;
			return;
		}
		// Without a bitmap the paints, radii and matrix keep their previous values.
		if (this.bitmap == null)
			return;
		this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		this.bitmapPaint.setAntiAlias(true);
		this.bitmapPaint.setShader(this.shader);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setColor(this.borderColor);
		this.borderPaint.setStrokeWidth(this.borderWidth);
		this.bitmapHeight = this.bitmap.getHeight();
		this.bitmapWidth = this.bitmap.getWidth();
		this.imageRect.set(0.0F, 0.0F, getWidth(), getHeight());
		// The border stroke is centred on outerRadius, so its outer edge reaches half the smaller
		// side: a 100x100 view with border 4 gives outerRadius 48, and the stroke covers 46 to 50.
		this.outerRadius = Math.min(
				(this.imageRect.height() - this.borderWidth) / 2.0F,
				(this.imageRect.width() - this.borderWidth) / 2.0F);
		// The image area is inset by the border on every side, so in that example it is 92 wide
		// and innerRadius is 46, meeting the inner edge of the stroke.
		this.borderRect.set(this.borderWidth, this.borderWidth,
				this.imageRect.width() - this.borderWidth, this.imageRect.height()
						- this.borderWidth);
		this.innerRadius = Math.min(this.borderRect.height() / 2.0F,
				this.borderRect.width() / 2.0F);
		updateShaderMatrix();
		invalidate();
	}

	private void updateShaderMatrix() {
		float dy = 0.0F;
		this.matrix.set(null);
		float scale,dx,w,h;
		// Compares aspect ratios without dividing: true when the bitmap is relatively wider than
		// borderRect. Height is then matched and the extra width centred; for a 92x92 area and a
		// 200x100 bitmap, scale is 0.92 and dx is (92 - 184) / 2 = -46.
		if (this.bitmapWidth * this.borderRect.height() > this.borderRect.width()
				* this.bitmapHeight) {
			scale = this.borderRect.height() / this.bitmapHeight;
			dx = ((this.borderRect.width() - this.bitmapWidth * scale) * 0.5F);
			w = scale;
			h = scale;
		} else {
			w = this.borderRect.width() / this.bitmapWidth;
			h = w;
			dx = 0.0F;
			dy = ((this.borderRect.height() - this.bitmapHeight * h) * 0.5F);
		}
		this.matrix.setScale(w, h);
		// 0.5 is added and the sum truncated toward zero, so dx -46 becomes -45; borderWidth then
		// moves the image to the top-left corner of borderRect.
		this.matrix.postTranslate((int) (dx + 0.5F) + this.borderWidth,
				(int) (dy + 0.5F) + this.borderWidth);
		this.shader.setLocalMatrix(this.matrix);
	}
}
