/*
 * Draws an image inside text and shifts it vertically so it sits centred against the line's font.
 * The drawable is cached behind a weak reference, so it can be reloaded after collection. getSize
 * reports the image width and the text's font metrics, and draw then positions the image.
 */
package com.galvivan.util.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
	private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Width comes from the bounds' right edge, so bounds must start at x 0. Copying the paint's
     * metrics into fm keeps the line height set by the text rather than by the image.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = loadDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = loadDrawable();
        canvas.save();
        int imageHeight = drawable.getIntrinsicHeight();
        int fontAscent = paint.getFontMetricsInt().ascent;
        int fontDescent = paint.getFontMetricsInt().descent;
        // Example: bottom 60, bounds bottom 40, intrinsic height 40, ascent -28 and descent 7 give
        // an offset of 20 plus (40 - 7 - 28) / 2 = 2, so the image is drawn 22 px down.
        int bondoffset=bottom-drawable.getBounds().bottom;
        canvas.translate(x, bondoffset+(imageHeight-fontDescent + fontAscent)/2);//取得了drawable的大小，实始化偏移量，以达用CenterImageSpan居中，我移动到最底部
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Falls back to getDrawable whenever the weak reference is unset or cleared, then caches the
     * result again.
     */
    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }
}
