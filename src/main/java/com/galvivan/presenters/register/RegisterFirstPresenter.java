/*
 * Drives the first registration step: it checks a phone number locally and through the model, then
 * asks the SMS SDK to send a verification code and later to confirm one. The SDK reports each
 * outcome to eventHandler, which turns it into a message code (102 or 400 for getting a code, 101
 * or 500 for submitting one) and posts it to handler. handler forwards the result to the
 * RegisterNetInterface stored by the latest getVerificationCode or submitVerificationCode call.
 * cellPhone is set only by getVerificationCode, so that call must come before
 * submitVerificationCode. destroy removes the SDK listener that the constructor registered.
 */
package com.galvivan.presenters.register;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galvivan.models.register.RegisterFirstModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstPresenter {
    private RegisterFirstModel model;
    /**
     * Set by getVerificationCode; handler reads it for codes 102 and 400.
     */
    private RegisterNetInterface getCodeInterface;
    /**
     * Set by submitVerificationCode; handler reads it for codes 101 and 500.
     */
    private RegisterNetInterface submitCodeInterface;

    /**
     * Number from the last non-empty getVerificationCode call; verify checks it and
     * submitVerificationCode reuses it.
     */
    private String cellPhone;



    /**
     * Zone value sent with every SDK request; no method changes it.
     */
    private String currentId = "86";
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the presenter, so
     * the interfaces are called on that thread. A message whose what is still 0 matches no case
     * and is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    getCodeInterface.success();
                    break;
                case 400:
                    getCodeInterface.failed(msg.obj.toString());
                    break;
                case 101:
                    submitCodeInterface.success();
                    break;
                case 500:
                    submitCodeInterface.failed(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Any pairing of event and result that is not listed leaves what at 0, so handler ignores it.
     */
    private EventHandler eventHandler = new EventHandler() {
        public void afterEvent(int event, int result, Object data) {
            super.afterEvent(event, result, data);
            // A new message is built for every event and is always sent at the end, even when no
            // code was set.
            Message message = new Message();
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    message.what = 101;
                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    message.what = 102;
                }
            } else if (result == SMSSDK.RESULT_ERROR) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE){
                    message.what = 400;
                    message.obj = "请求失败，请稍后重试！";
                }else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
                    message.what = 500;
                    message.obj = "验证码不正确哦";
                }
            } else {
                // Reached when the result is neither complete nor error. A JSON message with a
                // non-empty detail field is reported through the submit callback; a message that
                // is not JSON reports the generic failure through the callback of its event.
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;

                    // The throwable's message is parsed as JSON; text that is not JSON throws
                    // JSONException and takes the catch branch.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    // optString gives an empty string when detail is absent, and then what stays
                    // 0.
                    String des = object.optString("detail");
                    if (!TextUtils.isEmpty(des)) {
                        message.what = 500;
                        message.obj = des;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // For example, a get-code event gives 400, and any other event gives 500; both
                    // carry the same generic text.
                    message.what = event == SMSSDK.EVENT_GET_VERIFICATION_CODE ? 400 : 500;
                    message.obj = "请求失败，请稍后重试！";
                }
            }
            handler.sendMessage(message);
        }
    };


    /**
     * Initializes the SDK and registers eventHandler; destroy must be called later to unregister
     * it.
     */
    public RegisterFirstPresenter(Context context) {

        SMSSDK.initSDK(context, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        model = new RegisterFirstModel(context);
        SMSSDK.registerEventHandler(eventHandler);
    }


    /**
     * 获取验证码
     * @param phoneNo
     */
    public void getVerificationCode(String phoneNo,final RegisterNetInterface getCodeInterface) {

        this.getCodeInterface = getCodeInterface;

        // loading is signalled before any check, so a local failure follows it at once.
        getCodeInterface.loading();

        if (phoneNo.isEmpty()) {
            getCodeInterface.failed("手机号码不能为空哦");
        } else {
            this.cellPhone = phoneNo;
            // verify reads the cellPhone field, which is why the number is stored on the line
            // above.
            if (verify()) {
                // The SDK is asked for a code only after the model reports the number as
                // unregistered; the SDK's answer comes back as 102 or 400.
                model.checkPhoneIsExist(phoneNo, new RegisterFirstInterface() {
                    @Override
                    public void getUserExist(boolean isExist) {
                        if (isExist) {
                            getCodeInterface.failed("这个手机号码已经注册过了哦");
                        } else {
                            SMSSDK.getVerificationCode(currentId, cellPhone);
                        }
                    }

                    @Override
                    public void error(String result) {
                        getCodeInterface.failed(result);
                    }
                });
            } else {
                getCodeInterface.failed("手机号码格式不正确哦");
            }
        }

    }

    /**
     * 提交验证码
     * @param code
     * @param submitCodeInterface
     */
    public void submitVerificationCode(String code, final RegisterNetInterface submitCodeInterface) {

        this.submitCodeInterface = submitCodeInterface;

        submitCodeInterface.loading();

        // Only emptiness is checked here; the SDK judges whether the code is correct, and the
        // result comes back as 101 or 500.
        if (code.isEmpty()) {
            submitCodeInterface.failed("验证码不能为空！");
        } else {
            // cellPhone comes from the last getVerificationCode call, so that call must have run
            // first.
            SMSSDK.submitVerificationCode(currentId, cellPhone, code);
        }

    }


    /**
     * 检查电话号码格式是否正确
     * @return
     */
    public boolean verify() {
        // A 1, then a digit from 3 to 9, then nine digits. The whole string must match, so only 11
        // digits pass.
        String strPattern = "[1][3-9]\\d{9}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(cellPhone);
        return m.matches();
    }

    /**
     * 销毁先关信息
     */
    public void destroy() {

        // After this call the SDK no longer delivers results to eventHandler, so neither interface
        // receives further callbacks.
        SMSSDK.unregisterEventHandler(eventHandler);

    }
}
