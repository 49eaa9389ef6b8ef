/*
 * View contract for phone-code verification; it receives verify errors, notices, successful
 * verification and flow results, alongside ReportCallback's report.
 */
package com.galvivan.presenters.phone;

import com.galvivan.db.FreeFlowMessage;
import com.galvivan.presenters.activity.ReportCallback;

public interface PhoneCheckView extends ReportCallback{
	public void onVerifyError(String error);
	public void onNotice(String error);
	public void onVerified();
	public void onFlowResult(FreeFlowMessage result);
}
