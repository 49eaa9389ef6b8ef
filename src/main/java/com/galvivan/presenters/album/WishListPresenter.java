/*
 * Presents the user's wish list. Pages of albums come from IWishList.Model with this presenter as
 * the callback, and removing an entry goes through AddOrDelWishModel with a one-off callback. A
 * loaded page is shown together with its page count. A removal either calls updateAfterDelWish on
 * the view or shows the failure message as a toast.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Album;
import com.galvivan.contracts.IWishList;
import com.galvivan.models.albums.AddOrDelWishModel;

import java.util.List;

public class WishListPresenter implements IWishList.Presenter, IWishList.GetWishListCallback {

    private IWishList.View mView;
    private IWishList.Model mModel;
    private AddOrDelWishModel addOrDelWishModel;

    public WishListPresenter(IWishList.View view, IWishList.Model model, AddOrDelWishModel delModel) {

        this.mView = view;
        this.mModel = model;
        this.addOrDelWishModel = delModel;
    }

    @Override
    public void loadWishListView(long userId, int page, int pageSize) {
        mModel.getWishListData(userId, page, pageSize, this);
    }

    @Override
    public void delWishList(long userId, long relType, long relId) {
        // The list is not reloaded here; after a successful removal only updateAfterDelWish is
        // called.
        addOrDelWishModel.delWishList(userId, relType, relId, new AddOrDelWishModel.AddOrDelWishCallback() {
            @Override
            public void onSuccess() {
                mView.updateAfterDelWish();
            }

            @Override
            public void onFailure(String msg) {
                mView.showToast(msg);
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
    public void onSuccess(List<Album> mAlbumList, int pageCount) {
        mView.showWishList(mAlbumList, pageCount);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // 504 shows the no-network view, and any other code shows the data-error view.
        if (respCode == 504) {
            mView.showNoNetworkView();
        } else {
            mView.showGetDataErrorView();
        }
    }
}
