/*
 * Records audio to an MP3 file plus a side PCM file, and lets the user preview, re-record, keep or
 * publish the result. The static recordState (0 ready, 1 recording, 2 stopped) and the local
 * playState drive what the record and listen buttons do, and recordDuration is parsed from the
 * chronometer's text when recording stops. Chronometer ticks enforce the length limit and, at 10 s
 * and 150 s, stop PCM capture and start converting the PCM file on a background thread. A
 * broadcast receiver feeds playback position and total length into the waveform scroll state,
 * which updateWaveform eases or flings a step on every drawn frame.
 */
package com.galvivan.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Square;
import com.galvivan.customview.WaveformRecordView;
import com.galvivan.entity.GroupInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.BasicUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录制音频页面
 */
public class RecordAudioActivity extends Activity implements View.OnClickListener,
		WaveformRecordView.RecordListener {
	/** The open recording page, if any; the main page closes it when a publish finishes. */
	public static RecordAudioActivity activityInstance;
	/**
	 * Request code used when opening the publish screen; onActivityResult does nothing with it
	 * beyond the superclass call.
	 */
	private final int publishRequestCode = 100;
	private final int progressMessage = 101;
	private Button backButton, chooseButton;
	TextView durationText;
	private Button recordButton;
	private Button rerecordButton;
	private Button listenButton;
	private Chronometer chronometer;
	private Button publishButton;
	private Long recordDuration; // 录音时长
	
	Dialog savePopup;
	

	private Intent intent;
	private AppApplication application;

	private String audioPath = null;
	public static int recordState = 0; // 0 准备；1，正在录音；2，录音完毕 (read by AudioPlayService)
	private AudioPlayService playService;
	private int playState = 0; // / 0：播放器准备;1：播放器播放中;2：播放器暂停中;
	private final int unusedMessage = 110;

	// 录音
	private Mp3Recorder recorder;
	private PlayStateReceiver playStateReceiver = null;

	/**
	 * 600000 ms, which is ten minutes; each chronometer tick compares elapsedMillis against it.
	 */
	private Long maxDuration = 600000l;
	private final int limitMessage = 100;
	/**
	 * Milliseconds parsed from the chronometer text on each tick; also decides whether PCM capture
	 * is turned back on when a stopped recording is resumed.
	 */
	Long elapsedMillis = 0l;
	boolean timeLimitReached = false;
	private GroupInfo circle;
	private Serializable topic;
	private Square square;

	private SharedPreferences prefs;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Not assigned in this class; passed unchanged to the publish screen as the "pcmResult" extra.
	 */
	String pcmResult;
	String resultText;
	WaveformRecordView waveformView;

	String pcmPath; // /录音时的PCM文件路径
	
	/**
	 * Sets the layout, takes a screen-bright wake lock, shows the one-time guide, binds views,
	 * reads the optional circle, topic and square extras, creates the recorder, registers the
	 * playback receiver and creates the handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.recordaudio_main);
		// Kept in the static field until onDestroy clears it, and only if it still points to this
		// instance.
		activityInstance = this;
		recordState = 0;
		// Held for the whole time the page is in the foreground; onPause releases it and onResume
		// takes a new one.
		PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"XYTEST");
		wakeLock.acquire();

		prefs = getSharedPreferences("galvivan", Activity.MODE_PRIVATE);

		// The guide dialog is shown only while this preference flag is false; showGuideDialog sets
		// it to true.
		boolean initialized = prefs.getBoolean("RecordAudioActivity", false);
		if (!initialized) {
			showGuideDialog();
		}
		initViews();

		intent = getIntent();
		circle = (GroupInfo) intent.getSerializableExtra("circle");
		topic = intent.getSerializableExtra("topic");
		square = (Square) intent.getSerializableExtra("square");
		// One recorder per page; startRecording, stopRecording and reRecord all use this instance.
		recorder = new Mp3Recorder();
		registerPlayStateReceiver();
		// PlayStateReceiver checks handler for null before it sends a progress message.
		handler = new MessageHandler(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds every button and the waveform to this activity as listener, resets the chronometer
	 * base to now, and takes the shared play service from the application object.
	 */
	private void initViews() {
		rerecordButton = findViewById(R.id.btn_rerecord);
		rerecordButton.setOnClickListener(this);
		listenButton = findViewById(R.id.btn_listenplay);
		listenButton.setOnClickListener(this);
		chronometer = findViewById(R.id.chronometer1);

		waveformView = findViewById(R.id.mWaveformView);
		waveformView.setListener(this);

		recordButton = findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
		backButton = findViewById(R.id.btn_recordaudioback);
		backButton.setOnClickListener(this);
		publishButton = findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.setOnChronometerTickListener(new ChronoTickListener());
		chooseButton = findViewById(R.id.btn_nativeaudiochoose);
		chooseButton.setOnClickListener(this);
		durationText = findViewById(R.id.tv_playtime);
		application = (AppApplication) getApplication();
		playService = application.playService;
	}

	/**
	 * Shows a full-screen guide overlay that a tap on the overlay or outside it dismisses.
	 */
	private void showGuideDialog() {
		@SuppressLint("InflateParams")
		View moving_view = View.inflate(RecordAudioActivity.this,
				R.layout.point_recordaudio, null);

		final Dialog dialog1 = new Dialog(this, R.style.matte_guide_dialog);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		para.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.CENTER_IN_PARENT);
		dialog1.setContentView(moving_view, para);
		dialog1.setCanceledOnTouchOutside(true);

		moving_view.setOnClickListener(new GuideDismissListener(
				RecordAudioActivity.this, dialog1));

		// The flag is committed before the dialog is shown, so the guide appears at most once even
		// if the page is closed while it is open.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("RecordAudioActivity", true);
		editor.commit();
		dialog1.show();
	}

	/**
	 * Routes each button to its action; the record and listen buttons toggle on the current
	 * recordState and playState.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nativeaudiochoose://选择手机中的音频
			// Forwards only the context extras that were present, so the chooser screen gets the
			// same circle, topic or square.
			intent = new Intent();
			if (circle != null)
				intent.putExtra("circle", circle);
			if (topic != null)
				intent.putExtra("topic", topic);
			if (square != null)
				intent.putExtra("square", square);
			intent.setClass(RecordAudioActivity.this, NativeAudioShowActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_recordaudioback:
			// Stops an active recording first, so recordDuration is set before the length check
			// below.
			if (recordState == 1) {// /正在录音
				stopRecording();
			}
			// Recordings under 5000 ms are deleted silently; longer ones make the user choose
			// through the save dialog.
			if (audioPath != null) {
				if (recordDuration < 5000) {// /录制的音频时长小于5秒
					deleteRecordedFiles();
					this.finish();
					this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				} else {
					showSaveDialog();// 显示保存音频的Dialog
				}
			} else {// /没有音频文件
				this.finish();
				this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
			}
			break;
		case R.id.btn_record:// /开始录音
			// After the time limit the button only shows a toast; reRecord is the only path in
			// this class that clears the flag.
			if (timeLimitReached) {
				ToastUtil.showToast(RecordAudioActivity.this,
						"已达到录音时间限制");
			} else {
				// States 0 and 2 both start recording: 0 begins a new file, 2 continues the
				// stopped one.
				switch (recordState) {
				case 0:// /准备中
				case 2:// /录音完毕
					startRecording();
					break;
				case 1:// /正在录制
					stopRecording();
					break;
				default:
					break;
				}
			}
			break;
		case R.id.btn_listenplay:// /试听录音的音频文件
			// Stop sets playState to 2, so the next press resumes through goOnPlay instead of
			// restarting from zero.
			switch (playState) {
			case 0:// /准备中
			case 2:// /播放完毕或者暂停
				startPlayback();
				break;
			case 1:// /正在播放
				stopPlayback();
				break;
			default:
				break;
			}
			break;
		case R.id.btn_rerecord:
			reRecord();
			break;
		case R.id.btn_publish:
			// Publishing needs a recording of at least 5000 ms; shorter recordings only get a
			// toast.
			if (audioPath != null) {
				if (recordDuration < 5000) {
					ToastUtil.showToast(RecordAudioActivity.this,
							"录音时间不能少于5秒");
				} else {
					// The publish screen receives both file paths, the duration in milliseconds
					// and any context extras.
					intent = new Intent();
					intent.putExtra("pcmPath", pcmPath);// /录音时的pcm格式文件的路径
					intent.putExtra("pcmResult", pcmResult);
					intent.putExtra("audioPath", audioPath);
					intent.putExtra("audioTime", recordDuration);
					if (circle != null)
						intent.putExtra("circle", circle);
					if (topic != null)
						intent.putExtra("topic", topic);
					if (square != null)
						intent.putExtra("square", square);
					intent.setClass(RecordAudioActivity.this, AudioSendPublishActivity.class);
					startActivityForResult(intent, publishRequestCode);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示保存音频的Dialog
	 */
	private void  showSaveDialog() {
		// The dialog and its three listeners are built once and reused on later back presses.
		if (savePopup == null){
			View moving_view = LayoutInflater.from(RecordAudioActivity.this).inflate(
					R.layout.popwin_recordaudio_savaback, null);

			savePopup = new Dialog(this, R.style.transparentFrameWindowStyle);
			savePopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			savePopup.setContentView(moving_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			savePopup.setCanceledOnTouchOutside(true);
			
			
			Button cancelButton = moving_view.findViewById(R.id.btn_cancel);
			Button saveAudioButton = moving_view.findViewById(R.id.btn_saveaudio);
			Button backButton = moving_view
					.findViewById(R.id.btn_goonback);
			cancelButton.setOnClickListener(new CancelSaveListener(RecordAudioActivity.this));
			saveAudioButton.setOnClickListener(new SaveAudioListener(RecordAudioActivity.this));
			backButton.setOnClickListener(new GoOnBackListener(RecordAudioActivity.this));
		}
		savePopup.show();
	}

	/**
	 * 删除录音时创建的文件
	 */
	final void deleteRecordedFiles() {
		// The PCM file is only deleted when an MP3 path exists, since both names are created
		// together by createFileNames.
		if (audioPath != null) {
			File file = new File(audioPath);
			if (file.exists()) {
				file.delete();
			}
			if (pcmPath != null) {
				File pcmFile = new File(pcmPath);
				if (pcmFile.exists()) {
					pcmFile.delete();
				}
			}
		}
	}

	/**
	 * 开始录音
	 */
	private void startRecording() {
		// Stops any playback, takes fresh file names only from state 0, starts the recorder, then
		// sets the chronometer and UI for a new or continued take.
		if (timeLimitReached) {
			ToastUtil.showToast(RecordAudioActivity.this,
					"录音时间已达上限,无法再继续录音！");
		} else {
			// //检查是否正在播放，停止播放
			if (AudioPlayService.playState == 1) {
				// Playback is stopped first so the preview does not play while recording.
				playService.stopPlay();
			}

			/** 开始录制音频文件 */
			if (recordState == 0) {// /准备中
				// /删除以前的录制结果
				deleteRecordedFiles();
				// Also sets pcmPath as a side effect, so audioPath and pcmPath always share one
				// timestamped stem.
				audioPath = createFileNames();// 录制音频文件路径
			}
			try {
				recorder.startRecording(audioPath, RecordAudioActivity.this,
						pcmPath);
				recording = true;
			} catch (IOException e) {
				// On failure a new take's path is dropped so back and publish treat the page as
				// having no file; a continued take keeps its old path.
				if (recordState == 0) {
					audioPath = null;
				}
				ToastUtil.showToast(RecordAudioActivity.this, "录音失败");
				return;
			}
			// UI switches to recording mode only after the recorder started successfully.
			setRecordingUi(true);

			// A new take starts the chronometer at zero and turns PCM capture on.
			if (recordState == 0) {// /准备中
				chronometer.setBase(SystemClock.elapsedRealtime());
				chronometer.start();
				// /打开获取PCM文件
				recorder.setGetPCMState(true);
			} else if (recordState == 2) {
				// PCM capture is turned back on only if the earlier take was shorter than 10 s,
				// i.e. before the first conversion point.
				if (elapsedMillis < 10000l)
					recorder.setGetPCMState(true);// /大于10秒，不录制数据
				chronometer.stop();
				// Moving the base back by the stored duration continues the count: with
				// recordDuration 12000 the chronometer shows 00:12 and keeps counting.
				long stopTime = SystemClock.elapsedRealtime() - recordDuration;
				chronometer.setBase(stopTime);
				chronometer.start();
			}

			recordButton
					.setBackgroundResource(R.drawable.btn_recordaudio_stoprecord);
			recordState = 1;// /正在录音

			// Starts the waveform updates 200 ms after recording begins.
			handler.postDelayed(new WaveformUpdater(this), 200);
			playState = 0;
			playPosition = 0;
		}
	}

	/**
	 * 结束录制
	 */
	final void stopRecording() {
		setRecordingUi(false);
		// The chronometer text is read as MM:SS: for "01:05" the duration is 5 × 1000 + 1 × 60000
		// = 65000 ms.
		chronometer.stop();
		// 录音时长
		recordDuration = Long.parseLong(chronometer.getText().toString()
				.split(":")[1])
				* 1000
				+ Long.parseLong(chronometer.getText().toString().split(":")[0])
				* 60000l;
		// A failure to stop the recorder is ignored; the page still moves to state 2.
		try {
			recorder.stopRecording();
			recording = false;
		} catch (IOException e) {
		}
		recordButton
				.setBackgroundResource(R.drawable.btn_recordaudio_startrecord);
		// State 2 lets the next record press continue this take rather than start a new one.
		recordState = 2;
		waveformView.stopListening();
	}

	/**
	 * 重新录制
	 */
	private void reRecord() {
		// Deletes both files, stops preview and the recorder, resets every timing and scroll
		// value, then starts a new take; since recordState is 0, startRecording creates new file
		// names.
		deleteRecordedFiles();// /删除文件
		if (playState == 1) {
			stopPlayback();
		}
		chronometer.stop();
		try {
			recorder.stopRecording();
		} catch (IOException e) {
		}
		recordState = 0;
		elapsedMillis = 0l;
		playState = 0;// /重置播放标志
		// //重置显示
		scrollOffset = 0;
		playPosition = 0;
		totalDuration = 0;
		waveformView.clearWaveform();
		playState = 0;
		// Clearing the limit flag is what lets a new take start after the ten-minute limit was
		// hit.
		timeLimitReached = false;
		startRecording();
	}

	/**
	 * 开始播放，试听
	 */
	private void startPlayback() {
		// The publish button is given its disabled look while previewing; stopPlayback restores
		// it.
		publishButton
				.setBackgroundResource(R.drawable.btn_recordpublish_unclick);// /不可点击样式
		// If the recorder is still capturing, stopping it first sets recordDuration and finishes
		// the file before it is played.
		if (recorder.getRecordState()) {
			stopRecording();
		}
		durationText.setCompoundDrawables(null, null, null, null);

		listenButton.setBackgroundResource(R.drawable.btn_recordlisten_stop);
		// From state 0 the scroll and position values are reset and the file plays from 0 with
		// updates every 200; the static service flag is set at once so updateWaveform follows
		// playback right away.
		if (playState == 0) {
			// //重置显示
			scrollOffset = 0;
			playPosition = 0;
			totalDuration = 0;
			playService.setSendMessageRate(200);
			playPosition = 0;
			durationText.setText("00:00");
			playService.play(audioPath, 0);
			AudioPlayService.playState = 1;
		} else if (playState == 2) {
			// From state 2 the paused preview resumes where it stopped.
			playService.goOnPlay();
		}
		playState = 1;// /设置为播放器播放状态
		updateWaveform();
	}

	/**
	 * 结束播放，试听
	 */
	private void stopPlayback() {
		// Stops the service and marks playback paused, restoring the listen and publish button
		// looks.
		publishButton
				.setBackgroundResource(R.drawable.btn_recordpublish_normall);
		listenButton
				.setBackgroundResource(R.drawable.btn_recordlisten_play);
		playService.stopPlay();
		playState = 2;// /暂停
		updateWaveform();
	}

	/**
	 * create a filename to save the audio recording(将录音保存为文件名)
	 * 
	 * @return mp3文件路径
	 */
	private String createFileNames() {
		// Builds the MP3 name from the current time, stored in BasicUtil.audioCacheDir; two names
		// made within the same second are equal.
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"<一说录制>MM月dd日 HH:mm:ss");
		String now = dateformat.format(new Date());
		pcmPath = BasicUtil.audioCacheDir + now + ".pcm";
		return BasicUtil.audioCacheDir + now + ".mp3";
	}

	/**
	 * While recording, listen, publish and re-record are disabled and the time label shows "REC"
	 * with an icon; otherwise they are enabled and the label resets to 00:00. The choose button is
	 * hidden in both modes.
	 */
	private void setRecordingUi(boolean isRecording) {
		if (isRecording) {
			backButton.setVisibility(View.VISIBLE);
			listenButton.setBackgroundResource(R.drawable.btn_recordlisten_unclick);// /不可点击样式
			listenButton.setEnabled(false);

			publishButton.setBackgroundResource(R.drawable.btn_recordpublish_unclick);// /不可点击样式
			publishButton.setEnabled(false);

			rerecordButton.setBackgroundResource(R.drawable.btn_recordrerecording_unclick);// /不可点击样式
			rerecordButton.setEnabled(false);
			
			chooseButton.setVisibility(View.GONE);
			Drawable dra = getResources().getDrawable(R.drawable.icon_recordaudio_recstate);
			dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
			durationText.setCompoundDrawables(dra, null, null, null);
			durationText.setText("REC");
		} else {
			backButton.setVisibility(View.VISIBLE);
			
			listenButton.setBackgroundResource(R.drawable.btn_recordlisten_play);
			listenButton.setEnabled(true);

			publishButton.setBackgroundResource(R.drawable.btn_recordpublish_normall);
			publishButton.setEnabled(true);

			rerecordButton.setBackgroundResource(R.drawable.btn_recordrerecording_normall);
			rerecordButton.setEnabled(true);
			
			chooseButton.setVisibility(View.GONE);
			durationText.setCompoundDrawables(null, null, null, null);
			durationText.setText("00:00");
		}
	}

	/**
	 * 录制和播放状态改变状态的receiver
	 */
	public class PlayStateReceiver extends BroadcastReceiver {
		/**
		 * Each broadcast overwrites playPosition and totalDuration, with 0 as the default for a
		 * missing extra.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			playPosition = intent.getIntExtra("playPosition", 0);
			totalDuration = intent.getIntExtra("total", 0);
			String playstate = intent.getStringExtra("playState");
			// On "over" the scroll state and playState go back to 0, so the next listen press
			// starts from the beginning.
			if ("over".equals(playstate)) {// /播放结束
				updateWaveform();
				targetOffset = 0;
				scrollVelocity = 0;
				scrollOffset = 0;
				listenButton
						.setBackgroundResource(R.drawable.btn_recordlisten_play);
				playState = 0;
				publishButton
						.setBackgroundResource(R.drawable.btn_recordpublish_normall);
			}
			// A progress message is only sent once playback has a positive position.
			if (handler != null && playPosition > 0) {
				handler.sendEmptyMessage(progressMessage);
			}
		}
	}

	/**
	 * Registers the receiver only when none is held; onPause unregisters it and sets the field to
	 * null so onResume can register again.
	 */
	public void registerPlayStateReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.melrorio.galvivan.playstate");
		if (playStateReceiver == null) {
			playStateReceiver = new PlayStateReceiver();
			registerReceiver(playStateReceiver, myIntentFilter);
		}
	}

	/**
	 * Whole seconds to text with hours only from one hour on: 125 gives "02:05", 3725 gives
	 * "01:02:05".
	 */
	public String formatTime(int sec) {
		int hours = sec / 3600;
		int minutes = (sec / 60) % 60;
		int seconds = sec % 60;
		if (sec >= 3600)
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		else
			return String.format("%02d:%02d", minutes, seconds);
	}

	/**
	 * Back is handled like the on-screen back button but also stops a running preview, and it is
	 * always consumed; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorder.isRecording) {// /正在录音
				stopRecording();
			}
			if (playState == 1) {// /正在试听
				stopPlayback();
			}
			// recordDuration was set by stopRecording for any recording that produced audioPath.
			if (audioPath != null) {
				if (recordDuration < 5000) {// /录制的音频时长小于5秒
					deleteRecordedFiles();
					this.finish();
					this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				} else {
					showSaveDialog();// 显示保存音频的Dialog
				}
			} else {// /没有音频文件
				this.finish();
				this.overridePendingTransition(R.anim.activitychange_enter,R.anim.activitychange_exit);
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	class ChronoTickListener implements Chronometer.OnChronometerTickListener {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// Same MM:SS parsing as stopRecording; the chronometer ticks once a second, so values
			// are whole seconds such as 10000.
			elapsedMillis = Long.parseLong(chronometer.getText().toString()
					.split(":")[1])
					* 1000
					+ Long.parseLong(chronometer.getText().toString()
							.split(":")[0]) * 60000l;
			// The flag check means the limit message is sent again on each tick until that flag is
			// set.
			if (elapsedMillis >= maxDuration && !timeLimitReached) {
				handler.sendEmptyMessage(limitMessage);
			}
			// At exactly 10 s and again at 150 s PCM capture is switched off and the PCM file is
			// handed to a conversion thread.
			if (elapsedMillis == 10000l || elapsedMillis == 150000l) {// /发送到语音识别
				// /关闭获取音频文件
				recorder.setGetPCMState(false);
				startPcmConversion();
			}
		}

	}

	/**
	 * Releases the wake lock, stops the waveform and receiver, and stops the service only if it is
	 * playing this page's own file with playType 0; errors during cleanup are ignored.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
			}
			
			if (waveformView != null) {
				waveformView.stopListening();
				waveformView.clearWaveform();
			}
			
			// /注销接收者
			if (playStateReceiver != null) {
				unregisterReceiver(playStateReceiver);
			}

			if (AudioPlayService.playState == 1
					&& audioPath != null
					&& audioPath
							.equals(AudioPlayService.playIngUrl)
					&& AudioPlayService.playType == 0) {
				playService.stopPlay();
			}
		} catch (Exception e) {
		}
		// recordState is static, so it is reset here so it does not stay 1 or 2 after the page is
		// gone.
		recordState = 0;
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// onPause nulls the wake lock, so it is rebuilt here on every return to the
			// foreground; in onCreate it already exists and is kept.
			if (wakeLock == null) {
				PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
						"XYTEST");
				wakeLock.acquire();
			}
			if (playStateReceiver == null) {
				registerPlayStateReceiver();
			}
		} catch (Exception e) {
		}
	};

	@Override
	public void onPause() {
		// An active recording is stopped when the page leaves the foreground, which also fixes
		// recordDuration.
		if (recorder != null && recorder.isRecording) {// /正在录音
			stopRecording();
		}
		try {
			if (wakeLock != null)
				wakeLock.release();
			// Nulling the lock lets onResume and onDestroy tell it has already been released.
			wakeLock = null;
			// /注销接收者
			if (playStateReceiver != null) {
				unregisterReceiver(playStateReceiver);
				playStateReceiver = null;
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	// ///////////////////////////////////波形图

	static final int DECELERATE_RATE = 80;
	/**
	 * A fling velocity is moved in steps of one thirtieth per updated frame, while DECELERATE_RATE
	 * is taken off the velocity on each frame.
	 */
	static final int FRAMES_PER_SECOND = 30;

	private boolean touching; // touching the screen
	private boolean recording; // capturing audio;

	private float touchDownX; // position of current touch
	private long touchDownTime; // time of current touch

	private int startOffset; // pixel offset when touch down
	private int maxScroll; // max pixel offset
	private int targetOffset; // offset to turn to after touch
	private int scrollOffset; // current offset center position

	private int scrollVelocity; // scroll decay rate
	private int viewWidth;
	int playPosition;
	private int totalDuration;

	/**
	 * Created in onCreate; also used to post the first waveform update and to deliver progress and
	 * time-limit messages.
	 */
	Handler handler;

	/**
	 * 手指点屏，按下屏幕
	 */
	@Override
	public void onTouchDown(float x) {
		// Saves the touch start point and current offset so onTouchMove can compute the drag
		// relative to them, and stops any fling.
		touching = true;
		touchDownX = x;
		scrollVelocity = 0;
		startOffset = scrollOffset;
		// The scroll range is the waveform's sample count, in the same units as scrollOffset.
		maxScroll = waveformView.getSampleCount();

		touchDownTime = System.currentTimeMillis();
	}

	@Override
	public void onTouchMove(float x) {
		// Dragging left moves the offset forward: start 100, down at 300, finger at 250 gives 150,
		// then clamped to 0..maxScroll.
		scrollOffset = (int) (startOffset + (touchDownX - x));
		scrollOffset = clampOffset(scrollOffset);
		updateWaveform();
	}

	private int clampOffset(int offset) {
		if (offset < 0) {
			offset = 0;
		} else if (offset > maxScroll) {
			offset = maxScroll;
		}
		return offset;
	}

	@Override
	public void onTouchUp() {
		// Nothing happens until the waveform has samples.
		if (maxScroll != 0) {
			touching = false;
			targetOffset = scrollOffset;

			// A touch under 300 ms while not recording counts as a tap-to-seek. The position is
			// (touchDownX + scrollOffset) × totalDuration / maxScroll in integer math: 50 + 150 =
			// 200, × 20000 / 400 = 10000.
			if (System.currentTimeMillis() - touchDownTime < 300
					&& !recording) {
				// If hasn't been long enough since the touch down, then
				// this gesture is a "seek", not a "drag"

				int pos = (int) (touchDownX + scrollOffset)
						* totalDuration
						/ maxScroll;
				// A seek inside the recording jumps playback there; a tap past the end stops a
				// running preview.
				if (pos < totalDuration && playService != null) {
					playService.onclickWaveToPlay(pos);
					listenButton
							.setBackgroundResource(R.drawable.btn_recordlisten_stop);
				} else if (AudioPlayService.playState == 1) {
					stopPlayback();
				}
				updateWaveform();
			}
		}
	}

	@Override
	public void onSeek(float velocity) {
		touching = false;
		targetOffset = scrollOffset;
		// The velocity is negated so a fling moves the offset opposite to the finger, like a drag.
		scrollVelocity = (int) -velocity;
	}

	@Override
	public void onFrameDrawn() {
		viewWidth = waveformView.getMeasuredWidth();
		// Keeps asking for updates while the scroll is still easing to its target, during playback
		// or recording, or while a fling is running; otherwise redrawing stops until the next
		// event.
		if (targetOffset != scrollOffset) {
			updateWaveform();
		} else if (AudioPlayService.playState == 1 || recording) {
			updateWaveform();
		} else if (scrollVelocity != 0) {
			updateWaveform();
		}
	}

	/**
	 * 刷新波形图的显示位置
	 */
	synchronized final void updateWaveform() {
		// During playback the target offset follows the play marker, centred by subtracting half
		// the view width.
		if (AudioPlayService.playState == 1) {
			if (playPosition > 0 && totalDuration > 0) {
				int pos = waveformView.computeMarkerIndex(totalDuration,
						playPosition);
				setWaveformOffset(pos - (viewWidth / 2));
			}
		}

		// While a finger is down the offset comes only from onTouchMove.
		if (!touching) {
			if (scrollVelocity != 0) {
				// A fling of 900 moves 30 px this frame and leaves 820; at 80 or below in size it
				// drops to 0.
				int v = scrollVelocity / (FRAMES_PER_SECOND * 1);
				if (scrollVelocity > DECELERATE_RATE) {
					scrollVelocity -= DECELERATE_RATE;
				} else if (scrollVelocity < -DECELERATE_RATE) {
					scrollVelocity += DECELERATE_RATE;
				} else {
					scrollVelocity = 0;
				}
				scrollOffset += v;
				// The fling stops at either end, with the last half view width kept as the right
				// limit.
				if (scrollOffset + (viewWidth / 2) > maxScroll) {
					scrollOffset = maxScroll - (viewWidth / 2);
					scrollVelocity = 0;
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
					scrollVelocity = 0;
				}
				targetOffset = scrollOffset;
			} else {
				// Easing closes a tenth of the gap per frame, with 1 px steps for small gaps: 55
				// moves 5, 7 moves 1, -25 moves -2.
				int diff = targetOffset - scrollOffset;
				if (diff > 10) {
					diff = diff / 10;
				} else if (diff > 0) {
					diff = 1;
				} else if (-diff > 10) {
					diff = diff / 10;
				} else if (-diff > 0) {
					diff = -1;
				}
				scrollOffset += diff;
			}
		}
		waveformView.setDisplayState(scrollOffset, recording,
				AudioPlayService.playState == 1);
		waveformView.invalidate();
	}

	/**
	 * Ignored while touching; otherwise clamps the target to 0..maxScroll − viewWidth/2, and the
	 * zero check wins when the waveform is shorter than half the view.
	 */
	private void setWaveformOffset(int offset) {
		if (!touching) {
			targetOffset = offset;
			if (targetOffset + (viewWidth / 2) > maxScroll) {
				targetOffset = maxScroll - (viewWidth / 2);
			}
			if (targetOffset < 0) {
				targetOffset = 0;
			}
		}
	}

	////////////////////录音时音频转换
	/**
	 * 在后台线程处理录音时的PCM文件
	 */
	private void startPcmConversion() {
		// Conversion starts only if recording has already created the PCM file.
		File pcmFile = new File(pcmPath);
		if (pcmFile.exists()) {
			PcmConvertThread pcmConvertThread = new PcmConvertThread(this,pcmFile);
			pcmConvertThread.start();
		}
	}

	// 读取HTTP响应内容
	String readResponseBody(HttpURLConnection connection)
			throws IOException {
		// Any status other than 200 gives an empty string instead of an exception.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		} else {
			InputStream responseStream = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream));
			StringBuffer responseResult = new StringBuffer();
			try {
				String inChar;
				// readLine drops line endings, and each line is followed by '\r', so three lines
				// give "a\rb\rc\r"; the platform default charset decodes the bytes.
				while ((inChar = reader.readLine()) != null) {
					responseResult.append(inChar);
					responseResult.append('\r');
				}
			} finally {
				reader.close();
			}
			return responseResult.toString();
		}
	}

	byte[] readFileBytes(File fFile) throws IOException {
		InputStream fInputStream = new FileInputStream(fFile);
		// The buffer is sized from File.length() cast to int; an empty file returns a zero-length
		// array.
		byte[] fBytes = new byte[(int) fFile.length()];
		int fBytesFilled;

		// read may return fewer bytes than asked, so the loop keeps filling from the last offset
		// until the buffer is full or the stream ends.
		for (fBytesFilled = 0; fBytesFilled < fBytes.length; ) {
			int readBytes = fInputStream.read(fBytes, fBytesFilled, fBytes.length
					- fBytesFilled);
			if (readBytes < 0) { // /读完了
				break;
			}
			fBytesFilled += readBytes;
		}

		// Ending before the buffer is full means the file shrank while it was being read, so an
		// IOException is thrown rather than returning a partly zeroed array.
		if (fBytesFilled < fBytes.length) {
			fInputStream.close();
			throw new IOException("Could not completely read file "
					+ fFile.getName());
		}
		fInputStream.close();
		return fBytes;
	}

}
