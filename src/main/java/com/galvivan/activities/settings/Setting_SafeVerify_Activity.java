/*
 * Starts the SMS check of an account-safety flow. It shows the user's masked phone number, and
 * when the send button is pressed it asks SMSSDK to text a code to that number. SMSSDK reports
 * back through smsEventHandler, which only turns each outcome into a Message for handler. handler
 * was created with the activity on the main thread, and all UI work happens there: it dismisses
 * the loading dialog, toasts error text, or, once the code is sent, passes phone, isThird and
 * dataFrom to Setting_VerifyPhone_activity and closes. The event handler is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_SafeVerify_Activity extends Activity implements
        View.OnClickListener {
    private RelativeLayout rootLayout;
    private Button backButton;
    private Button sendCodeButton;
    private TextView titleText;
    private TextView alertOneText;
    private TextView alertTwoText;
    private TextView phoneText;
    private String phone;

    private int dataFrom;
    private boolean isThird;

    private final int countdownMillis = 90000;
    private CountDownTimer countDownTimer;
    /**
     * Starts at the timer length in seconds: 90000 ms at a 1000 ms tick gives 90. onTick lowers it
     * by one per tick.
     */
    private int secondsLeft = 90;

    private LoadingDialog progressDialog;
    /**
     * fillTexts writes the screen texts only while mode equals modeSendCode, and both start at 1.
     */
    private int mode = 1;
    private final int modeSendCode = 1;

    /**
     * Message codes for handler. The toast-text code 1 is used as a literal, so these values must
     * stay distinct from 1.
     */
    private final int msgCodeSent = 4;
    private final int maxWaitSeconds = 300;
    private final int msgCodeVerified = 5;
    /**
     * Sent together with phone to getVerificationCode in onClick.
     */
    private String countryCode = "86";

    // msg:
    // 1：提示信息
    private EventHandler smsEventHandler = new EventHandler() {
        // Maps each SMSSDK outcome to a Message. A completed send becomes msgCodeSent, a completed
        // check becomes msgCodeVerified, and errors become what = 1 carrying the text to toast.
        // data is cast to Throwable only on the non-complete paths, where its message is read as
        // JSON.
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证码校验成功
                    if (handler != null) {
                        handler.sendEmptyMessage(msgCodeVerified);
                    }
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    // 短信验证码请求成功
                    if (handler != null) {
                        handler.sendEmptyMessage(msgCodeSent);
                    }
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    if (handler != null) {// 手机号有问题时，result返回0
                        // what = 1 means "toast msg.obj". If the error text isn't JSON, the
                        // generic failure text is shown.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        Throwable throwable = (Throwable) data;
                        try {
                            // The status field of the JSON error text picks the toast. For
                            // example, status 462 gives the per-minute limit text, and any status
                            // other than 477 or 462 gives the generic retry text.
                            JSONObject object = new JSONObject(
                                    throwable.getMessage());
                            String status = object.optString("status");// 错误码
                            if (status.equals("477")) {// 当前手机号发送短信的数量超过限额
                                message.obj = "当前手机号发送短信的数量超过限额";
                            } else if (status.equals("462")) {// 每分钟发送次数超限
                                message.obj = "每分钟发送次数超限";
                            } else {// 其他错误都是请求失败
                                message.obj = "请求失败，请稍后重试！";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            message.obj = "请求失败，请稍后重试！";
                        }
                        handler.sendMessage(message);
                    }
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = "验证码输入不正确哦";
                        handler.sendMessage(message);
                    }
                }
            } else if (handler != null) {
                // 其他结果：显示返回的错误详情
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    String detail = new JSONObject(throwable.getMessage())
                            .optString("detail");
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    if (!TextUtils.isEmpty(detail)) {
                        message.obj = detail;
                    }
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    handler.sendMessage(handler.obtainMessage(1, "请求失败，请稍后重试！"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting_changepassword);
        // The SDK is initialised before the event handler is registered and before onClick can
        // call getVerificationCode.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(smsEventHandler);
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft--;
            }

            @Override
            public void onFinish() {
                // 倒计时结束时不做处理
            }
        };

        // initViews must run before loadIntentExtras, because fillTexts writes into the views
        // found there.
        initViews();
        loadIntentExtras();
        setListeners();
    }

    // 初始化监听器
    private void setListeners() {
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void loadIntentExtras() {
        phone = getIntent().getStringExtra("cellPhone");
        dataFrom = getIntent().getIntExtra("dataFrom", -1);
        isThird = getIntent().getBooleanExtra("isThird", false);
        fillTexts();
    }

    private void fillTexts() {
        if (mode == modeSendCode) {
            titleText.setText("安全验证手机");
            alertOneText.setText("为保证你的账号安全,请验证身份");
            alertTwoText.setText("验证成功后进行下一步操作");
            // Masks the middle four digits of an 11-digit number, for example 13812345678 becomes
            // 138****5678. Text that does not match the pattern is shown unchanged.
            phoneText.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        }
    }

    // 初始化界面
    private void initViews() {
        rootLayout = findViewById(R.id.RelativeLayout01);
        backButton = findViewById(R.id.btn_changepassword_back);
        titleText = findViewById(R.id.tv_dataTitle);
        alertOneText = findViewById(R.id.tv_alert_one);
        alertTwoText = findViewById(R.id.tv_alert_two);
        phoneText = findViewById(R.id.tv_changepassword_phone);
        sendCodeButton = findViewById(R.id.btn_change_sendcode);

        progressDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.btn_changepassword_back:
                finish();
                break;
            // 发送验证码按钮
            case R.id.btn_change_sendcode:
                // Shown here, and dismissed by handler on whichever reply message arrives.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                SMSSDK.getVerificationCode(countryCode, phone);

                break;

            default:
                break;
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the dialog first. msgCodeVerified has no case of its own, so
            // for it this dismissal is the only effect.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // 1：提示信息
                case 1:
                    String text = (String) msg.obj;
                    // Null or empty text, as from the empty-detail branch, shows no toast.
                    if (text != null && text.length() > 0) {
                        ToastUtil.show(Setting_SafeVerify_Activity.this, text);
                    }
                    break;
                // 已经发送短信验证码成功
                case msgCodeSent:

                    ToastUtil.show(Setting_SafeVerify_Activity.this, "申请成功了，请留意短信哦");
                    // Forwards the same three extras this screen read, then finishes so that this
                    // screen leaves the back stack.
                    Intent intent = new Intent(
                            Setting_SafeVerify_Activity.this,
                            Setting_VerifyPhone_activity.class);
                    intent.putExtra("cellPhone", phone);
                    intent.putExtra("isThird", isThird);
                    intent.putExtra("dataFrom", dataFrom);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;

            }
        }

    };

    // 注销回调接口
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so SDK callbacks no longer reach this
        // activity's handler.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

}
