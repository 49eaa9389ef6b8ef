/*
 * Serves favorite-album requests by delegating to a FavoriteContract.Callback. loadFavorite passes
 * an AnswerContract callback whose album list goes to the view. loadFavoritePage only forwards the
 * user and page.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.contract.AnswerContract;
import com.galvivan.contract.FavoriteContract;

import java.util.List;

public class AlbumCategoryPresenter implements FavoriteContract.Presenter {
    private FavoriteContract.View2 view;
    private FavoriteContract.Callback callback;

    public AlbumCategoryPresenter(FavoriteContract.View2 view, FavoriteContract.Callback callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void loadFavorite(long userId) {
        callback.onAddedWith(userId, new AnswerContract.Callback() {
            @Override
            public void showAnswers(List<Album> reviews) {
                view.showFavorites(reviews);
            }
        });
    }

    @Override
    public void loadFavoritePage(long userId, long pageNo) {
        // No result callback is passed here, so the page's data does not pass through this
        // presenter.
        callback.onAdded(userId, pageNo);
    }

}
