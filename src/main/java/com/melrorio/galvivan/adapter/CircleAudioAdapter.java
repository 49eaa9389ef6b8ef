/*
 * Shows a circle's audios in the user-list row layout: the title goes in the name slot, the
 * nickname in the sign slot, and the follow button is hidden. A tap starts AudioPlayActivity with
 * the tapped item and the whole backing list as extras, so the player receives every audio.
 * Long-tap handling depends on memberType, which is set through setMemberType.
 */
package com.melrorio.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;

import java.util.ArrayList;

/**
 * The audios of one circle (AudioItem rows). A tap plays the audio; for the founder (member type
 * 1) a long tap sends the handler what 202 with the row position in arg1 to remove it.
 */
public class CircleAudioAdapter extends BaseAdapter {

	private ArrayList audios;
	private Context context;
	private ImageLoader imageLoader;
	private AudioPlayService playService;
	private Handler handler;
	/**
	 * Stays -1 until setMemberType is called, so long taps do nothing by default.
	 */
	private int memberType = -1;

	public CircleAudioAdapter(ArrayList audios, Context context, ImageLoader imageLoader, AudioPlayService playService,
			Handler handler) {
		this.audios = audios;
		this.context = context;
		this.imageLoader = imageLoader;
		this.playService = playService;
		this.handler = handler;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	/** Frees the pictures of the rows. */
	public void recycle() {
		// The loader is passed in by the caller, so this clears whatever that loader holds, not
		// only this list's pictures.
		imageLoader.clearCache();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_userslist, null);
		}
		final AudioItem audio = (AudioItem) audios.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(audio.getTitle());
		((TextView) convertView.findViewById(R.id.tv_usersign)).setText(audio.getNickname());
		convertView.findViewById(R.id.iv_followaction).setVisibility(View.GONE);
		CircleImageView head = convertView.findViewById(R.id.iv_userhead);
		// A null or empty avatar falls back to the default head picture, which also replaces any
		// image left in a recycled row.
		if (audio.getAvatar() != null && audio.getAvatar().length() > 0) {
			imageLoader.loadImage(audio.getAvatar(), head, false, true, false);
		} else {
			head.setImageResource(R.drawable.ic_public_mr_headpicture);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AudioPlayActivity.class);
				intent.putExtra("audio", audio);
				intent.putExtra("playList", audios);
				context.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (memberType != 1) {
					// Returning false leaves the long press unconsumed, so the press can still end
					// as an ordinary tap.
					return false;
				}
				// arg1 is the position captured when the row was bound; arg2 is always 0.
				handler.obtainMessage(202, position, 0).sendToTarget();
				return true;
			}
		});
		return convertView;
	}
}
