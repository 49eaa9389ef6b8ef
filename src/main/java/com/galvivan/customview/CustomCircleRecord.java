/*
 * Runs one recording at a time through the Mp3Recorder singleton and draws a ring whose green arc
 * grows with the elapsed share of a 60-second limit. startRecording posts a tick that every 100 ms
 * updates recordTime and redraws; stopRecording, cancelRecording or reaching the limit removes it.
 * recording marks a live take, and recordFinished turns true only after a stop and stays so until
 * the next start or a cancel.
 */
package com.galvivan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvivan.audiorecorder.Mp3Recorder;

import java.io.File;

/**
 * Records an MP3 through Mp3Recorder and draws the elapsed share of the longest allowed recording
 * as an arc. Reaching that length stops the recording and calls the record listener.
 */
public class CustomCircleRecord extends View {
    private static final long MAX_RECORD_TIME = 60 * 1000L;
    private static final long TICK = 100L;

    private CircleRecordListener recordListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean recording;
    private boolean recordFinished;
    private long startTime;
    private long recordTime;

    public interface CircleRecordListener {
        void onRecordFinished(long recordTime);
    }

    /**
     * Runs on the UI thread through post; it returns early once recording is off, so a tick still
     * queued after a stop does nothing.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            recordTime = System.currentTimeMillis() - startTime;
            invalidate();
            if (recordTime >= MAX_RECORD_TIME) {
                // stopRecording recomputes recordTime, so the listener gets the final length, such
                // as 60050 ms when the last tick runs a little late.
                stopRecording();
                if (recordListener != null) {
                    recordListener.onRecordFinished(recordTime);
                }
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public CustomCircleRecord(Context context) {
        super(context);
        init();
    }

    public CustomCircleRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircleRecord(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // Six density-independent pixels: on a density of 2 the stroke is 12 px wide.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnRecordListener(CircleRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Starts recording into a new file in the cache folder and returns its path.
     */
    public String startRecording() {
        String path = new File(getContext().getCacheDir(),
                "record_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        Mp3Recorder.getInstance().startRecording(path, getContext());
        recording = true;
        recordFinished = false;
        startTime = System.currentTimeMillis();
        recordTime = 0;
        // Clears any tick still queued from an earlier start, so a restart never runs two tick
        // loops at once.
        removeCallbacks(tick);
        post(tick);
        return path;
    }

    public void stopRecording() {
        // A second stop, or one after a cancel, returns here and so neither stops the recorder
        // again nor changes recordTime.
        if (!recording) {
            return;
        }
        recording = false;
        recordTime = System.currentTimeMillis() - startTime;
        Mp3Recorder.getInstance().stopRecording();
        recordFinished = true;
        removeCallbacks(tick);
        invalidate();
    }

    public void cancelRecording() {
        if (recording) {
            Mp3Recorder.getInstance().stopRecording();
        }
        recording = false;
        recordFinished = false;
        recordTime = 0;
        removeCallbacks(tick);
        invalidate();
    }

    public boolean isRecordFinished() {
        return recordFinished;
    }

    /**
     * The recorded length in whole seconds.
     */
    public int getTime() {
        // Integer division drops the fraction: 59999 ms gives 59.
        return (int) (recordTime / 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so the ring's outer edge stays inside the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x33000000);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xff5dc215);
        // Starts at -90 degrees, the top, and sweeps clockwise; 15000 ms gives 360 * 15000 / 60000
        // = 90 degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * recordTime / MAX_RECORD_TIME, false, paint);
    }
}
