package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Members of one circle (UserInfo rows). Mode 0 shows them; mode 1 (the founder's manage mode)
 * adds a remove action to every other member's row.
 */
public class CircleMemberAdapter extends BaseAdapter {

	private ArrayList members;
	private Context context;
	private ImageLoader imageLoader;
	private int circleId;
	private long accountId;
	private NetworkHelper networkHelper;
	private Handler handler;
	private LoadingDialog progressDialog;
	private int mode;

	public CircleMemberAdapter(ArrayList members, Context context, ImageLoader imageLoader, int circleId, long accountId,
			NetworkHelper networkHelper, Handler handler, LoadingDialog progressDialog) {
		this.members = members;
		this.context = context;
		this.imageLoader = imageLoader;
		this.circleId = circleId;
		this.accountId = accountId;
		this.networkHelper = networkHelper;
		this.handler = handler;
		this.progressDialog = progressDialog;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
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
		final UserInfo member = (UserInfo) members.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(member.getNickname());
		((TextView) convertView.findViewById(R.id.tv_usersign)).setText(member.getSignature());
		CircleImageView head = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
		if (member.getAvatar() != null && member.getAvatar().length() > 0) {
			imageLoader.loadImage(member.getAvatar(), head, false, true, false);
		}
		ImageView removeView = (ImageView) convertView.findViewById(R.id.iv_followaction);
		removeView.setVisibility(mode == 1 && member.getUserId() != accountId ? View.VISIBLE : View.GONE);
		removeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeMember(member);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserHomePageActivity.class);
				intent.putExtra("user", member);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private void removeMember(final UserInfo member) {
		progressDialog.setMessage("正在处理");
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", accountId);
				params.put("group_id", circleId);
				params.put("member_id", member.getUserId());
				params.put("api_user", "ios_280");
				params.put("from", "android");
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circleId,
						"member_id=" + member.getUserId(), "user_id=" + accountId));
				String json = networkHelper.request("group/remove_member", params, null, null);
				boolean removed = false;
				try {
					removed = json != null && new JSONObject(json).getInt("code") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = removed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (success) {
							members.remove(member);
							notifyDataSetChanged();
						} else {
							ToastUtil.show(context, "移除失败");
						}
					}
				});
			}
		}.start();
	}
}
