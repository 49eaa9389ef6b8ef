/*
 * Routes album page requests and wish deletion between the view and two data sources.
 * requestClasses sends the page query to api with this presenter as its callback, so results come
 * back through showClasses or showError. Deletion goes straight to WishModel with its own
 * callback.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.contract.ClassContract;
import com.galvivan.models.albums.WishModel;

import java.util.List;

public class AlbumPresenter implements ClassContract.Callback, ClassContract.Model {
    private ClassContract.View2 view;
    private ClassContract.Presenter api;
    private WishModel albumModel;

    public AlbumPresenter(ClassContract.View2 view, ClassContract.Presenter api, WishModel albumModel) {
        this.view = view;
        this.api = api;
        this.albumModel = albumModel;
    }

    @Override
    public void requestClasses(long userId, int page, int size) {
        api.loadClasses(userId, page, size, this);
    }

    /**
     * @param classId  需要删除的eclass数据
     * @param wId      需要删除的eclass对应的wish
     * @param position 删除的item所在的position
     */
    @Override
    public void requestClassById(long classId, long wId, long position) {
        // Success tells the view through onClassEmpty; failure shows the model's message as a
        // toast.
        albumModel.deleteWish(classId, wId, position, new WishModel.WishCallback() {

            @Override
            public void onSuccess() {
                view.onClassEmpty();
            }

            @Override
            public void onFailure(String message) {
                view.showToast(message);
            }
        });

    }

    @Override
    public void showClasses(List<Album> s, int total) {
        view.showClassPage(s, total);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void showError(int code, String message) {
        // Code 504 keeps the view in its loading state and returns; any other error code detaches
        // the view.
        if (code == 504) {
            view.showLoading();
            return;
        }
        view.detach();
    }
}
