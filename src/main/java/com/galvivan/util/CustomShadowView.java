package com.galvivan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shadow under a cover picture: a vertical gradient from clear at the top to the set colour at the
 * bottom.
 */
public class CustomShadowView extends View {
    private final Paint paint = new Paint();
    private int color = 0xffcccccc;

    public CustomShadowView(Context context) {
        super(context);
    }

    public CustomShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), color & 0x00ffffff, color,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
