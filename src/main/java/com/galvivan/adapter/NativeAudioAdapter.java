/*
 * Lists NativeAudio entries, each with a play button, a name, a mime-type icon, size and duration
 * text, and a single-selection marker. A row counts as playing when its path equals
 * AudioPlayService.playIngUrl under play type 2, the same type the play button passes when it
 * starts a file. Tapping a row's body stores selectedPosition, redraws the list and, if setHandler
 * was called, sends message 333 carrying the position. Without a handler, a tap still updates the
 * selection.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.NativeAudio;
import com.galvivan.application.AppApplication;
import com.galvivan.service.AudioPlayService;

import java.util.List;

public class NativeAudioAdapter extends BaseAdapter{
	private List<NativeAudio> items;
	private Context context;
	private PlayButtonListener clickListener;//播放按钮监听器
	/**
	 * -1 means no row is selected; setSelectedPosition(-1) clears the marker.
	 */
	private int selectedPosition = -1;// 选中位置
	private Handler handler = null;
	
	public NativeAudioAdapter(Context context, List<NativeAudio> items) {
		this.context = context;
		this.items = items;
		// One listener serves every play button; it reads the row position from the button's tag.
		clickListener = new PlayButtonListener();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}
	@Override
	public int getCount() {
		// items must be non-null; there is no null guard, unlike MyBuyAudioAdapter.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_nativeaudio, null);
			holder = new ViewHolder();
			holder.playButton = convertView.findViewById(R.id.btn_nativeplaybtn);
			holder.messageText = convertView.findViewById(R.id.tv_audiomessage);
			holder.nameText = convertView.findViewById(R.id.tv_audioname);
			holder.selectedIcon = convertView.findViewById(R.id.iv_nativeaudioSelected);
			holder.typeIcon = convertView.findViewById(R.id.iv_nativeaudiotypesign);
			holder.mainLayout = convertView.findViewById(R.id.layout_nativeaudiomainlayout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The marker is hidden on every bind and shown again at the end only for the selected
		// position, so recycled rows don't keep it.
		holder.selectedIcon.setVisibility(View.INVISIBLE);

		holder.playButton.setBackgroundResource(R.drawable.bg_nativeaudio_startplayaudio);
		holder.playButton.clearAnimation();
		holder.playButton.setEnabled(true);
		
		NativeAudio item = items.get(position);
		// getPath() must be non-null here. Only playState 1 switches to the stop background; any
		// other state keeps the start image.
		if (item.getPath().equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 2) {
			if (AudioPlayService.playState == 1) {
				holder.playButton.setBackgroundResource(R.drawable.bg_nativeaudio_stopplayaudio);
			}
		}
		
		if (item.getName() != null && item.getName().length() > 0) {
			holder.nameText.setText(item.getName());
		}else {
			holder.nameText.setText("未知名称");
		}
		
		// Matched by exact mime string; any other type, including null, falls back to the mp3
		// icon.
		if ("audio/mpeg".equals(item.getMimeType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_nativeaudio_mp3);
		}else if ("audio/x-wav".equals(item.getMimeType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_nativeaudio_wav);
		}else if ("audio/amr".equals(item.getMimeType())) {
			holder.typeIcon.setImageResource(R.drawable.icon_nativeaudio_amr);
		}else {
			holder.typeIcon.setImageResource(R.drawable.icon_nativeaudio_mp3);
		}
		
		// Size and duration text are joined with a comma and a space.
		holder.messageText.setText(item.getSizeText() +", "+item.getDurationText());
		
		holder.playButton.setTag(position);
		holder.playButton.setOnClickListener(clickListener);
		
		// A new listener per bind captures this row's final position.
		holder.mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored before the redraw so the marker appears only on this
				// row.
				selectedPosition = position;
				refresh();
				if (handler != null ) {
					Message message = handler.obtainMessage();
					message.what = 333;
					message.obj = position;
					handler.sendMessage(message);
				}
			}
		});
		
		
		if (selectedPosition != -1 && selectedPosition == position) {
			holder.selectedIcon.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	class ViewHolder{
		private Button playButton;
		private TextView nameText;
		private TextView messageText;
		private ImageView selectedIcon;//选中图标
		private ImageView typeIcon;//播放类型图标
		private RelativeLayout mainLayout;
	}
	class PlayButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if ( items.get(position).getPath().equals(AudioPlayService.playIngUrl) && AudioPlayService.playType == 2) {
				if (AudioPlayService.playState == 1) {
					AppApplication.audioPlayService.stopPlay();
				}else {
					AppApplication.audioPlayService.goOnPlay();
				}
			}else {
				// Clears is_auto_play_next, which the AudioItem adapters set to true before
				// starting a track from a list.
				AppApplication.audioPlayService.is_auto_play_next = false;
				// The file path is passed with type 2, which the match checks in getView and above
				// test against.
				AppApplication.audioPlayService.play( items.get(position).getPath(),2);
			}
		}
	}
	/**
	 * Stops the preview of a local file (play type 2) if one is playing.
	 */
	public void stopPlayback(){
		if (AudioPlayService.playType == 2 && AudioPlayService.playState == 1) {
			AppApplication.audioPlayService.stopPlay();
		}
	}
	/**
	 * Public so callers can redraw after setSelectedPosition or after playback state changes.
	 */
	public void refresh(){
		this.notifyDataSetChanged();
	}
}
