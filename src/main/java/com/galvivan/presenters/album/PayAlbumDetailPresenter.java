/*
 * Presents a paid album's detail page. Loading the album goes through IPayAlbum.Model with this
 * presenter as the callback, and adding the album to the wish list goes through AddOrDelWishModel
 * with a one-off callback. A loaded Album is shown on the view. A wish-list add either calls
 * updateAfterAddWish or shows the failure message as a toast.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Album;
import com.galvivan.contracts.IPayAlbum;
import com.galvivan.models.albums.AddOrDelWishModel;

public class PayAlbumDetailPresenter implements IPayAlbum.Presenter, IPayAlbum.GetAlbumCallback {

    private IPayAlbum.View mIView;
    private IPayAlbum.Model mModel;
    private AddOrDelWishModel mAddOrDelWishModel;

    public PayAlbumDetailPresenter(IPayAlbum.View iView, IPayAlbum.Model model, AddOrDelWishModel mAddOrDelWishModel) {
        this.mIView = iView;
        this.mModel = model;
        this.mAddOrDelWishModel = mAddOrDelWishModel;
    }

    @Override
    public void loadAlbumView(long userId, long albumId) {
        mModel.getAlbumData(userId, albumId, this);
    }

    @Override
    public void addWishList(long userId, long relType, long relId) {
        mAddOrDelWishModel.addWishList(userId, relType, relId, new AddOrDelWishModel.AddOrDelWishCallback() {
            @Override
            public void onSuccess() {
                mIView.updateAfterAddWish();
            }

            @Override
            public void onFailure(String msg) {
                mIView.showToast(msg);
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSuccess(Album mAlbum) {
        mIView.showAlbumView(mAlbum);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // A 504 code shows the no-network view; any other code shows the data-error view.
        if (respCode == 504) {
            mIView.showNoNetworkView();
        } else {

            mIView.showGetDataErrorView();
        }
    }
}
