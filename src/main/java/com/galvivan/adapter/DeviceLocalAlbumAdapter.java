/*
 * Binds the audio items of one album stored on a paired device to list rows that show each item's
 * download state and play state, and turns row taps into play, pause, download, cancel and remove
 * requests. Play requests go through DeviceAudioPlayerPresenters, whose replies come back through
 * the DeviceAudioPlayerActivityInterface methods. Download requests go through
 * DownLocalAlbumModel, whose replies come back through downLocalAlbumSucess and
 * downLocalAlbumFail. Device pushes arrive through EventBus in onEventMainThread and rewrite the
 * download state of matching items. The handlers change the state numbers on the items in place,
 * recompute the mode behind the "download all" label, store that mode in SharedPreferences under
 * the album id, and call notifyDataSetChanged so getView redraws.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.hardware.push.HwDLLocalToAppPush;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.activities.device.LocalAlbumDetailActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.DownLocalAlbumModel;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.presenters.device.DownLocalAlbumInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class DeviceLocalAlbumAdapter extends BaseAdapter implements
		DeviceAudioPlayerActivityInterface, DownLocalAlbumInterface {
	/**
	 * Rows are drawn from this list, and its items' download-state numbers are rewritten in place
	 * by the click listeners, applyDownloadState and onEventMainThread; some paths also hand it to
	 * the player view as its playlist.
	 */
	private List<AudioItem> audioList;
	private Context context;
	private List<Long> audioIds = new ArrayList<Long>();
	private final LocalAlbumDetailActivity activity;
	private final TextView downloadAllText;
	/**
	 * Internal codes compared with playState in getView to pick the playing row's look; playState
	 * starts at -1, matching neither.
	 */
	private final int statePlaying = 0x00000005;
	private final int statePaused = 0x00000006;
	private int playState = -1;
	/**
	 * Row of audioList that getView marks as the playing one; -1 marks no row.
	 */
	private int playingIndex = -1;
	private DeviceAudioPlayerPresenters audioPlayer;
	/**
	 * Play mode sent with the start requests from both playAll and playItem.
	 */
	private Long playMode = 2L;
	/**
	 * List type sent with start requests and compared with AppConfig.currentAudio's list type.
	 * With 3 the whole list is the playlist; with 6 only items in state 2 are.
	 */
	private Long playListType = 0L;
	private TranslateAnimation translateAnimation;
	/**
	 * Holds downloadMode per album id in the "localAlbumDownStatus" file, which onDownloadAllClick
	 * reads back to decide what the next batch click does.
	 */
	private final SharedPreferences prefs;
	private final SharedPreferences.Editor prefsEditor;
	private Album albumInfo;
	private DownLocalAlbumModel downloadModel;
	/**
	 * Voice ids for one request; it is cleared before each request is built.
	 */
	private ArrayList<Long> downloadIds = new ArrayList<Long>();
	private RelativeLayout bottomLayout;
	private final RelativeLayout downloadLayout;
	/**
	 * Items in state 2, used as the playlist while playListType is 6; built in the constructor and
	 * rebuilt on each matching push.
	 */
	private List<AudioItem> downloadedList;
	/**
	 * True after a batch click and false after a single-row click; decides whether
	 * downLocalAlbumSucess stores downloadMode or restores the label.
	 */
	private boolean downloadRequested;
	/**
	 * Stored mode read at the last batch click, kept so a rejected batch request can put the old
	 * label back.
	 */
	private int downloadState;
	/**
	 * Mode behind downloadAllText: 0 offers download all, 1 offers pause all, 2 offers resume.
	 */
	private int downloadMode = 0;
	private int clickedPosition = -1;

	public DeviceLocalAlbumAdapter(Context context, List<AudioItem> audioList,
			Album album, TextView downloadAllText,
			RelativeLayout downloadLayout, RelativeLayout bottomLayout,
			LocalAlbumDetailActivity activity) {
		this.context = context;
		this.activity = activity;
		this.bottomLayout = bottomLayout;
		this.downloadLayout = downloadLayout;
		this.downloadAllText = downloadAllText;
		this.audioList = audioList;
		this.albumInfo = album;
		EventBus.getDefault().register(this);
		// An album of type 2 plays its whole list (type 3); any other plays only its items in
		// state 2 (type 6).
		if (album.getType() == 2L) {
			playListType = 3L;
		} else {
			playListType = 6L;
		}
		// refreshPlayState and the row click handler read AppConfig.currentAudio, so an empty item
		// is put there when none exists.
		if (AppConfig.currentAudio == null) {
			AppConfig.currentAudio = new AudioItem();
		}
		downloadedList = new ArrayList<AudioItem>();
		// Example: states [2,0,2] leave downloadedList holding the first and third items.
		for (int i = 0; i < audioList.size(); i++) {
			audioIds.add(audioList.get(i).getVoiceId());
			if (audioList.get(i).getDownloadState() == 2) {
				downloadedList.add(audioList.get(i));
			}
		}
		// This runs before the presenters and preferences exist; refreshPlayState touches only the
		// list and AppConfig, so the order holds.
		refreshPlayState();
		notifyDataSetChanged();
		downloadModel = new DownLocalAlbumModel(context, this);
		audioPlayer = new DeviceAudioPlayerPresenters(context, this);
		prefs = context.getSharedPreferences("localAlbumDownStatus",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	/**
	 * Starts playback at the first item of the chosen playlist: for type 6 a fresh list of items
	 * in state 2, which also becomes the player view's playlist, otherwise the whole audioList.
	 * The chosen list must not be empty, since get(0) is read.
	 */
	public void playAll() {
		DevicePlayerViewLinearLayout.relId = "" + albumInfo.getAlbumId();
		if (playListType == 6) {
			List<AudioItem> downloadedList = new ArrayList<AudioItem>();
			for (AudioItem a : audioList) {
				if (a.getDownloadState() == 2) {
					downloadedList.add(a);
				}
			}
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) downloadedList;
			audioPlayer.loadStartPlayAudio(HomePageActivity.serialNum,
					downloadedList.get(0).getVoiceId(), playMode, playListType,
					downloadedList.get(0).getAppVoiceType(), "" + albumInfo.getAlbumId());
		} else {
			DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) audioList;
			audioPlayer.loadStartPlayAudio(HomePageActivity.serialNum,
					audioList.get(0).getVoiceId(), playMode, playListType,
					audioList.get(0).getAppVoiceType(), "" + albumInfo.getAlbumId());
		}
	}

	/**
	 * Control code 2 is the same one a row tap sends while AppConfig.isPlaying is true.
	 */
	public void pauseAudio() {
		audioPlayer.loadControlAudio(HomePageActivity.serialNum, 2L);
	}

	/**
	 * Derives playState from AppConfig.isPlaying. While playing, it finds the row of
	 * AppConfig.currentAudio when that item's list type is 3 or 6 and audioList contains it; the
	 * voice-id loop then sets the selected flag on that item and clears it on the others. While
	 * paused, playingIndex keeps its value, so getView draws that row in its paused look.
	 */
	public void refreshPlayState() {
		if (AppConfig.isPlaying) {
			playState = statePlaying;
			Log.d("DeviceLocalAlbumAdapter",
					"playingIndex:" + AppConfig.currentAudio.getListType());
			if ((AppConfig.currentAudio.getListType() == 6 || AppConfig.currentAudio
					.getListType() == 3) && audioList.contains(AppConfig.currentAudio)) {
				playingIndex = audioList.indexOf(AppConfig.currentAudio);
				for (int i = 0; i < audioList.size(); i++) {
					if (audioList.get(i).getVoiceId() == AppConfig.currentAudio.getVoiceId()) {
						audioList.get(i).setSelected(true);
					} else {
						audioList.get(i).setSelected(false);
					}
				}
			} else {
				playingIndex = -1;
			}
		} else {
			playState = statePaused;
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return audioList.size() != 0 ? audioList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Recycled rows keep the visibility, animation and background the previous item left behind.
	 * Each state branch below therefore resets the views it does not set itself, and
	 * resetItemState hides the progress views and shows stateImage only when playPermis is
	 * non-zero.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = View.inflate(context,
					R.layout.itemview_device_local_album_detail, null);
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.iv_audio_state);
			holder.downRoundView = (ImageView) convertView
					.findViewById(R.id.iv_localalbum_downround);
			holder.downArrowView = (ImageView) convertView
					.findViewById(R.id.iv_localalbum_downarrow);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_audio_name);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.tv_audio_time_length);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_audio_item);
			holder.statusLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_download_status);
			holder.selectView = convertView.findViewById(R.id.item_select);
			holder.bgView1 = convertView.findViewById(R.id.v_bg1);
			holder.bgView2 = convertView.findViewById(R.id.v_bg2);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		AudioItem audioItem = audioList.get(position);
		holder.nameText.setText(audioItem.getName());
		// A playPermis of 0 greys the name and hides every state icon; the row listeners then show
		// a notice instead of acting.
		if (HomePageActivity.playPermis == 0) {
			holder.nameText.setTextColor(Color.parseColor("#999999"));
		} else {
			holder.nameText.setTextColor(Color.parseColor("#333333"));
		}
		holder.itemLayout.setSelected(false);
		holder.durationText.setText(TimeUtil.formatDuration(audioItem.getDuration()));
		// Download-state codes drawn below: 1 gets the repeating arrow animation; 0, 2, 3, 4 and 5
		// each get a fixed icon; other values leave the row as recycled.
		int state = Integer.parseInt(audioItem.getDownloadState() + "");
		if (HomePageActivity.playPermis == 0) {
			holder.stateImage.setVisibility(View.GONE);
			holder.downRoundView.setVisibility(View.GONE);
			holder.downArrowView.setVisibility(View.GONE);
		} else {
			switch (state) {
			case 0:
				holder.downArrowView.clearAnimation();
				resetItemState(holder);
				holder.stateImage
						.setImageResource(R.drawable.icon_devicesammeage_downing);
				break;
			case 1:
				// Only state 1 shows the two background views and the arrow; the other branches
				// hide them again through resetItemState.
				holder.bgView1.setVisibility(View.VISIBLE);
				holder.bgView2.setVisibility(View.VISIBLE);
				holder.stateImage.setVisibility(View.GONE);
				holder.downRoundView.setVisibility(View.VISIBLE);
				holder.downArrowView.setVisibility(View.VISIBLE);
				// Moves the arrow from y -35 to y 35 over 1000 ms.
				translateAnimation = new TranslateAnimation(0, 0, -35, 35);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setDuration(1000);
				translateAnimation.setRepeatCount(Animation.INFINITE);
				holder.downArrowView.startAnimation(translateAnimation);
				holder.statusLayout.setBackgroundResource(R.drawable.bg_localalbumitem_select);
				break;
			case 2:
				holder.downArrowView.clearAnimation();
				resetItemState(holder);
				holder.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.stateImage
						.setImageResource(R.drawable.icon_devicesammeage_end);
				break;
			case 3:
				holder.statusLayout.setBackgroundResource(R.drawable.bg_localalbumitem_select);
				holder.downArrowView.clearAnimation();
				resetItemState(holder);
				holder.stateImage
						.setImageResource(R.drawable.icon_devicesammeage_stop);
				break;
			case 4:
				holder.statusLayout.setBackgroundResource(R.drawable.bg_localalbumitem_select);
				holder.downArrowView.clearAnimation();
				resetItemState(holder);
				holder.stateImage
						.setImageResource(R.drawable.icon_devicesammeage_wait);
				break;
			case 5:
				holder.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				resetItemState(holder);
				holder.stateImage
						.setImageResource(R.drawable.icon_devicesammeage_end);
				break;
			default:
				break;
			}
		}
		// The playing row overrides the download look: highlighted with selectView while playState
		// is statePlaying, plain while paused.
		if (playingIndex == position) {
			if (playState == statePlaying) {
				Log.d("DeviceLocalAlbumAdapter", "播放中");
				resetItemState(holder);
				holder.selectView.setVisibility(View.VISIBLE);
				holder.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				holder.itemLayout.setSelected(true);
			} else if (playState == statePaused) {
				holder.statusLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				Log.d("DeviceLocalAlbumAdapter", "暂停");
				resetItemState(holder);
				holder.itemLayout.setSelected(false);
				holder.selectView.setVisibility(View.GONE);
			}
		}
		// Listeners are rebuilt on every bind, because a recycled row would otherwise keep the
		// position of the item it showed before.
		holder.itemLayout.setOnClickListener(new ItemPlayClickListener(position));
		holder.itemLayout.setOnLongClickListener(new ItemLongClickListener(position));
		holder.statusLayout.setOnClickListener(new DownClickListener(position));
		return convertView;
	}

	/**
	 * Reads the stored mode for this album rather than downloadMode, so the action follows what
	 * was saved at the last change. Mode 0 asks for confirmation first; modes 1 and 2 act at once.
	 * Each path sets downloadMode before applyDownloadState, which uses it to pick the request
	 * code.
	 */
	public void onDownloadAllClick() {
		downloadState = context.getSharedPreferences("localAlbumDownStatus",
				Context.MODE_PRIVATE).getInt("" + albumInfo.getAlbumId(), 0);
		// Type 1 is the value updateDownloadButton gives an album whose items are neither all in
		// state 2 nor all in state 0.
		albumInfo.setType(1L);
		if (downloadState == 0) {
			LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(context);
			confirmDialog.setColors(R.color.swipe_green, R.color.swipe_green);
			confirmDialog.setOnConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onClickRight() {
					// 全部下载
					downloadAllText.setText("全部暂停");
					downloadMode = 1;
					applyDownloadState(downloadState);
				}
			});
			confirmDialog.setMessage("确定下载专辑中的全部声音么");
		} else if (downloadState == 1) {
			// 点击：全部暂停
			downloadAllText.setText("继续下载");
			downloadMode = 2;
			applyDownloadState(downloadState);
		} else if (downloadState == 2) {
			// 点击：继续下载
			downloadMode = 1;
			downloadAllText.setText("全部暂停");
			applyDownloadState(downloadState);
		}
	}

	/**
	 * 应用下载状态
	 */
	private void applyDownloadState(int downloadState) {
		// Items in state 2 or 5 are never touched. For stored modes 0 and 2, each other item not
		// in state 1 moves to state 4; for mode 1, each remaining item moves to state 3. Changed
		// ids go in one request, coded 1L when downloadMode is 2 and 0L otherwise. Example:
		// [2,1,0,3] with stored mode 0 becomes [2,1,4,4], sending the last two ids.
		downloadRequested = true;
		downloadIds.clear();
		for (AudioItem a : audioList) {
			if (a.getDownloadState() == 2 || a.getDownloadState() == 5) {
				continue;
			}
			if (downloadState == 0) {
				if (a.getDownloadState() == 1) {
					continue;
				}
				a.setDownloadState(4L);
			} else if (downloadState == 1) {
				a.setDownloadState(3L);
			} else if (downloadState == 2) {
				if (a.getDownloadState() == 1) {
					continue;
				}
				a.setDownloadState(4L);
			}
			downloadIds.add(a.getVoiceId());
		}
		if (downloadMode == 2) {
			Log.d("DeviceLocalAlbumAdapter", "全暂停");
			downloadModel.downloadLocalAlbum(HomePageActivity.serialNum,
					AppApplication.userInfo.getUserId(), downloadIds, 1L);
		} else {
			Log.d("DeviceLocalAlbumAdapter", "全下载");
			// 全部下载
			downloadModel.downloadLocalAlbum(HomePageActivity.serialNum,
					AppApplication.userInfo.getUserId(), downloadIds, 0L);
		}
		notifyDataSetChanged();
	}

	/**
	 * 更新下载按钮状态
	 * 
	 * @param state
	 *            状态码(1：取消下载 2：从设备本地移除)
	 */
	private void updateDownloadButton(int state, int position) {
		// Callers set the clicked item to state 0 first, so the counts include it: lenth counts
		// items not in state 2, downCount counts items not in state 0. Example: album [2,2] after
		// removing the first item is [0,2], giving lenth 1 and downCount 1.
		int lenth = 0;
		int downCount = 0;
		for (AudioItem a : audioList) {
			if (a.getDownloadState() != 2) {
				lenth++;
			}
			if (a.getDownloadState() != 0) {
				downCount++;
			}
		}
		if (state == 2) {
			bottomLayout.setVisibility(View.VISIBLE);
			// While any item is outside state 2, only downloaded items should play, so the list
			// type goes back to 6.
			if (lenth > 0) {
				playListType = 6L;
			}
			downloadedList.remove(audioList.get(position));
			// downloadLayout stays visible only while at least one item remains in state 2.
			if (lenth == audioList.size()) {
				downloadLayout.setVisibility(View.GONE);
			} else {
				downloadLayout.setVisibility(View.VISIBLE);
			}
			// Album type becomes 2 when no item is outside state 2, 0 when every item is in state
			// 0, and 1 otherwise.
			albumInfo.setType(lenth == 0 ? 2 : (downCount == 0 ? 0 : 1L));
			// lenth 1 means the removed item is the only one outside state 2, so the mode resets
			// to 0 and the label returns to download all, whatever the mode was.
			switch (downloadMode) {
			case 0:
				downloadMode = lenth == 1 ? 0 : downloadMode;
				downloadAllText.setText("全部下载");
				break;
			case 1:
				downloadMode = lenth == 1 ? 0 : downloadMode;
				downloadAllText.setText(lenth == 1 ? "全部下载" : "暂停下载");
				break;
			case 2:
				downloadMode = lenth == 1 ? 0 : downloadMode;
				downloadAllText.setText(lenth == 1 ? "全部下载" : "继续下载");
				break;
			}
			// The removed item also leaves the player view's shared playlist.
			if (DevicePlayerViewLinearLayout.playList.contains(audioList
					.get(position))) {
				DevicePlayerViewLinearLayout.playList.remove(audioList.get(position));
			}
		} else {
			Log.d("DeviceLocalAlbumAdapter", "downCount:" + downCount);
			albumInfo.setType(downCount == 0 ? 0L : 1L);
			downloadMode = 0;
			// 全部下载
			downloadAllText.setText("全部下载");
		}
		// Both paths store the resulting mode, which the next batch click reads.
		prefsEditor.putInt("" + albumInfo.getAlbumId(), downloadMode);
		prefsEditor.commit();
	}

	/**
	 * 重置item条目
	 */
	private void resetItemState(ItemViewHolder holder) {
		holder.bgView1.setVisibility(View.GONE);
		holder.bgView2.setVisibility(View.GONE);
		if (HomePageActivity.playPermis == 0) {
			holder.stateImage.setVisibility(View.GONE);
		} else {
			holder.stateImage.setVisibility(View.VISIBLE);
		}
		holder.downRoundView.setVisibility(View.GONE);
		holder.downArrowView.setVisibility(View.GONE);
	}

	/**
	 * Keeps a row's child views on its tag, so recycled rows skip the lookups.
	 */
	class ItemViewHolder {
		private TextView nameText;
		private ImageView downRoundView;
		private ImageView downArrowView;
		private TextView durationText;
		private ImageView stateImage;
		private RelativeLayout itemLayout;
		private RelativeLayout statusLayout;
		private View selectView;
		private View bgView1;
		private View bgView2;
	}

	@Override
	public void getDeviceStartPlayAudio_state(String message, Long state) {
		// Only status 200 counts as success. Any other status clears the playing row, shows the
		// message and recomputes through refreshPlayState, which sets playingIndex again if
		// AppConfig.isPlaying is still true.
		if (state != 200L) {
			playingIndex = -1;
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			playState = statePaused;
			refreshPlayState();
		}
	}

	@Override
	public void getDeviceControlAudio_state(String message, Long state) {
		// Only failures produce feedback.
		if (state != 200L) {
			ToastUtil.show(context, message);
		}
	}

	@Override
	public void getDeviceVolume_state(String message, Long state) {

	}

	@Override
	public void getDevicePlayMode_state(String message, Long state) {

	}

	/**
	 * 播放 item
	 */
	class ItemPlayClickListener implements View.OnClickListener {

		private int position;

		public ItemPlayClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Checks run in order: permission, then the item must be in state 2 or 5, then whether
			// it is the current audio. The same voice id in the same list type toggles the device,
			// sending code 2 while playing and 3 otherwise. Any other item starts fresh playback.
			if (HomePageActivity.playPermis == 0) {
				Toast toast = Toast.makeText(context, "只有主控可以操控声音哦", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Log.d("ItemPlayClickListener", "开始播放");	
				if (audioList.get(position).getDownloadState() != 2&&audioList.get(position).getDownloadState() != 5) {
					Toast toast = Toast.makeText(context, "下载后才可播放哦", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (audioList.get(position).getVoiceId() == AppConfig.currentAudio
							.getVoiceId()
							&& AppConfig.currentAudio.getListType() == playListType) {
						if (AppConfig.isPlaying) {
							audioPlayer.loadControlAudio(
									HomePageActivity.serialNum, 2L);
						} else {
							audioPlayer.loadControlAudio(
									HomePageActivity.serialNum, 3L);
						}
					} else {
						// A playUserId of 0, or one equal to the current user's id, plays
						// directly. Any other id asks for confirmation first, with that user's
						// nickname highlighted at the start of the message.
						if (DevicePlayerViewLinearLayout.playUserId != 0) {
							if (DevicePlayerViewLinearLayout.playUserId == AppApplication.userInfo
									.getUserId()) {
								playItem(position);
							} else {
								LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(
										context);
								confirmDialog.setHighlight(
										0,
										DevicePlayerViewLinearLayout.playNickname
												.length(), context
												.getResources().getColor(
														R.color.swipe_green));
								confirmDialog
										.setOnConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
											@Override
											public void onClickRight() {
												playItem(position);
											}
										});
								confirmDialog
										.setMessage(
												DevicePlayerViewLinearLayout.playNickname
														+ " 正在播放节目,确定替换掉吗？");
							}
						} else {
							playItem(position);
						}
					}
				}
			}
		}

		/**
		 * 点击播放
		 */
		private void playItem(int position) {
			// Gives the player view the full list for type 3 and only the items in state 2
			// otherwise, as playAll does. playingIndex is set before any reply arrives; a non-200
			// reply to the start request clears it.
			if (playListType == 3) {
				DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) audioList;
			} else {
				Log.d("ItemPlayClickListener", "downAudioList.size():"
						+ downloadedList.size());
				DevicePlayerViewLinearLayout.playList = (ArrayList<AudioItem>) downloadedList;
			}
			DevicePlayerViewLinearLayout.relId = "" + albumInfo.getAlbumId();
			audioPlayer.loadStartPlayAudio(
					HomePageActivity.serialNum,
					audioList.get(position).getVoiceId(),
					playMode,
					playListType,
					audioList.get(position).getAppVoiceType(), ""+albumInfo.getAlbumId());
			playingIndex = position;
			notifyDataSetChanged();
		}
	}

	/**
	 * 下载按钮
	 */
	@SuppressWarnings("deprecation")
	class DownClickListener implements View.OnClickListener {

		private int position;

		public DownClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (HomePageActivity.playPermis == 0) {
				Toast toast = Toast.makeText(context, "只有主控可以操控声音哦", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// A single-row click clears downloadRequested, so the reply handler neither stores
				// downloadMode nor rewrites the label.
				downloadRequested = false;
				albumInfo.setType(1L);
				AudioItem audioItem = audioList.get(position);
				clickedPosition = position;
				int state = Integer.parseInt(audioItem.getDownloadState() + "");
				Log.d("DownClickListener", "position:" + position + "::"
						+ state);
				downloadIds.clear();
				// States 0, 3 and 4 start this item: it moves to state 1 and any other item in
				// state 1 moves to state 3, leaving the clicked row as the only one in state 1;
				// the request carries code 0L. State 1 pauses this item with code 1L. States 2 and
				// 5 send nothing.
				switch (state) {
				case 0:
					for (int i = 0; i < audioList.size(); i++) {
						if (i == position) {
							audioList.get(i).setDownloadState(1L);
						} else {
							if (audioList.get(i).getDownloadState() == 1) {
								audioList.get(i).setDownloadState(3L);
							}
						}
					}
					downloadIds.add(audioItem.getVoiceId());
					downloadModel.downloadLocalAlbum(
							HomePageActivity.serialNum,
							AppApplication.userInfo.getUserId(), downloadIds,
							0L);
					break;
				case 1:
					audioList.get(position).setDownloadState(3L);
					int downCount = 0;
					int stopCount = 0;
					int waitCount = 0;
					int errorCount = 0;
					int noDown1 = 0;
					// noDown1 counts state 0, downCount state 1, errorCount state 2, stopCount
					// state 3 and waitCount state 4; state 5 is not counted.
					for (int i = 0; i < audioList.size(); i++) {
						switch (Integer.parseInt(audioList.get(i)
								.getDownloadState() + "")) {
						case 0:
							noDown1++;
							break;
						case 1:
							downCount++;
							break;
						case 2:
							errorCount++;
							break;
						case 3:
							stopCount++;
							break;
						case 4:
							waitCount++;
							break;
						}
					}
					Log.d("DeviceLocalAlbumAdapter", "noDown1:" + noDown1
							+ ":" + downCount + ":" + stopCount + ":"
							+ waitCount + ":" + errorCount);
					// 全部为暂停或已下载时显示“继续下载”
					if ( stopCount + errorCount != audioList
							.size() && stopCount				!= audioList
									.size()) {
						// This test yields mode 1 only when every item is in state 1, 2 or 4,
						// because the three-way sum then equals the size. Any item in state 0, 3
						// or 5 keeps every sum short, giving mode 0. Example: [3,1,4] sums at most
						// to 2 of 3, giving mode 0.
						if (errorCount + downCount != audioList.size()
								&& errorCount + downCount + waitCount != audioList
										.size()
								&& downCount + waitCount != audioList.size()
								&& errorCount + waitCount != audioList.size()
								&& waitCount != audioList.size()) {
							downloadMode = 0;
							downloadAllText.setText("全部下载");
							prefsEditor.putInt("" + albumInfo.getAlbumId(), 0);
						} else {
							downloadMode = 1;
							downloadAllText.setText("全部暂停");
							prefsEditor.putInt("" + albumInfo.getAlbumId(), 1);
						}
					} else {
						downloadAllText.setText("继续下载");
						downloadMode = 2;
						prefsEditor.putInt("" + albumInfo.getAlbumId(), 2);
					}
					prefsEditor.commit();
					// The pause goes out as a single-id request with code 1L.
					downloadIds.add(audioItem.getVoiceId());
					downloadModel.downloadLocalAlbum(
							HomePageActivity.serialNum,
							AppApplication.userInfo.getUserId(), downloadIds,
							1L);
					break;
				// Paused and waiting items restart exactly as an item in state 0 does.
				case 3:
					audioItem.setDownloadState(1L);
					for (int i = 0; i < audioList.size(); i++) {
						if (i == position) {
							audioList.get(i).setDownloadState(1L);
						} else {
							if (audioList.get(i).getDownloadState() == 1) {
								audioList.get(i).setDownloadState(3L);
							}
						}
					}
					downloadIds.add(audioItem.getVoiceId());
					downloadModel.downloadLocalAlbum(
							HomePageActivity.serialNum,
							AppApplication.userInfo.getUserId(), downloadIds,
							0L);
					break;
				case 4:
					for (int i = 0; i < audioList.size(); i++) {
						if (i == position) {
							audioList.get(i).setDownloadState(1L);
						} else {
							if (audioList.get(i).getDownloadState() == 1) {
								audioList.get(i).setDownloadState(3L);
							}
						}
					}
					downloadIds.add(audioItem.getVoiceId());
					downloadModel.downloadLocalAlbum(
							HomePageActivity.serialNum,
							AppApplication.userInfo.getUserId(), downloadIds,
							0L);
					break;
				}
				notifyDataSetChanged();
			}

		}
	}

	@Override
	public void downLocalAlbumSucess(Long state, String message) {
		Log.d("DeviceLocalAlbumAdapter", "state:" + state);
		// With status 200, only a batch request stores downloadMode; single-row requests leave the
		// stored mode as it is. On any other status, a batch click puts back the label for the
		// stored mode it started from; then the activity reloads the list and the message is
		// shown.
		if (state == 200) {
			if (downloadRequested) {
				prefsEditor.putInt("" + albumInfo.getAlbumId(), downloadMode);
				prefsEditor.commit();
			}
		} else {
			if (downloadRequested) {
				switch (downloadState) {
				case 0:
					downloadAllText.setText("全部下载");
					break;
				case 1:
					downloadAllText.setText("全部暂停");
					break;
				case 2:
					downloadAllText.setText("继续下载");
					break;
				}
			}
			activity.getData();
			notifyDataSetChanged();
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void downLocalAlbumFail(int code) {
		// The failure path reloads the list through the activity and leaves the label unchanged.
		Log.d("DeviceLocalAlbumAdapter", "code:" + code);
		activity.getData();
		notifyDataSetChanged();
	}

	/**
	 * 长按取消下载或从设备本地移除
	 */
	class ItemLongClickListener implements View.OnLongClickListener {

		private int position;

		public ItemLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// States 0 and 5 are ignored. States 1, 3 and 4 offer cancel with code 4L, and state 2
			// offers removal with code 3L, each after confirmation. Returning true consumes the
			// long press, so the row's click listener does not also fire.
			if (HomePageActivity.playPermis == 0) {
				Toast toast = Toast.makeText(context, "只有主控可以操控声音哦", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				long downState = audioList.get(position).getDownloadState();
				if (downState == 5||downState == 0) {

				} else if (downState == 1 || downState == 3 || downState == 4) {
					LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(context);
					confirmDialog.setColors(R.color.swipe_green, R.color.swipe_green);
					confirmDialog
							.setOnConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
								@Override
								public void onClickRight() {
									// The item drops to state 0 before updateDownloadButton runs,
									// so that method's counts already see the change.
									downloadIds.clear();
									downloadIds.add(audioList
											.get(position).getVoiceId());
									audioList.get(position).setDownloadState(0L);
									downloadModel
											.downloadLocalAlbum(
													HomePageActivity.serialNum,
													AppApplication.userInfo
															.getUserId(),
													downloadIds, 4L);
									notifyDataSetChanged();
									
									updateDownloadButton(1, position);
								}
							});
					confirmDialog.setMessage("确定取消下载么？");
				} else if (downState == 2) {
					LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(context);
					confirmDialog.setColors(R.color.swipe_green, R.color.swipe_green);
					confirmDialog
							.setOnConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
								@Override
								public void onClickRight() {
									downloadIds.clear();
									downloadIds.add(audioList
											.get(position).getVoiceId());
									audioList.get(position).setDownloadState(0L);
									downloadModel.downloadLocalAlbum(
											HomePageActivity.serialNum,
											AppApplication.userInfo
													.getUserId(),
											downloadIds, 3L);
									notifyDataSetChanged();
									// Path 2 also sets the layouts' visibility and removes the
									// item from both playlists.
									updateDownloadButton(2, position);
								}
							});
					confirmDialog.setMessage("确定将该节目从设备本地移除么？");
				}
			}
			return true;
		}
	}

	@Override
	public void requestFail(int code) {

	}	

	/**
	 * Called by EventBus on the main thread for each posted MsgCmdVo while the adapter is
	 * registered. Only the message type tested below is handled, and only for the paired serial
	 * number while playPermis is non-zero.
	 */
	public void onEventMainThread(MsgCmdVo vo) {
		int msgType = vo.getMsgType();
		try {
			if (msgType == -267259800) {
				HwDLLocalToAppPush pushVo = IoHandler
						.getInstance().wire.parseFrom(vo.getMsg(),
								HwDLLocalToAppPush.class);
				if (pushVo.serialNum.equals(HomePageActivity.serialNum)) {
					if (HomePageActivity.playPermis != 0) {
						Log.d("DeviceLocalAlbumAdapter", "收到数据");
						List<HwDLLocalToAppPush.ObjVoice> objVoice = pushVo.objVoice;
						int downCount = 0;
						AudioItem audioItem = null;
						int downStatusCode = -1;
						// Each pushed voice becomes a probe item carrying its voice id, matched
						// against audioList with contains and indexOf. Pushed dlType maps to local
						// state: 0 to 1, 1 to 3, 2 to 4, 3, 4 and 6 to 0, and 5 to 2.
						for (int i = 0; i < objVoice.size(); i++) {
							audioItem = new AudioItem();
							Long voiceId = objVoice.get(i).voiceId;
							long dlType = objVoice.get(i).dlType;
							Log.d("DeviceLocalAlbumAdapter", "dlType1:"+dlType+"::"+voiceId);
							if (dlType == 6) {
								Toast.makeText(context, "下载失败",
										Toast.LENGTH_SHORT).show();
							}
							audioItem.setVoiceId(voiceId);
							audioItem.setDownloadState(dlType);
							// 设备推送的下载类型转换为本地下载状态
							if (audioList.contains(audioItem)) {
								if (dlType == 0) {
									downStatusCode = 1;
								}
								else if(dlType == 1){
									downStatusCode = 3;
								}else if (dlType == 2) {
									downStatusCode = 4;
								} else if (dlType == 3) {
									downStatusCode = 0;
								}else if (dlType == 4) {
									downStatusCode = 0;
								}else if (dlType == 5) {
									downStatusCode = 2;
								}else if (dlType == 6) {
									downStatusCode = 0;
								}
							}
							if (audioItem!=null&&audioList.contains(audioItem)
									&& audioList
											.get(audioList.indexOf(audioItem)).getDownloadState() != downStatusCode) {
								audioList
										.get(audioList.indexOf(audioItem))
										.setDownloadState((long) downStatusCode);

							}
							// Counts voices in this message pushed with dlType 2.
							if (dlType == 2) {
								downCount++;
							}
						}
						// Only the last pushed voice is checked here; the summary runs when it
						// belongs to this list.
						if (audioList.contains(audioItem)) {
							downloadedList.clear();
							// lenth stays 1 only if every item is in state 2, noDown1 stays 1 only
							// if every item is in state 0, and hasDownloaded becomes 1 once any
							// item is in state 2.
							int lenth = 1;
							int hasDownloaded = 0;
							int stopCount = 0;
							int waitCount = 0;
							int downCount1 = 0;
							int noDown = 0;
							int noDown1 = 1;
							int noDown2 = 0;
							// Tallies read each item's state before the normalising step later in
							// the same iteration. When more than one voice was pushed with dlType
							// 2, each item not in state 1 or 2 becomes 4; otherwise each item in
							// state 1, other than the last pushed voice, becomes 3.
							for (AudioItem a : audioList) {
								switch (Integer.parseInt(a.getDownloadState()+"")) {
								case 0:
									noDown++;
									break;
								case 1:
									noDown2++;
									break;
								case 2:
									downCount1++;
									break;
								case 3:
									stopCount++;
									break;
								case 4:
									waitCount++;
									break;
								}
								if (a.getDownloadState() == 2) {
									hasDownloaded = 1;
									downloadedList.add(a);
								} else {
									lenth = 0;
								}
								
								if (a.getDownloadState() != 0) {
									noDown1 = 0;
								}
								
								if (downCount > 1) {
									if (a.getDownloadState() != 2&&a.getDownloadState()!=1) {
										a.setDownloadState(4L);
									}
								} else {
									if (a.getDownloadState() == 1) {
										if (a.getVoiceId() == audioItem
												.getVoiceId()) {
											a.setDownloadState(1L);
										} else {
											a.setDownloadState(3L);
										}
									}
								}
							}
							Log.d("DeviceLocalAlbumAdapter", "noDown:"+noDown+":"+noDown2+":"+stopCount+":"+waitCount+":"+downCount1);
							// Same rule as the row pause: all items paused, or only paused and in
							// state 2, give mode 2; all in states 1, 2 and 4 give mode 1; anything
							// else gives mode 0.
							if (stopCount + downCount1 == audioList
									.size() || stopCount == audioList
									.size()) {
								downloadAllText.setText("继续下载");
								Log.d("DeviceLocalAlbumAdapter", "继续下");
								downloadMode = 2;
								prefsEditor
										.putInt(""+ albumInfo.getAlbumId(), 2);
							}else{
								if (downCount1 + noDown2 != audioList
										.size() && downCount1 + noDown2 + waitCount != audioList
												.size() && noDown2 + waitCount != audioList
												.size() && downCount1 + waitCount != audioList
												.size() && waitCount != audioList
												.size()) {
									downloadMode = 0;
									Log.d("DeviceLocalAlbumAdapter", "全下载");
									downloadAllText.setText("全部下载");
									prefsEditor
											.putInt("" + albumInfo.getAlbumId(), 0);
								} else {
									downloadMode = 1;
									Log.d("DeviceLocalAlbumAdapter", "全暂停");
									downloadAllText.setText("全部暂停");
									prefsEditor
											.putInt("" + albumInfo.getAlbumId(), 1);
								}
							}
							prefsEditor.commit();
							albumInfo.setType(noDown1 == 0 ? 1L : 0);
							downloadLayout.setVisibility(hasDownloaded != 0 ? View.VISIBLE
									: View.GONE);
							// When every item is in state 2, play switches to the whole list, the
							// album type becomes 2 and the bottom bar is hidden.
							if (lenth == 1) {
								playListType = 3L;
								albumInfo.setType(2L);
								bottomLayout.setVisibility(View.GONE);
							} else {
								bottomLayout.setVisibility(View.VISIBLE);
							}
							notifyDataSetChanged();
						}
					}
				}
			}

		} catch (IOException e) {
			// A push that fails to parse only prints its stack trace, leaving the rows unchanged.
			e.printStackTrace();
		}

	}

	/**
	 * Undoes the constructor's EventBus registration; until then the bus keeps this adapter and
	 * keeps delivering pushes to it.
	 */
	public void unregisterEvents() {
		EventBus.getDefault().unregister(this);
	}

}
