/*
 * Offers two device power actions: shut down now after a confirm dialog, or open
 * DeviceShutdownSetTimeActivity to choose a timed shutdown. Shutting down now goes through
 * DeviceShutdownSettingPresenter with the serial number from HomePageActivity and the current user
 * id. The presenter reports back through setSuccess or setFail, each of which logs and shows a
 * toast.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.DeviceShutdownSettingModel;
import com.galvivan.presenters.device.DeviceShutdownSettingPresenter;
import com.galvivan.presenters.device.IDeviceShutdownSetting;

/**
 * 设备关机设置的 Activity.
 */
public class DeviceShutdownSettingActivity extends Activity implements IDeviceShutdownSetting.View {
    private static final String TAG = "zuo";
    private IDeviceShutdownSetting.Presenter mPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_shutdown_setting);
        // Hides the bottom player view on this screen.
        findViewById(R.id.pv_common_player).setVisibility(View.INVISIBLE);
        initListener();
        DeviceShutdownSettingModel model = new DeviceShutdownSettingModel();
        mPresent = new DeviceShutdownSettingPresenter(this, this, model);
    }


    private void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.ll_shutdown_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShutdownDialog();
            }
        });

        findViewById(R.id.ll_shutdown_timing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setShutdownTime();
            }
        });
    }

    private void setShutdownTime() {
        startActivity(new Intent(this, DeviceShutdownSetTimeActivity.class));
    }

    private void showShutdownDialog() {
        LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
        dialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
        // Only the right button sends the shutdown request. The serial number and user id are read
        // at click time, not when the dialog opens.
        dialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClickRight() {
                long userId = AppApplication.currentUser.getUserId();
                String serialNum = HomePageActivity.serialNum;
                mPresent.shutdownNow(serialNum, userId);
            }
        });
        dialog.showMessage("确定要关闭一说宝宝吗？");
    }

    @Override
    public void setSuccess() {
        Log.d(TAG, "DeviceShutdownSettingActivity() setSuccess");
        ToastUtil.show(this, "设置成功");
    }

    @Override
    public void setFail() {
        Log.d(TAG, "DeviceShutdownSettingActivity() setFail");
        ToastUtil.show(this, "设置失败");
    }

    @Override
    public void setFail(String errorMsg) {
        Log.d(TAG, "DeviceShutdownSettingActivity() setFail:msg" + errorMsg);
        // errorMsg is shown to the user exactly as the presenter passes it.
        ToastUtil.show(this, errorMsg);
    }
}
