/*
 * Sits between GetLocalAlbumModel and a LocalAlbumListInterface: loadLocalAlbumLsit forwards its
 * parameters unchanged to the model, which was given this presenter as its callback, and the
 * model's album list or failure code is passed straight on to the listener given to the
 * constructor.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.models.device.GetLocalAlbumModel;

import java.util.List;

public class GetLocalAlbumPresenter implements GetLocalAlbumInterface {
    private final GetLocalAlbumModel getLocalAlbumModel;
    private Context context;
    private LocalAlbumListInterface localAlbumListInterface;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public GetLocalAlbumPresenter(Context context, LocalAlbumListInterface localAlbumListInterface) {
        this.context = context;
        this.localAlbumListInterface = localAlbumListInterface;
        getLocalAlbumModel = new GetLocalAlbumModel(context, this);
    }

    public void loadLocalAlbumLsit(Long albumId, Long accessUserId, Long token, Long profileUserId, String key) {
        getLocalAlbumModel.getLoaclAlbumList(albumId, accessUserId, token, profileUserId, key);
    }


    @Override
    public void getLocalAlbumList(List<Album> list, Long lastId) {
        localAlbumListInterface.getLocalAlbumList(list, lastId);
    }

    @Override
    public void requestFail(int failCode) {
        localAlbumListInterface.requestFail(failCode);
    }
}
