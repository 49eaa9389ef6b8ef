/*
 * Contracts for a list of draft voices. IModel.getDraftList takes the same userId, pageSize and
 * pageCount as IPresenter.loadDraftList but not isRefresh, and its callback's onSuccess returns
 * loadStatus and pageCount alongside total and the list, whereas the view's showDraftListView
 * takes no pageCount. Playback goes through playAudio(position) on both presenter and model, with
 * a PlayStateListener registered on the model for state changes.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.DraftVoice;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;

public interface DraftList {

    interface IView extends IBaseView {

        void showWaitDialog();

        void hideWaitDialog();

        void showDraftListView(int loadStatus, int total, ArrayList<DraftVoice> list);

        void updateItemView(DraftVoice itemData);

        void updateListView();

        void showConfirmCancelDialog(DraftVoice voice);

        /**
         * Reports a progress value for one DraftVoice, alongside updateItemView for refreshing
         * that item.
         */
        void updateSyncProgress(DraftVoice voice, int progress);

    }

    interface IPresenter extends IBasePresenter {

        void loadDraftList(long userId, int pageSize, int pageCount, boolean isRefresh);

        /**
         * deleteDraftVoice and doDelete take the same DraftVoice, as does the view's
         * showConfirmCancelDialog.
         */
        void deleteDraftVoice(DraftVoice voice);

        void doDelete(DraftVoice voice);

        void playAudio(int position);

    }

    interface IModel extends IBaseModel {

        void getDraftList(long userId, int pageSize, int pageCount, GetDraftListCallback callback);

        void deleteDraftVoice(DraftVoice voice);

        void playAudio(int position);

        void setOnPlayStateChangedListener(PlayStateListener listener);

    }

    interface PlayStateListener {

        void onPlayStateChanged();

    }

    interface GetDraftListCallback {

        void onLoading();

        void onSuccess(int loadStatus, int pageCount, int total, ArrayList<DraftVoice> list);

        void onFailure(int code, String message);

    }

}
