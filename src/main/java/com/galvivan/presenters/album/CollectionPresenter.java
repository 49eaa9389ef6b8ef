/*
 * Loads a user's PayOrder profile data through ProfileContract.Presenter. It sends either the data
 * or, on error, the response body text to View2.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.PayOrder;
import com.galvivan.contract.ProfileContract;

import java.util.List;

public class CollectionPresenter implements ProfileContract.Model {
    private ProfileContract.View2 view;
    private ProfileContract.Presenter presenter;

    public CollectionPresenter(ProfileContract.View2 view, ProfileContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    /**
     * Does nothing.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void requestProfile(long userId, List<Long> albumIds, List<Long> limited, List<Long> history, int groupId) {
        presenter.loadProfile(userId, albumIds, limited, history, groupId, new ProfileContract.Callback() {
            @Override
            public void showProfile(PayOrder orders) {
                view.showProfileData(orders);
            }

            @Override
            public void showError(int statusCode, String responseBody) {

                // The status code is dropped, and only the response body reaches the view as its
                // message.
                view.showProfileMessage(responseBody);
            }
        });

    }
}
