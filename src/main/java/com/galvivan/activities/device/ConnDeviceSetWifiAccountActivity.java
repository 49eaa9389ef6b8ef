/*
 * Lets the user enter or pick a Wi-Fi name and password and hands them to SetWifiPresenter, which
 * reports progress through SetWifiResultInterface callbacks. onCreate reads the intent extras
 * serialNum, simState, netState, netType, is4G and mode. It also loads any name and password saved
 * in a preferences file named after the serial number, then builds the views and listeners. The
 * mode extra picks the flow: modes 1 and 2 send only the name and password, while mode 3 first
 * asks the presenter for the device's current values and later sends them with the serial number.
 * On success the pair is saved and the screen opens HomePageActivity or
 * ConnDeviceSetNickNameActivity, and a failure shows a retry dialog. EventBus delivers finish
 * requests and device pushes that fill the fields, so the registration in onCreate is paired with
 * the unregister in onDestroy.
 */
package com.galvivan.activities.device;

import Jjd.messagePush.vo.hardware.push.HwWifiToAppPush;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.bean.ActivityFinishEvent;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.CommonDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.BLEManagerModel;
import com.galvivan.models.device.WifiManagerModel;
import com.galvivan.presenters.device.SetWifiPresenter;
import com.galvivan.presenters.device.SetWifiResultInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @brief:连接设备设置wifi
 */
public class ConnDeviceSetWifiAccountActivity extends Activity  implements View.OnClickListener {
    private Button btn_back;                        //返回
    private Button btn_nextStep;                    //Wifi设置下一步
    /**
     * Frame animation taken from iv_signal's background each time loading() fires. It is stopped
     * on success, on failure and in onDestroy, and it stays null until the first send reaches
     * loading().
     */
    AnimationDrawable anim;                         //帧动画
    private RelativeLayout rl_contentMain;          //Wifi设置布局
    private RelativeLayout rl_contentConnect;       //连接设备布局
    private ImageView iv_signal;                    //连接设备信号强度显示

    /**
     * Shown for 4G-version devices and hidden when the device is not 4G and simState is anything
     * but 5. Otherwise it keeps the visibility the layout gives it.
     */
    private RelativeLayout relativelayout;        //更换SIM卡下的wifi连接布局
    private LinearLayout linearLayout;            //通过数据传输wifi连接
    private TextView tv_hidePassword;               //隐藏显示密码
    private EditText edt_wifiName;                  //输入wifi名称
    private EditText edt_wifiPassword;              //输入wifi密码
    private ImageView iv_showWifiList;              //显示wifi列表
    private Button btnConnect;                      // 更换SIM卡下的连接按钮
    /**
     * A new adapter is built each time the Wi-Fi list dialog opens. It wraps the shared wifiList,
     * so the list object outlives every dialog while each adapter does not.
     */
    private WifiListAdapter mAdapter;

    private boolean isShowPassword;                 //是否显示密码
    private Context mContext;
    /**
     * Comes from the serialNum extra and also names the per-device preferences file. It is
     * overwritten with the returned device id when the SIM connect path succeeds.
     */
    private String mSerialNum;
    private int mSimState;                           //sim卡的状态
    private int mNetType;                            //网络类型
    private int mNetState;                              //网络状态
    private boolean is4GVersion;                         //是否为4G版本
    /**
     * Comes from the mode extra and defaults to 1. Modes 1 and 2 run the plain send, and mode 3
     * runs the send that includes the serial number. With any other value, nextStep validates the
     * input and then sends nothing.
     */
    private int mMode;
    /**
     * Retry dialog shared by both send flows. A new one is built only when none exists or the
     * current one is not showing.
     */
    CommonDialog dialog;                     //提示弹框
    private SetWifiPresenter setWifiPresenter;
    /**
     * Per-device preferences holding the last name and password. It stays null when no serialNum
     * extra was given, until a mode 1 or 2 success opens one named after the returned device id.
     */
    private SharedPreferences sp;
    /**
     * The success callbacks save these fields, not the text boxes. They are set in nextStep from
     * the trimmed fields, loaded from preferences in onCreate, or replaced by a device push.
     */
    private String name;
    private String password;
    /**
     * Starts at 1 and is replaced whenever the presenter calls notifyRegisterState. At a mode 1 or
     * 2 success, the value 1 leads to the home page and any other value leads to the nickname
     * screen.
     */
    private int mRegisterState;
    private TextView tvWifi;            //切换wifi
    private TextView tvDate;
    private View viewWifi;
    private View viewDate;
    /**
     * Set true before each mode 1 or 2 send and cleared by the first success. A repeated success
     * for the same send therefore saves and navigates only once.
     */
    private boolean callback;           //是否仍在等待设置结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device_two);
        mContext = this;
        EventBus.getDefault().register(this);

