/*
 * Loads an album's audio reviews through ReviewContract.Presenter with this object as the
 * callback, then shows the list or handles the error in View2. refresh does nothing.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.contract.ReviewContract;

import java.util.List;

public class AlbumSubscribePresenter implements ReviewContract.Callback, ReviewContract.Model{
    private ReviewContract.View2 view;
    private ReviewContract.Presenter presenter;

    public AlbumSubscribePresenter(ReviewContract.View2 view, ReviewContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void requestReviews( long userId,Album review,int albumId, int pageNo, long userId1, int type) {
        // userId and userId1 are passed through in this order, and nothing is checked here.
        presenter.loadReviews(userId,review,albumId,pageNo,userId1,type,this);
    }
    @Override
    public void showReviews(List<AudioItem> reviews, long userId) {
        view.showReviewList(reviews,userId);
    }
    @Override
    public void refresh() {

    }
    @Override
    public void showError(int statusCode, String responseBody) {
        // Status 504 only hides loading, and any other code detaches the view.
        if (statusCode == 504) {
            view.hideLoading();
        } else {
            view.detach();
        }
    }
}
