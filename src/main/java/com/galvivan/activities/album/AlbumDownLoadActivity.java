/*
 * Fills an audio-picking screen with an album's audios, taken either from the intent or from one
 * server request. It limits which audios can be picked and records the album in the local
 * downloaded-album table when downloading starts. The server path reports back through the View2
 * callbacks. showReviewList fills the list, showLoading shows the no-network text and detach shows
 * a fetch-failure text.
 */
package com.galvivan.activities.album;

import android.os.Bundle;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.AudioSelectActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ReviewContract;
import com.galvivan.db.DownLoadAlbum;
import com.galvivan.db.DownLoadAlbumDao;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumSubscribePresenter;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑离线下载：勾选专辑里的声音加入下载队列。
 * 调用方没带声音列表(albumAudios)时，从服务端取专辑的声音。
 */
public class AlbumDownLoadActivity extends AudioSelectActivity implements ReviewContract.View2 {

    /**
     * Read by canPick for its price and ownership checks and by onDownloadStart to build the table
     * row.
     */
    private Album album;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpViews(true);

        album = (Album) getIntent().getSerializableExtra("album");
        // Unchecked cast: the extra must be an ArrayList of AudioItem. When it is absent, the
        // audios are fetched from the server instead.
        ArrayList<AudioItem> albumAudios = (ArrayList<AudioItem>) getIntent().getSerializableExtra("albumAudios");

        if (albumAudios != null) {
            setAudios(albumAudios);
        } else {
            // The presenter receives this activity as its view, so its results return through
            // showReviewList and the other callbacks below.
            ReviewContract.Model presenter = new AlbumSubscribePresenter(this, ModelFactory.createAlbumRecommendModel(this));
            // One request with the fixed arguments 1, 200, 0, 0; no further request is made here.
            presenter.requestReviews(AppApplication.loginUser.getUserId(), album, 1, 200, 0, 0);
        }
    }

    /**
     * 付费专辑只能下载已购、试听或自己的声音
     */
    @Override
    protected boolean canPick(AudioItem audio) {
        // An audio that is already downloaded is never pickable, even in a free or owned album.
        if (audio.isDownloaded()) {
            return false;
        }
        // Any audio in the album is pickable when the album is unknown, has a null price, belongs
        // to the current user or has been purchased. Example: when the owner id equals the user
        // id, the audio's own flags are not checked.
        if (album == null || album.getPrice() == null || album.getOwnerId() == AppApplication.loginUser.getUserId()
                || album.isPurchased()) {
            return true;
        }
        // Otherwise each audio qualifies on its own flags; any one of them is enough.
        return audio.isBought() || audio.isOrdered() || audio.isAudition() || audio.isFree();
    }

    @Override
    protected String actionName() {
        return "开始下载";
    }

    /**
     * 专辑记入已下载专辑表，选中的声音随后交给下载服务
     */
    @Override
    protected void onDownloadStart() {
        DownLoadAlbum downLoadAlbum = new DownLoadAlbum();
        // The cast to int keeps only the low 32 bits of the album id.
        downLoadAlbum.setAlbumId((int) album.getId());
        downLoadAlbum.setAlbum_name(album.getName());
        downLoadAlbum.setAlbum_cover(album.getCoverUrl());
        downLoadAlbum.setAlbum_state(0);
        new DownLoadAlbumDao(this).insert(downLoadAlbum);
    }

    @Override
    public void showReviewList(List<AudioItem> reviews, long count) {
        // The list is replaced by the fetched audios; the count argument is not used.
        setAudios(reviews);
    }

    @Override
    public void attach() {
    }

    @Override
    public void showLoading() {
        // showLoading shows the no-network message here, not a progress indicator.
        ToastUtil.show(this, getString(R.string.noNetwork));
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void detach() {
        // detach is treated as the failure signal for the audio request.
        ToastUtil.show(this, "获取声音失败");
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
