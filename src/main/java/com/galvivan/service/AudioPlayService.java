/*
 * Plays one audio stream at a time through a single MediaPlayer, keeps its state in public static
 * fields that screens read directly, and posts one reused AudioUpdateEvent on the EventBus after
 * each change. Bound clients call a play overload, which filters rapid repeat requests and passes
 * to startPlay. startPlay picks a source (cached file, proxy URL or plain URL) and prepares
 * asynchronously, and onPrepared starts playback and a progress thread that samples the position
 * every rate milliseconds. Stop, resume and seek keep two resume positions, one for types 0 and 3
 * and one for all others. Call-state and audio-focus listeners pause and resume through stopPlay
 * and goOnPlay, and onCompletion can advance through playList or return to an interrupted item.
 */
package com.galvivan.service;

import Jjd.messagePush.vo.voice.req.PlayReq;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.RecordAudioActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.broadcast.EarPhoneButtonReceiver;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.data.LocalAudioLoader;
import com.galvivan.db.CommentPlayCountDao;
import com.galvivan.db.AudioCache;
import com.galvivan.proxy.ProxyServer;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.SocketManager;
import com.galvivan.util.TimeUtil;
import com.galvivan.util.AppConfig;
import com.galvivan.util.notification.AudioPlayNotification;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The service registers itself as every listener of each new player, so all callbacks act on the
 * shared fields below.
 */
public class AudioPlayService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener {

	/**
	 * When true, the next startPlay only clears it and returns without building a player or
	 * changing state.
	 */
	public static boolean isBufferEnd = false;

	public static ArrayList<AudioItem> playList = new ArrayList<AudioItem>();// 当前播放列表

	public static AudioItem playIngAudio;// 播放中的声音

	/**
	 * Index into playList, -1 until a match is found; set by getPlayPositionFromPlayList,
	 * incremented on auto-advance, and sent as the event position.
	 */
	public static int playing_sequence_playlist = -1;// 播放item在播放列表的位置

	public static boolean is_auto_play_next = false;// 是否自动播放下一曲

	/**
	 * Holds the type of the stream now loaded; startPlay writes it only after the offline check
	 * passes, so a rejected request leaves the old type in place.
	 */
	public static int playType = -1;// 播放类型

	/**
	 * State 0 is also used while the player is preparing or rebuffering, and after endPlayAudio.
	 */
	public static int playState = -1;// 0:start,1:playing ,2:stop ,3:over,-1:ERROR

	public static String playIngUrl = null;// 正在播放的Url

	/**
	 * Milliseconds from getDuration in onPrepared; zero until then, and checked before it is used
	 * as a divisor.
	 */
	public static int allDuration = 0;// 播放时长

	/**
	 * Resume position in milliseconds for types 0 and 3 only.
	 */
	public static int playedAudioTime = 0;// 播放进度，停止后再次播放从播放进度重新播放

	/**
	 * Resume position in milliseconds for every type other than 0 and 3.
	 */
	public static int playedUrlTime = 0;// URL播放进度

	/**
	 * Percent from 0 to 100; e.g. 30000 ms played of 120000 gives 25.
	 */
	public static int playProgress = 0;// 播放百分比

	public static int bufferingProgress;// 缓冲进度

	/**
	 * Set when a type 1 or 4 request arrives while type 0 or 3 is playing; stopPlay and
	 * onCompletion then reopen playIngAudio at playedAudioTime.
	 */
	public static boolean isOverAudioToComment = false;// 判断是否从音频跳转到评论

	public static boolean isOverCommentToComment = false;// 判断是否从评论跳转到评论

	/**
	 * Countdown length in seconds; beginTimer restarts the count only when this changes or
	 * remainingTime has reached zero.
	 */
	public static int totalTime = -1;// 总时间（秒）

	public static int remainingTime = -1;

	/**
	 * While true, the countdown only ticks during type 0 or 3 playback and is restarted on each
	 * start, resume and seek; onCompletion clears it and sets isEndSingerAudio.
	 */
	public static boolean isSingerAudio = false;
	
	public static boolean isEndSingerAudio=false;
	
	/**
	 * Replaced with a fresh instance on every startPlay; the progress thread reads it without
	 * holding a lock.
	 */
	private MediaPlayer player;

	/**
	 * Created once in onPrepared, then paused and resumed, and ended only in onDestroy.
	 */
	private PlayProgressThread progressThread = null;

	private AudioManager audioManager;

	private AudioPlayNotification notificationUtil;

