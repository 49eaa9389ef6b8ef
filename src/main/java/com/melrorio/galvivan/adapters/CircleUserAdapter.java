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
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the lists of users of one circle (UserInfo rows): each row shows the name, signature
 * and head, its action view is set by bindAction, and sendAction posts the action on one user,
 * handing the result to actionDone on the handler's thread.
 */
abstract class CircleUserAdapter extends BaseAdapter {

	final ArrayList users;
	final Context context;
	private final ImageLoader imageLoader;
	private final int circleId;
	final long accountId;
	private final NetworkHelper networkHelper;
	private final Handler handler;

	CircleUserAdapter(ArrayList users, Context context, ImageLoader imageLoader, int circleId, long accountId,
			NetworkHelper networkHelper, Handler handler) {
		this.users = users;
		this.context = context;
		this.imageLoader = imageLoader;
		this.circleId = circleId;
		this.accountId = accountId;
		this.networkHelper = networkHelper;
		this.handler = handler;
	}

	/** Sets the row's action view (iv_followaction) and clicks for user. */
	abstract void bindAction(View row, ImageView actionView, UserInfo user);

	/** The action sent by sendAction on user went through (success) or not. */
	abstract void actionDone(UserInfo user, boolean success);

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
		UserInfo user = (UserInfo) users.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(user.getNickname());
		((TextView) convertView.findViewById(R.id.tv_usersign)).setText(user.getSignature());
		CircleImageView head = convertView.findViewById(R.id.iv_userhead);
		if (user.getAvatar() != null && user.getAvatar().length() > 0) {
			imageLoader.loadImage(user.getAvatar(), head, false, true, false);
		} else {
			head.setImageResource(R.drawable.ic_public_mr_headpicture);
		}
		bindAction(convertView, (ImageView) convertView.findViewById(R.id.iv_followaction), user);
		return convertView;
	}

	/**
	 * Posts path with user_id, group_id and idName (the user's id), signed, in the background;
	 * actionDone gets whether the reply's code was 200.
	 */
	void sendAction(final String path, final String idName, final UserInfo user) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", accountId);
				params.put("group_id", circleId);
				params.put(idName, user.getUserId());
				params.put("api_user", "ios_280");
				params.put("from", "android");
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId,
						idName + "=" + user.getUserId(), "user_id=" + accountId));
				String json = networkHelper.request(path, params, null, null);
				boolean sent = false;
				try {
					sent = json != null && new JSONObject(json).getInt("code") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = sent;
				handler.post(new Runnable() {
					@Override
					public void run() {
						actionDone(user, success);
					}
				});
			}
		}.start();
	}
}
