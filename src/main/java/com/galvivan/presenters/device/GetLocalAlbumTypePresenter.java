/*
 * Loads album types through GetLocalAlbumTypeModel, which receives this presenter as its callback,
 * and hands each result with its token to the LocalAlbumTypeListInterface given to the
 * constructor.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.bean.AlbumType;
import com.galvivan.models.device.GetLocalAlbumTypeModel;

import java.util.List;

public class GetLocalAlbumTypePresenter implements GetLocalAlbumTypeModel.GetLocalAlbumTypeInterface {

    private final GetLocalAlbumTypeModel getLocalAlbumTypeModel;
    private LocalAlbumTypeListInterface localAlbumTypeListInterface;
    private Context context;

    public GetLocalAlbumTypePresenter(LocalAlbumTypeListInterface localAlbumTypeListInterface, Context context) {
        this.localAlbumTypeListInterface = localAlbumTypeListInterface;
        this.context = context;
        getLocalAlbumTypeModel = new GetLocalAlbumTypeModel(context, this);
    }

    public void loadLocalAlbumTypeList(Long albumId, Long accessUserId, Long token, Long profileUserId) {
        getLocalAlbumTypeModel.getLocalAlbumType(albumId, accessUserId, token, profileUserId);
    }


    /**
     * Only a success path exists here; no failure result is forwarded, and the listener is used
     * without a null check.
     */
    @Override
    public void getLocalAlbumTypes(Long token, List<AlbumType> types) {
        localAlbumTypeListInterface.getLocalAlbumTypeList(token, types);
    }
}
