package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.library.util.ToastUtil;

/**
 * CircleMessageEditActivity's handler: what 1 the edits were saved (obj the new head address or
 * null), what 3 the circle was dismissed (status 0); both return the circle under "circle".
 * What 2 and 4 report a failure.
 */
class CircleEditHandler extends Handler {

	private final CircleMessageEditActivity activity;

	CircleEditHandler(CircleMessageEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.loadingDialog.dismiss();
			activity.circleInfo.setName(activity.submitName);
			activity.circleInfo.setSign(activity.submitSign);
			if (msg.obj != null) {
				activity.circleInfo.setHeadUrl((String) msg.obj);
			}
			ToastUtil.show(activity, "修改成功");
			returnCircle();
			break;
		case 3:
			activity.loadingDialog.dismiss();
			activity.circleInfo.setStatus(0);
			MainPage_TrendsFragment.GLOBE_REFRESH_CIRCLE = true;
			returnCircle();
			break;
		case 2:
		case 4:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "提交失败，请稍后再试");
			break;
		}
	}

	private void returnCircle() {
		Intent intent = new Intent();
		intent.putExtra("circle", activity.circleInfo);
		activity.setResult(207, intent);
		activity.finish();
	}
}
