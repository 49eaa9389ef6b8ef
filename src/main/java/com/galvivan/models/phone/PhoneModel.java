/*
 * Binds a phone to free-data of the type a subclass fixes. requestCode only reads the stored
 * binding, bindPhone asks the server over the socket to send a code, and login sends that code
 * back and on success stores the phone as bound with state 1. The phone field carries the number
 * from requestCode or bindPhone to checkCode and login, so one of those must come first. bindPhone
 * and login bracket their work with onLoading and onLoaded; checkCode only verifies and stores
 * nothing.
 */
package com.galvivan.models.phone;

import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;

import android.content.Context;

import com.galvivan.db.FreeFlowDao;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

/**
 * Free-data binding of one phone for one free-data type. The bound state is the one FreeFlowDao
 * keeps; codes are sent and checked over the socket. After cancel no result is reported.
 */
public abstract class PhoneModel {

    private Context context;
    private PhoneModelCallback callback;
    private FreeFlowDao freeFlowDao;
    /**
     * Free-data type written into stored messages and matched by requestCode; the two subclasses
     * pass 1 and 2.
     */
    private final int type;
    /**
     * Null until requestCode or bindPhone sets it; checkCode and login send whatever it holds.
     */
    private String phone;

    protected PhoneModel(Context context, PhoneModelCallback callback, int type) {
        this.context = context;
        this.callback = callback;
        this.type = type;
        freeFlowDao = new FreeFlowDao(context);
    }

    /**
     * Reports the stored binding of this phone through onFlowResult, or onNotice when the phone
     * has none of this type.
     */
    public void requestCode(String phone) {
        this.phone = phone;
        FreeFlowMessage message = freeFlowDao.getLastSubscribeMessage();
        // Any stored state counts, so a message of this type and phone with state 0 still goes to
        // onFlowResult. A type or phone mismatch, or no message, goes to onNotice: a type 2 model
        // with a stored type 1 message for the same phone gets onNotice.
        if (message != null && message.getType() == type && phone.equals(message.getCellPhone())) {
            callback.onFlowResult(message);
        } else {
            callback.onNotice(phone);
        }
    }

    /**
     * Checks a code sent to the phone of the last requestCode or bindPhone.
     */
    public void checkCode(String code) {
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phone).code(code).build();
        // A reply whose message type differs from the one passed here is ignored.
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (callback == null || msgCmdVo.getMsgType() != -268308442) {
                    return;
                }
                try {
                    PhoneVerifyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneVerifyResp.class);
                    if (resp.state == 200) {
                        callback.onVerified();
                    } else {
                        callback.onVerifyError("验证码错误！");
                    }
                } catch (Exception e) {
                    callback.onVerifyError("验证码错误！");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if (callback != null) {
                    // Transport failures give the same code-error text as a wrong code; the error
                    // code itself is not passed on.
                    callback.onVerifyError("验证码错误！");
                }
            }
        });
    }

    /**
     * Sends a code to the phone to bind; onNotice reports that it was sent.
     */
    public void bindPhone(String phone) {
        this.phone = phone;
        // onLoading is reported synchronously, before the request is sent.
        callback.onLoading();
        PhoneCodeReq req = new PhoneCodeReq.Builder().phoneNum(phone).build();
        SocketManager.getInstance(context).sendRequest(-268308443, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (callback == null || msgCmdVo.getMsgType() != -268308443) {
                    return;
                }
                // onLoaded comes before parsing, so the loading state ends whatever the reply
                // says.
                callback.onLoaded();
                try {
                    PhoneCodeResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneCodeResp.class);
                    if (resp.state == 200) {
                        // Reads the field when the reply arrives, so a requestCode or bindPhone
                        // call made meanwhile changes which phone is reported.
                        callback.onNotice(PhoneModel.this.phone);
                    } else {
                        callback.onError("获取验证码失败！");
                    }
                } catch (Exception e) {
                    callback.onError("获取验证码失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if (callback != null) {
                    // Unlike checkCode, failures here pass the raw error code through onErrorCode
                    // rather than a text.
                    callback.onLoaded();
                    callback.onErrorCode(errorCode);
                }
            }
        });
    }

    /**
     * Binds the phone of the last bindPhone with the code sent to it. The binding is stored and
     * reported through onResult, then onFinish.
     */
    public void login(String password) {
        callback.onLoading();
        PhoneVerifyReq req = new PhoneVerifyReq.Builder().phoneNum(phone).code(password).build();
        SocketManager.getInstance(context).sendRequest(-268308442, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (callback == null || msgCmdVo.getMsgType() != -268308442) {
                    return;
                }
                callback.onLoaded();
                try {
                    PhoneVerifyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PhoneVerifyResp.class);
                    // On 200 the binding is stored with this model's type and state 1, reported
                    // with code 200 and an empty message, and onFinish follows.
                    if (resp.state == 200) {
                        FreeFlowMessage message = new FreeFlowMessage();
                        message.setType(type);
                        message.setCellPhone(phone);
                        message.setState(1);
                        freeFlowDao.insert(message);
                        callback.onResult(200, "", message);
                        callback.onFinish();
                    } else {
                        // A rejected code goes to onPhoneError, while an unreadable reply goes to
                        // onError, though both carry the same text.
                        callback.onPhoneError("验证码错误！");
                    }
                } catch (Exception e) {
                    callback.onError("验证码错误！");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int errorCode) {
                if (callback != null) {
                    callback.onLoaded();
                    callback.onErrorCode(errorCode);
                }
            }
        });
    }

    public void cancel() {
        callback = null;
    }
}
