/*
 * Drives the voice list inside one collection. Load and refresh pass user, collection, page and
 * page size to the model, which calls back into this presenter as GetAudioListCallback. Deleting
 * one voice wraps its id in a single-element list for DelCollectVoiceModel. On success it tells
 * the view to drop the row at the captured position rather than reloading. onAllListSuccess
 * forwards a full list for select-all.
 */
package com.galvivan.presenters.my;

import com.galvivan.bean.Audio;
import com.galvivan.models.DelCollectVoiceModel;
import com.galvivan.presenters.interfaces.CollectVoiceList;

import java.util.ArrayList;
import java.util.List;

public class CollectVoiceListPresenter implements CollectVoiceList.IPresenter, CollectVoiceList.GetAudioListCallback {

    private CollectVoiceList.IView mView;
    private CollectVoiceList.IModel mModel;
    private DelCollectVoiceModel mDelVoiceModel;

    public CollectVoiceListPresenter(CollectVoiceList.IView view, CollectVoiceList.IModel model, DelCollectVoiceModel delVoiceModel) {
        mView = view;
        mModel = model;
        mDelVoiceModel = delVoiceModel;
    }

    @Override
    public void loadAudioList(long userId, long collectId, int page, int pageCount, boolean showLoading) {
        if (showLoading) {
            mView.showLoadingView();
        }
        mModel.getAudioList(userId, collectId, page, pageCount, this);
    }

    @Override
    public void refreshList(long userId, long collectId, int page, int pageCount) {
        // Unlike loadAudioList, this never shows the loading view.
        mModel.refreshList(userId, collectId, page, pageCount, this);
    }

    @Override
    public void operateAudio(int position) {
        mView.showOperateDialog(position);
    }

    @Override
    public void deleteAudio(long userId, long voiceId, long collectId, final int position) {
        mView.showWaitDialog();
        List<Long> voiceIdList = new ArrayList<>();
        voiceIdList.add(voiceId);
        mDelVoiceModel.delCollectVoice(userId, voiceIdList, collectId, new DelCollectVoiceModel.DelVoiceCallback() {
            @Override
            public void onSuccess() {
                mView.hideWaitDialog();
                // Position is captured when deleteAudio is called, so it must still match the
                // view's row when the callback arrives.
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
    public void destroy() {
        mModel.destroy();
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onSuccess(int page, long pageCount, long totalCount, ArrayList<Audio> list) {
        mView.hideWaitDialog();
        // Only an empty first page means no data; an empty later page, such as page 3, still goes
        // to showAudioListView with its counts.
        if (page == 1 && list.isEmpty()) {
            mView.showNoDataView();
        } else {
            mView.showAudioListView(page, pageCount, totalCount, list);
        }
    }

    @Override
    public void onAllListSuccess(ArrayList<Audio> list) {
        mView.addListForSelectAll(list);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        mView.hideWaitDialog();
        mView.showToast(respMsg);
        // Example: 504 shows the no-network view, and every other code, including 0, shows the
        // error view after the toast.
        switch (respCode) {
            case 504:
                mView.showNoNetworkView();
                break;
            default:
                mView.showGetDataErrorView();
                break;
        }
    }

}
