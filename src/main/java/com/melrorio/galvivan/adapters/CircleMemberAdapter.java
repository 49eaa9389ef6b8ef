/*
 * Extends the circle user list so each row opens that member's home page and, in manage mode,
 * carries a remove button. A remove shows the shared loading dialog and posts group/remove_member
 * through the base class's sendAction. The base class then calls actionDone on the handler's
 * thread, which closes the dialog and either drops the member from the list or shows a failure
 * toast.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Members of one circle (UserInfo rows). Mode 0 shows them; mode 1 (the founder's manage mode)
 * adds a remove action to every other member's row.
 */
public class CircleMemberAdapter extends CircleUserAdapter {

	private LoadingDialog progressDialog;
	private int mode;

	public CircleMemberAdapter(ArrayList members, Context context, ImageLoader imageLoader, int circleId, long accountId,
			NetworkHelper networkHelper, Handler handler, LoadingDialog progressDialog) {
		super(members, context, imageLoader, circleId, accountId, networkHelper, handler);
		this.progressDialog = progressDialog;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	void bindAction(View row, ImageView removeView, final UserInfo member) {
		// Hidden in mode 0 and on the account's own row, so the account never gets a remove button
		// for itself. The listener is set on every bind because rows are recycled, but it can only
		// fire while the button is visible.
		removeView.setVisibility(mode == 1 && member.getUserId() != accountId ? View.VISIBLE : View.GONE);
		removeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeMember(member);
			}
		});
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserHomePageActivity.class);
				intent.putExtra("user", member);
				context.startActivity(intent);
			}
		});
	}

	private void removeMember(UserInfo member) {
		progressDialog.setMessage("正在处理");
		progressDialog.show();
		sendAction("group/remove_member", "member_id", member);
	}

	@Override
	void actionDone(UserInfo member, boolean success) {
		// Dismissed on both outcomes, so the dialog opened in removeMember never stays up.
		progressDialog.dismiss();
		if (success) {
			// ArrayList.remove(Object) matches with equals, so this drops the UserInfo that was
			// bound to the row; notifyDataSetChanged then redraws the shorter list.
			users.remove(member);
			notifyDataSetChanged();
		} else {
			ToastUtil.show(context, "移除失败");
		}
	}
}
