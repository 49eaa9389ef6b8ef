/*
 * Requests a page of albums through AnswerContract.Presenter and shows the returned list in View2.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.Album;
import com.galvivan.contract.AnswerContract;

import java.util.List;

public class AlbumPagePresenter implements AnswerContract.Model {
    private AnswerContract.View2 view;
    private AnswerContract.Presenter presenter;

    public AlbumPagePresenter(AnswerContract.View2 view, AnswerContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void requestAnswers(long cateId, long userId, long orderByHot, int pageNo, int pageSize) {
        // orderByHot is not passed on. Only the album list result is wired to the view.
        presenter.loadAnswers(cateId, userId, pageNo, pageSize, new AnswerContract.Callback() {
            @Override
            public void showAnswers(List<Album> reviews) {
                view.showAnswerList(reviews);
            }
        });

    }
}
