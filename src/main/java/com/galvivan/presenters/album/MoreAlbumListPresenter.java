/*
 * Fetches a further page of albums for a secondary type through IMoreAlbum.Model and hands the
 * list to IMoreAlbum.View. Only the success path reaches the view; the loading and failure
 * callbacks do nothing.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Album;
import com.galvivan.contracts.IMoreAlbum;

import java.util.List;

public class MoreAlbumListPresenter implements IMoreAlbum.Presenter {

    private IMoreAlbum.View view;
    private IMoreAlbum.Model model;

    public MoreAlbumListPresenter(IMoreAlbum.View view, IMoreAlbum.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getMoreAlbumList(long userId, long secType, long lastReqTime, int page, int pageSize) {
        model.getMoreAlbumList(userId, secType, page, pageSize, new IMoreAlbum.Callback() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(List<Album> albumList) {
                // The list goes to the view exactly as received, with no page count.
                view.showMoreAlbum(albumList);
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
            }
        });
    }

}
