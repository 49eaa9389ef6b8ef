/*
 * Shows whether a device is on Wi-Fi or 4G and lets the user switch between them; the device
 * serial number comes from the intent. A request for the current Wi-Fi name and password goes out
 * on create and on every resume. The screen is laid out only when a matching MsgCmdVo arrives on
 * EventBus and decodes into HwWifiToAppPush, which sets account, password, has4G and both
 * connection flags. Tapping the Wi-Fi or 4G tab slides viewDate or viewWifi sideways and swaps the
 * panels. Leaving a connected Wi-Fi for 4G asks for confirmation and then resends the stored
 * credentials through setDate. The connected Wi-Fi row opens ConnDeviceSetWifiAccountActivity.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwWifiToAppPush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.SetWifiPresenter;
import com.galvivan.presenters.device.SetWifiResultInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

public class ChangeDeviceSetWifiAccountActivity extends Activity implements View.OnClickListener {
    private TextView tvWifi;
    private TextView tvData;
    private RelativeLayout rlConnectWifi;
    private LinearLayout rlConnectDate;
    private TextView tvChange;
    private TextView tvNetwork;
    private Button btnBack;
    /**
     * isWifi tracks which tab is currently shown; isConnWifi holds the network the device last
     * reported.
     */
    private boolean isWifi;
    private TextView tvNetworkDevice;
    private View viewWifi;
    private View viewDate;
    private TextView tvConnect;
    private String mSerialNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        mSerialNum = getIntent().getStringExtra("serialNum");

        init();
        setListener();
        setWifiPresenter = new SetWifiPresenter(this);
        // No callback is passed, so the screen is filled only by onEventMainThread.
        setWifiPresenter.getCurrentWifiNameAndPassword(mSerialNum, null);

    }

    /**
     * Declared after onCreate but assigned there before first use, so onResume finds it set.
     */
    private SetWifiPresenter setWifiPresenter;

    private void init() {
        tvWifi = findViewById(R.id.tv_wifi);
        tvData = findViewById(R.id.tv_data);
        rlConnectWifi = findViewById(R.id.rl_connect_wifi);
        rlConnectDate = findViewById(R.id.rl_connect_date);
        tvChange = findViewById(R.id.tv_change);
        tvNetwork = findViewById(R.id.tv_network);
        tvNetworkDevice = findViewById(R.id.tv_network_device);
        btnBack = findViewById(R.id.btn_back);
        viewWifi = findViewById(R.id.view_wifi);
        viewDate = findViewById(R.id.view_date);
        tvConnect = findViewById(R.id.tv_connect);

    }

    private void setListener() {
        tvWifi.setOnClickListener(this);
        tvData.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        rlConnectWifi.setOnClickListener(this);

    }

    private boolean isConnWifi;

    /**
     * Account and password from the latest push are kept so setDate can send them back with the 4G
     * request.
     */
    private String account;
    private String password;

    /**
     * Comes from the push; when false, the 4G tab refuses to switch.
     */
    private boolean has4G;

    public void onEventMainThread(MsgCmdVo msgCmdVo) {
        // Other message types are ignored.
        if (msgCmdVo.getMsgType() == -267259822) {// wifi名字和密码推送
            try {
                // The raw message bytes are decoded through IoHandler's wire instance; on
                // IOException the stack trace is printed and the screen stays as it was.
                HwWifiToAppPush parseFrom = IoHandler.getInstance().wire.parseFrom(
                        msgCmdVo.getMsg(), HwWifiToAppPush.class);
                has4G = parseFrom.has4G;
                account = parseFrom.account;
                password = parseFrom.password;
                tvNetwork.setText("当前连接网络：");
                tvNetworkDevice.setVisibility(View.VISIBLE);
                if (parseFrom.is4G) {// 当前是4g
                    // Both flags are false on 4G, so a 4G tab tap does nothing and a Wi-Fi tab tap
                    // animates across without asking.
                    isConnWifi = false;
                    isWifi = false;
                    tvChange.setText("如需切换，请点击Wi-Fi");
                    tvNetworkDevice.setText("4G");
                    rlConnectWifi.setVisibility(View.GONE);
                    rlConnectDate.setVisibility(View.VISIBLE);
                    tvConnect.setText("未连接");
                    tvWifi.setTextColor(getResources().getColor(R.color.bg_bfbfbf));
                    tvData.setTextColor(getResources().getColor(R.color.white));
                    viewWifi.setVisibility(View.GONE);
                    viewDate.setVisibility(View.VISIBLE);
                } else {
                    // On Wi-Fi both flags are true and the Wi-Fi account is shown as the network
                    // name.
                    isConnWifi = true;
                    isWifi = true;
                    tvChange.setText("如需切换，请点击 ● 4G");
                    tvNetworkDevice.setText(account);
                    rlConnectWifi.setVisibility(View.VISIBLE);
                    rlConnectDate.setVisibility(View.GONE);
                    tvConnect.setText(parseFrom.account);
                    tvData.setTextColor(getResources().getColor(R.color.bg_bfbfbf));
                    tvWifi.setTextColor(getResources().getColor(R.color.white));
                    viewDate.setVisibility(View.GONE);
                    viewWifi.setVisibility(View.VISIBLE);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_wifi: // wifi界面
                // Only a switch away from the other tab acts; isWifi flips before the 500 ms
                // animation, so a second tap during it is ignored.
                if (!isWifi) {
                    isWifi = true;
                    setWifiTranslateAnimation();
                }
                break;
            case R.id.tv_data: // 4G数据界面
                if (isWifi) {
                    // A device that lacks 4G gets a toast, and the Wi-Fi tab stays selected.
                    if (!has4G) {
                        ToastUtil.show(this, "当前设备不支持4G网络哦~");
                        break;
                    }
                    // The confirmation and network request happen only when the device reported
                    // Wi-Fi. If it reported 4G and the user only moved to the Wi-Fi tab, returning
                    // just animates back.
                    if (isConnWifi) {
                        LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(
                                ChangeDeviceSetWifiAccountActivity.this);
                        confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onClickRight() {
                                isWifi = false;
                                setDateTranslateAnimation();
                                // The slide starts before setDate's result is known; a failure
                                // slides back through the failed callback.
                                setDate();
                            }
                        });
                        confirmDialog.showMessage("是否切换到4G网络？");

                    } else {
                        isWifi = false;
                        setDateTranslateAnimation();
                    }

                }
                break;
            case R.id.rl_connect_wifi: // 已连接wifi界面
                Intent intent = new Intent();
                intent.setClass(this, ConnDeviceSetWifiAccountActivity.class);
                // The settings screen gets mode 3 and the serial number from HomePageActivity.
                intent.putExtra("mode", 3);
                intent.putExtra("serialNum", HomePageActivity.serialNum);
                startActivity(intent);
                break;
        }
    }

    /***
     * 切换网络到4g
     */
    private void setDate() {
        // Resends the last pushed account and password with true as the fourth argument. Success
        // resets the connection label, and failure reselects the Wi-Fi tab and shows the account
        // again.
        setWifiPresenter.setWifiNameAndPassword(mSerialNum, account, password, true,
                new SetWifiResultInterface() {

                    @Override
                    public void success(String words) {
                        tvConnect.setText("未连接");
                    }

                    @Override
                    public void notifyRegisterState(int state) {

                    }

                    @Override
                    public void loading() {
                    }

                    @Override
                    public void failed(String message) {
                        isWifi = true;
                        setWifiTranslateAnimation();
                        tvNetworkDevice.setText(account);
                    }
                });
    }

    /***
     * 设置4G选中的动画
     * */
    private void setDateTranslateAnimation() {
        // The float constructor moves viewWifi 262 pixels to the right over 500 ms; the listener
        // then swaps the views at the end.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 262, 0, 0);
        translateAnimation.setDuration(500);
        viewWifi.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final state swaps the indicators and panels like the push handler's 4G
                // branch but leaves tvConnect unchanged.
                viewDate.setVisibility(View.VISIBLE);
                viewWifi.setVisibility(View.GONE);
                rlConnectWifi.setVisibility(View.GONE);
                rlConnectDate.setVisibility(View.VISIBLE);
                tvChange.setText("如需切换，请点击Wi-Fi");
                tvNetworkDevice.setText("4G");
                tvData.setTextColor(getResources().getColor(R.color.white));
                tvWifi.setTextColor(getResources().getColor(R.color.bg_bfbfbf));
            }
        });
    }

    /***
     * 设置wifi选中的动画
     * */
    private void setWifiTranslateAnimation() {
        // Mirror of setDateTranslateAnimation: viewDate moves 262 pixels to the left before the
        // Wi-Fi views are shown.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -262, 0, 0);
        translateAnimation.setDuration(500);
        viewDate.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // tvNetworkDevice is not reset here; setDate's failure path restores the account
                // name itself.
                viewDate.setVisibility(View.GONE);
                viewWifi.setVisibility(View.VISIBLE);
                rlConnectWifi.setVisibility(View.VISIBLE);
                rlConnectDate.setVisibility(View.GONE);
                tvChange.setText("如需切换，请点击 ● 4G");
                tvData.setTextColor(getResources().getColor(R.color.bg_bfbfbf));
                tvWifi.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again each time the activity returns to the foreground, so the screen follows
        // changes made on the Wi-Fi settings screen.
        if (setWifiPresenter != null) {
            setWifiPresenter.getCurrentWifiNameAndPassword(mSerialNum, null);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in onCreate, so no push reaches this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
