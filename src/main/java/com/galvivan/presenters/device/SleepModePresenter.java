/*
 * Switches a device's sleep mode on or off. Each call builds its own SleepModeCallback. On success
 * it records the new flag for the serial number with DeviceStateUtil and then tells the view; on
 * failure it passes the error code to the view. Both directions call SleepModeModel.setSleepMode
 * with the context and model given at construction.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.models.device.SleepModeModel;
import com.galvivan.util.device.DeviceStateUtil;

public class SleepModePresenter {

    /**
     * Flag values sent to setSleepMode and saved locally: 1 means open, 0 means closed.
     */
    private static final int FLAG_MODE_CLOSE = 0;
    private static final int FLAG_MODE_OPEN = 1;

    private final SleepModeView mView;
    private SleepModeModel mModel;
    private Context mContext;

    public SleepModePresenter(Context context, SleepModeModel model, SleepModeView view) {
        this.mContext = context;
        this.mModel = model;
        this.mView = view;
    }

    public void open(final String serialNum, long optUserId) {
        SleepModeCallback callback = new SleepModeCallback() {
            @Override
            public void success() {
                // The flag is saved before the view is told, so a view that reads DeviceStateUtil
                // in onSleepModeSwitchSuccess sees the new mode. A failure leaves the stored value
                // as it was.
                DeviceStateUtil.saveSleepMode(serialNum, FLAG_MODE_OPEN);
                mView.onSleepModeSwitchSuccess();
            }

            @Override
            public void fail(int code) {
                mView.onSleepModeSwitchFail(code);
            }
        };

        mModel.setSleepMode(mContext, serialNum, optUserId, FLAG_MODE_OPEN, callback);
    }

    public void close(final String serialNum, long optUserId) {
        SleepModeCallback callback = new SleepModeCallback() {
            @Override
            public void success() {
                DeviceStateUtil.saveSleepMode(serialNum, FLAG_MODE_CLOSE);
                mView.onSleepModeSwitchSuccess();
            }

            @Override
            public void fail(int code) {
                mView.onSleepModeSwitchFail(code);
            }
        };
        mModel.setSleepMode(mContext, serialNum, optUserId, FLAG_MODE_CLOSE, callback);
    }

    public interface SleepModeCallback {
        void success();

        void fail(int errorCode);
    }

    public interface SleepModeView {
        void onSleepModeSwitchSuccess();

        void onSleepModeSwitchFail(int errorCode);
    }
}
