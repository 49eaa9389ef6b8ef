/*
 * Declares the contract for a user's paged voice list with refresh, deletion and per-item
 * operations. The Model loads pages through GetAudioListCallback, whose onSuccess values match
 * showAudioListView in order. Its onAllListSuccess list matches addListForSelectAll.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Audio;

import java.util.ArrayList;

/**
 * @Description: 语音列表接口
 */
public interface IVoiceList {
    interface Model extends IBaseModel {
        void getAudioList(long uid, int pageIndex, int pageSize, long lastId, GetAudioListCallback callback);

        void refreshList(long uid, int pageIndex, int pageSize, GetAudioListCallback callback);

        /**
         * Unlike the two loads, deleteAudio declares no callback parameter.
         */
        void deleteAudio(long uid, String name, int position);

    }

    interface Presenter extends IBasePresenter {
        void loadAudioList(long uid, int pageIndex, int pageSize, long lastId, boolean refresh);

        /**
         * Two deleteAudio overloads exist, one by album id with a private-removal flag and one by
         * name. Java selects between them by argument types.
         */
        void deleteAudio(long uid, long albumId, boolean isRemovePrivate, int position);

        void refreshList(long uid, int pageIndex, int pageSize);

        /**
         * operateAudio and the View's showOperateDialog both address an item by list position.
         */
        void operateAudio(int position);

        void deleteAudio(long uid, String name, int position);


    }

    interface View extends IBaseView {
        void showAudioListView(int pageIndex, long totalPage, long lastRow, ArrayList<Audio> audioList, boolean hasNext);

        void updateAfterDelVoice(int position);

        void showOperateDialog(int position);

        void hideWaitDialog();

        void showWaitDialog();

        void updateListViewItem(int position);

        void addListForSelectAll(ArrayList<Audio> audioList);
    }

    interface GetAudioListCallback {
        void onLoading();

        void onSuccess(int pageIndex, long totalPage, long lastRow, ArrayList<Audio> audioList, boolean hasNext);

        void onAllListSuccess(ArrayList<Audio> audioList);

        void onFailure(int code, String msg);
    }

}
