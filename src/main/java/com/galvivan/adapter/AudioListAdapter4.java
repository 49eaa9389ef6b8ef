/*
 * Shows a list of audio items, each with a cover, title, relative age, duration, play count, a
 * play button and a more button. The play button's look and click both read AudioPlayService's
 * static state: the row matching the service's current audio with play type 0 shows pause while
 * the state is 1, or a disabled spinning wait icon while it is 0. Starting a different item copies
 * this adapter's whole list into the service's play list and turns on automatic play of the next
 * item. getView remembers its ListView parent so refreshItem can redraw one visible row without a
 * full data change.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.AudioMenuDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.presenters.activity.SyncCallbacks.SyncUpdater;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

public class AudioListAdapter4 extends BaseAdapter {
	private Context context;
	private SyncUpdater presenter;
	private ArrayList<AudioItem> audios;
	private AudioMenuDialog moreDialog;
	/**
	 * One rotation shared by every waiting row's button, loaded once with a linear interpolator so
	 * it turns at constant speed.
	 */
	private Animation rotateAnimation;

	public AudioListAdapter4(Context context, SyncUpdater presenter, ArrayList<AudioItem> audios) {
		super();
		this.context = context;
		this.presenter = presenter;
		this.audios = audios;
		moreDialog = new AudioMenuDialog(context);
		if (rotateAnimation == null)
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
	}

	/**
	 * The older screens' form; rows load their pictures and play through the app's own loader and
	 * service, so the other arguments are not kept.
	 */
	public AudioListAdapter4(ArrayList<AudioItem> audios, Context context,
			com.melrorio.galvivan.data.ImageLoader imageLoader, long userId,
			com.galvivan.service.AudioPlayService playService, android.os.Handler handler) {
		// presenter is null here, so the more button does nothing for rows built through this
		// form.
		this(context, null, audios);
	}

	/**
	 * Nothing is held beyond the list and the context, so there is nothing to free.
	 */
	public void release() {
	}

	/**
	 * Set by getView from its parent; null until the first row is drawn, and refreshItem does
	 * nothing while it is null.
	 */
	private ListView listView;

	/**
	 * itemId is matched against getItemIdAtPosition, which here is the position itself, and only
	 * visible rows are searched. Example: with first visible position 10 and itemId 12, the child
	 * at index 2 is rebound in place.
	 */
	public void refreshItem(int itemId) {
		if (listView != null) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			for (int i = first; i <= last; i++) {
				if (itemId == listView.getItemIdAtPosition(i)) {
					View view = listView.getChildAt(i - first);
					getView(i, view, listView);
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// parent must be a ListView or the cast throws.
		if (listView == null || listView != parent)
			listView = (ListView) parent;
		AudioViewHolder holder = null;
		if (convertView == null) {
			holder = new AudioViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_published_audio, null);
			holder.coverImage = convertView.findViewById(R.id.iv_audio_picture);
			holder.playButton = convertView.findViewById(R.id.ib_audio_play);
			holder.titleText = convertView.findViewById(R.id.tv_title);
			holder.timeText = convertView.findViewById(R.id.tv_time);
			holder.durationText = convertView.findViewById(R.id.tv_duration);
			holder.playCountText = convertView.findViewById(R.id.tv_play_count);
			holder.moreButton = convertView.findViewById(R.id.iv_more);

			convertView.setTag(holder);
		} else {
			holder = (AudioViewHolder) convertView.getTag();
		}

		AudioItem audio = audios.get(position);
		ImageLoader.getInstance().display(audio.getCoverUrl(), holder.coverImage,
				R.drawable.icon_my_audio_logo);
		// The idle look is restored first, since a recycled button may carry another row's pause
		// icon, disabled state or spin.
		holder.playButton.setImageResource(R.drawable.icon_my_audio_play);
		holder.playButton.setEnabled(true);
		holder.playButton.clearAnimation();
		// Only the row whose id matches the service's current audio with play type 0 leaves the
		// idle look.
		if (AudioPlayService.playIngAudio == null || AudioPlayService.playIngAudio.getId() != audio.getId()
				|| AudioPlayService.playType != 0) {

		} else {
			if (AudioPlayService.playState == 1) {
				holder.playButton.setImageResource(R.drawable.icon_my_audio_pause);
				holder.playButton.clearAnimation();
			} else if (AudioPlayService.playState == 0) {
				holder.playButton.setEnabled(false);
				holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
				if (rotateAnimation != null)
					holder.playButton.startAnimation(rotateAnimation);
			}
		}
		holder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A different item, or audio of another type, starts fresh: the service's play
				// list becomes this adapter's items and the clicked one plays with type 0.
				if (AudioPlayService.playIngAudio == null
						|| AudioPlayService.playIngAudio.getId() != audios.get(position).getId()
						|| AudioPlayService.playType != 0) {
					if (!audios.isEmpty()) {
						AudioPlayService.playList.clear();
						AudioPlayService.playList.addAll(audios);
						AudioPlayService.is_auto_play_next = true;
					}
					AppApplication.playService.play(audios.get(position), 0);
				} else {
					// For the item already held, state 1 stops it and any other state resumes it.
					if (AudioPlayService.playState == 1) {
						AppApplication.playService.stopPlay();
					} else {
						AppApplication.playService.goOnPlay();
					}
				}
				// Redraws every row so the icons follow the new service state.
				AudioListAdapter4.this.notifyDataSetChanged();
			}
		});

		holder.titleText.setText(audio.getTitle());
		// Age is measured from the item's creation time to the current time.
		holder.timeText.setText(TimeUtil.formatRelativeTime(audio.getCreateTime(), new Date().getTime()));
		holder.durationText.setText("时长：" + TimeUtil.formatDuration(audio.getDuration()));
		holder.playCountText.setText("播放数：" + audio.getPlayCount());
		holder.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The presenter receives the row position; it is null for rows built through the
				// older constructors.
				if (presenter != null)
					presenter.setMode(position);
			}
		});
		return convertView;
	}

	class AudioViewHolder {
		private ImageView coverImage;
		private ImageButton playButton;
		private TextView titleText;
		private TextView timeText;
		private TextView durationText;
		private TextView playCountText;
		private ImageView moreButton;
	}

	/**
	 * The older trends screen's form; the service and handler are the app's own, so they are not
	 * kept.
	 */
	public AudioListAdapter4(Context context, java.util.List audios, AudioPlayService playService,
			android.os.Handler handler) {
		// The list must be an ArrayList of AudioItem, or this cast or a later read throws.
		this(context, null, (ArrayList<AudioItem>) audios);
	}

	/** What release() frees; nothing is held, so it stays null. */
	public Object resource;
}
