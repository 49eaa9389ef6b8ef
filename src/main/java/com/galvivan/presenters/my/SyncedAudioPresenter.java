/*
 * Shows the current user's synced audio list and deletes entries either by voice id or by path.
 * loadAudioList builds its own callback per call, which closes the wait dialog and picks the
 * empty, list, no-network or error view. The id-based delete reports back through a DelVoiceModel
 * callback. The path-based delete hands the work to the list model without a callback. refreshList
 * and operateAudio are empty here.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.models.DelVoiceModel;

import java.util.ArrayList;

/**
 * Desc: 我同步的音频 Presenter
 */

public class SyncedAudioPresenter implements IVoiceList.Presenter {

    private IVoiceList.View mView;
    private IVoiceList.Model mModel;
    private DelVoiceModel mDelVoiceModel;

    public SyncedAudioPresenter(IVoiceList.View view, IVoiceList.Model model, DelVoiceModel delVoiceModel){
        mView = view;
        mModel = model;
        mDelVoiceModel = delVoiceModel;
    }

    @Override
    public void loadAudioList(long userId, int page, int pageSize, long requestType, boolean showLoading) {
        // The loading view is shown only when asked; requestType is passed straight to the model.
        if (showLoading) mView.showLoadingView();
        mModel.getAudioList(userId, page, pageSize, requestType, new IVoiceList.GetAudioListCallback() {
            @Override
            public void onLoading() { }
            @Override
            public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Audio> list, boolean update) {
                // The wait dialog is hidden before the result is shown, so one left open by a
                // delete closes when a page arrives.
                mView.hideWaitDialog();
                if (page == 1 && list.isEmpty()){
                    mView.showNoDataView();
                } else {
                    mView.showAudioListView(page, pageCount, totalCount, list, update);
                }
            }
            @Override
            public void onAllListSuccess(ArrayList<Audio> list) { }
            @Override
            public void onFailure(int respCode, String respMsg) {
                mView.hideWaitDialog();
                // The toast shows for every code before 504 selects the no-network view and other
                // codes the error view.
                mView.showToast(respMsg);
                switch (respCode){
                    case 504:
                        mView.showNoNetworkView();
                        break;
                    default:
                        mView.showGetDataErrorView();
                        break;
                }
            }
        });
    }

    @Override
    public void refreshList(long userId, int page, int pageSize) {
        // 不做任何操作
    }

    @Override
    public void operateAudio(int position) {
        // 不做任何操作
    }

    @Override
    public void deleteAudio(long userId, long voiceId, boolean isForward, final int position) {
        // The wait dialog is hidden first on both outcomes. On success the row at position is
        // removed with no toast; on failure only the message is toasted.
        mView.showWaitDialog();
        mDelVoiceModel.delVoice(userId, voiceId, isForward, new DelVoiceModel.DelVoiceCallback() {
            @Override
            public void onSuccess() {
                mView.hideWaitDialog();
                mView.updateAfterDelVoice(position);
            }
            @Override
            public void onFailure(String msg) {
                mView.hideWaitDialog();
                mView.showToast(msg);
            }
        });
    }

    @Override
    public void deleteAudio(long userId, String voicePath, int position) {
        mView.showWaitDialog();
        // No callback is passed, so this method does not hear the result itself. In this class,
        // hideWaitDialog is called only from the list and delete-by-id callbacks.
        mModel.deleteAudio(userId, voicePath, position);
    }

    @Override
    public void destroy() {
        mModel.destroy();
    }

}
