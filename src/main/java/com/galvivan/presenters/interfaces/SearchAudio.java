/*
 * Contracts for audio search: the model's getSearchResult returns a Map<String, Object> through
 * GetSearchResultCallback, matching what the view's showAudioListView takes. A PlayStateListener
 * registered on the model signals playback changes, and the view's updateListView takes no
 * arguments.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.contracts.IBaseCallback;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.Map;

public interface SearchAudio {

    interface PlayStateListener {

        void onPlayStateChanged();

    }

    interface IView extends IBaseView {

        void showAudioListView(Map<String, Object> resultMap);

        void updateListView();

    }

    interface IPresenter extends IBasePresenter {

        /**
         * The presenter declares only this search call, with isUpdateScreenInfo, which the model's
         * getSearchResult lacks.
         */
        void loadSearchResult(String keyword, boolean isLoadMore, boolean isUpdateScreenInfo);
    }

    interface IModel extends IBaseModel {

        void setOnPlayStateChangedListener(PlayStateListener listener);

        void getSearchResult(String keyword, boolean isLoadMore, GetSearchResultCallback callback);

    }

    interface GetSearchResultCallback extends IBaseCallback {

        void onSuccess(Map<String, Object> resultMap);

    }

}
