/*
 * Lists live broadcasts as rows with a cover, a title and a state label. Tapping the cover opens
 * the broadcast screen for that live, marked as the user's own when the logged-in user is its
 * anchor.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.LiveInfo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class HotLiveAdapter extends BaseListAdapter<LiveInfo> {

	private Context context;
	private List<LiveInfo> lives;

	public HotLiveAdapter(Context context, List<LiveInfo> lives) {
		super(lives);
		this.context = context;
		this.lives = lives;
	}

	@Override
	public int size() {
		return lives.size();
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		// convertView is replaced by a fresh inflation on every call, so nothing from an earlier
		// row carries over.
		convertView = LayoutInflater.from(context).inflate(R.layout.itemview_findpagehotlive, null);
		ImageView picView = convertView.findViewById(R.id.iv_live_pic);
		TextView stateView = convertView.findViewById(R.id.tv_live_state);
		TextView titleView = convertView.findViewById(R.id.tv_live_title);
		ImageSize s = new ImageSize(503, 504);
		ImageLoader.getInstance().displayImage(lives.get(position).getCoverUrl(), picView, s);
		titleView.setText(lives.get(position).getTitle());
		// State 1 labels the row as live (直播中) with a green dot, and state 2 as a replay (直播回放)
		// with no icon. Any other state keeps the layout's default label.
		if (lives.get(position).getState() == 1) {
			stateView.setText("直播中");
			Drawable d = context.getResources().getDrawable(R.drawable.icon_greendot);
			// setCompoundDrawables needs explicit bounds, so the dot is sized to its minimum width
			// and height.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			stateView.setCompoundDrawables(d, null, null, null);
		} else if (lives.get(position).getState() == 2) {
			stateView.setText("直播回放");
			stateView.setCompoundDrawables(null, null, null, null);
		} 
		picView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, LiveBroadcastActivity.class);
				// position is final, so the listener looks up this row's live at tap time.
				// isAnchor is added only when it is true.
				if (lives.get(position).getAnchorId() == AppApplication.loginUser.getUserId()) {
					intent.putExtra("isAnchor", true);
				}
				intent.putExtra("live", lives.get(position));
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
}
