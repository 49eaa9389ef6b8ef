// Stand-in for the NetEase live player NELivePlayer: the player type and the listener interfaces the video view reports through.
package com.netease.neliveplayer;

public abstract class NELivePlayer {

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    public interface OnVideoParseErrorListener {
        void onVideoParseError(NELivePlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(NELivePlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }
}
