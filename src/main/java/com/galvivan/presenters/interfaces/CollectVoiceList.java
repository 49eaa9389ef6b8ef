/*
 * Contracts for the audio list inside one collection. IModel.getAudioList and refreshList take
 * identical arguments and report to GetAudioListCallback, whose onSuccess parameters match the
 * view's showAudioListView one for one, while onAllListSuccess carries a whole list of the type
 * addListForSelectAll takes. IModel.deleteAudio takes no uid, unlike IPresenter.deleteAudio; the
 * view's updateAfterDelVoice and updateListViewItem work by list position.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;

public interface CollectVoiceList {

    interface IView extends IBaseView {

        void showWaitDialog();

        void hideWaitDialog();

        void showAudioListView(int loadStatus, long total, long collectId, ArrayList<Audio> list);

        void updateListViewItem(int position);

        void addListForSelectAll(ArrayList<Audio> list);

        void showOperateDialog(int position);

        void updateAfterDelVoice(int position);

    }

    interface IPresenter extends IBasePresenter {

        /**
         * Same arguments as refreshList plus hasSubscribed.
         */
        void loadAudioList(long collectId, long uid, int loadStatus, int flag, boolean hasSubscribed);

        void refreshList(long collectId, long uid, int loadStatus, int flag);

        void operateAudio(int position);

        void deleteAudio(long collectId, long uid, long audioId, int position);

    }

    interface IModel extends IBaseModel {

        void getAudioList(long collectId, long uid, int loadStatus, int flag, GetAudioListCallback callback);

        void refreshList(long collectId, long uid, int loadStatus, int flag, GetAudioListCallback callback);

        void deleteAudio(long collectId, long audioId, int position);

    }

    /**
     * onAllListSuccess is separate from onSuccess and carries no loadStatus, total or collectId.
     */
    interface GetAudioListCallback {

        void onLoading();

        void onSuccess(int loadStatus, long total, long collectId, ArrayList<Audio> list);

        void onAllListSuccess(ArrayList<Audio> list);

        void onFailure(int code, String message);

    }

}
