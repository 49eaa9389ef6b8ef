/*
 * Loads an album's audio items through AlbumDetailAudioCacheModel and passes the tracks or error
 * codes on to the AlbumAudioView. It also holds a small helper that rotates a view.
 */
package com.galvivan.presenters.album;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.models.albums.AlbumDetailAudioCacheModel;
import com.galvivan.presenters.BasePresenter;

import java.util.List;

public class AlbumDetailAudioPresenter extends BasePresenter implements AlbumAudioCallback {
    private final AlbumDetailAudioCacheModel model;
    private AlbumAudioView view;

    public AlbumDetailAudioPresenter(AlbumAudioView view, Context context) {
        this.view = view;
        model = new AlbumDetailAudioCacheModel(this, context);
    }

    public void loadAudioPage(long albumId, int commentId, int pagesize, final String order) {
        model.loadVoices(albumId, commentId, pagesize, order);
    }

    public void loadAudio(long albumId) {
        // Takes the user id from AppApplication.userSession, so the session must be set before
        // this call.
        model.clickAlbum(AppApplication.userSession.getUserId(), albumId);
    }

    public void start() {

    }

    @Override
    public void onAudio(List<AudioItem> tracks, long totalCount) {
        // The second value is passed on as the view's albumId argument.
        view.getAlbum_AudioData(tracks, totalCount);
    }

    /**
     * The View parameter hides the view field, so the animation runs on the View given here. It
     * turns from start to end degrees about the view's centre over 400 ms and keeps the final
     * angle.
     */
    public void rotateView(int start, int end, View view) {
        RotateAnimation animation = new RotateAnimation(start, end, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    @Override
    public void onError(int statusCode) {
        view.requestFail(statusCode);
    }
}
