/*
 * Shows the settings screen for the device whose serial number is held in
 * HomePageActivity.serialNum, sending each settings row to another screen, a confirm dialog or a
 * presenter call. On creation it asks DeviceUpdataModel for the firmware version and
 * SetWifiPresenter for the current Wi-Fi. It also registers with EventBus so device pushes can
 * update the network label, and it unregisters in onDestroy. Results come back through the
 * DeviceSettingInterface and GetDeviceVersionInterface callbacks: logoutDevice clears local data
 * for the device and returns to the main pager, and the version callbacks fill the version label
 * or drive the update dialog. The isFirst flag separates the automatic version check at start from
 * later checks the user asks for.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwWifiToAppPush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.ChatDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.DeviceUpdataModel;
import com.galvivan.presenters.device.DeviceSettingInterface;
import com.galvivan.presenters.device.GetDeviceVersionInterface;
import com.galvivan.presenters.device.LogoutDevicePresenter;
import com.galvivan.presenters.device.SetWifiPresenter;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 设备设置界面
 */
public class DeviceSettingActivity extends Activity implements View.OnClickListener, DeviceSettingInterface, GetDeviceVersionInterface {

    private RelativeLayout rl_device_set_permissions;
    private TextView tv_version, tv_device_network;
    RelativeLayout rlInfoManage, rlAlterNetwork, rlFirmwareUpdate, rlAlterOwner, rlShutdownSetting, rlLogOff;
    private Button btn_back;
    private DevicePlayerViewLinearLayout pv_common_player;
    /**
     * 注销设备接口的BasePresenter
     */
    private LogoutDevicePresenter logoutDevicePresenter;
    /**
     * Starts false, and the first checkDeviceVersion result sets it. Only results after that show
     * the update dialog or the up-to-date toast.
     */
    private boolean isFirst; //是不是第一次

    /**
     * Request code passed to startActivityForResult when opening InfoManageActivity.
     */
    private final static int INFOMANAGE = 101;//设备信息管理


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        initViews();
        // Registered here and unregistered in onDestroy, so onEventMainThread receives pushes for
        // the whole life of the screen.
        EventBus.getDefault().register(this);
        logoutDevicePresenter = new LogoutDevicePresenter(this, this);
        deviceUpdataModel = new DeviceUpdataModel(this, this);
        // This first check runs while isFirst is false, so its result only fills the version label
        // and shows no dialog or toast.
        deviceUpdataModel.checkDeviceVersion(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
        setWifiPresenter = new SetWifiPresenter(this);
        // Asks for the device's current Wi-Fi name and password, passing null as the second
        // argument.
        setWifiPresenter.getCurrentWifiNameAndPassword(HomePageActivity.serialNum, null);
        initListener();
    }

    private void initViews() {
        rlInfoManage = findViewById(R.id.rl_device_info_manage);
        tv_device_network = findViewById(R.id.tv_device_network);
        rlAlterNetwork = findViewById(R.id.rl_device_alter_network);
        rl_device_set_permissions = findViewById(R.id.rl_device_set_permissions);
        tv_version = findViewById(R.id.tv_version);
        rlAlterOwner = findViewById(R.id.rl_device_alter_owner);
        rlFirmwareUpdate = findViewById(R.id.rl_device_firmware_update);
        rlShutdownSetting = findViewById(R.id.rl_shutdow_setting);
        rlLogOff = findViewById(R.id.rl_device_logoff);
        btn_back = findViewById(R.id.btn_back);
        pv_common_player = findViewById(R.id.pv_common_player);
        // Refreshes the bottom player view's animation as soon as the view is found; onDestroy
        // releases this view.
        pv_common_player.refreshVrAnimation();
    }

