/*
 * View contract for the bind screen: progress, errors, toasts, a result with code and message, and
 * a finish signal, alongside ReportCallback's report.
 */
package com.galvivan.presenters.phone;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.activity.ReportCallback;

public interface PhoneBindView extends ReportCallback {
	void showProgress();
	void showError(String error);
	void showPhoneError(String message);
	void hideProgress();
	void showResult(int code,String msg,FreeFlowMessage result);
	void showErrorCode(int code);
	void showToast(String msg);
	void onFinish();
}
