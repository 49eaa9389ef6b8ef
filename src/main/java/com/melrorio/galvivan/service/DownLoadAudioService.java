/*
 * Downloads queued audio files one at a time on a background thread, resuming from the bytes
 * already on disk with an HTTP Range request and writing into the local file at the saved offset.
 * The queue, the id of the item in progress and the isDowning, isDowningAll and download_notice
 * flags are static and shared with callers; the queue is touched only under LIST_LOCK. Work starts
 * from the control broadcast receiver or through the binder's service reference, and each finished
 * item is persisted, reported on the com.click.downprogress broadcast, removed from the queue and,
 * when isDowningAll is set, followed by the next unfinished entry.
 */
package com.melrorio.galvivan.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.melrorio.galvivan.application.AppApplication;
import com.melrorio.galvivan.storage.AudioDao;
import com.melrorio.galvivan.storage.DownLoadAudio;
import com.melrorio.galvivan.view.DownLoadNotification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

public class DownLoadAudioService extends Service {
	public static LinkedList downLoadingList = new LinkedList();
	AudioDao downAudioDao;
	public static int downVoiceingId = 0;
	public static boolean isDowning = false;
	public static boolean isDowningAll = true;
	public static boolean download_notice = true;
	private DownLoadNotification downLoadNotification = null;
	private DownThread downThread = null;
	private DownLoadServiceBinder owerBinder;
	private DownLoadServiceReceiver broadCast;
	private AppApplication app;
	private Intent intent;
	private static final Object LIST_LOCK = new Object();

	class DownThread extends Thread {
		private DownLoadAudio downAudio;
		/**
		 * Volatile so a cancel issued from another thread stops the read loop at its next check.
		 */
		private volatile boolean CANCEL_DOWN = false;

		public DownThread(DownLoadAudio downAudio) {
			download_notice = true;
			this.downAudio = downAudio;
		}