    private void initListener() {
        rlInfoManage.setOnClickListener(this);
        rlAlterNetwork.setOnClickListener(this);
        rlAlterOwner.setOnClickListener(this);
        rlFirmwareUpdate.setOnClickListener(this);
        rlShutdownSetting.setOnClickListener(this);
        rlLogOff.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        rl_device_set_permissions.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one action; any other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.rl_device_info_manage:
                Intent infoManage = new Intent();
                infoManage.setClass(this, InfoManageActivity.class);
                // Opens the info screen with the INFOMANAGE request code so its result can be told
                // apart from others.
                startActivityForResult(infoManage, INFOMANAGE);
                break;
            case R.id.rl_device_alter_network:
                DeviceInfo model = AppApplication.deviceMap.get(HomePageActivity.serialNum);
                // A device missing from AppApplication.deviceMap takes the Bluetooth branch, the
                // same as any networkMode other than 1.
                if (model != null && model.getNetworkMode() == 1) {
                    // 直接更换网络账号
                    Intent intent = new Intent();
                    intent.setClass(this, ChangeDeviceSetWifiAccountActivity.class);
                    intent.putExtra("serialNum", HomePageActivity.serialNum);
                    startActivity(intent);
                } else {
                    // 通过蓝牙重新配置网络
                    Intent intent = new Intent();
                    intent.setClass(this, ConnDeviceOpenBluetoothActivity.class);
                    // Passes mode 2 to the Bluetooth connect screen; unlike the other branch, no
                    // serial number is put into this intent.
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                }
                break;
            case R.id.rl_device_alter_owner:
                LeftRightConfirmDialog alterOwnerDialog = new LeftRightConfirmDialog(this);
                alterOwnerDialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
                // The listener overrides only onClickRight, so only the right button opens
                // AlterOwnerActivity.
                alterOwnerDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        Intent intent = new Intent();
                        intent.setClass(DeviceSettingActivity.this, AlterOwnerActivity.class);
                        DeviceSettingActivity.this.startActivity(intent);
                    }
                });
                alterOwnerDialog.showMessage("更改主控后，该设备群的群主也将转给新主控，确定更改吗?");
                break;
            case R.id.rl_device_set_permissions:
                startActivity(new Intent(this, DevicePermissionsManageActivity.class));
                break;
            case R.id.rl_device_firmware_update:
                // Runs the same check as onCreate. Once the first result has arrived, isFirst is
                // true, so this result shows the update dialog or the up-to-date toast.
                deviceUpdataModel.checkDeviceVersion(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
                break;
            case R.id.rl_shutdow_setting:
                startActivity(new Intent(this, DeviceShutdownSettingActivity.class));
                break;
            case R.id.rl_device_logoff:
                // Declared final so the inner listener can dismiss it. Logging off needs two
                // confirmations: the right button dismisses this dialog and shows a second one,
                // and only the second dialog's right button calls the presenter.
                final LeftRightConfirmDialog logoffDialog = new LeftRightConfirmDialog(this);
                logoffDialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
                logoffDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        logoffDialog.dismiss();

                        LeftRightConfirmDialog con = new LeftRightConfirmDialog(DeviceSettingActivity.this);
                        con.setButtonColors(R.color.swipe_green, R.color.swipe_green);
                        con.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onClickRight() {
                                // The result arrives later in logoutDevice(Long).
                                logoutDevicePresenter.loadlogoutDevice(HomePageActivity.serialNum);
                            }
                        });
                        con.showMessage("确定注销并不再保留设备数据");
                    }
                });
                logoffDialog.showMessage("注销后会删除设备所有当前保存的网络数据哦");
                break;
        }
    }


    /**
     * Shows a short toast centered on the screen instead of at the default position.
     */
    void ShowToast(String title) {
        Toast toast = Toast.makeText(this, title, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    @Override
    public void logoutDevice(Long code) {
        // Only 200 is handled. Any other code leaves local data and the screen as they are and
        // shows no message.
        if (code == 200) {
            Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
            // Group, voice and chat records are each cleared by the same serial number and current
            // user id before the device is dropped from deviceMap.
            GroupDao.getInstance(DeviceSettingActivity.this).clear(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
            //清空语音数据库表内容
            VoiceDao voiceDao = VoiceDao.getInstance(DeviceSettingActivity.this);
            voiceDao.clear(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
            //清空
            ChatDao.getInstance(DeviceSettingActivity.this).clear(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
            AppApplication.deviceMap.remove(HomePageActivity.serialNum);
            //注销删除设备之后，回到主界面
            Intent intent = new Intent(DeviceSettingActivity.this, MainPagerActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above an existing
            // MainPagerActivity in the task, so the device screens left behind it are removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            DeviceSettingActivity.this.finish();
        }
    }

    public void onEventMainThread(MsgCmdVo bean) {

        // Only messages of this one type are parsed; every other MsgCmdVo is ignored.
        if (bean.getMsgType() == -267259822) {
            try {
                // The message bytes are decoded into HwWifiToAppPush with the IoHandler's wire
                // instance. On an IOException the stack trace is printed and the label keeps its
                // current text.
                HwWifiToAppPush push = IoHandler.getInstance().wire.parseFrom(bean.getMsg(), HwWifiToAppPush.class);
                if (push.is4G) {
                    tv_device_network.setText("4G");
                } else {
                    tv_device_network.setText("Wi-Fi");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription made in onCreate. The player view is released only if initViews
        // found it.
        EventBus.getDefault().unregister(this);
        if (pv_common_player != null)
            pv_common_player.release();
    }


    /**
     * 固件版本更新
     */
    private LeftRightConfirmDialog noTitleTwoButtonDialog;
    /**
     * Created in onCreate; it serves both the automatic and the manual version checks, and also
     * starts the update.
     */
    private DeviceUpdataModel deviceUpdataModel;
    private SetWifiPresenter setWifiPresenter;

    @Override
    public void checkDeviceVersion(boolean hasNewVersion, long versionCode) {//检测固件版本是否需要更新
        Log.d("DeviceSettingActivity", "versionCode:" + versionCode);
        // The decimal string of versionCode is split with an empty pattern into its digits, and
        // the first three are joined with dots. A code of fewer than three digits leaves the label
        // unchanged.
        String[] verisons = ("" + versionCode).split("");
        if (verisons.length >= 3) {
            // For example, versionCode 123 gives the label 1.2.3. For 1024 only the first three
            // digits are used, giving 1.0.2.
            String version = verisons[0] + "." + verisons[1] + "." + verisons[2];
            tv_version.setText("" + version);
        }
        // The first result only sets isFirst, and its hasNewVersion value is ignored.
        if (!isFirst) {
            isFirst = true;
        } else {
            if (hasNewVersion) {

                // Stored in a field so the right-button listener can cancel it before asking the
                // model to start the update.
                noTitleTwoButtonDialog = new LeftRightConfirmDialog(this);
                noTitleTwoButtonDialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        noTitleTwoButtonDialog.cancel();
                        //更新版本
                        deviceUpdataModel.updataDeviceVersion(HomePageActivity.serialNum, AppApplication.currentUser.getUserId());
                    }
                });
                noTitleTwoButtonDialog.showMessage("检测到硬件有新版本，是否需要更新？");
            } else {

                ToastUtil.show(this, " 已经是最新版");
            }
        }

    }

    @Override
    public void checkDeviceVersionFail(int code) {//检测版本失败
        Log.d("DeviceSettingActivity", "code:" + code);
        // 302 is reported as the device already updating; every other failure code shows the
        // generic retry message.
        if (code == 302) {
            ToastUtil.show(this, "设备正在更新中");
        } else {
            ToastUtil.show(this, "检测更新失败，请稍后重试");
        }
    }

    @Override
    public void upDataDeviceVersionSuccess(long baseBean, String i) { //更新版本成功
        // The long argument is checked as a status code: 200 reports that the update began, and
        // any other value is treated as a failure.
        if (baseBean == 200) {
            ToastUtil.show(this, "开始更新");
        } else {
            ToastUtil.show(this, "更新失败,请稍后重试");
        }
    }

    @Override
    public void upDataDeviceVersionFail(int code) {//更新版本失败
        ToastUtil.show(this, "更新失败,请稍后重试");
    }


}
