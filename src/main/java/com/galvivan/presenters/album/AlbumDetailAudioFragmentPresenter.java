/*
 * Sits between an album-detail audio fragment and AlbumDetailAudioCacheModel. It asks the model
 * for one page of an album's audio, or reports a click on an album. It receives the model's
 * results through AlbumDetailAudioInterface and passes audio pages and failures on to the
 * fragment. It also builds the rotate animation the fragment applies to a view.
 */
package com.galvivan.presenters.album;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.MediaPlayerCase;
import com.galvivan.models.albums.AlbumDetailAudioCacheModel;
import com.galvivan.presenters.BasePresenter;

import java.util.List;

public class AlbumDetailAudioFragmentPresenter extends BasePresenter implements AlbumDetailAudioInterface {

    private AlbumDetailAudioFragmentInterface albumDetailAudioFragment;
    private final AlbumDetailAudioCacheModel model;

    public AlbumDetailAudioFragmentPresenter(AlbumDetailAudioFragmentInterface albumDetailAudioFragment, Context mContext) {
        this.albumDetailAudioFragment = albumDetailAudioFragment;
        model = new AlbumDetailAudioCacheModel(this, mContext);
    }

    public void getDataFromSocket(long albumId, int page, int pageSize, String order) {
        model.loadVoices(albumId, page, pageSize, order);
    }

    public void setAlbum_Click(long albumId) {
        // The user id is read from AppApplication.consumer at the moment of the call rather than
        // passed in.
        model.clickAlbum(AppApplication.consumer.getUserId(), albumId);
    }

    /**
     * 开始动画
     */
    public void startAnimation(int fromDegrees, int toDegrees, View view) {
        RotateAnimation upAnimation;
        // Pivoting at half the view's width and height rotates it about its centre. For example, 0
        // to 180 turns the view upside down over 400 ms, and setFillAfter keeps the final angle
        // instead of snapping back.
        upAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        upAnimation.setDuration(400);
        upAnimation.setFillAfter(true);
        view.startAnimation(upAnimation);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void getAlbum_AudioData(List<Audio> audioBooks, long page_count) {
        albumDetailAudioFragment.getAlbum_AudioData(audioBooks, page_count);
    }

    @Override
    public void requestFail(int MessageType) {
        albumDetailAudioFragment.requestFail(MessageType);
    }

    @Override
    public void notifyMediaPlayerCase(MediaPlayerCase mMediaPlayerCase) {
    }
}
