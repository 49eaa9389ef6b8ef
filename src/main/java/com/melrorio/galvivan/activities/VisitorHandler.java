package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.models.CircleInfo;

/**
 * CircleVisitorDetailsActivity's handler: requestDetailCode the circle was reloaded (obj),
 * handlerCode321 the reload failed (the shown data stays), requestAddCode the join request was
 * sent, handlerCode121 it was not.
 */
class VisitorHandler extends Handler {

	private final CircleVisitorDetailsActivity activity;

	VisitorHandler(CircleVisitorDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 200:
			activity.circleInfo = (CircleInfo) msg.obj;
			activity.initViews();
			break;
		case 20:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "申请已发送，请等待圈主审核");
			break;
		case 121:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "申请发送失败");
			break;
		}
	}
}
