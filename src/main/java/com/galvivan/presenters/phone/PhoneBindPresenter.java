/*
 * Drives the phone-binding screen: onPhoneSubmit validates the number and compares it with the
 * current user's bound phone. Depending on the result, it either shows a dialog that opens a
 * settings screen or asks the model chosen by bindType to bind the number. The model answers
 * through the PhoneModelCallback methods; most are relayed unchanged to the PhoneBindView, while
 * notices and flow results go to the PhoneBindCallback. A flow result with status 1 creates a
 * recorder for the submitted phone before being passed on, and any other status triggers
 * retryBind.
 */
package com.galvivan.presenters.phone;

import android.content.Context;
import android.content.Intent;

import com.melrorio.galvivan.R;
import com.galvivan.activities.settings.Setting_BindingPhone_OneActivity;
import com.galvivan.activities.settings.Setting_SafeVerify_Activity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.HasTitleOneButtonDialog;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.HttpError;
import com.galvivan.util.PrimaryFlowRecorder;
import com.galvivan.util.SecondaryFlowRecorder;

public class PhoneBindPresenter extends BasePresenter implements
        com.galvivan.models.phone.PhoneModelCallback {
    private Context context;
    private com.galvivan.models.phone.PhoneModel phoneModel;
    /**
     * Holds the last phone given to onPhoneSubmit, stored before validation, so it may hold an
     * invalid number; retryBind and the recorders in onFlowResult reuse it.
     */
    private String inputPhone;
    /**
     * Set only after the number passes the mobile-format check; onLoginSubmit compares the login
     * phone against it.
     */
    private String phoneNumber;
    private final int bindType;
    /**
     * Kept in a field so the anonymous click listener can dismiss the same dialog it belongs to.
     */
    private HasTitleOneButtonDialog dialog;
    private PhoneBindView view;
    private PhoneBindCallback callback;

    /**
     * The model is built at once from bindType, so later bind, login and cancel calls use
     * whichever model was chosen here.
     */
    public PhoneBindPresenter(int bindType, Context context, PhoneBindView view,
            PhoneBindCallback callback) {
        this.bindType = bindType;
        this.context = context;
        this.view = view;
        this.callback = callback;
        initModel(bindType);
    }

    /**
     * Type 1 selects the primary model and 2 the secondary; any other value leaves phoneModel
     * null.
     */
    private void initModel(int bindType) {

        switch (bindType) {
            case 1:
                phoneModel = new com.galvivan.models.phone.PrimaryPhoneModel(context, this);
                break;
            case 2:
                phoneModel = new com.galvivan.models.phone.SecondaryPhoneModel(context, this);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: format, then whether the account has a bound phone, then whether it
     * matches. Only a valid number equal to the bound phone, with a live network, reaches the
     * model.
     */
    public void onPhoneSubmit(String phone) {
        inputPhone = phone;
        if (!com.galvivan.library.util.PhoneValidator.isMobile(phone)) {
            view.showToast("请输入正确的手机号码!");
            return;
        }
        phoneNumber = phone;
        // A null or empty bound phone means the account has none, so the dialog leads to the
        // binding screen instead of binding.
        if (AppApplication.currentUser.getPhone() == null || AppApplication.currentUser.getPhone().equals("")) {
            view.showToast("");
            dialog = new HasTitleOneButtonDialog(context);
            dialog.setConfirmText("去绑定");
            dialog.setTitle("温馨提示");
            dialog.setConfirmColor(R.color.text_mgreen_5dc215);
            dialog.setClickListener(new HasTitleOneButtonDialog.ClickListener() {
                @Override
                public void onClick() {
                    Intent intent = new Intent();
                    // dataFrom is 2 on this path and 3 on the mismatch path, so the two opened
                    // screens can tell which dialog launched them.
                    intent.putExtra("dataFrom", 2);
                    intent.putExtra("isThird", false);
                    intent.setClass(context, Setting_BindingPhone_OneActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.showMessage("你的一说账号还没有绑定手机号哦，请先去绑定");
        } else if (!AppApplication.currentUser.getPhone().equals(phone)) {
            view.showToast("");
            dialog = new HasTitleOneButtonDialog(context);
            dialog.setConfirmText("更换绑定手机号");
            dialog.setTitle("温馨提示");
            dialog.setConfirmColor(R.color.text_mgreen_5dc215);
            dialog.setClickListener(new HasTitleOneButtonDialog.ClickListener() {

                @Override
                public void onClick() {
                    Intent intent = new Intent();
                    intent.putExtra("cellPhone", AppApplication.currentUser.getPhone());
                    intent.putExtra("dataFrom", 3);
                    intent.setClass(context, Setting_SafeVerify_Activity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.showMessage("账号绑定的手机号和需要订购的手机号不一致哦，请更换订购手机号或更换绑定手机号");
        } else {
            // The network is checked only on the path that calls the model; offline it reports
            // code 0 through ReportCallback and returns without binding.
            if (!NetworkUtil2.isConnected(context)) {
                view.report(0, HttpError.NETWORK_CONNECT_FAILURE, "网络连接异常!");
                return;
            }
            phoneModel.bindPhone(phone);
        }
    }

    /**
     * Only bindType 1 retries, resending inputPhone; for any other type the switch has no case and
     * nothing happens. onFlowResult calls this whenever the status is not 1.
     */
    public void retryBind() {
        switch (bindType) {
            case 1:
                if (phoneModel != null) {
                    phoneModel.bindPhone(inputPhone);
                }
                break;
        }
    }

    /**
     * Does nothing only when both arguments are null. A phone that differs from phoneNumber shows
     * a phone error without returning, so the request still goes out when the network is up, and
     * only the password is sent to the model.
     */
    public void onLoginSubmit(String phone, String password) {
        if (phone != null || password != null) {
            if (phone == null || !phone.equals(phoneNumber)) {
                view.showPhoneError("两次使用的手机号码不一致");
            }
            if (!NetworkUtil2.isConnected(context)) {
                view.report(0, HttpError.NETWORK_CONNECT_FAILURE, "网络连接异常!");
                return;
            }
            phoneModel.login(password);
        }
    }

    /**
     * The model callbacks from here to onResult are relayed one-to-one to the view; the two verify
     * callbacks below are ignored by this presenter.
     */
    @Override
    public void onError(String error) {
        view.showError(error);
    }

    @Override
    public void onPhoneError(String error) {
        view.showPhoneError(error);
    }

    @Override
    public void onLoading() {
        view.showProgress();
    }

    @Override
    public void onLoaded() {
        view.hideProgress();
    }

    @Override
    public void onFinish() {
        view.onFinish();
    }

    @Override
    public void onErrorCode(int code) {
        view.showErrorCode(code);
    }

	@Override
	public void onResult(int code, String msg, FreeFlowMessage result) {
		view.showResult(code, msg, result);
	}

    @Override
    public void onVerifyError(String error) {
    }

    @Override
    public void onVerified() {
    }

    /**
     * Notices bypass the view and go to the owner callback.
     */
    @Override
    public void onNotice(String phone) {
        callback.onNotice(phone);
    }

    @Override
    public void onFlowResult(FreeFlowMessage result) {
        // Status 1 counts as success: a recorder is created for inputPhone, then the owner gets
        // the result. For example, type 2 with status 1 creates a SecondaryFlowRecorder, while
        // type 7 falls to the default and creates a PrimaryFlowRecorder.
        if(result.getStatus()==1){
            // Recorders here get false; PhoneCodePresenter passes true for the same argument.
            // The recorder follows the result's type, not bindType.
            switch (result.getType()) {
                case 1:
                    // The recorder instance is not kept, and it receives the application context
                    // rather than the screen context.
                    new PrimaryFlowRecorder(inputPhone, false,
                    		context.getApplicationContext());
                    break;
                case 2:
                    new SecondaryFlowRecorder(inputPhone, false,
                    		context.getApplicationContext());
                    break;
                default:
                    new PrimaryFlowRecorder(inputPhone, false,
                    		context.getApplicationContext());
                    break;
            }
            callback.onFlowResult(result);
        }else{
            // Any status other than 1 goes to retryBind, and the owner callback is not told about
            // this result.
            retryBind();
        }
        
    }

    /**
     * Cancels work in the model. Unlike release in the other phone presenters, it leaves the model
     * and context in place.
     */
    public void cancelBind(){
        phoneModel.cancel();
    }
}
