/*
 * Declares the contract for paging a paid album's audio list, sorted by orderBy and continued from
 * lastId. The callback returns the audios with a lastRow value that showAudioData takes in the
 * same position.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Audio;

import java.util.List;

public interface IPayAudioList {
    interface View extends IBaseView {
        void showAudioData(List<Audio> audios, long lastRow);
    }

    interface Presenter extends IBasePresenter {
        void loadAudioView(long userId, long albumId, int pageIndex, int orderBy, long lastId);
    }

    interface Model extends IBaseModel {
        /**
         * Named getAlbumData, yet it reports Audio lists through GetAudioListCallback.
         */
        void getAlbumData(long userId, long albumId, int pageIndex, int orderBy, long lastId, GetAudioListCallback callback);
    }

    interface GetAudioListCallback {
        void onLoading();

        void onSuccess(List<Audio> audios, long lastRow);

        void onFailure(int code, String msg);
    }
}
