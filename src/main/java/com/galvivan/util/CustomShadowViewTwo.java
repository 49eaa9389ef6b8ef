package com.galvivan.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shadow above a cover picture: a vertical gradient from the set colour at the top to clear at the
 * bottom.
 */
public class CustomShadowViewTwo extends View {
    private final Paint paint = new Paint();
    private int color = 0xffcccccc;

    public CustomShadowViewTwo(Context context) {
        super(context);
    }

    public CustomShadowViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), color, color & 0x00ffffff,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
