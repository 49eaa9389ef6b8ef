/*
 * Draws an outlined battery body with a small cap at its right end, and fills the inside in
 * proportion to the stored capacity. The fill is green while charging, red at 20 or below, and
 * gray otherwise. Setters only store values; nothing redraws until refresh or another
 * invalidation.
 */
package com.galvivan.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge of the device: an outline filled to the capacity (0 to 100), green while
 * charging.
 */
public class RobotBetteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int betteryCapacity;
    private boolean charging;

    public RobotBetteryView(Context context) {
        super(context);
    }

    public RobotBetteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotBetteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBetteryCapacity(int betteryCapacity) {
        // Clamps the value to 0 to 100: 150 becomes 100 and -5 becomes 0.
        this.betteryCapacity = Math.max(0, Math.min(100, betteryCapacity));
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    /**
     * The setters do not invalidate the view, so call this after changing the capacity or charging
     * state to redraw it.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One dp in pixels, used as the outline width and the unit for the insets.
        float stroke = getResources().getDisplayMetrics().density;
        // The cap takes a tenth of the view width, and the body ends where the cap starts.
        float capWidth = getWidth() / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xff999999);
        rect.set(stroke, stroke, getWidth() - capWidth, getHeight() - stroke);
        canvas.drawRect(rect, paint);
        // The cap is drawn over the middle third of the height.
        canvas.drawRect(getWidth() - capWidth, getHeight() / 3f, getWidth() - stroke,
                getHeight() * 2 / 3f, paint);
        paint.setStyle(Paint.Style.FILL);
        // Charging takes precedence over low charge: at 10 percent while charging, the fill is
        // green, not red.
        paint.setColor(charging ? 0xff5dc215 : betteryCapacity <= 20 ? 0xffe53935 : 0xff999999);
        // Example: a view 100 px wide at density 2 gives a cap of 10 px and a body from 2 to 90
        // (88 wide), so the inner width is 80. At 50 percent, the fill runs from 6 to 46.
        float inner = rect.width() - 4 * stroke;
        canvas.drawRect(rect.left + 2 * stroke, rect.top + 2 * stroke,
                rect.left + 2 * stroke + inner * betteryCapacity / 100f, rect.bottom - 2 * stroke, paint);
    }
}
