/*
 * Sends shutdown schedule changes through an injected IDeviceShutdownSetting.Model and reports the
 * outcome to an injected View. cancel, shutdownNow and shutdownAfterAudioEnd are shortcuts that
 * call shutdown with fixed timing values: -2, 0 and -1. shutdown hands the stored context, recode,
 * user id and timing to the model together with a callback. That callback maps success to
 * setSuccess and each failure overload to the matching setFail. Because the model and view are
 * supplied rather than built here, a test can swap in its own implementations.
 */
package com.galvivan.presenters.device;

import android.content.Context;
import android.util.Log;

public class DeviceShutdownSettingPresenter implements IDeviceShutdownSetting.Presenter {
    /**
     * Log tag shared by every debug line in this class.
     */
    private static final String TAG = "ShutdownSetting";

    /**
     * Final fields, assigned once in the constructor and never reassigned.
     */
    private final Context mContext;
    private final IDeviceShutdownSetting.View mView;
    private final IDeviceShutdownSetting.Model mModel;

    public DeviceShutdownSettingPresenter(Context context,
                                          IDeviceShutdownSetting.View view,
                                          IDeviceShutdownSetting.Model model) {
        this.mContext = context;
        this.mView = view;
        this.mModel = model;
    }

    @Override
    public void cancel(String recode, long userId) {
        // -2: cancel the scheduled shutdown
        shutdown(recode, userId, -2);
    }

    @Override
    public void shutdownNow(String recode, long userId) {
        // Sends timing 0. A caller wanting any other timing value calls shutdown directly, and
        // that value reaches the model unchanged.
        shutdown(recode, userId, 0);
    }

    @Override
    public void shutdownAfterAudioEnd(String recode, long userId) {
        // -1: shut down once the current audio ends
        shutdown(recode, userId, -1);
    }

    @Override
    public void shutdown(String recode, long userId, int timing) {
        // The log labels recode as serialNum; the values are logged exactly as passed.
        Log.d(TAG, "DeviceShutdownSettingPresentershutdown(serialNum=" + recode
                + ", userId=" + userId + ", timing=" + timing + ")");

        // A new anonymous callback is created for each call, so overlapping requests each report
        // to the view on their own.
        mModel.setShutdownTime(mContext, recode, userId, timing, new IDeviceShutdownSetting.SettingCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "shutdown() return onSuccess");

                mView.setSuccess();
            }

            // The failure path without a message calls the view's no-argument setFail.
            @Override
            public void onFailure() {
                Log.d(TAG, "shutdown() return onFailure");

                mView.setFail();
            }

            // The failure path with a message passes msg to setFail(String).
            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "shutdown() return onFailure");

                mView.setFail(msg);
            }
        });
    }
}
