/*
 * Shows the current user's published audio list and deletes entries from it by row position. Loads
 * and refreshes pass this presenter as the callback, so replies come back to its own onSuccess,
 * onAllListSuccess and onFailure. Deleting takes two steps: operateAudio asks the view to show a
 * dialog for a row, and deleteAudio with a voice id sends the request, wrapping it in a wait
 * dialog. The path-based delete overload is empty here.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.models.DelVoiceModel;

import java.util.ArrayList;

/**
 * Desc: 我发布的音频 Presenter。（在列表中删除，传递参数是 position）
 */

public class PublishedAudioPresenter implements IVoiceList.Presenter, IVoiceList.GetAudioListCallback {

    private IVoiceList.View mView;
    private IVoiceList.Model mModel;
    private DelVoiceModel mDelVoiceModel;

    public PublishedAudioPresenter(IVoiceList.View view, IVoiceList.Model model, DelVoiceModel delVoiceModel){
        mView = view;
        mModel = model;
        mDelVoiceModel = delVoiceModel;
    }

    @Override
    public void loadAudioList(long userId, int page, int pageSize, long requestType, boolean showLoading) {
        if (showLoading) mView.showLoadingView();
        // requestType is passed only on this path; refreshList has no such argument.
        mModel.getAudioList(userId, page, pageSize, requestType, this);
    }

    @Override
    public void refreshList(long userId, int page, int pageSize) {
        mModel.refreshList(userId, page, pageSize, this);
    }

    @Override
    public void operateAudio(int position) {
        // This only opens the dialog for the row; the request itself is sent by deleteAudio.
        mView.showOperateDialog(position);
    }

    @Override
    public void deleteAudio(long userId, long voiceId, boolean isForward, final int position) {
        // The wait dialog is shown before the request and hidden first in both callbacks, so the
        // view is unblocked before the row update or the toast.
        mView.showWaitDialog();
        mDelVoiceModel.delVoice(userId, voiceId, isForward, new DelVoiceModel.DelVoiceCallback() {
            @Override
            public void onSuccess() {
                mView.hideWaitDialog();
                // The row is removed by position before the success toast.
                mView.updateAfterDelVoice(position);
                mView.showToast("删除成功");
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
        // 不做任何操作
    }

    @Override
    public void destroy() {
        mModel.destroy();
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Audio> list, boolean update) {
        // Hiding the wait dialog first means any wait dialog still open when a page or error
        // arrives is closed.
        mView.hideWaitDialog();
        // An empty first page shows the empty view; an empty later page still reaches
        // showAudioListView.
        if (page == 1 && list.isEmpty()){
            mView.showNoDataView();
        } else {
            mView.showAudioListView(page, pageCount, totalCount, list, update);
        }
    }

    @Override
    public void onAllListSuccess(ArrayList<Audio> list) {
        // The full list for select-all is forwarded without the page checks.
        mView.addListForSelectAll(list);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        mView.hideWaitDialog();
        // The toast shows for every code; 504 chooses the no-network view and any other code the
        // error view.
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

}
