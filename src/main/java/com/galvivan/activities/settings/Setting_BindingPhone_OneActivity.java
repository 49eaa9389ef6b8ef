/*
 * First step of binding or changing a phone number. It checks the typed number, asks SMSSDK to
 * send a code, and once the code is sent opens Setting_VerifyPhone_activity with the number and
 * flags. The SDK's answer reaches smsEventHandler, which makes it a message for handler. Handler
 * dismisses the loading dialog, then shows a tip or moves on. The event handler is registered in
 * onCreate and removed in onDestroy.
 */
package com.galvivan.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.PhoneValidator;
import com.galvivan.library.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/更换手机号第一步：输入新手机号，发送短信验证码，成功后进入 Setting_VerifyPhone_activity
 */
public class Setting_BindingPhone_OneActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private Button sendCodeButton;
    private TextView titleText;
    private EditText phoneInput;
    private LoadingDialog progressDialog;
    // 原绑定的手机号（更换手机号时）
    private String oldPhone;
    // 新手机号
    private String phone;
    /**
     * 2 binds a first phone (then a password is set), 3 changes the bound phone.
     */
    private int dataFrom;
    /**
     * Read from the intent and only forwarded to the verify screen.
     */
    private boolean isThird;
    /**
     * Never changed in this class, so every code request uses 86.
     */
    private String countryCode = "86";

    private final int msgTip = 1;
    private final int msgCodeSent = 4;

    /**
     * Posts messages instead of touching views, so all dialog and toast work runs in handler.
     */
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE || handler == null) {
                return;
            }
            if (result == SMSSDK.RESULT_COMPLETE) {
                handler.sendEmptyMessage(msgCodeSent);
            } else {
                // A message that is not JSON falls back to a generic tip after the dialog is
                // dismissed.
                Message message = handler.obtainMessage();
                message.what = msgTip;
                try {
                    // On failure, data is cast to a Throwable whose message is parsed as JSON with
                    // a status field. Status 477 or 462 gives its own tip; any other status gives
                    // the generic one.
                    JSONObject object = new JSONObject(((Throwable) data).getMessage());
                    String status = object.optString("status");
                    if (status.equals("477")) {
                        message.obj = "当前手机号发送短信的数量超过限额";
                    } else if (status.equals("462")) {
                        message.obj = "每分钟发送次数超限";
                    } else {
                        message.obj = "请求失败，请稍后重试！";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.obj = "请求失败，请稍后重试！";
                }
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bindingphone);
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(smsEventHandler);
        initViews();
        loadIntentExtras();
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_bindingphone_back);
        titleText = findViewById(R.id.tv_bindingphone_title);
        phoneInput = findViewById(R.id.et_bindingphone_phone);
        sendCodeButton = findViewById(R.id.btn_bindingphone_sendcode);
        progressDialog = new LoadingDialog(this);
    }

    private void loadIntentExtras() {
        oldPhone = getIntent().getStringExtra("cellPhone");
        dataFrom = getIntent().getIntExtra("dataFrom", -1);
        isThird = getIntent().getBooleanExtra("isThird", false);
        titleText.setText(dataFrom == 3 ? "更换手机号" : "绑定手机号");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bindingphone_back:
                finish();
                break;
            case R.id.btn_bindingphone_sendcode:
                // The number is trimmed before the checks. The checks run in order: empty, format,
                // then same as oldPhone. Only a number passing all three triggers a request.
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "手机号码不能为空哦");
                } else if (!PhoneValidator.isMobile(phone)) {
                    ToastUtil.show(this, "手机号码格式不正确哦");
                } else if (phone.equals(oldPhone)) {
                    ToastUtil.show(this, "新手机号不能和原手机号相同哦");
                } else {
                    // The dialog stays up until handler receives one of the two messages.
                    progressDialog.show();
                    SMSSDK.getVerificationCode(countryCode, phone);
                }
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the loading dialog first, whatever outcome it carries.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case msgTip:
                    String text = (String) msg.obj;
                    // Null or empty text shows no toast.
                    if (text != null && text.length() > 0) {
                        ToastUtil.show(Setting_BindingPhone_OneActivity.this, text);
                    }
                    break;
                case msgCodeSent:
                    ToastUtil.show(Setting_BindingPhone_OneActivity.this, "申请成功了，请留意短信哦");
                    // The verify screen sets a password and binds for 2; for a change of phone it
                    // binds the new number with the current password (its dataFrom 4).
                    Intent intent = new Intent(Setting_BindingPhone_OneActivity.this,
                            Setting_VerifyPhone_activity.class);
                    intent.putExtra("cellPhone", phone);
                    intent.putExtra("isThird", isThird);
                    // Maps 3 to 4 and passes other values unchanged: 2 stays 2, and the
                    // missing-extra default -1 stays -1.
                    intent.putExtra("dataFrom", dataFrom == 3 ? 4 : dataFrom);
                    startActivity(intent);
                    // Closing here means going back from the verify screen does not return to this
                    // one.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the SDK no longer calls this handler.
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
