/*
 * Contracts for a search entry screen showing hot keywords and search history. Hot keywords come
 * from IHotModel, an IBaseModel reporting through GetHotCallback, which extends IBaseCallback.
 * History comes from IHistoryModel, which does not extend IBaseModel and offers insert, delete and
 * clear beside the read; its GetHistoryCallback has its own onSuccess and an onFailure without
 * code or message.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.contracts.IBaseCallback;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;
import java.util.List;

public interface SearchMain {

    interface IView extends IBaseView {

        void showHotView(List<String> hotList);

        void showHistoryView(ArrayList<String> historyList);

        void showResultView();

        void hideHistoryView();

        void hideKeyboard();

    }

    interface IPresenter extends IBasePresenter {

        void loadHot();

        void loadHistory();

        void insertKeyword(String keyword);

        void deleteKeyword(String keyword);

        void clearHistory();

        /**
         * Takes no keyword; the view offers showResultView, hideHistoryView and hideKeyboard for
         * switching to results.
         */
        void excuteSearch();

    }

    interface IHotModel extends IBaseModel {

        void getHotKeywords(GetHotCallback callback);

    }

    interface IHistoryModel {

        void getHistoryKeywords(GetHistoryCallback callback);

        void insertKeyword(String keyword);

        void deleteKeyword(String keyword);

        void clearKeywords();

    }

    interface GetHotCallback extends IBaseCallback {

        void onSuccess(List<String> hotList);

    }

    interface GetHistoryCallback {

        void onSuccess(ArrayList<String> historyList);

        void onFailure();

    }

}