	/**
	 * One object is posted for every update, so a message set on an error stays on later posts
	 * until endPlayAudio makes a new one.
	 */
	private AudioUpdateEvent playCase;

	private OwerOnAudioFocusChangeListener audioFocusChangeListener;

	private PlayServiceBinder owerBinder;

	private TelephonyManager telephonyManager; // 来电监听

	private PhoneListener phoneListener;

	private ProxyServer proxy;

	/**
	 * Last URL accepted by isFastDoubleClick; onError code 100 replays it.
	 */
	private String urlPath;

	/**
	 * Set by onError so that onCompletion does nothing; startPlay clears it.
	 */
	private boolean playError = false;

	/**
	 * oldPercent is the last buffering percent, and once it is 100 later updates are ignored;
	 * seekToTime is the start offset in milliseconds applied in onPrepared.
	 */
	private int oldPercent, seekToTime;

	/**
	 * Set when a stop arrives while preparing; onPrepared then neither starts playback nor changes
	 * state.
	 */
	private boolean isCancelBuffer;

	/**
	 * True only during one onCompletion call, so that returning to an interrupted item skips the
	 * auto-advance.
	 */
	private boolean isOverComment = false; // 播放列表播放结束之后是否对评进行播放

	/**
	 * Marks a pause caused by a brief focus loss, so that regaining focus resumes.
	 */
	private boolean loseFocusStop = false; // 失去焦点停止播放

	/**
	 * Set only on ringing, so an outgoing call does not resume playback when it ends.
	 */
	private boolean suspendPlay;//判断来电挂掉后是否播放

	/**
	 * 发送状态的时长，可用于控制音频发送声音速度
	 */
	private int rate = 500;// 默认500毫秒

	@Override
	public void onCreate() {
		// Built before the listeners are registered because the listeners' handlers post through
		// it.
		playCase = new AudioUpdateEvent();
		notificationUtil = new AudioPlayNotification(this);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneListener();
		telephonyManager.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		audioManager = (AudioManager) getApplicationContext().getSystemService(
				Context.AUDIO_SERVICE);
		audioFocusChangeListener = new OwerOnAudioFocusChangeListener();

		// 注册耳机按键监听
		ComponentName mbr = new ComponentName(getPackageName(),
				EarPhoneButtonReceiver.class.getName());
		// Media-button presses from headsets go to EarPhoneButtonReceiver.
		audioManager.registerMediaButtonEventReceiver(mbr);

		// Started here so the first startPlay can already rewrite URLs through the proxy.
		startProxy();// 开启代理
		super.onCreate();
	}

	/**
	 * Takes commands through the "action" extra: stop only while playing, and start or play-next
	 * are refused while RecordAudioActivity.recordState is 1; a null intent does nothing, not even
	 * the super call.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			String action = intent.getStringExtra("action");
			if ("stopPlay".equals(action)) {
				if (playState == 1) {
					stopPlay();
				}
			} else if ("startPlay".equals(action)) {
				if (RecordAudioActivity.recordState != 1) {// 开启录制中禁止播放
					goOnPlay();
				}
			} else if ("playNext".equals(action)) {
				if (RecordAudioActivity.recordState != 1) {// 开启录制中禁止播放
					// play-next reads the list index from "sx"; -1 means none was given and
					// nothing happens.
					int position = intent.getIntExtra("sx", -1);
					if (position != -1) {
						playChooseAudio(position);
						// Posts a boxed Integer, so subscribers to Integer events learn the chosen
						// index.
						EventBus.getDefault().post(new Integer(position));
					}
				}
			}
			super.onStart(intent, startId);
		}
	}

	/**
	 * 设置发送播放声音大小等信息的发送时间
	 * 
	 * @param millisec
	 */
	public void setSendMessageRate(int millisec) {
		// Sleep between progress samples; startPlay resets it to 500 for every type but 4, so a
		// custom rate lasts only through type 4 requests.
		rate = millisec;
	}

	/**
	 * 播放URL
	 * 
	 * @param url
	 *            播放地址
	 * @param playType
	 *            播放类型
	 */
	public void play(String url, int playType) {
		// Every overload goes through isFastDoubleClick first, and that check also records the URL
		// as urlPath.
		if (!isFastDoubleClick(url)) {
			if (url != null) {
				// Cleared so the offset from an earlier request does not carry over.
				seekToTime = 0;
				startPlay(url, null, playType);
			}
		}
	}

	/**
	 * 播放URL
	 * 
	 * @param url
	 *            播放地址
	 * @param playType
	 *            播放类型
	 * @param seekToTime
	 *            播放起始进度
	 */
	public void play(String url, int playType, int seekToTime) {
		if (!isFastDoubleClick(url)) {
			if (url != null) {
				this.seekToTime = seekToTime;
				startPlay(url, null, playType);
			}
		}
	}

