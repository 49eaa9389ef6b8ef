/*
 * Builds each say row by wrapping the inflated item layout in a new SlideItemView and caching a
 * SayViewHolder on that outer view's tag. On every bind the item is pointed at the slide view now
 * showing it, and a recycled view is shrunk first. The play button gets a fresh listener per bind
 * that asks the play service for the item's voice path.
 */
package com.melrorio.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.RefreshListView;
import com.galvivan.customview.SlideItemView;
import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.bean.SquareSayItem;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.List;

/**
 * Rows of the square "say" list. Each row sits in a SlideItemView, which is kept on its item so
 * the list can slide it; the row's button plays the voice as square playback (play type 1).
 */
public class SquareSayAdapter extends BaseAdapter {
	private Context context;
	private AudioPlayService playService;
	private List sayList;
	private ImageLoader imageLoader;

	public SquareSayAdapter(Context context, AudioPlayService playService, List sayList,
			RefreshListView listView, NetworkHelper httpClient, Handler handler) {
		this.context = context;
		this.playService = playService;
		this.sayList = sayList;
		// The loader is created here rather than passed in, so release is the only way this
		// adapter hands it back.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return sayList.size();
	}

	@Override
	public Object getItem(int position) {
		return sayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareSayItem item = (SquareSayItem) sayList.get(position);
		// The cast relies on every convertView coming from this adapter; a null convertView stays
		// null and sends control to the building branch.
		SlideItemView slideView = (SlideItemView) convertView;
		SayViewHolder holder;
		if (slideView == null) {
			View content = LayoutInflater.from(context).inflate(R.layout.itemview_square_say, null);
			slideView = new SlideItemView(context);
			slideView.setContentView(content);
			holder = new SayViewHolder();
			holder.avatarImage = content.findViewById(R.id.iv_say_avatar);
			holder.nicknameText = content.findViewById(R.id.tv_say_nickname);
			holder.timeText = content.findViewById(R.id.tv_say_time);
			holder.playButton = content.findViewById(R.id.btn_say_play);
			holder.likeText = content.findViewById(R.id.tv_say_like);
			holder.unlikeText = content.findViewById(R.id.tv_say_unlike);
			// The holder is tagged on the slide view, not on the content, because the slide view
			// is what the list recycles and passes back.
			slideView.setTag(holder);
		} else {
			holder = (SayViewHolder) slideView.getTag();
			// A recycled row may still be slid open for its previous item.
			slideView.shrink();
		}
		// This runs on every bind, recycled views included, so the item always refers to the row
		// that currently displays it.
		item.setSlideItemView(slideView);

		if (item.getAvatar() != null && item.getAvatar().length() > 0) {
			imageLoader.display(item.getAvatar(), holder.avatarImage, false, false, false);
		} else {
			holder.avatarImage.setImageResource(R.drawable.ic_public_mr_headpicture);
		}
		holder.nicknameText.setText(item.getNickname());
		holder.timeText.setText(item.getCreateTime());
		// The length gets a trailing double-quote mark: 12 shows as 12".
		holder.playButton.setText(item.getVoiceLength() + "\"");
		// A new listener on each bind captures this row's item; otherwise a recycled button would
		// keep playing the earlier item's voice.
		holder.playButton.setOnClickListener(new SayPlayListener(item));
		holder.likeText.setText(String.valueOf(item.getLikeCount()));
		holder.unlikeText.setText(String.valueOf(item.getUnlikeCount()));
		return slideView;
	}

	public void release() {
		imageLoader.release();
	}

	class SayViewHolder {
		ImageView avatarImage;
		TextView nicknameText;
		TextView timeText;
		Button playButton;
		TextView likeText;
		TextView unlikeText;
	}

	class SayPlayListener implements View.OnClickListener {
		private SquareSayItem item;

		SayPlayListener(SquareSayItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// With no play service the tap is ignored.
			if (playService != null) {
				playService.play(item.getVoicePath(), 1);
			}
		}
	}
}
