/*
 * Reacts on the UI thread to the member screen's work: member pages (what 1 and 2) and quitting
 * the circle (what 3 and 4). A successful quit marks the circle with role -1, lowers its member
 * count by one and finishes the screen with the updated circle as the result.
 */
package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.library.util.ToastUtil;

/**
 * CircleMemberShowActivity's handler: what 1 members arrived (pendingList), what 2 the load
 * failed, what 3 the user quit the circle (returns it with role -1), what 4 quitting failed.
 */
class MemberHandler extends Handler {

	private final CircleMemberShowActivity activity;

	MemberHandler(CircleMemberShowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.isLoading = false;
			activity.memberList.addAll(activity.pendingList);
			activity.pendingList.clear();
			if (activity.memberList.isEmpty()) {
				activity.setNoDataView();
				return;
			}
			activity.spareLayout.setVisibility(View.GONE);
			activity.listView.setVisibility(View.VISIBLE);
			activity.adapter.notifyDataSetChanged();
			break;
		case 2:
			activity.isLoading = false;
			// Steps currentPage back so a retry asks for the same page again; MemberThread reads
			// currentPage for its request.
			activity.currentPage--;
			activity.notNetWorkView();
			break;
		case 3:
			activity.progressDialog.dismiss();
			activity.circle.setRole(-1);
			activity.circle.setMemberCount(activity.circle.getMemberCount() - 1);
			Intent intent = new Intent();
			intent.putExtra("circle", activity.circle);
			// requestCodeQuit is passed as the result code, so the caller gets the updated circle
			// under that code in its result.
			activity.setResult(activity.requestCodeQuit, intent);
			activity.finish();
			break;
		case 4:
			activity.progressDialog.dismiss();
			ToastUtil.show(activity, "退出圈子失败");
			break;
		}
	}
}
