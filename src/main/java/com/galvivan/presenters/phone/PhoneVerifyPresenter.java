/*
 * Runs a two-step phone check: requestVerify asks the type-selected model to send a code, and
 * requestCodeCheck submits the code the user entered. Both return early with a network-failure
 * report when offline. Of the model's callbacks, only verify errors, verification success, notices
 * and flow results reach the PhoneCheckView. The rest are dropped, so this presenter shows neither
 * loading nor general errors.
 */
package com.galvivan.presenters.phone;

import android.content.Context;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.HttpError;

public class PhoneVerifyPresenter extends BasePresenter implements com.galvivan.models.phone.PhoneModelCallback {
	private Context context;
	private com.galvivan.models.phone.PhoneModel phoneModel;
	private PhoneCheckView view;
	private int type;

    public PhoneVerifyPresenter(Context context, PhoneCheckView view,int type) {
		this.context = context;
		this.view = view;
        this.type = type;
        switch (type) {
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
     * Uses the same model requestCode call as PhoneCodePresenter. Offline it reports code 0 and
     * never reaches the model.
     */
    public void requestVerify(String phone) {
        if (!NetworkUtil2.isConnected(context)) {
            view.report(0, HttpError.NETWORK_CONNECT_FAILURE, "网络连接失败！");
            return;
        }
        phoneModel.requestCode(phone);
	}
    
    /**
     * Sends only the code; which phone it belongs to is left to the model from the earlier
     * requestCode call.
     */
    public void requestCodeCheck(String code){
        if (!NetworkUtil2.isConnected(context)) {
            view.report(0, HttpError.NETWORK_CONNECT_FAILURE, "网络连接失败！");
            return;
        }
        phoneModel.checkCode(code);
    }

	@Override
	public void onError(String error) {
	}

	@Override
	public void onPhoneError(String error) {
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onErrorCode(int code) {
	}

	@Override
	public void onResult(int code, String msg, FreeFlowMessage result) {
	}

    @Override
    public void onVerifyError(String error) {
        view.onVerifyError(error);
    }

    @Override
    public void onVerified() {
        view.onVerified();
    }

    @Override
    public void onNotice(String phone) {
        view.onNotice(phone);
    }

    @Override
    public void onFlowResult(FreeFlowMessage result) {
        view.onFlowResult(result);
    }
    
    /**
     * After release, both request methods have neither a context nor a model to work with, so the
     * presenter should not be reused.
     */
    public void release(){
        if(phoneModel!=null){
            phoneModel.cancel();
            context=null;
            phoneModel=null;
        }
    }
    
}
