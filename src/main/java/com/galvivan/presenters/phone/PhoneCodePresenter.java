/*
 * Requests a verification code for a phone through the primary or secondary model, chosen by type,
 * and relays the outcome to a PhoneBindCallback. Only errors, notices and flow results are
 * forwarded; every other model callback is ignored. A flow result of type 1 or 2 first creates the
 * matching recorder for the phone carried in the result, and other types skip the recorder.
 * release cancels the model and clears both the model and the context, so no request should follow
 * it.
 */
package com.galvivan.presenters.phone;

import android.content.Context;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.PrimaryFlowRecorder;
import com.galvivan.util.SecondaryFlowRecorder;

public class PhoneCodePresenter extends BasePresenter implements com.galvivan.models.phone.PhoneModelCallback {
	private Context context;
	private com.galvivan.models.phone.PhoneModel phoneModel;
	private String phone;
	private PhoneBindCallback callback;
    private int type;
	
	/**
	 * Type 1 picks the primary model and 2 the secondary; other values leave phoneModel null, and
	 * requestCode then has no model to call.
	 */
	public PhoneCodePresenter(Context context, PhoneBindCallback callback,int type) {
		this.context = context;
		this.callback = callback;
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
	 * Needs a model, so type must have been 1 or 2 and release must not have run yet.
	 */
	public void requestCode(String phone) {
	    this.phone = phone;
		phoneModel.requestCode(phone);
	}

	@Override
	public void onError(String error) {
        callback.onError(error);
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
    }

    @Override
    public void onVerified() {
    }

    @Override
    public void onNotice(String phone) {
        callback.onNotice(phone);
    }

    @Override
    public void onFlowResult(FreeFlowMessage result) {
        // Unlike PhoneBindPresenter, there is no status check and no default recorder; every
        // result is passed to the owner.
        switch (result.getType()) {
        case 1:
            new PrimaryFlowRecorder(result.getPhone(), true, context.getApplicationContext());
            break;
        case 2:
            new SecondaryFlowRecorder(result.getPhone(), true, context.getApplicationContext());
            break;
        default:
            break;
        }
        callback.onFlowResult(result);
    }
	
    /**
     * The null check makes a second call do nothing, since the first call clears phoneModel.
     */
    public void release(){
        if(phoneModel!=null){
            phoneModel.cancel();
            context=null;
            phoneModel=null;
        }
    }
    
}
