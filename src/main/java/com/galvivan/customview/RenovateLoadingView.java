/*
 * Draws a green-dot loading indicator in three phases: one small dot, then two full-size dots,
 * then three. The first layout starts the chain: after 400 ms a timer task switches to two dots,
 * and drawing the two-dot phase schedules another 400 ms switch to three dots. The timer tasks run
 * on java.util.Timer threads and ask for redraws through postInvalidate. In the later phases, each
 * dot's size comes from its scale in dotScales, which three ValueAnimators write.
 */
package com.galvivan.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**改版后的loadingview
 */
public class RenovateLoadingView extends View {
    /**
     * Shared by every circle; its color is set before each draw.
     */
    Paint paint;

    /**
     * Makes the setup in onLayout run only on the first layout.
     */
    private boolean layoutDone;  //配置完成
    // We keep track of the current scale for each dot
    private float[] dotScales = {1, 1, 1};

    /**
     * Phase flags written by the timer tasks and read by onDraw; the tasks move the view from one
     * dot to two and then to three.
     */
    boolean firstDotVisible = true;
    boolean twoDotsVisible;
    boolean threeDotsVisible;
    /**
     * One animator per dot, built in startAnimators.
     */
    private ValueAnimator[] dotAnimators = new ValueAnimator[3];

    public RenovateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, 0);
    }

    public RenovateLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs, defStyleAttr);
    }

    private void initPaint(AttributeSet attrs, int defStyleAttr) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is a 45 dp square.
        int width = measureDimension(dpToPx(45), widthMeasureSpec);
        int height = measureDimension(dpToPx(45), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the default, and UNSPECIFIED keeps the default;
     * e.g. at density 2 the default is 90 px, and AT_MOST 60 gives 60.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) { //如果精确尺寸，直接设定
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) { //wrap_content或者match_parent
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // We've been laid out, time to create the animators and switch from one dot to two
        if (!layoutDone) {
            layoutDone = true;
            // Builds the per-dot animators, then schedules the switch from one dot to two.
            startAnimators();
            new DelayedSwitcher().scheduleSwitch(400, true);
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Example for 90x90: radius = 82/6 ≈ 13.67, x = 45 - 31.33 = 13.67, and with 2·radius + 4
        // spacing the centers are 13.67, 45 and 76.33, so the three dots span the full width.
        float radius = (Math.min(getWidth(), getHeight()) - 2 * 4) / 6f;
        float x = getWidth() / 2 - (radius * 2f + 4);
        // getHeight()/2 is integer division, and the dots sit 5 px below center.
        float y = 5 + getHeight() / 2;
        // Draw the three dot backgrounds
        if (firstDotVisible) {
            paint.setColor(0xFF5DC215);
            // The single first dot uses half the radius and no scale.
            canvas.drawCircle(x, y, radius / 2f, paint);
        }
        if (twoDotsVisible) {
            for (int index = 0; index < 2; index++) {
                // save and restore keep each dot's translate and scale from stacking onto the
                // next.
                canvas.save();
                paint.setColor(0xFF5DC215);
                canvas.translate(x + (index * radius * 2f) + (index * 4), y);
                canvas.scale(dotScales[index], dotScales[index]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
                if (index == 1) {
                    // Each redraw in the two-dot phase schedules the switch to three dots. Every
                    // call makes a new DelayedSwitcher with its own Timer, so the cancel in
                    // scheduleSwitch only affects a task from that same instance.
                    scheduleDotPhase();
                }
            }
        }
        if (threeDotsVisible) {
            for (int index = 0; index < 3; index++) {
                canvas.save();
                paint.setColor(0xFF5DC215);
                canvas.translate(x + (index * radius * 2f) + (index * 4), y);
                canvas.scale(dotScales[index], dotScales[index]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }
    }

    public void scheduleDotPhase(){
        new DelayedSwitcher().scheduleSwitch(400, false);
    }

    private void startAnimators() {
        int[] delays = new int[] {120, 240, 360};
        for (int index = 0; index < 3; index++) {
            // Each dot's scale goes 0.3 → 1 → 0.3 over 1200 ms and repeats forever; the start
            // delays space the dots 120 ms apart.
            dotAnimators[index] = ValueAnimator.ofFloat(0.3f, 1f, 0.3f);
            dotAnimators[index].setDuration(1200);
            dotAnimators[index].setRepeatCount(ValueAnimator.INFINITE);
            dotAnimators[index].setStartDelay(delays[index]);
            final int finalIndex = index;
            dotAnimators[index].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Stores this dot's scale for the next onDraw; postInvalidate is used so it
                    // can be called from any thread.
                    dotScales[finalIndex] = (float) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
        }

    }

    class DelayedSwitcher {
        /**
         * Each DelayedSwitcher creates its own Timer and so its own background thread.
         */
        private Timer timer = new Timer();
        private SwitchTask pendingTask;

        public void scheduleSwitch(long delay, boolean twoDotPhase) {
            // A task from this instance that has not run yet is cancelled, so only the latest
            // switch is applied.
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
            pendingTask = new SwitchTask(twoDotPhase);
            timer.schedule(pendingTask, delay);
        }

        class SwitchTask extends TimerTask {
            private Boolean twoDotPhase;

            public SwitchTask(boolean twodot) {
                this.twoDotPhase = twodot;
            }

            @Override
            public void run() {
                // true hides the single dot and shows two; false hides the two and shows three.
                if (twoDotPhase) {
                    firstDotVisible = false;
                    twoDotsVisible = true;
                }else{
                    twoDotsVisible = false;
                    threeDotsVisible = true;
                }
                // postInvalidate is needed because run() is on the timer thread, not the UI
                // thread.
                postInvalidate();
            }

        }
    }

    /**
     * dp转px
     * @param dpVal
     * @return
     */
    private int dpToPx(int dpVal) {
        // The result is truncated: 45 dp at density 2.625 gives 118.125, which becomes 118 px.
        float d = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpVal * d);
    }
}
