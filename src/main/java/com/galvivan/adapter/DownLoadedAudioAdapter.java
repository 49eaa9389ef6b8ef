/*
 * Lists downloaded audios, each a DownLoadAudio that wraps an Audio, with a play/stop button, a
 * row tap that opens AudioPlayActivity, and a delete button whose confirmed choice is posted as
 * message 24 to the caller's Handler. The play icon is drawn from the static state in
 * AudioPlayService (playIngAudio, playType, playState), and commands go through
 * AppApplication.mediaPlayer. Starting playback from here replaces the service's shared playList
 * with every audio in this adapter and turns on auto play of the next item. Three listener
 * instances are shared by all rows, each finding its row from the index in the clicked view's tag.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.DownLoadAudio;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 已经下载声音的列表
 */
public class DownLoadedAudioAdapter extends BaseAdapter {
	/**
	 * A LinkedList, so each get(position) in getView and the listeners walks the list up to that
	 * index.
	 */
	private LinkedList<DownLoadAudio> list; // 所有已下载的音频
	private Context context;

	/**
	 * Rebuilt from scratch by getAuidoList each time playback starts; it only holds the latest
	 * copy.
	 */
	private ArrayList<Audio> audioList; // 生成的声音列表
	private Handler mHandler;

	/**
	 * Each listener is created once and shared, so it must not keep per-row state.
	 */
	private PlayAndStopOnClick playAndStopAction;// 播放停止监听器
	private IntoPlayAudioPageOnClick intoPlayAudio;// 进入到音频播放页面
	private DeleteAudioOnClick deleteAudioOnClick; // 删除声音事件监听

	public DownLoadedAudioAdapter(LinkedList<DownLoadAudio> paramList,
			Context paramContext, Handler paramHander) {
		this.list = paramList;
		this.context = paramContext;
		this.mHandler = paramHander;

		playAndStopAction = new PlayAndStopOnClick();
		intoPlayAudio = new IntoPlayAudioPageOnClick();
		deleteAudioOnClick = new DeleteAudioOnClick();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_nativealbumaudio, null);

			viewHolder.layout_nativeaudiolayout = convertView
					.findViewById(R.id.layout_nativeaudiolayout); // 父布局
			viewHolder.iv_downloadaudioplay = convertView
					.findViewById(R.id.iv_downloadaudioplay); // 播放按钮
			viewHolder.tv_downloadaudioname = convertView
					.findViewById(R.id.tv_downloadaudioname); // 声音名字
			viewHolder.tv_listenernum = convertView
					.findViewById(R.id.tv_listenernum); // 收听数
			viewHolder.iv_deletealbumaudio = convertView
					.findViewById(R.id.iv_deletealbumaudio); // 删除音频
			viewHolder.tv_audiolength = convertView
					.findViewById(R.id.tv_audiolength); // 音频的长度
			viewHolder.tv_audiosize = convertView
					.findViewById(R.id.tv_audiosize);
			viewHolder.iv_audiophoto = convertView
					.findViewById(R.id.iv_audiophoto);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The icon, animation and enabled state are reset on every bind because a recycled row may
		// still show the stop icon of another audio.
		viewHolder.iv_downloadaudioplay
				.setImageResource(R.drawable.icon_download_audioplay);
		viewHolder.iv_downloadaudioplay.clearAnimation(); // 清除动画对象
		viewHolder.iv_downloadaudioplay.setEnabled(true);

		DownLoadAudio au = list.get(position);
		viewHolder.tv_downloadaudioname.setText(StringTools.ToDBC(au
				.getAudio().getVoiceName()));
		viewHolder.tv_listenernum.setText(StringTools.showThousandCount(au
				.getAudio().getPlayCount())
				+ " 收听数");

		viewHolder.tv_audiolength.setText(TimeUtils.showAudioLengthTime(au
				.getAudio().getVoiceLength()));
		viewHolder.tv_audiosize.setText(SizeUtil.bytesToString(au.getTotalSize(), false));
		
		viewHolder.iv_audiophoto.setImageResource(R.drawable.icon_public_voice_album);
		if (au.getAudio().getAudioImage() != null && au.getAudio().getAudioImage().length() > 0) {
			viewHolder.iv_audiophoto.setTag(au.getAudio().getAudioImage());
			String path = BasicUtil.getPictureAddress(au.getAudio().getAudioImage());
			ImageLoader.getInstance().displayImage(path, viewHolder.iv_audiophoto, R.drawable.icon_public_voice_album);
		}
		
