/*
 * Lets the user enter the SMS code sent to the phone number passed in the intent, checks it
 * through SMSSDK, and on success moves on to the next step chosen by the "dataFrom" extra. SMSSDK
 * results arrive in eventHandler.afterEvent, which turns each one into a Message for handler, so
 * dismissing loadingDialog, showing toasts and starting activities all happen in handleMessage. A
 * 90-second countDownTimer keeps the resend text disabled until it finishes, and resending
 * restarts it. The codeSent flag decides whether leaving the page asks for confirmation first. For
 * the third-party binding path the bind request goes through BindPhoneModel, whose result comes
 * back through onBindResult or onBindFailed.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrorio.galvivan.R;
import com.galvivan.activities.recommend.NewUserRecommendActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.account2.BindPhoneModel;
import com.galvivan.presenters.StatusCallback;
import com.galvivan.util.PasswordEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码验证页面
 */

public class Setting_VerifyPhone_activity extends Activity implements View.OnClickListener, StatusCallback {

    private TextView tipText, tipTextTwo;
    private RelativeLayout rootLayout;
    private Button backButton;    // 返回按钮
    private TextView titleText;    // 界面标题的textview显示
    private EditText codeInput;    // 验证码输入框
    private Button submitButton;
    private View divider;
    private TextView resendText;
    private TextView nextBindText;
    /**
     * Created and started in onCreate, restarted on each resend, and cancelled on verification
     * success and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private LoadingDialog loadingDialog;
    private String cellPhone;
    private boolean isThird;
    private BindPhoneModel phoneBindModel;

    /**
     * The timer runs 90000 ms with 1000 ms ticks, so the resend text counts down from about 90
     * seconds before it is re-enabled.
     */
    private final int timeoutMillis = 90 * 1000;//90秒

    /**
     * Message code for any failure, including a failed send (afterEvent also posts what = 1 for
     * that). handleMessage clears codeSent and toasts msg.obj when it is not empty.
     */
    private final int stateVerify = 1;

    // 验证码的位数，默认四位数
    private final int codeLength = 4;

    private final int retryDelay = 5 * 60;

    // 跳转离开
    private final int stateDone = 5;

    // 国家区号 中国的是“86”
    private String countryCode = "86";

    // 页面来源
    private int dataFrom;