		public void cancelDown() {
			CANCEL_DOWN = true;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile threadfile = null;
			InputStream inStream = null;
			long time = System.currentTimeMillis();
			// Bytes present before this run; the IOException handler compares against it to tell
			// whether this attempt made progress.
			long startSize = downAudio.getDownloadedSize();
			try {
				URL url = new URL(downAudio.getVoice().getAudioUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestProperty(
						"Accept-Encoding",
						"identity"); /*
									 * 设置不用GZIP压缩，否则读取到的数据长度不是实际长度
									 */
				long fileSize = downAudio.getFileSize();
				// With a known size only the missing tail is requested: size 1000 with 400
				// downloaded sends bytes=400-999. Otherwise the size comes from the response's
				// content length and is stored right away.
				if (fileSize > 0) {
					/* 设置获取实际数据的范围 */
					conn.setRequestProperty("Range", "bytes="
							+ downAudio.getDownloadedSize() + "-"
							+ (downAudio.getFileSize() - 1));
				} else {
					fileSize = conn.getContentLength();
					downAudio.setFileSize(fileSize);
					saveDownLoadAudio(downAudio);
				}
				// Mode rwd writes file content synchronously to the device on every write.
				threadfile = new RandomAccessFile(downAudio.getFilePath(), "rwd");
				inStream = conn.getInputStream();
				byte[] buffer = new byte[2048];
				int offset = 0;
				// Each pass reads before the size check runs; a negative size means unknown and
				// sets no limit.
				while (!CANCEL_DOWN && (offset = inStream.read(buffer)) != -1
						&& (downAudio.getFileSize() < 0 || downAudio.getDownloadedSize() <= downAudio.getFileSize())) {
					// Seeking to the current downloaded size keeps every chunk at its byte offset,
					// so a resumed run appends after the existing data.
					threadfile.seek(downAudio.getDownloadedSize());
					threadfile.write(buffer, 0, offset);
					downAudio
							.setDownloadedSize(downAudio.getDownloadedSize() + offset);
					// Progress is broadcast and shown at most every 700 ms, and not at all once
					// download_notice is cleared. The percentage is downloaded times 100 over
					// size, e.g. 512000 of 1024000 gives 50.
					if (System.currentTimeMillis() - time >= 700 && download_notice) {
						time = System.currentTimeMillis();
						intent = new Intent("com.click.downprogress");
						intent.putExtra("voiceId", downAudio.getVoice().getVoiceId());
						intent.putExtra("downState", "downing");
						sendBroadcast(intent);
						if (downLoadNotification != null)
							downLoadNotification.updateProgress(downAudio.getVoice().getTitle(),0,(int) (downAudio.getDownloadedSize() * 100 / downAudio.getFileSize()));
					}
				}
				if (!CANCEL_DOWN) {
					if (downLoadNotification != null) {
						downLoadNotification.cancel();
					}
					// Success is recorded only when the loop ended because the stream reached its
					// end, where read returned -1.
					if (offset <= 0) {
						downVoiceingId = 0;
						isDowning = false;
						downLoadSucceed(downAudio);
					}
				} else {
					if (downLoadNotification != null) {
						downLoadNotification.cancel();
					}
					// A cancelled run saves its partial progress, or completes the item if every
					// byte had already arrived.
					overDownLoad(downAudio);
				}
				try {
					inStream.close();
					threadfile.close();
					conn.disconnect();
				} catch (Exception e) {
				}
			} catch (IOException e) {
				// After an I/O failure during an active download that made progress, the queue
				// restarts from its first entry whose state is not 1.
				if (isDowning && downAudio.getDownloadedSize() > startSize) {
					downLoadAllAudio();
				} else if (isDowning && !CANCEL_DOWN) {
					downVoiceingId = 0;
					isDowning = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (downLoadNotification != null) {
					downLoadNotification.cancel();
				}
				if (!CANCEL_DOWN) {
					downVoiceingId = 0;
					isDowning = false;
				}
			} finally {
				try {
					if (inStream != null)
						inStream.close();
				} catch (IOException e) {
				}
				try {
					if (threadfile != null)
						threadfile.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
			super.run();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The notification exists only after a client binds; before that the thread shows no
		// notification progress.
		owerBinder = new DownLoadServiceBinder();
		downLoadNotification = new DownLoadNotification(this);
		return owerBinder;
	}

	@Override
	public void onCreate() {
		this.downAudioDao = new AudioDao(this);
		app = (AppApplication) getApplication();
		getData();
		registBroadCast();
		super.onCreate();
	}

	/**
	 * Loads unfinished entries off the main thread and resets each downloaded size to the file's
	 * real length, so the next Range request starts where the file on disk ends: a 300-byte
	 * partial file resumes at byte 300, a missing file at 0.
	 */
	private void getData() {
		new Thread() {
			@Override
			public void run() {
				synchronized (LIST_LOCK) {
				downLoadingList = downAudioDao.getDownLoadList(0);
				for (Iterator iterator = downLoadingList.iterator(); iterator
						.hasNext();) {
					DownLoadAudio audio = (DownLoadAudio) iterator
							.next();
					File file = new File(audio.getFilePath());
					if (file.exists()) {
						audio.setDownloadedSize(file.length());
					} else {
						audio.setDownloadedSize(0L);
					}
				}
				}
				super.run();
			}
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Starts the first entry whose state is not 1 (finished) with isSetAll true, so its completion
	 * chains to the next; an empty queue, or one holding only finished entries, starts nothing.
	 */
	public void downLoadAllAudio() {
		synchronized (LIST_LOCK) {
		if (!downLoadingList.isEmpty()) {
			for (int i = 0; i < downLoadingList.size(); i++) {
				if (((DownLoadAudio) downLoadingList.get(i)).getState() == 1) {
					continue;
				}
				startDownAudio((DownLoadAudio) downLoadingList.get(i), true);
				break;
			}
		}
		}
	}

	/**
	 * The previous thread is only signalled to stop, not waited for, before the new one starts. An
	 * entry in state 0 is stored in the database first and moved to state 3.
	 */
	public void startDownAudio(DownLoadAudio audio, boolean isSetAll) {
		if (audio != null) {
			isDowningAll = isSetAll;
			downVoiceingId = audio.getVoice().getVoiceId();
			if (downThread != null) {
				downThread.cancelDown();
				downThread = null;
			}
			if (audio.getState() == 0) {
				AudioDao dao = new AudioDao(this);
				dao.addDownLoadAudio(audio);
				audio.setState(3);
			}
			isDowning = true;
			downThread = new DownThread(audio);
			downThread.start();
		}
	}

	/**
	 * Suppresses the thread's progress updates and its over broadcast by clearing download_notice
	 * before cancelling; does nothing when no thread has been started.
	 */
	public void overDownLoad() {
		if (downThread != null) {
			isDowning = false;
			downVoiceingId = 0;
			download_notice = false;
			downThread.cancelDown();
		}
	}

	private void downloadFinish(final DownLoadAudio audio) {
		new AudioDao(this).finishDownLoadAudio(audio);
	}

	private void saveDownLoadAudio(final DownLoadAudio audio) {
		new AudioDao(this).updateDownLoadAudio(audio);
	}

	/**
	 * Partial file: save progress and, unless notices are off, broadcast downState over. Complete
	 * file: handle it as a success.
	 */
	private void overDownLoad(DownLoadAudio audio) {
		if (audio.getFileSize() > audio.getDownloadedSize()) {
			saveDownLoadAudio(audio);
			if (download_notice) {
				intent = new Intent("com.click.downprogress");
				intent.putExtra("voiceId", audio.getVoice().getVoiceId());
				intent.putExtra("downState", "over");
				sendBroadcast(intent);
			}

		} else {
			downLoadSucceed(audio);
		}
	}

	/**
	 * Runs on the download thread. The matching queue entry is marked finished (state 1, full
	 * size, local path set) and removed, and the succeed broadcast carries progress 100.
	 */
	private void downLoadSucceed(DownLoadAudio audio) {
		downloadFinish(audio);
		synchronized (LIST_LOCK) {
		Iterator iterator_lst_item = downLoadingList.iterator();
		while (iterator_lst_item.hasNext()) {
			DownLoadAudio ado = (DownLoadAudio) iterator_lst_item.next();
			if (ado.getVoice().getVoiceId() == audio.getVoice().getVoiceId()) {
				ado.setState(1);
				ado.setDownloadedSize(ado.getFileSize());
				ado.getVoice().setLocalPath(ado.getFilePath());
				ado.getVoice().setDownloaded(true);
				ado.getVoice().setAudioSource("downloadaudio");
				iterator_lst_item.remove();
				break;
			}
		}
		}
		intent = new Intent("com.click.downprogress");
		intent.putExtra("progress", 100);
		intent.putExtra("voiceId", audio.getVoice().getVoiceId());
		intent.putExtra("downState", "succeed");
		sendBroadcast(intent);
		if (isDowningAll) {
			downLoadAllAudio();
		}
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	public boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) super
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = false;
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	public void registBroadCast() {
		IntentFilter filter = new IntentFilter("com.click.downloadcontrol");
		broadCast = new DownLoadServiceReceiver();
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app. Below that, only the app's local broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadCast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			LocalBroadcastManager.getInstance(this).registerReceiver(broadCast, filter);
		}
	}

	/**
	 * Stops any active download, cancels the notification and unregisters the receiver in the same
	 * way registBroadCast registered it; exceptions during teardown are swallowed.
	 */
	@Override
	public void onDestroy() {
		try {
			if (isDowning) {
				isDowning = false;
				overDownLoad();
			}
			if (downLoadNotification != null) {
				downLoadNotification.cancel();
			}
			if (broadCast != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.unregisterReceiver(broadCast);
				} else {
					LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCast);
				}
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public class DownLoadServiceBinder extends Binder implements IBinder {
		public DownLoadAudioService getService() {
			return DownLoadAudioService.this;
		}
	}

	public class DownLoadServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String stringExtra = intent.getStringExtra("downControl");
			// Stores and enqueues the audio, then starts the queue only when idle; while another
			// download is running, the new entry waits until a chained completion reaches it.
			if ("addSingleDownLoad".equals(stringExtra)) {
				DownLoadAudio downLoadAudio = (DownLoadAudio) intent
						.getSerializableExtra("downLoadAudio");
				if (downLoadAudio != null) {
					AudioDao dao = new AudioDao(DownLoadAudioService.this);
					dao.addDownLoadAudio(downLoadAudio);
					synchronized (LIST_LOCK) {
						downLoadingList.add(downLoadAudio);
					}
				}
				if (!isDowning) {
					downLoadAllAudio();
				}
			}
		}
	}
}
