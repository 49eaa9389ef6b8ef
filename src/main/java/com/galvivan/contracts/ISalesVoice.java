/*
 * Declares the contract for paging the audio items sold in an album, ordered by orderBy, with a
 * refresh flag on the Presenter only.
 */
package com.galvivan.contracts;

import com.galvivan.bean.Audio;

import java.util.List;

/**
 * @Description: 单卖后动态加载语音接口
 */
public interface ISalesVoice {
    interface Model {
        void getSalesVoiceList(long uid, long albumId, int pageIndex, int orderBy, GetSalesVoiceCallback callback);
    }

    interface Presenter {
        void getSalesVoiceList(long uid, long albumId, int pageIndex, int orderBy, boolean refresh);
    }

    interface View extends IBaseView {
        void showVoiceList(int total, long starTime, long endTime, long albumId, List<Audio> audios);

        @Override
        void showToast(String msg);
    }

    interface GetSalesVoiceCallback {
        void onLoading();

        /**
         * The fourth value here is named uid, while the View's fourth parameter is albumId. The
         * list is named albums but holds Audio items.
         */
        void onSuccess(int total, long uid, long startTime, long endTime, List<Audio> albums);

        void onFailure(int code, String msg);
    }
}