		// The stop icon is shown only when this row's audio is the one the service holds, playType
		// is 3 or 0, and playState is 1; in every other case the play icon set above stays.
		if (AudioPlayService.playIngAudio != null
				&& AudioPlayService.playIngAudio.getVoiceId() == au.getAudio()
						.getVoiceId()) {
			if (AudioPlayService.playType == 3
					|| AudioPlayService.playType == 0) { // 播放类型为顺序播放(3)或 0
				if (AudioPlayService.playState == 1) { // 正在播放，显示停止图标
					viewHolder.iv_downloadaudioplay
							.setImageResource(R.drawable.icon_download_audiostop);
				}
			} 
		}
		// The position tags on all three views are rewritten per bind because the shared listeners
		// use them to look up the item.
		viewHolder.iv_downloadaudioplay.setTag(position);
		viewHolder.iv_downloadaudioplay.setOnClickListener(playAndStopAction);

		viewHolder.layout_nativeaudiolayout.setTag(position);
		viewHolder.layout_nativeaudiolayout.setOnClickListener(intoPlayAudio);

		viewHolder.iv_deletealbumaudio.setTag(position);
		viewHolder.iv_deletealbumaudio.setOnClickListener(deleteAudioOnClick);
		
		return convertView;
	}

	class ViewHolder { // 自定义布局的组件
		RelativeLayout layout_nativeaudiolayout; // 声音对象父布局
		ImageView iv_downloadaudioplay; // 播放暂停按钮
		TextView tv_downloadaudioname; // 声音的名字
		TextView tv_listenernum; // 收听数
		ImageView iv_deletealbumaudio; // 删除专辑声音
		TextView tv_audiolength; // 音频长度
		TextView tv_audiosize; // 音频大小
		ImageView iv_audiophoto;  //音频封面
	}

	/**
	 * Collects the wrapped Audio objects in row order into a new list, which becomes the play
	 * queue.
	 */
	private ArrayList<Audio> getAuidoList() {
		audioList = new ArrayList<Audio>();
		for (int i = 0; i < list.size(); i++) {
			audioList.add(list.get(i).getAudio());
		}
		return audioList;
	}

	/**
	 * 播放停止监听处理
	 */
	class PlayAndStopOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (list != null && list.size() > 0) {
				int id = (Integer) v.getTag();
				// There are three cases: the current audio with a different play type restarts it
				// as type 3 and reloads the queue; the current audio in type 3 or 0 toggles on
				// playState, stopping on 1 and resuming otherwise; any other audio starts as type
				// 3 with the queue reloaded.
				if (AudioPlayService.playIngAudio != null
						&& AudioPlayService.playIngAudio.getVoiceId() == list
								.get(id).getAudio().getVoiceId()) { // 点击的是当前播放的声音
					if (!(AudioPlayService.playType == 3 || AudioPlayService.playType == 0)) { // 播放类型不是顺序播放(3)或 0
						AppApplication.mediaPlayer.play(list.get(id).getAudio(),
								3);

						if (!list.isEmpty()) {
							// The queue is cleared and refilled rather than replaced, because
							// playList is a shared static that the service reads.
							AudioPlayService.playList.clear();
							AudioPlayService.playList.addAll(AudioItem.from(getAuidoList()));
							AudioPlayService.is_auto_play_next = true;
						}
					} else {  //为顺序播放
						if (AudioPlayService.playState == 1) {
							AppApplication.mediaPlayer.stopPlay();
						} else {
							AppApplication.mediaPlayer.goOnPlay();
						}
					}

				} else { // 播放
					AppApplication.mediaPlayer.play(list.get(id).getAudio(),
							3);

					if (!list.isEmpty()) {
						AudioPlayService.playList.clear();
						AudioPlayService.playList.addAll(AudioItem.from(getAuidoList()));
						AudioPlayService.is_auto_play_next = true;
					}
				}
			}
		}
	}

	/**
	 * 跳转到声音处理事件监听
	 */
	class IntoPlayAudioPageOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (list != null && list.size() > 0) {
				int id = (Integer) v.getTag();
				// The activity receives the tapped audio, the orderPlay flag and a full list of
				// this adapter's audios as its play list.
				Intent intent = new Intent();
				intent.putExtra("audio", list.get(id).getAudio());
				intent.setClass(context, AudioPlayActivity.class);
				ArrayList<Audio> playList = new ArrayList<Audio>();
				
				intent.putExtra("orderPlay", true);
				
				for (int i = 0; i < list.size(); i++) {
					playList.add(list.get(i).getAudio());
				}
				intent.putExtra("playList", playList);
				// CLEAR_TOP makes an existing AudioPlayActivity in the task come forward, with the
				// activities above it closed, instead of adding a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 删除声音事件监听
	 */
	class DeleteAudioOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// As with album deletion, only the index is captured, and the item is looked up from
			// the list when the user confirms.
			final int position = (Integer) (v.getTag());
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setTitle("提示");
			dialog.setMessage("删除该声音？");
			dialog.setButtonNeutralOnClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if (mHandler != null) {
						Message mes = mHandler.obtainMessage();
						mes.what = 24;
						mes.obj = list.get(position);
						mHandler.sendMessage(mes);
					}
				}
			});
			dialog.show();
		}
	}
}
