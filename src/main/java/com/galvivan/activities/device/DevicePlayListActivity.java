/*
 * Shows the device's audio playlist, marks the current item with a play, buffering or stop icon,
 * and lets the user start another item or toggle the current one on the device. The list comes
 * from the "playList" extra, and playIndex is the position of AppConfig.currentAudio in it. A row
 * tap goes through ItemClickListener to DeviceAudioPlayerPresenters; starting an item marks its
 * row as buffering, and startPlayState, controlState and the presenter replies then update state
 * and redraw the list. On leaving, the current index is returned to the caller as "playIndex".
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.customview.device.PlayerCallback;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.presenters.device.DeviceAudioPlayerActivityInterface;
import com.galvivan.presenters.device.DeviceAudioPlayerPresenters;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class DevicePlayListActivity extends Activity implements PlayerCallback,DeviceAudioPlayerActivityInterface {

	private PullToRefreshLayout refresh_view;
	private Button btn_back;
	private DevicePlayerViewLinearLayout pv_common_player;
	private TextView tv_header_title;
	private PullableListView lv_deviceplaylist;
	private ArrayList<AudioItem> playList;
	/**
	 * Row of the current item; -1 when AppConfig.currentAudio is not in the list, which leaves
	 * every row with the plain play icon.
	 */
	private int playIndex;
	private PlayListAdapter playListAdapter;
	private Animation operatingAnim;
	/**
	 * Values of state, which together with playIndex decide the icon of the current row in
	 * getView.
	 */
	private final int noPlay=0;
	private final int buffing=1;
	private final int playing=2;
	private int state=0;
	
	private DeviceAudioPlayerPresenters deviceAudioPlayerPresenters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_playlist);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backData();
			}
		});
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		backData();
	}
	
	private void backData(){
		Intent intent=new Intent(this, DeviceAudioPlayerActivity.class);
		// indexOf yields -1 when the current audio is not in the list; in that case 0 is sent
		// back.
		if (playIndex<0) {
			playIndex=0;
		}
		intent.putExtra("playIndex", playIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initData() {
		// A missing extra gives an empty list, so the adapter shows no rows.
		playList = (ArrayList<AudioItem>) getIntent().getSerializableExtra("playList");
		if (playList==null) {
			playList = new ArrayList<AudioItem>();
		}
		playIndex = playList.indexOf(AppConfig.currentAudio);
		deviceAudioPlayerPresenters = new DeviceAudioPlayerPresenters(this, this);
		// The starting state follows the global AppConfig.isPlaying flag.
		if (AppConfig.isPlaying) {
			state=playing;
		}else {
			state=noPlay;
		}
		playListAdapter = new PlayListAdapter();
		lv_deviceplaylist.setAdapter(playListAdapter);
	}

	private void initView() {
		refresh_view = findViewById(R.id.refresh_view);
		btn_back = findViewById(R.id.btn_back);
		pv_common_player = findViewById(R.id.pv_common_player);
		// Makes this activity the player view's callback.
		pv_common_player.setCallback(this);
		pv_common_player.refreshVrAnimation();
		tv_header_title = findViewById(R.id.tv_header_title);
		tv_header_title.setVisibility(View.VISIBLE);
		tv_header_title.setText("播放列表");
		lv_deviceplaylist = findViewById(R.id.lv_deviceplaylist);
		lv_deviceplaylist.setCancelPullDown(true);
	}

	@Override
	public void getDeviceStartPlayAudio_state(String state_msg, Long status_code) {
		// On a failed start, the row at playIndex, already set by firstPlay, falls back to the
		// play icon.
		if (status_code !=200) {
			Toast.makeText(DevicePlayListActivity.this, state_msg,
					Toast.LENGTH_SHORT).show();
			state=noPlay;
			playListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void getDeviceControlAudio_state(String to_do_msg, Long status_code) {
		if (status_code !=200) {
			Toast.makeText(DevicePlayListActivity.this, to_do_msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getDeviceVolume_state(String state_msg, Long status_code) {

	}

	@Override
	public void getDevicePlayMode_state(String state_msg, Long status_code) {

	}

	@Override
	public void requestFail(int status_code) {

	}

	@Override
	public void startPlayState() {
		// Reads the index again from AppConfig.currentAudio, then marks that row as playing.
		playIndex = playList.indexOf(AppConfig.currentAudio);
		state=playing;
		playListAdapter.notifyDataSetChanged();
	}

	@Override
	public void controlState(int control) {
		switch (control) {
		// 2 sets noPlay and 3 sets playing; these are the two codes ItemClickListener sends with
		// loadControlAudio.
		case 2:
			state=noPlay;
			break;
		case 3:
			state=playing;

		default:
			break;
		}
		playListAdapter.notifyDataSetChanged();
	}

	@Override
	public void voiceListChange(List<AudioItem> playList) {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player view's resources when the screen is destroyed.
		pv_common_player.release();
	}

	class ViewHolder {
		private TextView tv_audioname;
		private ImageView btn_playbtn;
		private ImageView iv_downlaod;
		private RelativeLayout layout_audiomainlayout;
	}

	class PlayListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (playList != null) ? playList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(DevicePlayListActivity.this,
						R.layout.itemview_playaudiomoreaudio, null);
				viewHolder.btn_playbtn=convertView.findViewById(R.id.btn_playbtn);
				viewHolder.tv_audioname=convertView.findViewById(R.id.tv_audioname);
				viewHolder.iv_downlaod=convertView.findViewById(R.id.iv_downlaod);
				viewHolder.layout_audiomainlayout=convertView.findViewById(R.id.layout_audiomainlayout);
				viewHolder.iv_downlaod.setVisibility(View.GONE);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the icon and any spin animation are reset first; only the
			// playIndex row then gets a state-specific icon.
			viewHolder.btn_playbtn.setImageResource(R.drawable.icon_moreaudio_play);
			viewHolder.btn_playbtn.clearAnimation();
			if (playIndex == position) {
				switch (state) {
				case noPlay:
					viewHolder.btn_playbtn.clearAnimation();
					viewHolder.btn_playbtn.setImageResource(R.drawable.icon_moreaudio_play);
					break;
				case buffing:
					viewHolder.btn_playbtn.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
					// Buffering shows a waiting icon spun by the playaudio_rotate animation until
					// state changes and the row is redrawn.
					operatingAnim = AnimationUtils.loadAnimation(DevicePlayListActivity.this, R.anim.playaudio_rotate);
					viewHolder.btn_playbtn.startAnimation(operatingAnim);
					break;
				case playing:
					viewHolder.btn_playbtn.setImageResource(R.drawable.icon_moreaudio_stop);
					viewHolder.btn_playbtn.clearAnimation();
					break;
				default:
					break;
				}
			}
			viewHolder.tv_audioname.setText(playList.get(position).getAudioName());
			// A new listener on each bind ties the click to this row's position rather than the
			// recycled view's earlier one.
			viewHolder.layout_audiomainlayout.setOnClickListener(new ItemClickListener(position));
			return convertView;
		}

	}

	/**
	 * Handles a tap on a row: a different row starts that audio, the current row toggles it.
	 */
	class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (playIndex != position) {
				// another user is playing on the device: ask before replacing
				if (DevicePlayerViewLinearLayout.playUserId!=0) {
					// The current user's own playback is replaced without asking; a playUserId of
					// 0 skips the check altogether.
					if (DevicePlayerViewLinearLayout.playUserId==AppApplication.userInfo.getUserId()) {
						firstPlay();
					}else {
						LeftRightConfirmDialog confirmDialog2=new LeftRightConfirmDialog(DevicePlayListActivity.this);
						// Highlights the first playNickname.length() characters, which is the
						// nickname at the start of the message set below.
						confirmDialog2.setHighlight(0, DevicePlayerViewLinearLayout.playNickname.length(), getResources().getColor(R.color.swipe_green));
						// Only onClickRight is implemented here, so playback starts only from that
						// button.
						confirmDialog2.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
							
							@Override
							public void onClickRight() {
								firstPlay();
							}
						});
						confirmDialog2.setMessage(DevicePlayerViewLinearLayout.playNickname+" 正在播放节目,确定替换掉吗？");
					}
				}else {
					firstPlay();
				}
			} else {
				// Tapping the row that is already current sends control code 2 when
				// AppConfig.isPlaying is set and 3 otherwise.
				if (AppConfig.isPlaying) {
					deviceAudioPlayerPresenters.loadControlAudio(HomePageActivity.serialNum, 2l);
				} else {
					deviceAudioPlayerPresenters.loadControlAudio(HomePageActivity.serialNum, 3l);
				}
			}
		}
		private void firstPlay(){
			AudioItem audioItem = playList.get(position);
			Log.d("ItemClickListener", "audio.getVoiceType():"+audioItem.getVoiceType()+":"+audioItem.getAudioUrl()+":"+DevicePlayerViewLinearLayout.relType+":"+DevicePlayerViewLinearLayout.relId);
			// relType is wrapped with new Long for the request; the voice id and types come from
			// the tapped AudioItem.
			deviceAudioPlayerPresenters.loadStartPlayAudio(
					HomePageActivity.serialNum, audioItem.getVoiceId(),
					audioItem.getVoiceType(),new Long(DevicePlayerViewLinearLayout.relType), audioItem.getAppVoiceType(),DevicePlayerViewLinearLayout.relId);
			// playIndex and the buffering state are set before any reply, so the tapped row spins
			// at once; startPlayState or a failed start changes it later.
			playIndex = position;

			state=buffing;
			playListAdapter.notifyDataSetChanged();
		}
	}
}