	/**
	 * Plays the address as the given item (the older album screen's call).
	 */
	public void play(String url, AudioItem audioItem, int playType) {
		if (!isFastDoubleClick(url)) {
			if (url != null) {
				seekToTime = 0;
				startPlay(url, audioItem, playType);
			}
		}
	}

	/**
	 * 播放URL
	 * 
	 * @param audioItem
	 *            播放对象
	 * @param playType
	 *            播放类型
	 */
	public void play(Audio audio, int playType) {
		// Converts the Audio and takes the same path as an AudioItem request.
		play(AudioItem.from(audio), playType);
	}

	public void play(AudioItem audioItem, int playType) {
		// A null item or missing URL is ignored without any event.
		if (audioItem != null && audioItem.getUrl() != null) {
			if (!isFastDoubleClick(audioItem.getUrl())) {
				seekToTime = 0;
				startPlay(audioItem.getUrl(), audioItem, playType);
			}
		}
	}

	/**
	 * 播放URL
	 * 
	 * @param audioItem
	 *            播放对象
	 * @param playType
	 *            播放类型
	 * @param seekToTime
	 *            播放起始进度
	 */
	public void play(AudioItem audioItem, int playType, int seekToTime) {
		if (audioItem != null && audioItem.getUrl() != null) {
			if (!isFastDoubleClick(audioItem.getUrl())) {
				this.seekToTime = seekToTime;
				startPlay(audioItem.getUrl(), audioItem, playType);
			}
		}
	}

	/**
	 * Synchronized so two requests, e.g. one from the UI and one from onError, cannot rebuild the
	 * player at the same time.
	 */
	private synchronized void startPlay(String updateUrl, AudioItem audioItem,
			int playType) {
		// Items of voice type 1 that are neither purchased nor free are dropped before any state
		// changes.
		if (audioItem != null && audioItem.getVoiceType() == 1
				&& !audioItem.isPurchased() && !audioItem.isFree()) {
			return;
		}

		// AudioPlayService.playType is the old stream's type and the parameter is the new one;
		// e.g. type 0 playing and a type 1 request sets isOverAudioToComment.
		if (playType == 1 || playType == 4) {
			if ((AudioPlayService.playType == 0 || AudioPlayService.playType == 3)
					&& playState == 1) {
				isOverAudioToComment = true;
			}
			if (AudioPlayService.playType == 1 && playType == 1) {
				isOverCommentToComment = true;
			}
		}

		if (isBufferEnd) {
			isBufferEnd = false;
		} else {
			startProxy();// 开启代理
			// When the new type is 0 or 3 the return flag is cleared first, so stopping a type 1
			// stream does not reopen the old audio.
			if (playState == 1) {
				if (playType == 0 || playType == 3) {
					isOverAudioToComment = false;
				}
				stopPlay();
			}
			// Each request gets a new player; the error and prepared listeners are attached only
			// after the data source is set.
			if (player != null) {
				player.release();
				player = null;
			}
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnInfoListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			if (player != null) {
				if (updateUrl != null) {
					if (playType != 4) {
						setSendMessageRate(500);
					}
					String audio_path = null;
					// For types 0 and 3 a cached copy is looked up by voice id; a hit is played
					// from its stored path.
					if ((playType == 3 || playType == 0) && audioItem != null) {
						// 需要获取缓存文件的地址
						AudioCache cacheUtil = new AudioCache(this);
						AudioItem item = cacheUtil
								.getAudio((int) audioItem.getVoiceId());
						if (item != null) {
							audio_path = item.getUrl();
						}
					}
					// The offline check runs only without a cached path and only for types 0, 1
					// and 5; e.g. type 3 with no cache still tries to play offline.
					if (audio_path == null && !NetworkUtil2.isNetworkAvailable(this)
							&& (playType == 0 || playType == 1 || playType == 5)) {
						ToastUtil.show(AudioPlayService.this, "网络异常，播放失败");
					} else {
						audioManager.requestAudioFocus(
								audioFocusChangeListener,
								AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN);
						bufferingProgress = 0;
						isCancelBuffer = false;
						playError = false;
						oldPercent = 0;
						// State 0 marks preparing; a stopPlay during this only sets
						// isCancelBuffer.
						playState = 0;
						AudioPlayService.playType = playType;
						try {
							player.reset();
							if (audio_path == null) {
								// The proxy is used only in proxy modes 1 and 2 when it started,
								// and only types 0, 1 and 5 are rewritten; other types go direct
								// even then.
								if (AppConfig.proxyMode == 1
										|| AppConfig.proxyMode == 2) {
									if (proxy != null) {
										String proxyUrl = updateUrl;
										if (AudioPlayService.playType == 0
												|| AudioPlayService.playType == 1
												|| AudioPlayService.playType == 5) {
											proxyUrl = proxy
													.getProxyUrl(updateUrl);
										}
										Logger2.log("定向流量" + proxyUrl);
										player.setDataSource(proxyUrl);
									} else {
										player.setDataSource(updateUrl);
									}
								} else {
									player.setDataSource(updateUrl);
								}
							} else {
								player.setDataSource(audio_path);
							}
							player.setOnErrorListener(this);
							player.setOnPreparedListener(this);
							// Returns at once; onPrepared or onError follows on the player's
							// callback.
							player.prepareAsync();
							// For types 0 and 3 the item becomes playIngAudio, its progress is
							// saved at seekToTime and one play is counted; a zero voice id skips
							// both.
							if (AudioPlayService.playType == 0
									|| AudioPlayService.playType == 3) {
								if (audioItem != null) {
									AudioPlayService.playIngAudio = audioItem;
									if (audioItem.getVoiceId() != 0) {
										saveAudioPlayendMessage(
												AudioPlayService.playIngAudio,
												seekToTime);
										playCountStatistics(audioItem.getVoiceId(),
												audioItem.getVoiceType());
									}
								}
							} else {
								playedUrlTime = 0;
							}
							// Keeps the requested URL, not the proxy or cache path.
							playIngUrl = updateUrl;
							sendUpdataMessage(
									AudioUpdateEvent.UpdateState.STATE_UPDATA,
									null);
							getPlayPositionFromPlayList();
						} catch (IOException e) {
							if (AudioPlayService.playType == 0
									|| AudioPlayService.playType == 3) {
								AudioPlayService.playIngAudio = audioItem;
							} else {
								AudioPlayService.playIngUrl = null;
							}
							playState = -1;
							// Sent once the state is set: listeners on the main thread read it at once.
							sendUpdataMessage(
									AudioUpdateEvent.UpdateState.ERROR, "播放失败，该声音不存在！");
						} catch (Exception e) {
							if (AudioPlayService.playType == 0
									|| AudioPlayService.playType == 3) {
								AudioPlayService.playIngAudio = audioItem;
							} else {
								AudioPlayService.playIngUrl = null;
							}
							playState = -1;
							sendUpdataMessage(
									AudioUpdateEvent.UpdateState.ERROR, "播放失败，请重试！");
						}
					}
				}
			}
		}
	}

