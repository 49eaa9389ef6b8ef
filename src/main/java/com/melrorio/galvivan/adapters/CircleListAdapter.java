/*
 * Shows one flat list over two backing lists: positions below myCircles.size() read myCircles, and
 * the rest read recommendedCircles shifted by that size. Each CircleListItem's type picks the row:
 * 0 is the my-circles header, 2 a 20-pixel spacer, 3 and 5 a titled header, and any other type a
 * circle row whose join controls appear only for type 4. Joining runs a signed group/join_group
 * request on a new thread and returns through the handler. The failure path dismisses a dialog
 * through handler.post, so it relies on that handler's looper being the UI thread.
 */
package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.CircleListItem;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trends circle list: my circles, then the recommended ones (CircleListItem rows). Joining a
 * recommended circle sends the handler what 3 with the shown LoadingDialog, so the list reloads.
 */
public class CircleListAdapter extends BaseAdapter {

	private Context context;
	private List myCircles;
	private List recommendedCircles;
	private NetworkHelper networkHelper;
	private Handler handler;
	private ImageLoader imageLoader;
	/**
	 * While true, rows with a head URL skip loading and keep whatever logo the recycled view had.
	 */
	private boolean scrolling;

	public CircleListAdapter(Context context, List myCircles, List recommendedCircles, NetworkHelper networkHelper,
			Handler handler) {
		this.context = context;
		this.myCircles = myCircles;
		this.recommendedCircles = recommendedCircles;
		this.networkHelper = networkHelper;
		this.handler = handler;
		this.imageLoader = new ImageLoader(context);
	}

	/**
	 * While the list scrolls no pictures are loaded.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public int getCount() {
		return myCircles.size() + recommendedCircles.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < myCircles.size()) {
			return myCircles.get(position);
		}
		// With 3 of my circles, position 5 reads recommendedCircles index 2.
		return recommendedCircles.get(position - myCircles.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// CircleListItem.type must stay within 0 to 5, because ListView indexes its recycled-view
		// pools by the value getItemViewType returns.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView then hands getView only a convertView of the same type, which is why the
		// branches below reuse a view without checking its layout.
		return ((CircleListItem) getItem(position)).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CircleListItem item = (CircleListItem) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (item.type) {
		case 0:
			return convertView != null ? convertView : inflater.inflate(R.layout.itemview_trends_circle_head_mycircle, null);
		case 2:
			if (convertView == null) {
				convertView = new View(context);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20));
			}
			return convertView;
		// Both types share the tourist header layout; only its title text differs.
		case 3:
		case 5:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itemview_trends_circle_head_tourist, null);
			}
			((TextView) convertView.findViewById(R.id.tv_circle_subscribe_head)).setText(item.type == 3 ? "推荐圈子" : "尚未加入圈子");
			return convertView;
		default:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itemview_trends_circle_item_recommended, null);
			}
			// Only type 4 passes true, so on every other circle row both join buttons are hidden.
			showCircle(convertView, item.getCircleInfo(), item.type == 4);
			return convertView;
		}
	}

	private void showCircle(View view, final CircleInfo circle, boolean recommended) {
		((TextView) view.findViewById(R.id.circleNameRecommended)).setText(circle.getName());
		((TextView) view.findViewById(R.id.circleDescriptionRecommended)).setText(circle.getSign());
		((TextView) view.findViewById(R.id.txtCircleMemberCountRecommended)).setText("成员 " + circle.getMemberCount());
		((TextView) view.findViewById(R.id.txtCircleTrendsRecommended)).setText("声说 " + circle.getAudioCount());
		CircleImageView logo = view.findViewById(R.id.circleLogoRecommended);
		// An empty URL still gets the default logo while scrolling; with a URL and scrolling true,
		// nothing is set.
		if (!scrolling && circle.getHeadUrl() != null && circle.getHeadUrl().length() > 0) {
			imageLoader.loadImage(circle.getHeadUrl(), logo, false, true, false);
		} else if (circle.getHeadUrl() == null || circle.getHeadUrl().length() == 0) {
			logo.setImageResource(R.drawable.ic_circle_head);
		}
		Button joinButton = view.findViewById(R.id.btnCircleJoin);
		Button joinedButton = view.findViewById(R.id.btnCircleJoined);
		// Role -1 shows Join and any other role shows Joined, so exactly one of them is visible on
		// a type 4 row.
		joinButton.setVisibility(recommended && circle.getRole() == -1 ? View.VISIBLE : View.GONE);
		joinedButton.setVisibility(recommended && circle.getRole() != -1 ? View.VISIBLE : View.GONE);
		// The listener is set again on each bind so that it captures this row's circle.
		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinCircle(circle);
			}
		});
	}

	private void joinCircle(final CircleInfo circle) {
		// Shown on the UI thread before the worker starts; the failure branch dismisses it, and
		// the success branch hands it on in the message.
		final LoadingDialog dialog = new LoadingDialog(context);
		dialog.setLoadingText("请稍后");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				long userId = AppApplication.currentUser.getUserId();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("user_id", userId);
				params.put("group_id", circle.getId());
				params.put("api_user", "ios_280");
				params.put("from", "android");
				// The signature covers api_user, from, group_id and user_id in that order, the
				// same values that are sent as parameters.
				params.put("sign", SignUtil.sign("api_user=ios_280", "from=android", "group_id=" + circle.getId(),
						"user_id=" + userId));
				String json = networkHelper.request("group/join_group", params, null, null);
				boolean joined = false;
				try {
					// A null answer, unparsable JSON or any code other than 200 leaves joined
					// false.
					joined = json != null && new JSONObject(json).getInt("code") == 200;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (joined) {
					handler.obtainMessage(3, dialog).sendToTarget();
				} else {
					// Posted because dismissing the dialog and showing a toast belong on the
					// handler's thread, not on this worker.
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							ToastUtil.show(context, "加入失败");
						}
					});
				}
			}
		}.start();
	}
}
