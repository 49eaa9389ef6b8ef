/*
 * Shows CircleInfo rows in the recommended-circle layout with Join when the account's role is -1
 * and Joined for any other role. The row tap picks the screen by privacy and role. Joining runs a
 * signed group/join_group request on a new thread and posts the outcome back through the handler.
 * On success the circle object is updated in place and the list redrawn, rather than reloaded.
 */
package com.melrorio.galvivan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galvivan.customview.CircleImageView;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.activities.CircleDetailsActivity;
import com.melrorio.galvivan.activities.CircleVisitorDetailsActivity;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of CircleInfo with a join button. A tap opens the circle for result 203 and sends the
 * handler what 203 with the row position in arg1, so the caller knows which row to update.
 */
public class CircleListAdapter2 extends BaseAdapter {

	private ArrayList circles;
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * The joining account's id, sent as user_id and also used inside the signature.
	 */
	private long accountId;
	private NetworkHelper networkHelper;
	private Handler handler;

	public CircleListAdapter2(ArrayList circles, Context context, ImageLoader imageLoader, long accountId,
			NetworkHelper networkHelper, Handler handler) {
		this.circles = circles;
		this.context = context;
		this.imageLoader = imageLoader;
		this.accountId = accountId;
		this.networkHelper = networkHelper;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return circles.size();
	}

	@Override
	public Object getItem(int position) {
		return circles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_trends_circle_item_recommended, null);
		}
		final CircleInfo circle = (CircleInfo) circles.get(position);
		((TextView) convertView.findViewById(R.id.circleNameRecommended)).setText(circle.getName());
		((TextView) convertView.findViewById(R.id.circleDescriptionRecommended)).setText(circle.getSign());
		((TextView) convertView.findViewById(R.id.txtCircleMemberCountRecommended)).setText("成员 " + circle.getMemberCount());
		((TextView) convertView.findViewById(R.id.txtCircleTrendsRecommended)).setText("声说 " + circle.getAudioCount());
		CircleImageView logo = convertView.findViewById(R.id.circleLogoRecommended);
		// A null or empty URL gives the default logo, which also replaces a recycled row's old
		// one.
		if (circle.getHeadUrl() != null && circle.getHeadUrl().length() > 0) {
			imageLoader.loadImage(circle.getHeadUrl(), logo, false, true, false);
		} else {
			logo.setImageResource(R.drawable.ic_circle_head);
		}
		Button joinButton = convertView.findViewById(R.id.btnCircleJoin);
		Button joinedButton = convertView.findViewById(R.id.btnCircleJoined);
		joinButton.setVisibility(circle.getRole() == -1 ? View.VISIBLE : View.GONE);
		joinedButton.setVisibility(circle.getRole() != -1 ? View.VISIBLE : View.GONE);
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinCircle(circle);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("circle", circle);
				// Only privacy 1 together with role -1 goes to the visitor screen; privacy 1 with
				// role 0, for example, opens CircleDetailsActivity.
				if (circle.getPrivacy() == 1 && circle.getRole() == -1) {
					intent.setClass(context, CircleVisitorDetailsActivity.class);
				} else {
					intent.setClass(context, CircleDetailsActivity.class);
				}
				// Queued before the screen starts, so the handler receives the position ahead of
				// any result for request code 203.
				handler.obtainMessage(203, position, 0).sendToTarget();
				((Activity) context).startActivityForResult(intent, 203);
			}
		});
		return convertView;
	}

	private void joinCircle(final CircleInfo circle) {
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", accountId);
				params.put("group_id", circle.getId());
				params.put("api_user", "ios_280");
				params.put("from", "android");
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circle.getId(),
						"user_id=" + accountId));
				String json = networkHelper.request("group/join_group", params, null, null);
				boolean joined = false;
				try {
					joined = json != null && new JSONObject(json).getInt("code") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can capture it, since joined is
				// assigned more than once.
				final boolean success = joined;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// The row is updated in place: role 0 turns Join into Joined on the
							// next bind, and the member count goes up by one, for example from 12
							// to 13.
							circle.setRole(0);
							circle.setMemberCount(circle.getMemberCount() + 1);
							// Runs inside the posted Runnable, so the adapter change happens on
							// the handler's thread rather than on the worker.
							notifyDataSetChanged();
						} else {
							ToastUtil.show(context, "加入失败");
						}
					}
				});
			}
		}.start();
	}
}