	/**
	 * Pauses rather than stops so goOnPlay can resume the same player; during preparation it only
	 * flags the cancel, and onPrepared then skips starting.
	 */
	public void stopPlay() {
		if (playState != 2) {
			if (playState == 0) {
				isCancelBuffer = true;
			} else {
				playState = 2;
				if (player != null) {
					player.pause();
				}
				// Saves the position into the slot for the current type before the progress thread
				// is paused.
				if (playType == 0 || playType == 3) {
					playedAudioTime = player.getCurrentPosition();
				} else {
					playedUrlTime = player.getCurrentPosition();
				}
				if (progressThread != null) {
					progressThread.suspendThread();
				}
				sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA,
						null);
				if (playType == 0 || playType == 3) {
					if (notificationUtil != null) {
						notificationUtil.show();
					}
				}
				// Stopping a type 1 stream that interrupted an audio, outside a comment-to-comment
				// switch, reopens playIngAudio at its saved position through the application's
				// service reference.
				if (playType == 1 && isOverAudioToComment
						&& !isOverCommentToComment) {
					// 如果评论被打断停止音频之后再次打开评论
					isOverAudioToComment = false;
					if (playIngAudio != null) {
						AppApplication.playService.play(playIngAudio, 0,
								playedAudioTime);
					}
				} else {
					isOverCommentToComment = false;
				}
			}
		}
	}

	/**
	 * Resumes only when not already playing and a player exists, seeking first to the saved slot
	 * for the type.
	 */
	public void goOnPlay() {
		if (playState != 1 && player != null) {
			audioManager.requestAudioFocus(audioFocusChangeListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			if (playType == 0 || playType == 3) {
				player.seekTo(playedAudioTime);
			} else {
				player.seekTo(playedUrlTime);
			}
			player.start();
			playState = 1;
			// Type 1 is left out here, as onPrepared never starts the progress thread for it
			// either.
			if (playType == 0 || playType == 3 || playType == 4
					|| playType == 5) {
				if (progressThread != null) {
					progressThread.resumeThread();
				}
			}
			sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA, null);
			if (playType == 0 || playType == 3) {
				if (notificationUtil != null) {
					notificationUtil.show();
				}
				if (isSingerAudio) {
					// Restarts the countdown with the remaining whole seconds; e.g. 180000 ms
					// total and 60000 played gives 120.
					beginTimer((allDuration - playedAudioTime) / 1000);
				}
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void endPlayAudio() {
		// Returns to idle and clears positions, and a new event object drops any old message; the
		// player itself is not released.
		if (playState == 1) {
			stopPlay();
		}
		playCase = new AudioUpdateEvent();
		bufferingProgress = 0;
		isCancelBuffer = false;
		playError = false;
		oldPercent = 0;
		playState = 0;
		playType = -1;
		playIngAudio = null;
		playedUrlTime = 0;
		playedAudioTime = 0;
		if (notificationUtil != null) {
			notificationUtil.cancel();
		}
	}

	/**
	 * 拖动进度条
	 * 
	 * @param change
	 */
	public void setSeepToPlay(int change) {
		// change is a percent; e.g. 200000 ms and 25 gives 50000, saved as the position, while the
		// seek goes 1000 ms further, to 51000.
		int tempPisition = (player.getDuration() * change / 100);// 计算
		if (playType == 0 || playType == 3) {
			playedAudioTime = tempPisition;
		} else {
			playedUrlTime = tempPisition;
		}
		player.seekTo(tempPisition + 1000);
		this.player.start();
		playState = 1;
		// Only types 0 and 3 resume the progress thread and update the notification and countdown
		// here.
		if (playType == 0 || playType == 3) {
			if (progressThread != null) {// 重拖动条通知线程运行
				progressThread.resumeThread();
			}
		}

		if (playType == 0 || playType == 3) {
			if (notificationUtil != null) {
				notificationUtil.show();
			}
			if (isSingerAudio) {
				beginTimer((allDuration - playedAudioTime) / 1000);
			}
		}
	}

	/**
	 * 波形快进
	 * 
	 * @param pos
	 */
	public void onclickWaveToPlay(int pos) {
		// Seeks to an absolute millisecond position and resumes the thread for any type; saved
		// positions catch up at the next sample.
		player.seekTo(pos);
		this.player.start();
		playState = 1;
		if (progressThread != null) {// 重拖动条通知线程运行
			progressThread.resumeThread();
		}
	}

	/**
	 * One polling thread per service that lasts across tracks; THREAD_STATIC true pauses it and
	 * THREAD_FINISH stays true while the loop should run.
	 */
	class PlayProgressThread extends Thread {
		private boolean THREAD_STATIC = false; // 线程暂停

		private boolean THREAD_FINISH = true; // 线程销毁

		/**
		 * Starts at 1 and is raised each sample; at 5 it saves progress and resets, so every
		 * fourth sample, about every 2 seconds at 500 ms, is saved.
		 */
		private int space = 1;

		public void finishThreak() {
			THREAD_FINISH = false;
		}

		/**
		 * Not synchronized; the pause takes effect after the current sleep.
		 */
		public void suspendThread() {
			THREAD_STATIC = true;
		}

		/**
		 * Synchronized because notify needs the monitor that the loop waits on.
		 */
		public synchronized void resumeThread() {
			THREAD_STATIC = false;
			notify();
		}

		@Override
		public void run() {
			while (THREAD_FINISH) {
				if (playState == 1) {
					// Read once per pass; if that player is released meanwhile, readPosition
					// returns the previous value.
					MediaPlayer current = player;
					if (current != null) {
						if (playType == 0 || playType == 3) {
							playedAudioTime = readPosition(current, playedAudioTime);
							if (allDuration != 0) {
								playProgress = playedAudioTime * 100
										/ allDuration;
							}
							space++;
							if (space % 5 == 0) {
								space = 1;
								saveAudioPlayendMessage(playIngAudio,
										playedAudioTime);
							}
						} else {
							playedUrlTime = readPosition(current, playedUrlTime);
						}
						sendUpdataMessage(
								AudioUpdateEvent.UpdateState.PROGRESS_UPDATA,
								null);
					}
				}
				// Sleeps, then waits while paused; an interrupt is ignored and the loop goes on.
				try {
					Thread.sleep(rate);
					synchronized (this) {
						while (THREAD_STATIC) {
							// 线程暂停
							wait();
						}
					}
				} catch (InterruptedException e) {

				}
				super.run();
			}
		}
	}

	/**
	 * If the stop flag was set while preparing, nothing happens and state stays 0; if
	 * AppConfig.playDisabled, state goes to -1 without starting or posting.
	 */
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		if (!isCancelBuffer) {
			if (AppConfig.playDisabled) {
				playState = -1;
			} else {
				playState = 1;

				mediaPlayer.start();
				allDuration = mediaPlayer.getDuration();// 获取音频总时长
				sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA,
						null);
				if (seekToTime > 0) {// 序列化的音频开启播放指定位置
					mediaPlayer.seekTo(seekToTime);
				}
				// The thread is made on the first prepare of type 0, 3, 4 or 5 and only resumed
				// afterwards.
				if (progressThread == null) {
					if (playType == 0 || playType == 3 || playType == 4
							|| playType == 5) {
						progressThread = new PlayProgressThread();
						progressThread.start();
					}
				} else {
					if (playType == 0 || playType == 3 || playType == 4
							|| playType == 5) {
						progressThread.resumeThread();
					}
				}
				if (playType == 0 || playType == 3) {
					if (notificationUtil != null) {
						notificationUtil.show();
					}
					if (isSingerAudio) {
						beginTimer((allDuration - playedAudioTime) / 1000);
					}
				}
			}
		}
	}

	/**
	 * Once 100 has been seen, later callbacks are ignored until startPlay resets oldPercent.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (!(oldPercent == 100)) {
			oldPercent = percent;
			bufferingProgress = percent;
			sendUpdataMessage(AudioUpdateEvent.UpdateState.BUFFER_UPDATA, null);
		}
	}

	/**
	 * Maps rebuffering start and end to states 0 and 1 so screens can show buffering; returning
	 * true marks the info as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			playState = 0;
			sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA, null);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			playState = 1;
			sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA, null);
			break;
		}
		return true;
	}

	/**
	 * Returning true stops MediaPlayer from calling onCompletion afterwards, and playError guards
	 * it as well; codes not listed keep the default message.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String msg = "播放失败,请重试!";
		playError = true;
		switch (what) {
		case -110:
			// 时间超时，提示重试
			msg = "播放失败!";
			break;
		case -1004:
			msg = "播放失败!";
			break;
		case 100:
			//the media server has died
			startPlay(urlPath, playIngAudio, playType);
			return true;
		case -1007:
			msg = "播放异常!";
			break;
		case -1010:
			msg = "抱歉，该格式暂不支持播放!";
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			msg = "播放失败,文件不存在或者不支持播放!";
			break;
		}
		playState = -1;
		// 用户提醒播放失败(弹出提示框)
		sendUpdataMessage(AudioUpdateEvent.UpdateState.ERROR, msg);
		if (notificationUtil != null) {
			notificationUtil.cancel();
		}
		return true;
	}

	/**
	 * Skipped entirely after an error; otherwise marks the end, pauses the progress thread and
	 * resets progress.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!playError) {
			playState = 3;
			
			if(isSingerAudio  && (playType == 0 || playType == 3)){
				isSingerAudio=false;
				isEndSingerAudio=true;
			}
			if (progressThread != null) {
				progressThread.suspendThread();
			}
			if (!playError) {
				playProgress = 0;
				sendUpdataMessage(AudioUpdateEvent.UpdateState.STATE_UPDATA,
						null);
			}
			// For types 1, 4 and 5 a pending return reopens playIngAudio at playedAudioTime and
			// sets isOverComment so the advance below is skipped.
			if (playType == 1 || playType == 4 || playType == 5) {
				playedUrlTime = 0;
				if (playIngAudio != null) {
					if (isOverAudioToComment) {
						isOverComment = true;
						isOverAudioToComment = false;
						AppApplication.playService
								.play(playIngAudio, 0, playedAudioTime);
					}
				}
			} else {
				if (playType == 0 || playType == 3) {
					playedAudioTime = 0;
				}
			}

			// Advances only for types 0 and 3, with the list non-empty, auto-play on and no return
			// pending; e.g. index 2 of 3 items is the last and stops. The else branch clears
			// isOverComment.
			if (!playList.isEmpty() && is_auto_play_next && !isOverComment) {
				if (playType == 0 || playType == 3) {
					if (playing_sequence_playlist + 1 < playList.size()) {
						playing_sequence_playlist++;
						play(playList.get(playing_sequence_playlist), 0);
					}
				}
			} else {
				isOverComment = false;// 将控制评论播放列表播完的标记重置
			}
			if (notificationUtil != null) {
				notificationUtil.cancel();
			}
		}

	}

	/**
	 * 选择对应item播放声音
	 * 
	 * @param position
	 */
	private void playChooseAudio(int position) {
		// Clears the return flag before stopping so stopPlay does not reopen the interrupted
		// audio; positions past the list end are ignored.
		if (playState == 1) {
			isOverAudioToComment = false;
			stopPlay();
		}
		if (playList.size() > 0 && position < playList.size()) {
			play(playList.get(position), 0);
		}
	}

	/**
	 * Hands bound clients the running instance so they call its methods directly.
	 */
	public class PlayServiceBinder extends Binder implements IBinder {
		public AudioPlayService getService() {
			return AudioPlayService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		owerBinder = new PlayServiceBinder();
		return owerBinder;
	}

	/**
	 * First item matching both voice id and category sets the index; no match leaves it unchanged.
	 */
	private void getPlayPositionFromPlayList() {
		if (playList.isEmpty() || playIngAudio == null
				|| (playType != 0 && playType != 3)) {
			return;
		}
		// 根据播放音频信息获取在播放列表的位置
		int index = 0;
		for (AudioItem item : playList) {
			if (item.getVoiceId() == playIngAudio.getVoiceId()
					&& item.getCategory() == playIngAudio.getCategory()) {
				playing_sequence_playlist = index;
				break;
			}
			index++;
		}

	}

	/**
	 * 来电监听
	 * 
	 */
	private class PhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 播放器处于播放状态
				if(playState==0||playState==1){
					stopPlay();
					suspendPlay=true;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 播放器处于播放状态
				if(playState==0||playState==1){
					stopPlay();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//播放器处于暂停状态
				if(playState==2&&suspendPlay){
					suspendPlay=false;
					goOnPlay();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * Ticks every second while it is still the current threadShow; onDestroy sets that to null,
	 * ending the loop after the next sleep.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (threadShow == this) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built with the service on the thread that creates it, so countdown updates are handled
	 * there, not on the ticking thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Posts the formatted time on each tick while above zero; the count itself is
				// frozen while isSingerAudio is set and no type 0 or 3 item is playing.
				if (remainingTime > 0) {
					if(!isSingerAudio){
						remainingTime--;
					}else{
						if(playIngAudio!=null&&(playType == 0 || playType == 3)){
							if(playState==1){
								remainingTime--;
							}
						}
					}
					EventBus.getDefault().post(new RefreshEvent(TimeUtil.formatTime(remainingTime)));
				}
				break;
			}
		}
	};

	private volatile ThreadShow threadShow;// 独立启动一个倒计时并且触发更新ui

	public void beginTimer(int totalTime) {// 用于开始倒计时的接口
		// A repeat call with the same total while counting is ignored; e.g. beginTimer(120) twice
		// keeps counting, but after reaching zero it restarts at 120.
		if (AudioPlayService.totalTime != totalTime || remainingTime == 0) {
			AudioPlayService.totalTime = totalTime;
			remainingTime = totalTime;
			// Only one ticking thread is started per service; it runs until the service is
			// destroyed and later timers reuse it.
			if (threadShow == null) {
				threadShow = new ThreadShow();
				new Thread(threadShow).start();
			}
		}
	}

	private long lastClickTime;

	/**
	 * Null is always rejected; within 500 ms of the last accepted request, a different URL is
	 * rejected while preparing, e.g. A at t and B at t+200 fails, B at t+600 passes.
	 */
	private boolean isFastDoubleClick(String url) {
		if (url == null) {
			return true;
		}
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			// 短时间内请求不同地址且正在缓冲时视为重复点击
			if (!urlPath.equals(url) && playState == 0) {
				return true;
			}
		}
		lastClickTime = time;
		urlPath = url;
		return false;
	}

	/**
	 * 发送信息
	 * 
	 * @param state
	 */
	private synchronized void sendUpdataMessage(
			AudioUpdateEvent.UpdateState state, String msg) {
		if (msg != null) {
			playCase.setMessage(msg);
		}
		playCase.setPosition(playing_sequence_playlist);
		playCase.setState(state);
		EventBus.getDefault().post(playCase);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Saves progress first, while playIngAudio and playType still hold the last stream; each
	 * release step has its own try so one failure does not block the rest.
	 */
	@Override
	public void onDestroy() {
		// 保存音频播放结束时的消息
		saveAudioPlayendMessage(AudioPlayService.playIngAudio,
				playedAudioTime);

		if (notificationUtil != null) {
			notificationUtil.cancel();
		}
		if (telephonyManager != null) {
			try {
				telephonyManager.listen(phoneListener,
						PhoneStateListener.LISTEN_NONE);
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
				// Resumed before being told to finish so a paused thread wakes, sees the loop flag
				// cleared and exits.
				if (progressThread != null) {
					progressThread.resumeThread();
					progressThread.finishThreak();
					progressThread = null;
				}
			}
		} catch (Exception e) {

		}
		threadShow = null;
		super.onDestroy();
	}

	/**
	 * Sends a play request over SocketManager, then writes playIngAudio's count plus one into each
	 * local store that holds the record; e.g. a count of 7 is stored as "8".
	 */
	private void playCountStatistics(long voiceId, long voiceType) {
		PlayReq req = new PlayReq.Builder()
				.userId(AppApplication.userInfo.getUserId()).voiceId(voiceId)
				.voiceType(AudioPlayService.playIngAudio.getVoiceType()).build();
		SocketManager.getInstance(this).sendRequest(
				-268046318, req.toByteArray(),
				null);
		PublishedVoiceDao dao = new PublishedVoiceDao(
				this);
		if (dao.exists(AppApplication.userInfo.getUserId(), voiceId,
				voiceType)) {
			String[] columns = { "playCount" };
			String[] values = { (AudioPlayService.playIngAudio.getPlayCount() + 1)
					+ "" };
			dao.update(AppApplication.userInfo.getUserId(), voiceId, voiceType, columns, values);
		}

		CommentPlayCountDao commentPlayCountDao = new CommentPlayCountDao(
				this);
		if (commentPlayCountDao.exists(AppApplication.userInfo.getUserId(), voiceId)) {
			String[] columns = { "playCount" };
			String[] values = { (AudioPlayService.playIngAudio.getPlayCount() + 1)
					+ "" };
			commentPlayCountDao.update(AppApplication.userInfo.getUserId(), voiceId, columns,
					values);
		}

		AudioCache audioCache = new AudioCache(this);
		if (audioCache.exists(voiceId, AudioPlayService.playIngAudio.getVoiceType())) {
			String[] columns = { "play_count" };
			String[] values = { (AudioPlayService.playIngAudio.getPlayCount() + 1)
					+ "" };
			audioCache.update(voiceId, AudioPlayService.playIngAudio.getVoiceType(), columns,
					values);
		}
	}

	/**
	 * 开启代理服务器
	 */
	private void startProxy() {
		if (AppConfig.proxyMode == 1 ||
				AppConfig.proxyMode == 2) {
			// The proxy is built once; a failed start is printed and the object dropped, so
			// later calls try to start it again.
			if (proxy == null) {
				proxy = new ProxyServer();
				try {
					proxy.start();
				} catch (IOException e) {
					e.printStackTrace();
					proxy = null;
				}
			}
		}
	}

	/**
	 * getCurrentPosition throws IllegalStateException on a released or unprepared player, and the
	 * caller's last value is kept.
	 */
	private int readPosition(MediaPlayer mp, int fallback) {
		try {
			return mp.getCurrentPosition();
		} catch (IllegalStateException e) {
			return fallback;
		}
	}

	/**
	 * Saves only for types 0 and 3 with a nonzero voice id, position and duration, so a start at
	 * offset 0 saves nothing; the list index is refreshed first.
	 */
	private void saveAudioPlayendMessage(AudioItem audioItem,
	int playeAudioTime) {
		if ((playType == 0 || playType == 3) && audioItem != null) {
			if (audioItem.getVoiceId() != 0) {
				// 保存音频的id,音频的播放进度，播放音频列表的id
				if (playeAudioTime != 0) {
					if (allDuration != 0) {
						getPlayPositionFromPlayList();
						new LocalAudioLoader(this).savePlayProgress(audioItem,
								playeAudioTime);
					}
				}
			}
		}
	}

	/**
	 * 音频焦点状态改变监听
	 * 
	 */
	private class OwerOnAudioFocusChangeListener implements
			AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Brief loss pauses and marks loseFocusStop, gain resumes only a marked pause, and
			// permanent loss pauses without marking so playback stays paused.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:// 重新获得焦点,
				// 暂停的时候失去焦点播放焦点重新获得自动恢复播放
				if (playState == 2 && loseFocusStop) {
					goOnPlay();
					loseFocusStop = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// 暂时短暂失去焦点
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (playState == 0 || playState == 1) {
					stopPlay();
					loseFocusStop = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:// 长期失去焦点
				if (playState == 0 || playState == 1) {
					stopPlay();
				}
				break;
			}
		}
	}
}
