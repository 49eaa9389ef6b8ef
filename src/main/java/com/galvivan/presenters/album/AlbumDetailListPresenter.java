/*
 * Bridges album detail requests. Album loads go through AlbumContract.Presenter with this object
 * as the callback, and wish additions go through WishModel. Results and errors are sent to View2.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.contract.AlbumContract;
import com.galvivan.models.albums.WishModel;

public class AlbumDetailListPresenter implements AlbumContract.Callback,AlbumContract.Model {
    private AlbumContract.View2 view;
    private AlbumContract.Presenter presenter;
    private WishModel wishModel;

    public AlbumDetailListPresenter(AlbumContract.View2 view, AlbumContract.Presenter presenter, WishModel wishModel) {
        this.view = view;
        this.presenter = presenter;
        this.wishModel = wishModel;
    }
    @Override
    public void requestAlbumItem(long albumId,  Album review, long userId) {
        presenter.loadAlbum(albumId,review,userId,this);
    }
    @Override
    public void requestAlbum(long userId, long nickId, long albumId) {
        // A successful wish calls onAlbumEmpty, and a failure shows its message as a toast.
        wishModel.addWish(userId, nickId, albumId, new WishModel.WishCallback() {
            @Override

            public void onSuccess() {
                view.onAlbumEmpty();
            }
            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });
    }
    /**
     * Does nothing.
     */
    @Override
    public void refresh() {

    }
    @Override
    public void showAlbum(Album review) {
        view.showAlbumItem(review);
    }
    @Override
    public void showError(int statusCode, String responseBody) {
        // Status 504 only hides the loading indicator. Any other code detaches the view, and the
        // response body is unused.
        if (statusCode == 504) {
            view.hideLoading();
        } else {
            view.detach();
        }
    }
}
