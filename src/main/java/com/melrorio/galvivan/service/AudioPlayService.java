/*
 * Plays one audio source at a time through a single MediaPlayer, either a voice item (type 0) or a
 * comment (type 1), and reports what happens by broadcasting intents on one action. play() resets
 * the player and prepares the path asynchronously. onPrepared then starts playback, finds the item
 * in playList and wakes a background thread that broadcasts the position every rate milliseconds.
 * Pause, resume, seek and completion keep positions and paths in static fields shared with the
 * rest of the app, so a paused position survives player resets and onCompletion can step through
 * playList. Phone calls and focus loss pause through stopPlay, and regaining transient focus
 * resumes.
 */
package com.melrorio.galvivan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melrorio.galvivan.models.AudioItem;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.NotificationUtil;
import com.melrorio.galvivan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener{
	// 播放的语音集合
	public static List playList = new ArrayList();
	// 置顶的语音集合
	public static List as_playList = new ArrayList();
	
	// 当前添加在播放列表里的语音在列表中的位置
	public static int play_playlist_sx = -1;
	// 是否自动播放下一条
	public static boolean is_auto_playnext = false;
	
	// 当前语音播放完成结束位置
	public static int playaudio_endtime = 0;
	// 当前评论播放完成结束位置
	public static int playcomment_endtime = 0;

	// 当前播放语音的播放地址
	public static String playaudio_path = null;
	// 当前播放评论的播放地址
	public static String playcomment_path = null;

	// 当前播放语音对象
	public static AudioItem playIngAudio;
	// 当前播放的总时长
	public static int PLAY_AUDIO_ALLTIME = 0;
	// 播放类型：-1为默认类型，0为语音，1为评论
	public static int playType = -1;
	// 是否正在播放
	public static Boolean PLAYING = false;
	// 是否正在缓冲
	public static boolean buffering = false;

	/**
	 * 播放器
	 */
	private MediaPlayer player;
	/**
	 * 电话状态监听
	 */
	private TelephonyManager telephonyManager;
	private PhoneListener phoneListener;
	private AudioManager audioManager;
	private OwerOnAudioFocusChangeListener audioFocusChangeListener;
	private PlayServiceBinder owerBinder;
	private NotificationUtil notification;
	/**
	 * Action of every broadcast sent here; receivers tell events apart by the "playState" extra,
	 * or by "playPosition" and "currentProgress" for progress updates that carry no state.
	 */
	private final String AUDIO_PLAY_PLAYSTATE = "com.melrorio.galvivan.playstate";
	private Intent intent;
	// 线程
	private SeekBarThread seekThread = null;
	// 根据变量判断是否被中断后继续播放
	private boolean isGoOnPlayAudio = false;
	// 根据变量判断是否播放过程中出现播放错误
	private boolean playError = false,
	// 根据变量判断是否因暂时失去焦点而暂停播放
	loseFocusStop = false;

	/**
	 * Milliseconds SeekBarThread sleeps between position broadcasts; play() puts it back to 500
	 * for each voice item, so a value from setSendMessageRate lasts only until the next voice
	 * starts.
	 */
	private int rate = 500;
	/**
	 * Voice path already retried once after an error; onError will not retry the same path again.
	 */
	private String tryAgainPlayString;
	
	// 播放错误时是否重新播放一次
	private boolean errorTryAgainState;
	
	NetworkHelper netWorkUtil;

	@Override
	public void onCreate() {
		netWorkUtil = new NetworkHelper(this);
		
		notification = new NotificationUtil(this);

		// Error and prepared listeners are attached in play() before every prepareAsync, so only
		// the listeners that do not depend on a data source are set here.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnInfoListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 设置监听
		player.setOnBufferingUpdateListener(this);

		// 读取手机状态
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		// Call-state events pause playback through PhoneListener; onDestroy unregisters it with
		// LISTEN_NONE.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// 音频管理
		audioManager = (AudioManager) getApplicationContext().getSystemService(Service.AUDIO_SERVICE);
		audioFocusChangeListener = new OwerOnAudioFocusChangeListener();
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Commands arrive in the "action" extra: "stopPlay" pauses only when playing and not
		// buffering, "startPlay" resumes, and "playNext" plays the playList entry at "sx". A
		// missing sx (default -1) or an unknown action is ignored, and a null intent is skipped
		// entirely.
		if (intent != null) {
			String mes = intent.getStringExtra("action");
			if ("stopPlay".equals(mes)) {
				// 暂停播放
				if (PLAYING && !buffering) {
					stopPlay();
				}
			} else if ("startPlay".equals(mes)) {
				// 继续播放
				goOnPlay();
			} else if ("playNext".equals(mes)) {
				// 指定播放
				int sx = intent.getIntExtra("sx", -1);
				if (sx != -1) {
					playChooseAudio(sx);
				}
			}
			super.onStart(intent, startId);
		}
	}

	/**
	 * Synchronized on the service, so two calls cannot interleave reset, setDataSource and
	 * prepareAsync. Nothing happens for a null path. The result arrives later in onPrepared or
	 * onError.
	 */
	public synchronized void play(String path, AudioItem audioItem, int type) {
		if (player != null && path != null) {
			if (player.isPlaying()) {
				stopPlay();
			}
			if (notification != null) {
				notification.cancel();
			}

			// Network is only required for remote items; a null or local audioItem plays without
			// connectivity, otherwise only a toast is shown and no state changes.
			if (checkNetworkState() || (audioItem == null || audioItem.isLocal())) {
				if (path.equals(tryAgainPlayString)) {
					// 重新播放是判断
					errorTryAgainState = false;
				}

				audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				try {
					playError = false;
					PLAYING = false;
					buffering = true;
					AudioPlayService.playType = type;
					// reset returns the player to the idle state, so setDataSource is legal
					// whatever state the previous playback left it in.
					player.reset();
					player.setDataSource(path);
					player.setOnErrorListener(this);
					player.setOnPreparedListener(this);
					// 正在准备
					player.prepareAsync();
					
					// For a voice, the item becomes the current item, and the saved position is
					// kept only after setPlayAudioGoOn so onPrepared can seek back to it. Any
					// other type is handled as a comment: auto-next is turned off and it starts
					// from zero.
					if (type == 0) {
						if (audioItem != null) {
							rate = 500;
							
							playIngAudio = audioItem;
							playaudio_path = path;

							if (isGoOnPlayAudio != true) {
								playaudio_endtime = 0;
							}

							// Only remote voices are counted, on a separate thread.
							if (!audioItem.isLocal()) {
								playCountStatistics(audioItem.getVoiceId());
							}
						}
					} else {
						is_auto_playnext = false;

						playcomment_endtime = 0;
						playcomment_path = path;
					}
					intent = new Intent(AUDIO_PLAY_PLAYSTATE);
					intent.putExtra("playState", "buffering");
					sendBroadcast(intent);
				} catch (IllegalArgumentException e) {
					sendPlayError(type);
				} catch (IllegalStateException e) {
					// For a voice, an illegal-state failure reruns the whole play() sequence,
					// whose reset puts the player back to idle; for a comment no error broadcast
					// is sent.
					if (type == 0) {
						// 当播放出现异常时
						play(path, audioItem, type);
					}
				} catch (Exception e) {
					sendPlayError(type);
				}
			} else {
				ToastUtil.show(this, "网络异常，播放失败");
			}
		}
	}

	public void setPlayAudioGoOn(boolean placeDo) {
		isGoOnPlayAudio = true;
	}

	/**
	 * Runs after prepareAsync completes: it switches from buffering to playing, broadcasts "start"
	 * with the play type, starts the player and records the list index.
	 */
	public void onPrepared(MediaPlayer arg0) {
		buffering = false;
		PLAYING = true;

		intent = new Intent(AUDIO_PLAY_PLAYSTATE);
		intent.putExtra("playPosition", 0);
		intent.putExtra("playState", "start");
		intent.putExtra("playType", playType);
		sendBroadcast(intent);
		arg0.start();

		/**
		 * 记录当前语音在播放列表中的位置
		 */
		getPlaySx();

		// The position thread is created once per service and reused; later preparations only wake
		// it if a pause or completion suspended it.
		if (seekThread == null) {
			seekThread = new SeekBarThread();
			seekThread.start();
		}

		if (seekThread.THREAD_STATIC) {
			seekThread.resumeThread();
		}

		// Example: a voice paused at 42000 ms and resumed with setPlayAudioGoOn keeps
		// playaudio_endtime at 42000, so playback jumps there. The flag is then cleared so the
		// next item starts at zero.
		if (isGoOnPlayAudio) {
			arg0.seekTo(playaudio_endtime);
			isGoOnPlayAudio = false;
		}

		// Duration is read once per preparation and sent as "total" with every position broadcast.
		PLAY_AUDIO_ALLTIME = arg0.getDuration();
		if (playType == 0) { // 如果是播放语音
			if (playIngAudio != null && !playIngAudio.isLocal() && notification != null) {
				notification.show();
			}
		}
	}

	/**
	 * Tracks mid-playback stalls so stopPlay and the "stopPlay" command ignore pause requests
	 * while data is buffering; returning true marks the info as handled.
	 */
	public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
		switch (arg1) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			buffering = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			buffering = false;
			break;
		}
		return true;
	}

	public void setSendMessageRate(int rate) {
		this.rate = rate;
	}

	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Retries only a voice that fails with MEDIA_ERROR_UNKNOWN and extra Integer.MIN_VALUE,
		// and only once per path. tryAgainPlayString is set before play() is called, so play()
		// clears the retry flag and a second failure of the same path falls through to the error
		// branch. Returning true keeps
		// MediaPlayer from calling onCompletion.
		if (arg1 == MediaPlayer.MEDIA_ERROR_UNKNOWN && arg2 == Integer.MIN_VALUE && playType == 0 && playaudio_path != null
				&& !playaudio_path.equals(tryAgainPlayString)) {

			player.reset();
			errorTryAgainState = true;

			// 出错时重新播放一次
			tryAgainPlayString = playaudio_path;
			play(playaudio_path, playIngAudio, 0);
			return true;
		}
		// From here on the failure is final: the current path is cleared, the saved position for
		// the type is reset and playError is set.
		buffering = false;
		playaudio_path = null;
		playError = true;

		if (playType == 0) {
			// 如果是播放的语音文件，这将播放结束时间设置为0
			playaudio_endtime = 0;
		} else {
			// 如果是播放的评论，这将播放结束时间设置为0
			playcomment_endtime = 0;

			playcomment_path = null;
		}

		intent = new Intent(AUDIO_PLAY_PLAYSTATE);
		intent.putExtra("cause", "播放失败！");
		intent.putExtra("playType", playType);
		intent.putExtra("playState", "error");
		sendBroadcast(intent);
		player.reset();

		if (notification != null) {
			notification.cancel();
		}
		// Returning false lets MediaPlayer call onCompletion, where playError blocks the "over"
		// broadcast and auto-advance.
		return false;
	}

	/**
	 * 暂停播放
	 */
	public void stopPlay() {
		// Pausing is ignored while buffering or already paused. The position is saved per type so
		// goOnPlay can seek back, and the thread is suspended so position broadcasts stop.
		if (PLAYING && !buffering) {
			PLAYING = false;
			player.pause();
			if (playType == 0) {
				playaudio_endtime = player.getCurrentPosition();
			} else {
				playcomment_endtime = player.getCurrentPosition();
			}

			if (seekThread != null) {
				seekThread.suspendThread();
			}

			Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
			intent.putExtra("playPosition", 0);
			intent.putExtra("playType", playType);
			intent.putExtra("playState", "stop");
			sendBroadcast(intent);

			if (playType == 0) { // 如果是播放语音
				if (playIngAudio != null && !playIngAudio.isLocal() && notification != null) {
					notification.show();
				}
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void goOnPlay() {
		// Resumes only when not playing: it takes focus again, seeks to the position saved for the
		// current type, starts, wakes the thread and broadcasts "go0nPlay".
		if (!PLAYING) {
			audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

			if (playType == 0) {
				// 语音播放
				player.seekTo(playaudio_endtime);
			} else {
				// 评论播放
				player.seekTo(playcomment_endtime);
			}
			player.start();

			PLAYING = true;

			if (seekThread != null) {
				seekThread.resumeThread();
			}

			Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
			intent.putExtra("playPosition", 0);
			intent.putExtra("playType", playType);
			intent.putExtra("playState", "go0nPlay");
			sendBroadcast(intent);

			if (playType == 0) { // 如果是播放语音
				if (playIngAudio != null && !playIngAudio.isLocal() && notification != null) {
					notification.show();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void playChooseAudio(int sx) {
		if (PLAYING) {
			stopPlay();
		}
		// An empty list or an index at or past the end does nothing; otherwise the entry plays as
		// a voice from its own path.
		if (playList.size() > 0 && sx < playList.size()) {
			play(((AudioItem) playList.get(sx)).getPath(), (AudioItem) playList.get(sx), 0);
		}
	}

	public void setSeepToPlay(int progress) {
		// progress is a percentage of duration, always stored in the voice position field.
		// Example: duration 180000 ms and progress 25 give 180000*25/100 = 45000 ms; multiplying
		// first keeps the integer division exact to the millisecond.
		playaudio_endtime = (player.getDuration() * progress) / 100;
		player.seekTo(playaudio_endtime);
		player.start();

		if (!PLAYING) {
			PLAYING = true;
		}

		if (seekThread != null) {
			seekThread.resumeThread();
		}

		if (playType == 0) { // 如果是播放语音
			if (playIngAudio != null && !playIngAudio.isLocal() && notification != null) {
				notification.show();
			}
		}
	}

	public void onclickWaveToPlay(int times) {
		// times is an absolute position in milliseconds; unlike setSeepToPlay it saves no position
		// and leaves the notification alone.
		player.seekTo(times);
		player.start();

		if (!PLAYING) {
			PLAYING = true;
		}

		if (seekThread != null) {
			seekThread.resumeThread();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		owerBinder = new PlayServiceBinder();
		return owerBinder;
	}

	/**
	 * THREAD_STATIC true means suspended. suspendThread only sets the flag, and the thread notices
	 * after its current sleep, then waits on its own monitor until resumeThread notifies it. An
	 * interrupt ends the loop.
	 */
	class SeekBarThread extends Thread {
		private boolean THREAD_STATIC = false;

		public void suspendThread() {
			this.THREAD_STATIC = true;
		}

		public synchronized void resumeThread() {
			THREAD_STATIC = false;
			this.notify();
		}

		@Override
		public void run() {
			while (true) {
				// Broadcasts only while playing; each update carries the current position, the
				// total duration, the saved voice position and the play type.
				if (PLAYING && player != null) {
					int currentPosition = player.getCurrentPosition();
					Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
					intent.putExtra("playPosition", currentPosition);
					intent.putExtra("total", PLAY_AUDIO_ALLTIME);
					intent.putExtra("playEdTime", playaudio_endtime);
					intent.putExtra("playType", playType);
					sendBroadcast(intent);
				}

				try {
					Thread.sleep(rate);
					synchronized (this) {
						while (THREAD_STATIC) {
							this.wait();
						}
					}
				} catch (InterruptedException e) {
					return;
				}
				super.run();
			}
		}
	}

	public void onCompletion(MediaPlayer arg) {
		// 播放完成时
		if (!playError && !errorTryAgainState) { // 如果不是播放错误
			PLAYING = false;

			if (!playError) {
				Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
				intent.putExtra("playState", "over");

				if (playType == 0) {
					playaudio_endtime = 0;
				}

				if (playIngAudio != null) {
					intent.putExtra("rf_id", playIngAudio.getId());
				}
				intent.putExtra("playType", playType);
				sendBroadcast(intent);
			}

			if (seekThread != null) {
				seekThread.suspendThread();
			}

			playcomment_path = null;
			playaudio_path = null;

			/**
			 * 当播放语音完成时，播放下一首
			 */
			if (playList.size() > 0 && is_auto_playnext && playType == 0) {
				// 自动下一首
				if (play_playlist_sx + 1 < playList.size()) {
					play_playlist_sx = play_playlist_sx + 1;
					intent = new Intent(AUDIO_PLAY_PLAYSTATE);
					intent.putExtra("playState", "nextaudio");
					intent.putExtra("beforeOneId", playIngAudio.getId());
					sendBroadcast(intent);

					// 下一首播放
					play(((AudioItem) playList.get(play_playlist_sx)).getPath(), (AudioItem) playList.get(play_playlist_sx), 0);
				} else {
					Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
					intent.putExtra("playState", "over");
					intent.putExtra("playType", playType);
					sendBroadcast(intent);
				}
			}

			if (notification != null) {
				notification.cancel();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void getPlaySx() {
		if (!playList.isEmpty()) {
			if (playType != 1) {
				for (int i = 0; i < playList.size(); i++) {
					if (((AudioItem) playList.get(i)).getId() == playIngAudio.getId()) {
						play_playlist_sx = i;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Bound clients call getService to reach this instance and call its playback methods directly.
	 */
	public class PlayServiceBinder extends Binder implements IBinder {
		public AudioPlayService getService() {
			return AudioPlayService.this;
		}
	}

	/**
	 * Ringing or an active call pauses playback; returning to idle does not resume it.
	 */
	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电状态
				if (PLAYING) {
					stopPlay();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 通话状态
				if (PLAYING) {
					stopPlay();
				}
				break;
			}
		}
	}

	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// 缓冲
		if (PLAYING) {
			intent = new Intent(AUDIO_PLAY_PLAYSTATE);
			intent.putExtra("currentProgress", percent);
			sendBroadcast(intent);
		}
	}

	private class OwerOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		public void onAudioFocusChange(int focusChange) {
			// Permanent loss pauses without setting loseFocusStop, so regaining focus does not
			// resume; transient loss, including can-duck, pauses and sets it, and only then does a
			// later gain resume.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				if (PLAYING) {
					stopPlay();
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (PLAYING) {
					stopPlay();
					loseFocusStop = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				if (!PLAYING && loseFocusStop) {
					goOnPlay();
					loseFocusStop = false;
				}
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// 释放播放器
		if (notification != null) {
			notification.cancel();
		}
		if (telephonyManager != null) {
			try {
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			} catch (Exception e) {
			}
		}
		if (audioManager != null && audioFocusChangeListener != null) {
			try {
				audioManager.abandonAudioFocus(audioFocusChangeListener);
			} catch (Exception e) {
			}
		}
		try {
			if (player != null) {
				player.release();
				player = null;
				seekThread.suspendThread();
				seekThread.interrupt();
				seekThread = null;
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	/**
	 * 判断当前的网络状态
	 * 
	 * @return
	 */
	public boolean checkNetworkState() {
		// Returns true only when an active network exists and reports itself available; with no
		// active network the result stays false.
		boolean result = false;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() != null) {
			result = manager.getActiveNetworkInfo().isAvailable();
		}

		return result;
	}
	/**
	 * 统计语音的播放次数
	 * 
	 * @param voiceId
	 *            语音id
	 */
	private void playCountStatistics(int voiceId) {
		new PlayCountStatisticsThread(this, voiceId).start();
	}

	/**
	 * Sends the same error broadcast as onError but neither resets the player nor clears the saved
	 * paths.
	 */
	private void sendPlayError(int type) {
		buffering = false;
		Intent intent = new Intent(AUDIO_PLAY_PLAYSTATE);
		intent.putExtra("cause", "播放失败！");
		intent.putExtra("playType", type);
		intent.putExtra("playState", "error");
		sendBroadcast(intent);
	}
}
