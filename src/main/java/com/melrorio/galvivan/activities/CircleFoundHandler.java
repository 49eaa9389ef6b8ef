package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.models.CircleInfo;

/**
 * CircleFoundNewActivity's handler: what 1 the circle was created (obj), which opens it and
 * marks the trends circle list for a reload; what 2 creating failed.
 */
class CircleFoundHandler extends Handler {

	private final CircleFoundNewActivity activity;

	CircleFoundHandler(CircleFoundNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "创建成功");
			MainPage_TrendsFragment.GLOBE_REFRESH_CIRCLE = true;
			activity.circleInfo = (CircleInfo) msg.obj;
			Intent intent = new Intent(activity, CircleDetailsActivity.class);
			intent.putExtra("circle", activity.circleInfo);
			activity.startActivity(intent);
			activity.deleteTempFiles();
			activity.finish();
			break;
		case 2:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "创建失败，请稍后再试");
			break;
		}
	}
}
