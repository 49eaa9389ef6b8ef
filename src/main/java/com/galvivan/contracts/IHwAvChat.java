/*
 * Declares the contract for a video call. openVideoCall and closeVideoCall take a token and a
 * record id, and getImToken delivers a token for a target id through onGetTokenSuccess. Each Model
 * method reports through the shared VideoCallCallback, whose success methods mirror the View's,
 * one per step.
 */
package com.galvivan.contracts;

public interface IHwAvChat {
    interface Presenter {//负责连接 model和 view
        void getImToken(String targetId);

        void openVideoCall(String token, long recordId, String searchId);

        void closeVideoCall(String token, long recordId);

    }

    interface View {
        void onGetTokenSuccess(String token);

        void onOpenSuccess();

        void onCloseSuccess();

        void showToast(String msg);
    }

    interface Model {
        void getImToken(String targetId, VideoCallCallback callback);

        void openVideoCall(String token, long recordId, String searchId, VideoCallCallback callback);

        void closeVideoCall(String token, long recordId, VideoCallCallback callback);
    }

    interface VideoCallCallback {
        void onLoading();

        void onGetTokenSuccess(String token);

        void onOpenSuccess();

        void onCloseSuccess();

        void onFailure(int code, String msg);
    }
}
