/*
 * Drives the draft list screen and also listens for playback changes. The constructor registers
 * this presenter with the model as its play-state listener, so a change in playback refreshes the
 * view. Loads go to the model with this presenter as GetDraftListCallback. Deletion is two-step:
 * deleteDraftVoice opens a confirm dialog, and doDelete shows the wait dialog before asking the
 * model to delete.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.DraftVoice;
import com.galvivan.presenters.interfaces.DraftList;

import java.util.ArrayList;

public class DraftListPresenter implements DraftList.IPresenter, DraftList.GetDraftListCallback, DraftList.PlayStateListener{

    private DraftList.IView mView;
    private DraftList.IModel mModel;

    public DraftListPresenter(DraftList.IView view, DraftList.IModel model) {
        mView = view;
        mModel = model;
        // Registered before any load, so playback changes started through playAudio reach
        // updateListView.
        mModel.setOnPlayStateChangedListener(this);
    }

    @Override
    public void loadDraftList(long userId, int page, int pageCount, boolean showLoading) {
        if (showLoading) {
            mView.showLoadingView();
        }
        mModel.getDraftList(userId, page, pageCount, this);
    }

    @Override
    public void deleteDraftVoice(DraftVoice draftVoice) {
        mView.showConfirmCancelDialog(draftVoice);
    }

    @Override
    public void doDelete(DraftVoice draftVoice) {
        mView.showWaitDialog();
        mModel.deleteDraftVoice(draftVoice);
    }

    @Override
    public void playAudio(int position) {
        mModel.playAudio(position);
    }

    @Override
    public void destroy() {
        mModel.destroy();
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSuccess(int page, int pageCount, int totalCount, ArrayList<DraftVoice> list) {
        mView.hideWaitDialog();
        // Uses the same first-page rule as the voice list; pageCount and totalCount pass on to the
        // view, but page does not.
        if (page == 1 && list.isEmpty()) {
            mView.showNoDataView();
        } else {
            mView.showDraftListView(pageCount, totalCount, list);
        }
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        mView.hideWaitDialog();
        mView.showToast(respMsg);
        switch (respCode) {
            case 504:
                mView.showNoNetworkView();
                break;
            default:
                mView.showGetDataErrorView();
                break;
        }
    }

    @Override
    public void onPlayStateChanged() {
        mView.updateListView();
    }

}
