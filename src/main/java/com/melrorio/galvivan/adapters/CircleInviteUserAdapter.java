package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivan.customview.CircleImageView;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Users (UserInfo rows) that can be invited into one circle; the row action sends the invitation
 * and hides once it is sent.
 */
public class CircleInviteUserAdapter extends BaseAdapter {

	private ArrayList users;
	private Context context;
	private ImageLoader imageLoader;
	private int circleId;
	private long accountId;
	private NetworkHelper networkHelper;
	private Handler handler;
	private Set<Long> invitedIds = new HashSet<Long>();

	public CircleInviteUserAdapter(ArrayList users, Context context, ImageLoader imageLoader, int circleId,
			long accountId, NetworkHelper networkHelper, Handler handler) {
		this.users = users;
		this.context = context;
		this.imageLoader = imageLoader;
		this.circleId = circleId;
		this.accountId = accountId;
		this.networkHelper = networkHelper;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
		}
		final UserInfo user = (UserInfo) users.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(user.getNickname());
		((TextView) convertView.findViewById(R.id.tv_usersign)).setText(user.getSignature());
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
		if (user.getAvatar() != null && user.getAvatar().length() > 0) {
			imageLoader.loadImage(user.getAvatar(), head, false, true, false);
		}
		ImageView inviteView = (ImageView) convertView.findViewById(R.id.iv_followaction);
		inviteView.setVisibility(invitedIds.contains(user.getUserId()) ? View.GONE : View.VISIBLE);
		inviteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteUser(user);
			}
		});
		return convertView;
	}

	private void inviteUser(final UserInfo user) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", accountId);
				params.put("group_id", circleId);
				params.put("invite_user_id", user.getUserId());
				params.put("api_user", "ios_280");
				params.put("from", "android");
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId,
						"invite_user_id=" + user.getUserId(), "user_id=" + accountId));
				String json = networkHelper.request("group/invite_user", params, null, null);
				boolean invited = false;
				try {
					invited = json != null && new JSONObject(json).getInt("code") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = invited;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							invitedIds.add(user.getUserId());
							notifyDataSetChanged();
							ToastUtil.show(context, "已发送邀请");
						} else {
							ToastUtil.show(context, "邀请失败");
						}
					}
				});
			}
		}.start();
	}
}
