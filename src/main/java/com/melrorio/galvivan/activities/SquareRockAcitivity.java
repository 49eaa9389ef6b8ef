/*
 * Screen that fetches and plays an audio clip when the rock button is tapped, with a shake
 * animation and sound effect. onCreate wires the views, a SoundPool whose sounds load on a
 * separate thread, and a ShakeDetector that reports to SquareRockShakeListener. The rock button
 * calls startRocking, which animates, plays a sound, loads audio on the shared thread pool and
 * posts a delayed step on the handler. Playback runs in the application's AudioPlayService, whose
 * broadcasts reach PlayStateReceiver and drive the seek bar, time text and play button. The
 * detector listens only between onResume and onPause.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.sensor.ShakeDetector;
import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.utils.AppManager;
import com.galvivan.library.util.DensityUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.library.util.ToastUtil;

import java.util.HashMap;

// 方块才俊界面
public class SquareRockAcitivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	// 音效池
	SoundPool soundPool;
	/**
	 * Created with the activity so startRocking can post its delayed step; the handler keeps a
	 * reference to this activity.
	 */
	Handler handler = new SquareRockHandler(this);
	// 左右摇摆的音效流字典
	HashMap soundMap = new HashMap();
	//手机震动器
	Vibrator vibrator;
	// 按钮-喜欢
	Button likeButton;
	// 播放暂停按钮
	private Button pausePlayButton;
	//跑马灯标题控件
	TextView marqueeText;
	//上下摇动 父布局控件
	private RelativeLayout shakeUpLayout, shakeDownLayout;
	/**
	 * Stays disabled until a "start" broadcast or a resumed play enables it, so the user cannot
	 * seek before audio is playing.
	 */
	private SeekBar progressBar;
	//播放时间 指示
	TextView rightTimeText;
	private TextView leftTimeText;
	/**
	 * 音频播放服务
	 */
	AudioPlayService playService;
	/**
	 * 当前播放音频对象
	 */
	AudioItem currentAudio;
	private AppApplication app;
	/**
	 * 对应播放模式择接收器 刷新UI
	 */
	private PlayStateReceiver receiver;
	/**
	 * 播放按钮的 旋转动画
	 */
	private Animation rotateAnimation;

	/**
	 * True while the user drags the seek bar, so PlayStateReceiver does not overwrite the thumb
	 * mid-drag.
	 */
	private boolean seeking = false;
	/**
	 * Paused and resumed with the activity's visibility and nulled in onDestroy, so null checks
	 * guard every later use.
	 */
	ShakeDetector player = null;
	/**
	 * Created lazily by loadCurrentAudio and reused for later loads.
	 */
	NetworkHelper loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_rock);
		app = (AppApplication) getApplication();
		// The service belongs to the application, so playback is shared with other screens and
		// onDestroy stops it there.
		playService = app.playService;
		initRotateAnimation();

		registerPlayStateReceiver();
		// 调用系统服务 震动
		vibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		shakeUpLayout = findViewById(R.id.shakeImgUp);
		shakeDownLayout = findViewById(R.id.shakeImgDown);
		marqueeText = findViewById(R.id.tv_marquee);
		progressBar = findViewById(R.id.sb_progressbar);
		rightTimeText = findViewById(R.id.tv_time_right);
		leftTimeText = findViewById(R.id.tv_time_left);
		progressBar.setOnSeekBarChangeListener(this);
		// The bar only becomes usable once playback has started.
		progressBar.setEnabled(false);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		pausePlayButton = findViewById(R.id.bt_pause_play);
		likeButton = findViewById(R.id.bt_like);
		likeButton.setOnClickListener(this);
		findViewById(R.id.bt_rock).setOnClickListener(this);
		pausePlayButton.setOnClickListener(this);
		initSoundPool();
		
		player = new ShakeDetector(this);
		player.setOnShakeListener(new SquareRockShakeListener(this));
	}

	protected void startRocking() {
		// 开始摇动
		playShakeAnimation();
		// Stops shake detection so further shakes during the 1000 ms sequence do not start another
		// round; the delayed runnable posted below runs after it.
		player.stop();
		// Plays the sound stored under key 2 in soundMap at 1.2x speed, full volume on both
		// channels, with no loop.
		soundPool.play((Integer) soundMap.get(2), 1, 1, 0, 0, 1.2f);
		loadCurrentAudio();
		// 1000 ms equals the full shake animation: two 500 ms translations, the second offset by
		// 500 ms.
		handler.postDelayed(new SquareRockDelayRunnable(this), 1000);
	}

	/**
	 * 初始化 播放 旋转 动画
	 */
	private void initRotateAnimation() {
		rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.playaudio_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the buffering spinner at a constant speed instead of easing
		// in and out.
		rotateAnimation.setInterpolator(lin);
	}

	/**
	 * 加载当前播放音频
	 */
	protected void loadCurrentAudio() {
		if(loadingDialog == null){
			loadingDialog = new NetworkHelper(this);
		}
		// The load task runs on the shared thread pool rather than the main thread.
		AppManager.getInstance().getThreadPool().execute(new SquareRockLoadTask(this));
	}

	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_back:
			finish();
			break;
		case R.id.bt_rock:
			startRocking();
			break;
		case R.id.bt_pause_play:
			// With no audio loaded yet the button disables itself instead of toggling.
			if (currentAudio == null) {
				pausePlayButton.setEnabled(false);
			} else {
				pausePlayButton.setEnabled(true);
				togglePlayPause();
			}
			break;
		case R.id.bt_like:
			if (currentAudio == null) {
				likeButton.setEnabled(false);
			} else {
				likeButton.setEnabled(true);
				Intent intent = new Intent();
				// Only the uploader's user id is set; the home page receives it in the "user"
				// extra.
				UserInfo user = new UserInfo();
				user.setUserId(currentAudio.getUserId());
				intent.putExtra("user", user);
				intent.setClass(this, UserHomePageActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 初始化 音效池
	 */
	private void initSoundPool() {
		// At most 2 simultaneous streams, played on the system stream; the sounds themselves are
		// loaded by SquareRockSoundThread.
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		new SquareRockSoundThread(this).start();
	}

	/**
	 * 播放动画 （上下摇动）
	 */
	public void playShakeAnimation() {
		// 最上面线条的动画
		AnimationSet upAnimationSet = new AnimationSet(true);
		// Each set below pairs two 500 ms vertical moves of 65 dp (converted to pixels), the
		// second starting at 500 ms, so one shake lasts 1000 ms.
		TranslateAnimation upTop = new TranslateAnimation(0, 0, 0,
				-DensityUtil.dip2px(this, 65));
		upTop.setDuration(500);
		TranslateAnimation upBottom = new TranslateAnimation(0, 0,
				0, DensityUtil.dip2px(this, 65));
		upBottom.setDuration(500);
		upBottom.setStartOffset(500);
		upAnimationSet.addAnimation(upTop);
		upAnimationSet.addAnimation(upBottom);
		shakeUpLayout.startAnimation(upAnimationSet);

		// 最下面线条的动画
		AnimationSet downAnimationSet = new AnimationSet(true);
		TranslateAnimation downTop = new TranslateAnimation(0, 0,
				-DensityUtil.dip2px(this, 65), 0);
		downTop.setDuration(500);
		TranslateAnimation downBottom = new TranslateAnimation(0, 0,
				DensityUtil.dip2px(this, 65), 0);
		downBottom.setDuration(500);
		downBottom.setStartOffset(500);
		downAnimationSet.addAnimation(downTop);
		downAnimationSet.addAnimation(downBottom);
		shakeDownLayout.startAnimation(downAnimationSet);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shake detection is active only while the screen is in the foreground.
		if (player != null)
			player.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player != null){
			player.stop();
			player = null;
		}
		// Leaving the screen ends playback in the shared service.
		app.playService.stopPlay();
		if (soundPool != null) {
			soundPool.release();
		}
		// Unregistering here pairs with the registration in onCreate.
		unregisterPlayStateReceiver();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null)
			player.stop();
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Hands the bar's position to the service; the receiver fills the bar as a 0–100
		// percentage of the track.
		playService.setSeepToPlay(seekBar.getProgress());
		seeking = false;
	}

	/**
	 * 切换播放暂停
	 */
	private void togglePlayPause() {
		// A playState of 1 is treated as playing, so this branch stops and shows the play icon;
		// any other state resumes.
		if (AudioPlayService.playState == 1) {
			pausePlayButton.setBackgroundResource(R.drawable.icon_squarerock_play);
			progressBar.setEnabled(false);
			playService.stopPlay();
		} else {
			progressBar.setEnabled(true);
			pausePlayButton.setBackgroundResource(R.drawable.icon_squarerock_pause);
			playService.goOnPlay();
		}
	}

	// 注册广播接收器
	private void registerPlayStateReceiver() {
		// The null check prevents registering the same receiver twice.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.melrorio.galvivan.playstate");
			receiver = new PlayStateReceiver();
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 转换秒数为 标准时间串
	 * 
	 * @return 返回标准 表达式 "00:00" 或"00:00:00"
	 */
	final String formatTime(int timeMs) {
		// Despite the parameter name, the value is in seconds; the receiver divides milliseconds
		// by 1000 first. Example: 3725 gives 1 h, 2 min, 5 s, so "01:02:05"; 125 gives "02:05".
		int totalSeconds = timeMs;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		if (timeMs >= 3600) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}

	}

	// 获取播放状态 接受器
	public class PlayStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int playPosition = intent.getIntExtra("playPosition", 0);
			int total = intent.getIntExtra("total", 0);
			boolean isSquarePlay = AudioPlayService.playType == 1;
			// Skipping zero values avoids dividing by zero and ignores empty updates; the seeking
			// check leaves the bar alone while it is being dragged.
			if (total != 0 && playPosition != 0 && !seeking) {
				// Integer percentage of the track played, e.g. 30000 ms of 120000 ms gives 25.
				int progress = playPosition * 100 / total;
				//判断是广场播放音频
				if (isSquarePlay) {
					// The UI moves only when the service is playing square audio (playType 1) and
					// is in the playing state.
					if (isSquarePlay && AudioPlayService.playState == 1) {
						progressBar.setProgress(progress);
						currentAudio.setPlayPosition(playPosition);
						leftTimeText.setText(formatTime(playPosition / 1000) + "");
					}
				}
			}
			// 判断是 首播缓冲百分比
			int currentProgress = intent.getIntExtra("currentProgress", 0);
			// Buffered percentage is applied as secondary progress only when a clip is set and the
			// service's playType is 0.
			if (progressBar != null && currentProgress != 0 && AudioPlayService.playIngAudio != null && AudioPlayService.playType == 0) {
				progressBar.setSecondaryProgress(currentProgress);
			}
			
			String playState = intent.getStringExtra("playState");
			int playType = intent.getIntExtra("playType",-1);
			// State changes are ignored unless the service's play type is square playback.
			if (playState != null && isSquarePlay) {
				if (playState.equals("start") && AudioPlayService.playType == 1) {
					pausePlayButton.clearAnimation();
					pausePlayButton.setEnabled(true);
					progressBar.setEnabled(true);
					pausePlayButton.setBackgroundResource(R.drawable.icon_squarerock_pause);
				}else if(playState.equals("error") && playType == 1){
					String type = intent.getStringExtra("cause");
					if(type != null && type.length() > 0){
						ToastUtil.show(SquareRockAcitivity.this, type);
					}
					progressBar.setEnabled(false);
					pausePlayButton.setEnabled(true);
					pausePlayButton.clearAnimation();
					pausePlayButton.setBackgroundResource(R.drawable.icon_squarerock_play);
				}else if (playState.equals("buffering")) {
					// While buffering, the button shows a spinning wait icon and is disabled until
					// "start", "error" or "over" clears it.
					pausePlayButton.setBackgroundResource(R.drawable.audiolist_playaudi_wait_big);
					pausePlayButton.startAnimation(rotateAnimation);
					pausePlayButton.setEnabled(false);
				} else if (playState.equals("over")) {
					pausePlayButton.setBackgroundResource(R.drawable.icon_squarerock_play);
					pausePlayButton.clearAnimation();
					progressBar.setProgress(0);
					progressBar.setEnabled(false);
					pausePlayButton.setEnabled(true);
				}
			}
		}
	}
	// 销毁广播接收器
	public void unregisterPlayStateReceiver() {
		// Exceptions from unregistering are swallowed; clearing the field lets
		// registerPlayStateReceiver register again.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
		}
	}
}
