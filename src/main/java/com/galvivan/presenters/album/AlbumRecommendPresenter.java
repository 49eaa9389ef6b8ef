/*
 * Requests PromoCode subject lists through SubjectContract.Presenter and routes lists, single
 * items and errors to View2. Lookups by name are forwarded without a callback.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.PromoCode;
import com.galvivan.contract.SubjectContract;

import java.util.List;

public class AlbumRecommendPresenter implements SubjectContract.Model {
    private SubjectContract.View2 view;
    private SubjectContract.Presenter presenter;

    public AlbumRecommendPresenter(SubjectContract.View2 view, SubjectContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void requestSubjects(long id, int sex, int start, int limit) {
        presenter.loadSubject(id, sex, start, limit, new SubjectContract.Callback() {
            @Override
            public void showSubjects(List<PromoCode> list) {
                view.showSubjectList(list);
            }

            @Override
            public void showSubject(long id, PromoCode data) {
                view.showSubjectItem(id, data);
            }

            @Override
            public void showError(int statusCode, String responseBody) {
                // Status 504 only hides loading. Any other code detaches the view, and the
                // response body is unused.
                if (statusCode == 504) {
                    view.hideLoading();
                } else {
                    view.detach();
                }
            }
        });
    }

    @Override
    public void requestSubjectByName(long userId, String name) {
        // No callback is passed, so any result of this lookup does not pass through this class.
        presenter.loadSubjectByName(userId, name);
    }
}
