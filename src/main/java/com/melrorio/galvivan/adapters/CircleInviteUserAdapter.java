/*
 * Turns the base user adapter's row action into an invitation to the circle. The base class sends
 * the request through sendAction and reports back through actionDone. The ids of users already
 * invited are kept in this adapter, so their invite icon stays hidden across rebinds.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Users (UserInfo rows) that can be invited into one circle; the row action sends the invitation
 * and hides once it is sent.
 */
public class CircleInviteUserAdapter extends CircleUserAdapter {

	/**
	 * Lives only as long as the adapter, so a new adapter shows every invite icon again.
	 */
	private Set<Long> invitedIds = new HashSet<Long>();

	public CircleInviteUserAdapter(ArrayList users, Context context, ImageLoader imageLoader, int circleId,
			long accountId, NetworkHelper networkHelper, Handler handler) {
		super(users, context, imageLoader, circleId, accountId, networkHelper, handler);
	}

	@Override
	void bindAction(View row, ImageView inviteView, final UserInfo user) {
		// Visibility is set both ways because the icon may be recycled from a row whose user was
		// invited.
		inviteView.setVisibility(invitedIds.contains(user.getUserId()) ? View.GONE : View.VISIBLE);
		inviteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction("group/invite_user", "invite_user_id", user);
			}
		});
	}

	@Override
	void actionDone(UserInfo user, boolean success) {
		if (success) {
			invitedIds.add(user.getUserId());
			// Rebinding the rows runs bindAction again, which now hides this user's icon.
			notifyDataSetChanged();
			ToastUtil.show(context, "已发送邀请");
		} else {
			ToastUtil.show(context, "邀请失败");
		}
	}
}
