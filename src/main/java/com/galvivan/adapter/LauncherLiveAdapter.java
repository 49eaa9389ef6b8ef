/*
 * Shows live broadcasts as rows on a white background, each with an icon, a title and a begin time
 * split into a date part and a time part. Rows come straight from the list given to the
 * constructor. No items or ids are exposed, only positions.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.LiveInfo;
import com.galvivan.customview.RoundImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.List;

/**
 * 直播列表，显示头像、标题、日期和开播时间
 */

public class LauncherLiveAdapter extends BaseAdapter{

	private Context context;
	private List<LiveInfo> items;

	public LauncherLiveAdapter(Context context, List<LiveInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so the adapter can be built before data arrives.
		return items == null || items.isEmpty() ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		// No item or id is exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		LiveViewHolder viewHolder;
		if(view == null) {
			viewHolder = new LiveViewHolder();
			view = View.inflate(context, R.layout.itemview_lanchlive, null);
			viewHolder.iconImage = view.findViewById(R.id.riv_laucherlive_icon);
			viewHolder.dataText = view.findViewById(R.id.tv_laucherlive_data);//日期
			viewHolder.titleText = view.findViewById(R.id.tv_laucherlive_title);//直播标题
			viewHolder.timeText = view.findViewById(R.id.tv_laucherlive_time);//时间
			viewHolder.background = view.findViewById(R.id.rl_lanchlive_bg);//背景
			view.setTag(viewHolder);
		} else {
			viewHolder = (LiveViewHolder) view.getTag();
		}
		final LiveInfo live = items.get(position);
		//直播头像
		ImageLoader.getInstance().displayImage(AppConfig.buildImageUrl(live.getIconUrl()), viewHolder.iconImage);
		// 背景颜色
		viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
		//标题
		viewHolder.titleText.setText(live.getTitle());
		Log.d("LancherLiveAdapter", "live.getBeginTime():"+live.getBeginTime());
		// The formatted range is split on every dash. The first piece becomes the date, and the
		// second piece, with the suffix added, becomes the start time. The string must contain at
		// least one dash, or reading index 1 fails.
		String time = TimeUtil.formatRange(live.getBeginTime());
		String[] times = time.split("-");
        viewHolder.dataText.setText(times[0]);
        viewHolder.timeText.setText(times[1]+"开播");
		return view;
	}

	/**
	 * Child views of one row, kept in the row's tag for reuse.
	 */
	class LiveViewHolder {
		private RelativeLayout background;
		private RoundImageView iconImage;
		private TextView titleText;
		private TextView dataText;
		private TextView timeText;
	}
}