    /**
     * Starts true because the page opens with the timer running and the tip saying a code was
     * sent. It is set true again on a send success (message 4), and false on any failure or on
     * verification success. While true, back and the back button go through showExitDialog instead
     * of leaving at once.
     */
    private boolean codeSent = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_verifyphone);
        // SMSSDK is initialised before the event handler is registered and before any click can
        // call submitVerificationCode or getVerificationCode.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // 注册EventHandler
        SMSSDK.registerEventHandler(eventHandler);
        // Passing this as the callback routes the bind result to onBindResult or onBindFailed.
        phoneBindModel = new BindPhoneModel(this, this);
        bindViews();
        // Must come after bindViews, because it writes to tipText and nextBindText.
        readIntentExtras();
        bindListeners();
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left, so 45300 ms remaining shows 45.
                resendText.setText((millisUntilFinished / 1000) + "秒后 重新发送验证码");
            }

            @Override
            public void onFinish() {
                // Only here is the resend text re-enabled and turned green. Until then its click
                // listener cannot fire.
                resendText.setEnabled(true);
                resendText.setText("重新发送验证码");
                resendText.setTextColor(getResources().getColor(R.color.swipe_green));
            }
        };
        countDownTimer.start();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        nextBindText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Disabled from the start so a resend cannot be requested while the first countdown runs.
        resendText.setEnabled(false);
        resendText.setOnClickListener(this);
    }

    /**
     * 读取传递过来的信息
     */
    private void readIntentExtras() {
        cellPhone = getIntent().getStringExtra("cellPhone");
        // The default of -1 matches no branch in the success handler, so a verified code without
        // this extra only stops the timer and clears codeSent.
        dataFrom = getIntent().getIntExtra("dataFrom", -1);
        isThird = getIntent().getBooleanExtra("isThird", false);
        tipText.setText("短信验证码已发送至 " + cellPhone);
        nextBindText.setVisibility(isThird ? View.VISIBLE : View.GONE);//三方登录需要显示下一步
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.RelativeLayout01);
        backButton = findViewById(R.id.btn_verifycode_back);
        titleText = findViewById(R.id.tv_dataTitle);
        tipText = findViewById(R.id.tv_alert_one);
        tipTextTwo = findViewById(R.id.tv_alert_two);
        codeInput = findViewById(R.id.et_verifycode_phone);
        divider = findViewById(R.id.v_line);
        submitButton = findViewById(R.id.btn_verifycode_position);
        resendText = findViewById(R.id.tv_changepassword_time);
        nextBindText = findViewById(R.id.tv_changepassword_nextbind);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick from writing to views after the activity is gone.
        // Unregistering stops SMSSDK from calling back into this activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 注销EventHandler
        SMSSDK.unregisterEventHandler(eventHandler);
    }


    @Override
    public void onBackPressed() {
        // With no code pending, the third-party login path goes on to NewUserRecommendActivity
        // marked as not bound, and any other path just closes the page.
        if (codeSent) {//短信已发送，表示可以提供用户取消选择
            showExitDialog();
        } else {
            if (isThird) {//第三方登录
                Intent intent = new Intent();
                intent.setClass(this, NewUserRecommendActivity.class);
                intent.putExtra("isThird", isThird);
                intent.putExtra("isBinding", false);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verifycode_back:
                // 返回
                if (codeSent) {//短信已发送，提示用户取消
                    showExitDialog();
                } else {//短信未发送完毕，直接关闭
                    if (isThird) {//第三方登录
                        Intent intent = new Intent();
                        intent.setClass(this, NewUserRecommendActivity.class);
                        intent.putExtra("isThird", isThird);
                        intent.putExtra("isBinding", false);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.btn_verifycode_position:
                // The code is trimmed before the checks. Empty input or any length other than 4
                // shows a toast and sends nothing. "12345" fails the length check, while "1234" is
                // submitted and the loading dialog stays up until handler receives the result.
                String inputCode = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(inputCode)) {
                    Toast.makeText(this, "验证码不能为空哦", Toast.LENGTH_SHORT).show();
                } else if (inputCode.length() != codeLength) {//4位的格式
                    Toast.makeText(this, "请输入正确的4位数验证码哦", Toast.LENGTH_SHORT).show();
                } else {//正确
                    SMSSDK.submitVerificationCode(countryCode, cellPhone, inputCode);
                    if (loadingDialog != null)
                        loadingDialog.show();
                }
                break;
            case R.id.tv_changepassword_time:
                // Disables the resend text, shows the loading dialog and restarts the countdown
                // before requesting a new code. The dialog is dismissed by whichever message
                // afterEvent posts next.
                resendText.setEnabled(false);
                if (loadingDialog != null)
                    loadingDialog.show();
                if (countDownTimer != null)
                    countDownTimer.start();
                // 重新发送验证码
                SMSSDK.getVerificationCode(countryCode, cellPhone);
                break;
            case R.id.tv_changepassword_nextbind:
                // Lets a third-party login user skip binding. It takes the same exit as a back
                // press when no code is pending.
                if (isThird) {//第三方登录
                    Intent intent = new Intent();
                    intent.setClass(this, NewUserRecommendActivity.class);
                    intent.putExtra("isThird", isThird);
                    intent.putExtra("isBinding", false);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    private void showExitDialog() {
        final MessageDialog dialog = new MessageDialog(Setting_VerifyPhone_activity.this);
        dialog.setTitleText("提示");
        dialog.setMessageText("验证码短信可能略有延迟，确定取消？");
        // Confirming leads to the same exits as leaving with no code pending:
        // NewUserRecommendActivity for third-party login, otherwise just finish.
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isThird) {//第三方登录
                    Intent intent = new Intent();
                    intent.setClass(Setting_VerifyPhone_activity.this, NewUserRecommendActivity.class);
                    intent.putExtra("isThird", isThird);
                    intent.putExtra("isBinding", false);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }


    /**
     * Handler处理器
     */
    private Handler handler = new Handler() {
        // Created with the activity, so its messages run on the thread that built it. Every
        // message first dismisses the loading dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // Message codes: stateVerify (1) for failure, stateDone (5) for a verified code, and 4
            // for a code sent.
            switch (msg.what) {
                case stateVerify:// 失败提示
                    codeSent = false;
                    String errorMessage = (String) msg.obj;
                    if (errorMessage != null && errorMessage.length() > 0)
                        ToastUtil.showToast(Setting_VerifyPhone_activity.this, errorMessage);
                    break;
                case stateDone:
                    /** 向服务器验证成功标志 **/

                    if (countDownTimer != null)
                        countDownTimer.cancel();//取消计时器
                    codeSent = false;
                    // 根据dataFrom判断是哪边过来
                    if (dataFrom == 1 || dataFrom == 2) {//修改密码
                        // 验证成功
                        Intent intent = new Intent(Setting_VerifyPhone_activity.this, Setting_SetPasswordActivity.class);
                        intent.putExtra("cellPhone", cellPhone);
                        intent.putExtra("isThird", isThird);
                        intent.putExtra("dataFrom", dataFrom);
                        startActivity(intent);
                        finish();
                    } else if (dataFrom == 3) {//绑定/修改手机号第一步
                        Intent intent = new Intent(Setting_VerifyPhone_activity.this, Setting_BindingPhone_OneActivity.class);
                        intent.putExtra("cellPhone", cellPhone);
                        intent.putExtra("dataFrom", dataFrom);// 再传
                        startActivity(intent);
                        finish();
                    } else if (dataFrom == 4) {//第三方登录绑定
                        // Binds the verified number to the logged-in user, sending the stored
                        // password through PasswordEncoder.encode.
                        phoneBindModel.bindPhone(AppApplication.instance.getUserId(), cellPhone, PasswordEncoder.encode(AppApplication.instance.getPassword()));
                    }
                    break;
                case 4:
                    codeSent = true;
                    // 提示发送成功
                    Toast.makeText(Setting_VerifyPhone_activity.this, "短信已成功发送，请注意查收", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * SMSSDK事件回调
     */
    private EventHandler eventHandler = new EventHandler() {
        // Never touches views itself. Each outcome is posted to handler so the UI work runs in
        // handleMessage.
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (result == SMSSDK.RESULT_COMPLETE) {//操作成功
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    // 验证验证码成功
                    if (handler != null)
                        handler.sendEmptyMessage(stateDone);
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    //获取验证码成功后
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                    }
                }
            } else if (result == SMSSDK.RESULT_ERROR) {//操作失败
                // For a failed send, data is cast to Throwable and its message is parsed as JSON.
                // The "status" field picks the toast text: a message of {"status":"462"} shows the
                // per-minute limit text, and any status other than 477 or 462 shows the generic
                // retry text.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        // If the message is not JSON, the failure message is sent with the
                        // generic text.
                        Throwable throwable = (Throwable) data;
                        try {
                            JSONObject object = new JSONObject(throwable.getMessage());
                            String result2 = object.optString("status");
                            if (result2.equals("477")) {//短信数量超过限额
                                message.obj = "当前手机号发送短信的数量超过限额";
                            }else if (result2.equals("462")){//每分钟发送次数超限
                                message.obj = "每分钟发送次数超限";
                            } else {
                                message.obj = "请求失败，请稍后重试！";
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            message.obj = "请求失败，请稍后重试！";
                        }
                        handler.sendMessage(message);
                    }
                } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = stateVerify;
                        message.obj = "验证码输入不正确哦";
                        handler.sendMessage(message);
                    }
                }
            } else {
                // Neither complete nor error. The "detail" text is shown when present. If the
                // message is not JSON, the failure is posted without text.
                if (handler != null) {
                    try {
                        Throwable throwable = (Throwable) data;
                        throwable.printStackTrace();
                        JSONObject object = new JSONObject(throwable.getMessage());
                        String des = object.optString("detail");//错误描述
                        Message message = handler.obtainMessage();
                        message.what = stateVerify;
                        // When "detail" is empty, message.obj stays null and handleMessage clears
                        // codeSent without showing a toast.
                        if (!TextUtils.isEmpty(des))
                            message.obj = des;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(stateVerify);
                    }
                }
            }
        }
    };

    @Override
    public void onBindResult(long errorCode, String errorDescription) {
        /** 三方登录绑定回调*/
        // 200 is the only success code. Any other value shows the server's description and stays
        // on this screen.
        if (errorCode == 200) {
            // Stores the newly bound number on the application object before returning to the
            // account security screen. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
            // existing instance of that screen in the task.
            AppApplication.instance.setCellPhone(cellPhone);
            Intent intent = new Intent(Setting_VerifyPhone_activity.this, Settings_AccountSafeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("cellphone", cellPhone);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(Setting_VerifyPhone_activity.this, errorDescription, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBindFailed(int errorCode) {
        // Called with a code but shows the same fixed text for every value, and stays on this
        // screen.
        Toast.makeText(Setting_VerifyPhone_activity.this, "绑定失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