        // Without a serialNum extra, sp, name and password stay null. initListener then calls
        // setText(null) on both fields, which leaves them empty.
        mSerialNum = getIntent().getStringExtra("serialNum");
        if (mSerialNum != null){
            sp = getSharedPreferences(mSerialNum,MODE_PRIVATE);
            name = sp.getString("name","");
            password = sp.getString("password","");
        }
        // The device is treated as registered until the presenter reports another state through
        // notifyRegisterState.
        mRegisterState = 1;             //初始设备注册状态开启
        mSimState = getIntent().getIntExtra("simState",-1);         // sim卡的状态
        mNetState = getIntent().getIntExtra("netState",-1);
        mNetType = getIntent().getIntExtra("netType",-1);
        is4GVersion = getIntent().getBooleanExtra("is4G",false);
        // initViews reads is4GVersion and mSimState, so those extras must be read before it runs.
        // initListener creates setWifiPresenter, which the mode 3 call below needs.
        initViews();
        initListener();

        // mode is read after initViews, so hiding both layouts for mode 3 overrides whatever
        // visibility initViews chose for relativelayout.
        mMode = getIntent().getIntExtra("mode",1);
        if (mMode == 3){                   // 设备设置wifi界面详细处理
            relativelayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            // Only a failure is handled here, shown as a toast. In this class,
            // onEventMainThread(MsgCmdVo) is the method that writes device-pushed values into the
            // fields.
            setWifiPresenter.getCurrentWifiNameAndPassword(mSerialNum, new SetWifiResultInterface() {
                @Override
                public void loading() {

                }

                @Override
                public void success(String deviceId) {

                }

                @Override
                public void failed(String msg) {
                    ToastUtil.show(ConnDeviceSetWifiAccountActivity.this,msg);
                }

                @Override
                public void notifyRegisterState(int state) {

                }
            });
        }

        // The guide shows on every visit until its never-show button is ticked when the guide is
        // dismissed. The flag is stored under a key equal to this class's simple name.
        SharedPreferences guideSp = getSharedPreferences("galvivan",MODE_PRIVATE);
        if (!guideSp.getBoolean("ConnDeviceSetWifiAccountActivity",false)){
            showFirstDialog(R.layout.layout_conn_wifi_guide);
        }

