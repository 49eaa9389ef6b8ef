/*
 * Keeps player settings and listeners in fields written by plain setters. Playback is tracked with
 * two flags, changed by start, pause and stopPlayback and read by isPlaying and isPaused. The
 * optional buffering indicator is the only view it changes: start shows or hides it, stopPlayback
 * hides it, and pause leaves it as it is.
 */
package com.galvivan.customview.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.NELivePlayer;

/**
 * Surface for the live player. The player itself (a native SDK) is not part of the build, so the
 * view keeps the settings, listeners and play state the screen sets and reads, and decodes
 * nothing.
 */
public class NEVideoView extends SurfaceView {
    private String videoPath;
    private String mediaType;
    private int bufferStrategy;
    private int videoScalingMode;
    private boolean hardwareDecoder;
    private boolean pauseInBackground;
    /**
     * The two flags give three states: stopped (false, false), playing (true, false) and paused
     * (true, true). paused is never true while playing is false, because pause checks playing and
     * stopPlayback clears both.
     */
    private boolean playing;
    private boolean paused;
    private View bufferingIndicator;
    private NELivePlayer.OnPreparedListener onPreparedListener;
    private NELivePlayer.OnVideoParseErrorListener onVideoParseErrorListener;
    private NELivePlayer.OnInfoListener onInfoListener;
    private NELivePlayer.OnErrorListener onErrorListener;
    private NELivePlayer.OnCompletionListener onCompletionListener;

    public NEVideoView(Context context) {
        super(context);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBufferStrategy(int bufferStrategy) {
        this.bufferStrategy = bufferStrategy;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        this.hardwareDecoder = hardwareDecoder;
    }

    public void setPauseInBackground(boolean pauseInBackground) {
        this.pauseInBackground = pauseInBackground;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void setOnPreparedListener(NELivePlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setmOnVideoParseErrorListener(NELivePlayer.OnVideoParseErrorListener listener) {
        this.onVideoParseErrorListener = listener;
    }

    public void setOnInfoListener(NELivePlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(NELivePlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(NELivePlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Marks the stream as playing; the buffering indicator shows while a path is set.
     */
    public void start() {
        playing = true;
        paused = false;
        if (bufferingIndicator != null) {
            // The path is checked only here. Calling start before setVideoPath hides the
            // indicator, and setting a path later does not show it.
            bufferingIndicator.setVisibility(videoPath != null ? View.VISIBLE : View.GONE);
        }
    }

    public void pause() {
        // On a stopped view this does nothing, so isPaused stays false.
        if (playing) {
            paused = true;
        }
    }

    public void stopPlayback() {
        playing = false;
        // Clearing paused too returns the view to the stopped state, so a later pause is ignored
        // until start.
        paused = false;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
    }

    public boolean isPlaying() {
        // A paused stream returns false here and true from isPaused.
        return playing && !paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
