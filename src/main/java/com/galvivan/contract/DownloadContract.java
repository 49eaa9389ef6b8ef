/*
 * Declares the download contract: three Presenter start variants (by id and URL, by URL alone, by
 * URL with a file name) each take a Callback and match three Model requests. View2 receives start,
 * progress, done and error events.
 */
package com.galvivan.contract;

public interface DownloadContract {

    interface Callback {
        void showLoading();
        void showMessage(String text);
        void hideLoading();
        void showError(int code, String err);
    }

    /**
     * Refreshable requires refresh() on every Model.
     */
    interface Model extends Refreshable {
        void requestDownload(long id, String url);
        void requestDownloadUrl(String url);
        void requestDownloadNamed(String url, String fileName);
    }

    /**
     * onStart() is inherited from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void startDownload(long id, String url, Callback callback);
        void startDownloadByUrl(String url, Callback callback);
        void startDownloadNamed(String url, String fileName, Callback callback);
    }

    interface View2 {
        void onDownloadStart();
        /**
         * Progress is passed as a String, so any number formatting has to happen before this call.
         */
        void onDownloadProgress(String progress);
        void onDownloadDone();
        void onDownloadError(String err);
    }
}