        // The result is ignored here. On Android 6.0 and later this may already open the
        // permission prompt or the app settings page as the screen starts.
        checkHasPermission();
    }

    private void initViews() {
        tv_hidePassword = findViewById(R.id.tv_hide_password);
        edt_wifiName = findViewById(R.id.edt_wifi_name);
        btnConnect = findViewById(R.id.btn_connect);

        iv_showWifiList = findViewById(R.id.iv_show_wifi_list);
        edt_wifiPassword = findViewById(R.id.edt_wifi_password);
        btn_back = findViewById(R.id.btn_back);
        btn_nextStep = findViewById(R.id.btn_next_step);
        rl_contentMain = findViewById(R.id.rl_content_main);
        rl_contentConnect = findViewById(R.id.rl_content_connect);
        relativelayout = findViewById(R.id.relativelayout);

        // If neither branch applies (a non-4G device with SIM state 5), the layout keeps its XML
        // visibility.
        if(is4GVersion){        //如果是4G版本的设备 默认显示更换sim卡下的wifi连接
            relativelayout.setVisibility(View.VISIBLE);
        }else if(mSimState != 5){    //不支持更换卡下连接wifi,不显示更换卡下连接wifi布局
            relativelayout.setVisibility(View.GONE);
        }
        linearLayout = findViewById(R.id.linearLayout);

        // The form starts visible and the progress layout hidden. loading() swaps them, and every
        // success and failure callback swaps them back.
        rl_contentMain.setVisibility(View.VISIBLE);
        rl_contentConnect.setVisibility(View.GONE);
        iv_signal = findViewById(R.id.iv_signal);

        viewWifi = findViewById(R.id.view_wifi);
        viewDate = findViewById(R.id.view_date);
        tvWifi = findViewById(R.id.tv_wifi);
        tvDate = findViewById(R.id.tv_date);
    }


    private void initListener(){
        tvWifi.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_nextStep.setOnClickListener(this);
        iv_showWifiList.setOnClickListener(this);
        tv_hidePassword.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        // The presenter is created before the text is set below and before onCreate's mode 3 call,
        // both of which depend on it.
        setWifiPresenter = new SetWifiPresenter(mContext);
        // Paints the next button grey when either field is empty and green otherwise. It is
        // attached only to the name field, so editing the password alone does not repaint the
        // button.
        edt_wifiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(edt_wifiName.getText().toString().isEmpty() || edt_wifiPassword.getText().toString().isEmpty()){
                    btn_nextStep.setBackgroundColor(getResources().getColor(R.color.color_split_line_cccccc));
                }else {
                    btn_nextStep.setBackgroundColor(getResources().getColor(R.color.text_green_7ce332));
                }
            }
        });
        // Both watchers run on each name change in the order they were added. This one checks only
        // the name, so its colour is the one left on the button.
        edt_wifiName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(edt_wifiName.getText().toString().isEmpty()){
                    btn_nextStep.setBackgroundColor(getResources().getColor(R.color.color_split_line_cccccc));
                }else {
                    btn_nextStep.setBackgroundColor(getResources().getColor(R.color.text_green_7ce332));
                }
            }
        });
        // Setting the restored name fires both watchers, so the button colour matches the restored
        // values as soon as the screen opens.
        edt_wifiName.setText(name);
        edt_wifiPassword.setText(password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter follows the activity's resume and pause. Its onDestroy is called only from
        // the success paths and from the finish event.
        setWifiPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setWifiPresenter.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // tv_wifi and tv_date act as two tabs. Each one shows its own content and underline,
            // hides the other's, and greys the other tab's text.
            case R.id.tv_wifi:
                rl_contentMain.setVisibility(View.VISIBLE);
                viewWifi.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                viewDate.setVisibility(View.GONE);

                tvWifi.setTextColor(getResources().getColor(R.color.white));
                tvDate.setTextColor(getResources().getColor(R.color.sep_smblack_cccccc));
                break;
            case R.id.btn_next_step:
                nextStep();
                break;
            case R.id.iv_show_wifi_list:

                /**如果6.0添加权限*/
                if (checkHasPermission()) {
                    showLocalWifi();
                }
                break;
            case R.id.tv_hide_password:
                showOrHidePassword();
                break;
            case R.id.tv_date:
                linearLayout.setVisibility(View.VISIBLE);
                rl_contentMain.setVisibility(View.GONE);
                viewWifi.setVisibility(View.GONE);
                viewDate.setVisibility(View.VISIBLE);

                tvDate.setTextColor(getResources().getColor(R.color.white));
                tvWifi.setTextColor(getResources().getColor(R.color.sep_smblack_cccccc));
                break;
            case R.id.btn_connect:
                // SIM state 5 together with net state 0 only shows a notice. Every other
                // combination goes on to the presenter's connect call.
                if (mSimState == 5 && mNetState == 0){
                    CommonDialog dialog = new CommonDialog(mContext);
                    dialog.setTitleText("温馨提示");
                    dialog.showMessage("4g网络不可用!\n请检查您的SIM卡是否可以正常连接网络?", Gravity.CENTER);
                }else {
                    // On success the returned id replaces mSerialNum and the nickname screen
                    // opens. This screen is not finished, so it stays on the back stack.
                    setWifiPresenter.isSuccess(true, new BLEManagerModel.UseCallBack() {
                        @Override
                        public void  start() {
                        }

                        @Override
                        public void success(String deviceId) {
                            mSerialNum = deviceId;
                            Intent intent = new Intent();
                            intent.setClass(mContext, ConnDeviceSetNickNameActivity.class);
                            intent.putExtra("deviceId", mSerialNum);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void failed(String msg) {
                            ToastUtil.show(mContext, msg);
                        }
                    });
                }
                break;

        }
    }

    /**
     * isShowPassword holds the state before the tap. When it is false, the password text is shown
     * with the selected icon; when it is true, the password is masked again with the unselected
     * icon. The flag flips at the end. setBounds is needed because setCompoundDrawables draws with
     * the drawable's own bounds, and a fresh drawable has empty bounds.
     */
    private void showOrHidePassword(){
        Drawable drawable = null;
        if(!isShowPassword){
            drawable = mContext.getResources().getDrawable(R.drawable.icon_wifi_show_password_selected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            edt_wifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            tv_hidePassword.setCompoundDrawables(drawable, null, null, null); //设置左图标
        }else {
            drawable = mContext.getResources().getDrawable(R.drawable.icon_wifi_show_password_unselected);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            edt_wifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            tv_hidePassword.setCompoundDrawables(drawable, null, null, null); //设置左图标
        }
        isShowPassword = !isShowPassword;
        edt_wifiPassword.postInvalidate();
        tv_hidePassword.postInvalidate();
    }

    /**
     * 设置下一步
     */

    private void nextStep(){
        // Both fields are trimmed, so a field holding only spaces counts as empty, and leading or
        // trailing spaces are neither sent nor saved.
        name = edt_wifiName.getText().toString().trim();
        password = edt_wifiPassword.getText().toString().trim();
        // An empty password is accepted. A non-empty password must have 8 or more characters:
        // "abc1234" (7 characters) is rejected, while "abc12345" passes.
        if (name == null || name.length() == 0){
            ToastUtil.show(this, "Wifi用户名不能为空");
        }else if(password != null && !password.isEmpty() && password.length()<8){
            ToastUtil.show(this,"Wifi密码长度不能小于8位");
        }else {
            if (password == null || password.isEmpty()){
                password = "";
            }
            // Modes 1 and 2 send only the pair, and mode 3 also sends mSerialNum with a false
            // flag. Any other mode falls through without sending.
            if (mMode == 1 || mMode == 2){
                callback = true;
                setWifiPresenter.setWifiNameAndPassword(name, password, new SetWifiResultInterface() {
                    @Override
                    public void loading() {
                        rl_contentMain.setVisibility(View.GONE);
                        rl_contentConnect.setVisibility(View.VISIBLE);
                        // The frame animation is the ImageView's background, so the cast needs the
                        // layout to set an animation drawable there.
                        anim = (AnimationDrawable) iv_signal.getBackground();
                        anim.start();
                    }

                    @Override
                    public void success(String deviceId) {
                        // Only the first success after a send acts. Later successes are dropped
                        // until nextStep sets callback again.
                        if (callback){
                            callback = false;
                            if (!isFinishing()) {

                                if (anim != null) {
                                    anim.stop();
                                }
                                rl_contentMain.setVisibility(View.VISIBLE);
                                rl_contentConnect.setVisibility(View.GONE);
                                // When no serialNum arrived, the preferences file is named after
                                // the returned device id. A later visit passing that id as
                                // serialNum then restores the pair.
                                if ( sp == null ){
                                    sp = getSharedPreferences(deviceId, MODE_PRIVATE);
                                }
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("name",name);
                                editor.putString("password",password);
                                editor.apply();

                                // State 1 opens the home page, clearing any activities above an
                                // existing HomePageActivity. It then posts a finish event, which
                                // this screen also receives through onEventMainThread and closes
                                // itself. Any other state opens the nickname screen with the
                                // device id and leaves this screen open.
                                if (mRegisterState == 1) {
                                    Log.d("ConnDeviceSetWifiAccoun", "进入主页");
                                    setWifiPresenter.onDestroy();
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, HomePageActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // DeviceInfo is looked up in the application-wide map by the
                                    // returned device id.
                                    intent.putExtra("DeviceInfo", AppApplication.deviceInfoMap.get(deviceId));
                                    mContext.startActivity(intent);
                                    EventBus.getDefault().post(new ActivityFinishEvent(true));
                                } else {
                                    Log.d("ConnDeviceSetWifiAccoun", "设备已注销");
                                    Log.d("ConnDeviceSetWifiAccoun", "进入设置");
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, ConnDeviceSetNickNameActivity.class);
                                    intent.putExtra("deviceId", deviceId);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        // Each failure stops the animation and brings the form back before
                        // deciding which tip to show.
                        if (!isFinishing()) {
                            Log.d("ConnWifi", msg);
                            if (anim != null && anim.isRunning()) {
                                anim.stop();
                            }
                            rl_contentMain.setVisibility(View.VISIBLE);
                            rl_contentConnect.setVisibility(View.GONE);

                            // This callback belongs to the mode 1 or 2 branch, so this condition
                            // holds whenever it is reached.
                            if (mMode == 1 || mMode == 2) {
                                // A failure that arrives while the dialog is showing reuses that
                                // dialog and only changes its tip text.
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = new CommonDialog(mContext);
                                    dialog.setButtonText("重试", "重新配置");
                                    // The cancel-side button is labelled as retry and reruns
                                    // nextStep, which reads the fields again. The right button
                                    // only closes the dialog.
                                    dialog.setOnCancelClickListener(new CommonDialog.CancelClickListener() {
                                        @Override
                                        public void onClickCancel() {
                                            dialog.dismiss();
                                            nextStep();
                                        }
                                    });
                                    dialog.setOnRightClickListener(new CommonDialog.RightClickListener() {
                                        @Override
                                        public void onClickRight() {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                // The message is matched by substring in this order, so a text
                                // containing both 400 and 501 gets the 400 tip. Unmatched text
                                // gets the password and Bluetooth hint.
                                if (msg.contains("400")) {
                                    dialog.showTip("1、WIFI连接超时，请重新尝试。");
                                } else if (msg.contains("501")) {
                                    dialog.showTip("网络不给力，请检查网络是否正常");
                                } else if (msg.contains("504")) {
                                    dialog.showTip("1、网络不给力，请检查网络是否正常");
                                } else {
                                    dialog.showTip("1、请确认WIFI密码正确;\n2、请确认蓝牙连接正常。");
                                }
                            }
                        }
                    }

                    @Override
                    public void notifyRegisterState(int state) {
                        // Stored for the success branch above, so it changes the route only if it
                        // arrives before success.
                        mRegisterState = state;
                    }
                });
            }else if(mMode == 3){
                // Mode 3 has no callback guard. After the first success, finish() makes
                // isFinishing() true, so later callbacks do nothing.
                setWifiPresenter.setWifiNameAndPassword(mSerialNum, name, password, false, new SetWifiResultInterface() {
                    @Override
                    public void loading() {
                        rl_contentMain.setVisibility(View.GONE);
                        rl_contentConnect.setVisibility(View.VISIBLE);
                        anim = (AnimationDrawable) iv_signal.getBackground();
                        anim.start();
                    }

                    @Override
                    public void success(String deviceId) {
                        if (!isFinishing()) {
                            if (anim != null && anim.isRunning()) {
                                anim.stop();
                            }
                            // This writes to the sp opened in onCreate from the serialNum extra,
                            // so this path depends on that extra being present.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("name",name);
                            editor.putString("password",password);
                            editor.apply();

                            rl_contentMain.setVisibility(View.VISIBLE);
                            rl_contentConnect.setVisibility(View.GONE);

                            setWifiPresenter.onDestroy();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(mContext, HomePageActivity.class);
                            // Here the home page's DeviceInfo is looked up by mSerialNum, not by
                            // the id passed to success.
                            intent.putExtra("DeviceInfo",AppApplication.deviceInfoMap.get(mSerialNum));
                            mContext.startActivity(intent);
                            EventBus.getDefault().post(new ActivityFinishEvent(true));
                            finish();
                        }
                    }

                    @Override
                    public void failed(String msg) {
                        if (!isFinishing()) {
                            Log.d("ConnWifi", msg);

                            if (anim != null && anim.isRunning()) {
                                anim.stop();
                            }
                            rl_contentMain.setVisibility(View.VISIBLE);
                            rl_contentConnect.setVisibility(View.GONE);

                            // The raw message is shown as a toast as well as being mapped to a
                            // dialog tip below.
                            ToastUtil.show(mContext, msg);
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = new CommonDialog(mContext);
                                dialog.setButtonText("重试", "重新配置");
                                dialog.setOnCancelClickListener(new CommonDialog.CancelClickListener() {
                                    @Override
                                    public void onClickCancel() {
                                        dialog.dismiss();
                                        nextStep();
                                    }
                                });
                                dialog.setOnRightClickListener(new CommonDialog.RightClickListener() {
                                    @Override
                                    public void onClickRight() {
                                        dialog.dismiss();
                                    }
                                });
                            }

                            // The checks run in order: 504, then 503, then the offline text.
                            // Anything else is reported as a wrong password.
                            if (msg.contains("504")) {    // 消息发送失败
                                dialog.showTip("消息发送失败,请检查手机网络是否正常");
                            } else if (msg.contains("503")) {   // 服务器连接超时
                                dialog.showTip("服务器连接超时，请稍后再试");
                            } else if (msg.contains("硬件不在线")) {   // 硬件不在线
                                dialog.showTip("消息发送失败,硬件不在线");
                            } else {
                                dialog.showTip("请确认WIFI密码正确");
                            }
                        }
                    }

                    @Override
                    public void notifyRegisterState(int mode) {

                    }

                });
            }
        }


    }

    /**
     * 判断wifi列表里面是否包含某个wifi
     */
    private boolean containName(String name,List<String> list){
        // A linear scan using name.equals, so name must not be null, and a null item never
        // matches.
        boolean result = false;
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String item = it.next();
            if (name.equals(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 显示周围可以连接WiFi列表
     */
    List<String> wifiList = new ArrayList<>();

    /**
     * Each call builds a new dialog and adapter over the shared wifiList, starts a scan, and
     * registers a listener that rebuilds the list every time the presenter reports results.
     */
    private void showLocalWifi(){
        final Dialog alertDialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_wifi_select,null);
        ListView listView = view.findViewById(R.id.lv_wifi_list);
        mAdapter = new WifiListAdapter(this,wifiList);
        listView.setAdapter(mAdapter);
        setWifiPresenter.startScan();
        setWifiPresenter.getWifiList(new WifiManagerModel.UpdateResultInterface() {
            @Override
            public void update(List<ScanResult> list) {

                // The list is rebuilt from scratch on each update. The hotspot SSID or the
                // connected network comes first, followed by the scan results.
                wifiList.clear();       //  wifi Ap热点
                if(isWifiApOpen(getApplicationContext())){       // opened wifi-ap
                    String apSsid = getApssid();
                    // With the hotspot on, its configured SSID goes first. Otherwise the connected
                    // SSID is added, with the quotes stripped by getConnectedSsid.
                    wifiList.add(0, apSsid);
                }else{
                    String ssid = getConnectedSsid();
                    wifiList.add(ssid);
                }


                Iterator<ScanResult> it = list.iterator();
                while (it.hasNext()) {
                    ScanResult result = it.next();
                    // Results between 4900 and 5900 MHz are skipped, so a 5180 MHz access point is
                    // left out while a 2412 MHz one is kept.
                    if(result.frequency>4900 && result.frequency<5900) {    // 屏蔽手机不支持的5G lanWifi
                        continue;
                    }
                    // Results with an empty SSID are dropped. Names already listed, including the
                    // first entry, are added only once.
                    if (!TextUtils.isEmpty(result.SSID)) {
                        if (!containName(result.SSID, wifiList)) {
                            wifiList.add(result.SSID);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking an entry fills the name and clears the password, which the user then has
                // to type.
                edt_wifiName.setText(mAdapter.getItem(i));
                edt_wifiPassword.setText(null);
                alertDialog.dismiss();
            }
        });
        alertDialog.setContentView(view);
        // Only the inflated layout's own background is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Reads the hotspot state by reflection, calling getWifiApState and reading the
     * WIFI_AP_STATE_ENABLED field on WifiManager. A missing method or field, or a failed access or
     * invocation, is printed and treated as off.
     */
    private boolean isWifiApOpen(Context context) {
        try {
            WifiManager manager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int)method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (int)field.get(manager);
            if (state == value) {
                return true;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the hotspot configuration by reflection and returns its SSID as stored, with no quote
     * handling. On a missing method or failed access or invocation it returns an empty string.
     */
    private String getApssid() {
         String ssid = "";
         try {
                    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    Method method = manager.getClass().getDeclaredMethod("getWifiApConfiguration");
                    WifiConfiguration configuration = (WifiConfiguration) method.invoke(manager);
                    ssid = configuration.SSID;
                    return ssid;
         } catch (NoSuchMethodException e) {
                    e.printStackTrace();
         } catch (InvocationTargetException e) {
                    e.printStackTrace();
         } catch (IllegalAccessException e) {
                    e.printStackTrace();
         }
        return ssid;
    }

    /**
     * WifiInfo.getSSID wraps a readable name in double quotes. Dropping the first and last
     * character turns "Home" (6 characters with quotes) into Home, and strings of 2 or fewer
     * characters are returned unchanged.
     */
    private  String getConnectedSsid(){
        String ssid = "";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID();
        }

        // 去掉SSID两端的引号
        if (ssid.length() > 2) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Wraps the given list without copying it, so changes to wifiList appear once
     * notifyDataSetChanged is called.
     */
    private class WifiListAdapter extends BaseAdapter {

        private List<String> mDevices;
        private LayoutInflater mInflator;

        public WifiListAdapter(Context context,List<String> devices) {
            mDevices = devices;
            mInflator =LayoutInflater.from(context);
        }

        /**
         * Empties the list passed to the constructor, which here is the shared wifiList itself.
         */
        public void clear() {
            mDevices.clear();
        }

        @Override
        public int getCount() {
            return mDevices != null ? mDevices.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (convertView == null) {
                convertView = mInflator.inflate(R.layout.itemview_device_dialog,null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String deviceName = mDevices.get(position);

            // The text is set only for a non-empty name, so a recycled row keeps its previous text
            // when the entry is null or empty.
            if (deviceName != null && !deviceName.isEmpty()){
                viewHolder.deviceName.setText(deviceName);
            }
            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
        }
    }

    /**
     * Any ActivityFinishEvent with a true flag releases the presenter and closes this screen. This
     * includes the event this class posts itself on a successful send.
     */
    public void onEventMainThread(ActivityFinishEvent event){
        if (event.isFinish()){
            setWifiPresenter.onDestroy();
            finish();
        }
    }

    public void onEventMainThread(MsgCmdVo msg){
        // Only messages with this single type code are handled. The payload is decoded into
        // HwWifiToAppPush with the IoHandler's wire parser, and a decode failure is only printed.
        if (msg.getMsgType() == -267259822) {

            try {
                HwWifiToAppPush hwWifiToAppPush = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), HwWifiToAppPush.class);
                name = hwWifiToAppPush.account;
                // A non-empty account replaces the name field, with one pair of surrounding quotes
                // removed: "Office" (8 characters) becomes Office. An empty account leaves the
                // field untouched, although the name field is still set to the empty string.
                if (!name.isEmpty()){
                    if ( name.startsWith("\"") && name.endsWith("\"") && name.length() > 2) {
                        name = name.substring(1, name.length() - 1);
                    }
                    edt_wifiName.setText(name);
                }

                // A missing password becomes empty and always overwrites the password field, even
                // when the account was empty.
                password = hwWifiToAppPush.password;
                if (password == null || password.isEmpty()){
                    password = "";
                }
                edt_wifiPassword.setText(password);


            } catch (IOException e) {
                e.printStackTrace();
            }



        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
        // Matches the register call in onCreate. The presenter is not released here.
        EventBus.getDefault().unregister(this);
    }

    private void showFirstDialog(int layout) {

        // The guide uses a dedicated dialog style and full-size layout params, and its layout must
        // contain rb_never_show.
        final View dialogView = View.inflate(this, layout, null);
        final Dialog dialog = new Dialog(this, R.style.matte_guide_dialog);
        RadioButton rb = dialogView.findViewById(R.id.rb_never_show);

        // Ticking never-show closes the guide at once, and the dismiss listener below then records
        // the choice.
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    dialog.dismiss();
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout.LayoutParams layout2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout2.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.setContentView(dialogView, layout2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing by tapping the view or outside it stores nothing. Only a ticked radio
                // button makes the guide stop appearing. This writes to the "galvivan"
                // preferences file.
                if (rb.isChecked()){
                    SharedPreferences.Editor edit = getSharedPreferences("galvivan",MODE_PRIVATE).edit();
                    edit.putBoolean("ConnDeviceSetWifiAccountActivity",true);
                    edit.apply();
                }

            }
        });
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 检查是否有权限
     */
    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * On Android 6.0 and later, returns true only when coarse and fine location are both granted.
     * For each missing permission, if a rationale should be shown, the app settings page opens and
     * false is returned at once. Otherwise the permission joins a single request. Below 6.0 it
     * always returns true.
     */
    private boolean checkHasPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            int aclcl = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (aclcl != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // 跳转到应用详情设置页
                    Log.d("ConnDeviceSetWifi","Show an expanation to the user 1");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_FINE_LOCATION);
                    return false;
                } else {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            aclcl = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (aclcl != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 跳转到应用详情设置页
                    Log.d("ConnDeviceSetWifi","Show an expanation to the user 2");
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, REQUEST_FINE_LOCATION);
                    return false;
                } else {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            // Missing permissions are requested together, and false tells the caller to wait for
            // onRequestPermissionsResult.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_FINE_LOCATION);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // Only grantResults[0] decides the message. When both permissions were requested,
                // that first entry is coarse location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("ConnDeviceSetWifi","权限获取成功");
                } else {
                    Log.d("ConnDeviceSetWifi","权限获取失败");
                    Toast.makeText(mContext,"获取权限失败,将导致无法获取wifi列表",Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
