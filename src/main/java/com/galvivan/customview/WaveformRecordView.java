/*
 * Draws an amplitude waveform as one vertical line per pixel column, centred on the view's
 * mid-height. startListening registers a broadcast receiver, and each broadcast it gets adds one
 * scaled amplitude to the list. Nothing here clears that list except clearWaveform. onDraw reads
 * the offset, follow-latest and marker settings that setDisplayState stores. From those it picks
 * which samples fit, draws a play marker at markerIndex and fills the columns left over with the
 * background colour. Touches go to the gesture detector first, and any it does not consume are
 * passed to the RecordListener.
 */
package com.galvivan.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melrorio.galvivan.R;

import java.util.ArrayList;

public class WaveformRecordView extends View {

	public class AmplitudeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			
			// The raw value divided by pixelsPerUnit gives the half-height in pixels. A missing
			// extra adds 0.
			amplitudes.add(Math.abs(intent.getDoubleExtra("maxpor", 0) / pixelsPerUnit));
		}
	}
	
	public static interface RecordListener {
		public void onTouchDown(float x);
		public void onTouchUp();
		public void onTouchMove(float x);
		public void onFrameDrawn();
		public void onSeek(float deltaX);
	}
	
	private Context context;
	private AmplitudeReceiver receiver;
	/**
	 * Holds Double values, which onDraw casts back when it draws.
	 */
	private ArrayList amplitudes = new ArrayList();
	private Paint wavePaint;
	private Paint playLinePaint;
	private Paint backgroundPaint;
	private float pixelsPerUnit;
	private int offset;
	private boolean followLatest;
	private boolean showMarker;
	private int markerIndex;
	RecordListener listener;
	private GestureDetector gestureDetector;

	public WaveformRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setFocusable(false);

		playLinePaint = new Paint();
		playLinePaint.setAntiAlias(false);
		playLinePaint.setColor(getResources().getColor(R.color.line_recordaudio_play));

		wavePaint = new Paint();
		wavePaint.setAntiAlias(false);
		wavePaint.setColor(getResources().getColor(R.color.text_light_green));

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(false);
		backgroundPaint.setColor(getResources().getColor(R.color.bg_recordaudio_wave));

		DisplayMetrics metrics = new DisplayMetrics();
		
		// At density 2 this is 6000, so an amplitude of 30000 draws 5 px above and 5 px below the
		// centre.
		pixelsPerUnit = (getResources().getDisplayMetrics().density) * 3000;

		gestureDetector = new GestureDetector(context,
				new WaveformGestureListener(this));

		offset = 0;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures that the detector consumes skip the raw down, up and move callbacks below.
		if (gestureDetector.onTouchEvent(event))
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// setListener must have been called before touches arrive, because the listener is
			// used here without a check.
			listener.onTouchDown(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			listener.onTouchUp();
			break;
		case MotionEvent.ACTION_MOVE:
			listener.onTouchMove(event.getX());
			break;
		}
		return true;
	}

	public void setDisplayState(int offset, boolean followLatest,
			boolean showMarker) {
		this.offset = offset;
		this.followLatest = followLatest;
		this.showMarker = showMarker;
	}

	public int computeMarkerIndex(int elapsedTime, int totalTime) {
		// Uses integer division: 200 samples at 30 out of 120 gives 50. totalTime must be
		// non-zero.
		markerIndex = (amplitudes.size() * elapsedTime) / totalTime;
		return markerIndex;
	}

	public int getSampleCount() {
		return amplitudes.size();
	}

	public int getOffset() {
		return offset;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// There is one column per sample, and 10 pixels are kept off the right edge.
		int width = getMeasuredWidth() - 10;
		int height = getMeasuredHeight();

		int numSamples = amplitudes.size();
		int start = offset;

		int numSamplesToDisplay = numSamples - start;
		// With a width of 300, 500 samples and an offset of 0, following shows samples 200 to 499;
		// otherwise it shows 0 to 299.
		if (numSamplesToDisplay > width) {
			// more samples than will fit on the display
			if (followLatest) {
				start = amplitudes.size() - width;
				numSamplesToDisplay = width;
			} else {
				numSamplesToDisplay = width;
			}
		}

		int centerY = (height / 2);
		for (int i = 0; i < numSamplesToDisplay; i++) {
			int sample = start + i;
			drawLine(canvas, i,
					(int) (centerY - ((Double) amplitudes.get(sample)).doubleValue()),
					(int) (((Double) amplitudes.get(sample)).doubleValue() + centerY),
					wavePaint);

			// The marker is drawn over the waveform line in the same column.
			if (sample == markerIndex && showMarker) {
				drawLine(canvas, i, 0, height, playLinePaint);
			}
		}

		// Columns after the last drawn sample are painted one line at a time in the background
		// colour.
		int i = numSamplesToDisplay;
		while (i < width) {
			drawLine(canvas, i++, 0, height, backgroundPaint);
		}

		if (listener != null)
			listener.onFrameDrawn();
	}

	private void drawLine(Canvas canvas, int x, int y0, int y1, Paint p) {
		canvas.drawLine(x, y0, x, y1, p);
	}

	public void startListening() {
		registerAmplitudeReceiver();
	}

	public void stopListening() {
		if (null != receiver) {
			// Unregisters through the same context used to register, then clears the field so a
			// later start can register again.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void clearWaveform() {
		amplitudes.clear();
	}

	public void registerAmplitudeReceiver() {
		IntentFilter filter = new IntentFilter("com.click.audio.por");

		// The null check makes repeated start calls register only one receiver.
		if (null == receiver) {
			receiver = new AmplitudeReceiver();
			context.registerReceiver(receiver, filter);
		}
	}
}
