/*
 * Implements the history Model by asking the history Presenter to load a user's history. It
 * forwards the returned tracks to View2's history list.
 */
package com.galvivan.presenters.album;

import com.galvivan.entity.AudioItem;
import com.galvivan.contract.HistoryContract;

import java.util.List;

public class AlbumAudioPagePresenter implements HistoryContract.Model {
    private HistoryContract.View2 view;
    private HistoryContract.Presenter presenter;

    public AlbumAudioPagePresenter(HistoryContract.View2 view, HistoryContract.Presenter presenter) {
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public void requestHistory(long userId) {
        // The anonymous callback captures view, so tracks reach the View2 given at construction,
        // and only showHistory is handled.
        presenter.loadHistory(userId, new HistoryContract.Callback() {
            @Override
            public void showHistory(List<AudioItem> tracks) {
                view.showHistoryList(tracks);
            }
        });
    }
}
