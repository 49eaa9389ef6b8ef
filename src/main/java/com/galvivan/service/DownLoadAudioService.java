/*
 * Keeps a queue of audio download tasks, stores them through AudioCache, and downloads one task at
 * a time on a background thread that writes into a file from the task's saved progress. Bound
 * clients get the service through the binder and call its start and stop methods. Progress, errors
 * and completion are posted as EventBus events and shown in a notification, and static fields
 * expose the queue and current progress. When a download completes it is reported over the socket
 * and, in download-all mode, the next unfinished task starts.
 */
package com.galvivan.service;

import Jjd.messagePush.vo.reporting.req.DownloadRecordReq;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.library.log.Logger2;
import com.galvivan.entity.AudioItem;
import com.galvivan.model.DownloadEvent;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.model.ProxyAuth;
import com.galvivan.protocol.SocketManager;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ProxyUtils;
import com.galvivan.util.notification.DownloadNotification;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class DownLoadAudioService extends Service {

	/**
	 * Tasks are matched by audio id, not object identity; new single tasks go to the front, and a
	 * finished task is removed.
	 */
	public static LinkedList<AudioDownloadTask> downLoadingList = new LinkedList<AudioDownloadTask>();

	/**
	 * Set when a download starts, and cleared on completion or on a full stop.
	 */
	public static AudioItem downloading_Audio;

	/**
	 * While true, the thread sends progress events and may retry after an I/O error.
	 */
	public static boolean downloadState = false;

	/**
	 * Decides whether a completed download starts the next unfinished task or leaves the service
	 * idle.
	 */
	public static boolean download_all = true;

	/**
	 * Percentage of the current task, updated at most about every 700 ms.
	 */
	public static int downloaded_progres = 0;

	/**
	 * Content length from the size probe; HttpURLConnection gives -1 when the server sends none.
	 */
	public static int downloading_audiolength = 0;

	private AudioCache downAudioDao;

	private DownloadEvent downCase;

	/**
	 * Added to each generated file name so that names created within the same second differ.
	 */
	private int downNameAdd;

	private DownloadServiceBinder downloadBinder;

	private DownloadNotification downLoadNotification = null;

	/** The screens read downLoadingList on the main thread, so the list changes only there. */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@SuppressWarnings("static-access")
	@Override
	public void onCreate() {
		downCase = new DownloadEvent();
		downLoadNotification = new DownloadNotification(this);
		downAudioDao = new AudioCache(this);
		getData();
		super.onCreate();
	}

	private void getData() {
		new Thread() {

			@Override
			public void run() {
				// Progress comes from the size of the file on disk, so a resumed task continues
				// where its bytes end; a missing file starts again from 0.
				final LinkedList<AudioDownloadTask> stored = downAudioDao.queryDownloading(AppApplication.currentUser.getUserId(),0);
				for (AudioDownloadTask downLoad : stored) {
					File file = new File(downLoad.getPath());
					if (file.exists()) {
						downLoad.setProgress(file.length());
					} else {
						downLoad.setProgress(0);
					}
				}
				// The stored tasks join the list the screens hold, on the main thread; a task added
				// since the service was created stays, and is not added a second time.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// For example, if the list already holds id 7 and the stored tasks are ids
						// 7 and 9, only 9 is appended.
						for (AudioDownloadTask added : downLoadingList) {
							for (Iterator<AudioDownloadTask> it = stored.iterator(); it.hasNext();) {
								if (it.next().getAudio().getId() == added.getAudio().getId()) {
									it.remove();
								}
							}
						}
						downLoadingList.addAll(stored);
					}
				});
				super.run();
			}

		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * 下载单个音频
	 */
	@SuppressWarnings("static-access")
	public void startDownloadSingleAudio(AudioItem audioItem) {
		// A null item is ignored.
		if (audioItem != null) {
			boolean addDownList = true;
			AudioDownloadTask thisDownTask = null;
			//判断是否已在下载列表
			for (AudioDownloadTask downTask : downLoadingList) {
				// An existing task with the same audio id is reused, so one audio never gets two
				// tasks.
				if (downTask.getAudio().getId() == audioItem.getId()) {
					addDownList = false;
					thisDownTask = downTask;
					break;
				}
			}
			//加入下载列表
			if (addDownList) {
				thisDownTask = new AudioDownloadTask();
				thisDownTask.setAudio(audioItem);
				thisDownTask.setAudioSize(audioItem.getAudioSize());
				thisDownTask.setCreateTime(System.currentTimeMillis());
				thisDownTask.setStatus(0);
				thisDownTask.setPath(getSavePath());

				// The task is stored before it enters the queue at the front.
				downAudioDao.save(thisDownTask);
				downLoadingList.addFirst(thisDownTask);
			}
			// Passing the current download_all back in keeps the mode unchanged, because
			// startDownAudio writes it to the field.
			if (download_all) {
				startDownAudio(thisDownTask, true);
			} else {
				startDownAudio(thisDownTask, false);
			}
		}
	}

	/**
	 * 开始下载单个下载任务
	 */
	@SuppressWarnings("static-access")
	public void startDownloadSingleAudio(AudioDownloadTask downTask) {
		// Unlike the AudioItem version, an unknown task goes to the end of the queue and always
		// starts in single mode, so the service stops when it completes.
		if (downTask != null) {
			boolean addDownList = true;
			for (AudioDownloadTask downTask1 : downLoadingList) {
				if (downTask1.getAudio().getId() == downTask.getAudio().getId()) {
					addDownList = false;
					break;
				}
			}
			if (addDownList) {
				downLoadingList.add(downTask);
			}
			startDownAudio(downTask, false);
		}
	}

	/**
	 * 添加列表中的全部音频下载
	 */
	public void addAudioListDownload(ArrayList<AudioItem> audioArrayList) {
		if (audioArrayList != null && !audioArrayList.isEmpty()) {
			ArrayList<AudioItem> downloadList = new ArrayList<AudioItem>();
			if (downloadList.size()>0){
				downloadList.clear();
			}
			downloadList.addAll(audioArrayList);
			// Each item not yet queued goes to the front, so with new items A, B and C the queue
			// starts with C, and C downloads first.
			for (AudioItem audioItem : downloadList) {
				boolean addDownList = true;
				for (AudioDownloadTask downTask : downLoadingList) {
					if (downTask.getAudio().getId() == audioItem.getId()) {
						addDownList = false;
						break;
					}
				}
				if (addDownList) {
					AudioDownloadTask thisDownTask = new AudioDownloadTask();
					thisDownTask.setAudio(audioItem);
					thisDownTask.setAudioSize(audioItem.getAudioSize());
					thisDownTask.setCreateTime(System.currentTimeMillis());
					thisDownTask.setStatus(0);
					thisDownTask.setPath(getSavePath());

					downAudioDao.save(thisDownTask);
					downLoadingList.addFirst(thisDownTask);
				}
			}
			startDownLoadAllAudio();
		}
	}

	/**
	 * 全部下载
	 */
	@SuppressWarnings("static-access")
	public void startDownLoadAllAudio() {
		// 如果下载队列不为空
		if (!downLoadingList.isEmpty()) {
			//循环此队列，当状态不等于1时（已完成），才能进行下载
			for (int i = 0; i < downLoadingList.size(); i++) {
				//如果当前对象点完成状态，继续循环，否则开始下载
				if (downLoadingList.get(i).getStatus() != 1){
					startDownAudio(downLoadingList.get(i), true);
					break;
				}
			}
		}
	}

	/**
	 * The one running download thread; each start replaces it.
	 */
	private DownLoadThread downloadThread = null;

	/**
	 * 下载音频
	 */
	@SuppressWarnings("static-access")
	private synchronized void startDownAudio(AudioDownloadTask downAudio,
			boolean download_all) {

		// Without a network, only an error event is sent, and no state changes.
		if (!AppConfig.isNetworkAvailable()) {
			sendDownLoadAudioMessage(DownloadEvent.EventType.ERROR, "网络连接失败");
			return;
		}
		if (downAudio != null) {

			// A live, uncancelled thread already downloading this same task is left alone; a call
			// made from that thread itself, as in its retry path, goes on and replaces it.
			if (downloadThread != null && downloadThread != Thread.currentThread()
					&& downloadThread.isAlive() && !downloadThread.CANCEL_DOWN
					&& downloadThread.downAudio == downAudio) {
				return;
			}
			if (downloadThread != null) {
				// Cancelling only sets the flag, so the old thread stops at its next loop check
				// and is not awaited.
				downloadThread.cancelDown();
				downloadThread = null;
			}

			downloadState = true;
			this.download_all = download_all;
			downloading_Audio = downAudio.getAudio();
			// A status-0 task is saved again and then set to 3 in memory only.
			if (downAudio.getStatus() == 0) {
				new AudioCache(this).save(downAudio);
				downAudio.setStatus(3);
			}
			downloadThread = new DownLoadThread(downAudio);
			downloadThread.start();
		}
	}

	/**
	 * 下载线程
	 */
	class DownLoadThread extends Thread {

		private AudioDownloadTask downAudio;
		/**
		 * Volatile, so a cancel issued from another thread is seen by the download loop.
		 */
		private volatile boolean CANCEL_DOWN = false;

		public DownLoadThread(AudioDownloadTask downAudio) {
			this.downAudio = downAudio;
		}

		public void cancelDown() {
			CANCEL_DOWN = true;
		}

		@Override
		public void run() {
			long lastupdate_time = System.currentTimeMillis();
			// Kept so that the I/O error path can tell whether this run made progress.
			long startProgress = downAudio.getProgress();
			HttpURLConnection connection = null;
			RandomAccessFile downLoadedFile = null;
			InputStream inStream = null;
			try {
				// Reads this task's own audio rather than the shared downloading_Audio.
				URL url = new URL(downAudio.getAudio().getUrl());
				// Only the path of the original URL is kept on the mirror host, so any query
				// string is dropped.
				if (AppConfig.proxyMode==2){
					url=new URL("http://cdn.mirror.example"+url.getPath());
				}
				// When the length is unknown, a separate connection only reads the content length
				// and is then closed.
				if (downAudio.getLength() <= 0) {
					// 长度未知时先获取文件大小
					switch (AppConfig.proxyMode) {

					case 1:
						ProxyAuth proxyAuth = ProxyUtils
								.getProxyAuth(0);
						// If no proxy auth is available, connection stays null, and the check
						// after the switch falls back to a direct connection.
						if (proxyAuth != null) {
							Logger2.debug("电信下载免流量",new Object[0]);
							InetSocketAddress addr = new InetSocketAddress(
									"203.0.113.46", 80);
							Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
							connection = (HttpURLConnection) url
									.openConnection(proxy);
							connection.setRequestProperty("spid",
									proxyAuth.getSpid());
							connection.setRequestProperty(
									"x-up-calling-line-id",
									proxyAuth.getCallingLineId());
							connection.setRequestProperty(
									"timestamp",
									proxyAuth.getTimestamp());
							connection.setRequestProperty(
									"token",
									proxyAuth.getToken());
						}
						break;
					case 0:
					default:
						connection = (HttpURLConnection) url.openConnection();
						break;
					}
					if (connection == null) {
						connection = (HttpURLConnection) url.openConnection();
					}
					downloading_audiolength = connection.getContentLength();
					downAudio.setLength(downloading_audiolength);
					connection.disconnect();
					connection = null;
				}

				// The data connection is chosen the same way as the size probe.
				switch (AppConfig.proxyMode) {
				
				case 1:
					ProxyAuth proxyAuth = ProxyUtils
							.getProxyAuth(0);
					if (proxyAuth != null) {
						Logger2.debug("电信下载免流量",new Object[0]);
						InetSocketAddress addr = new InetSocketAddress(
								"203.0.113.46", 80);
						Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
						connection = (HttpURLConnection) url
								.openConnection(proxy);
						connection.setRequestProperty("spid",
								proxyAuth.getSpid());
						connection.setRequestProperty(
								"x-up-calling-line-id",
								proxyAuth.getCallingLineId());
						connection.setRequestProperty(
								"timestamp",
								proxyAuth.getTimestamp());
						connection.setRequestProperty(
								"token",
								proxyAuth.getToken());
					}
					break;
				case 0:
				default:
					connection = (HttpURLConnection) url.openConnection();
					break;
				}
				
				
				if (connection == null) {
					connection = (HttpURLConnection) url.openConnection();
				}
				connection.setConnectTimeout(5 * 1000);
				// Asks for an unencoded body, so the bytes read match file offsets and the Range
				// values.
				connection.setRequestProperty("Accept-Encoding", "identity");
				// With progress 1000 and length 5000, the header is "bytes=1000-4999"; with no
				// known length, the whole body is requested.
				if (downAudio.getLength() > 0) {
					connection.setRequestProperty("Range",
							"bytes=" + downAudio.getProgress() + "-"
									+ (downAudio.getLength() - 1));
				}
				// Opening "rwd" keeps existing bytes and writes content synchronously to the
				// device.
				downLoadedFile = new RandomAccessFile(
						downAudio.getPath(), "rwd");
				inStream = connection.getInputStream();
				byte[] buffer = new byte[2048];
				int offset = 0;

				// The cancel flag is checked before each read; a chunk already read is skipped if
				// progress has passed the length.
				while (!CANCEL_DOWN
						&& ((offset = inStream.read(buffer)) != -1 && (downAudio.getLength() <= 0 || downAudio
								.getProgress() <= downAudio.getLength()))) {
					// Seeking to the progress offset makes each chunk land after the bytes already
					// saved, which is what allows resuming.
					downLoadedFile.seek(downAudio.getProgress());
					downLoadedFile.write(buffer, 0, offset);
					downAudio.setProgress(downAudio.getProgress() + offset);

					if ((System.currentTimeMillis() - lastupdate_time) >= 700 && downloadState) {
						lastupdate_time = System.currentTimeMillis();
						// For example, 2500 of 5000 bytes gives 50; a length of 0 throws
						// ArithmeticException, which the generic catch reports as an error.
						downloaded_progres = (int) (downAudio.getProgress()
								* 100 / downAudio.getLength());
						sendDownLoadAudioMessage(
								DownloadEvent.EventType.PROGRESS_UPDATA, null);
						if (downLoadNotification!=null){
							downLoadNotification.show(
									downAudio.getAudio().getTitle(), 0,
									downloaded_progres);
						}	
					}
				}

				if (!CANCEL_DOWN) {
					if (downLoadNotification!=null){
						downLoadNotification.cancel();
					}
					
					// 暂停下载不传下载成功信息
					if (offset <= 0) {
						downLoadSucceed(downAudio);
						downAudio = null;
					}
				} else {// 取消下载
					if (downLoadNotification!=null){
						downLoadNotification.cancel();
					}
					// overDownLoad either completes the task if every byte arrived or saves its
					// progress for later.
					overDownLoad(downAudio);
					downAudio = null;
				}
			} catch (IOException e) {
				// 仍在下载、网络可用且本次已有进度时继续下载
				if (downloadState && AppConfig.isNetworkAvailable()
						&& downAudio != null && downAudio.getProgress() > startProgress) {
					startDownLoadAllAudio();
				} else {
					downloadState = false;
					sendDownLoadAudioMessage(DownloadEvent.EventType.ERROR,
							"下载失败!");
					if (downAudio != null) {
						overDownLoad(downAudio);
						downAudio = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendDownLoadAudioMessage(DownloadEvent.EventType.ERROR, "下载失败!");
				if (downAudio != null) {
					overDownLoad(downAudio);
					downAudio = null;
				}
				if (downLoadNotification!=null){
					downLoadNotification.cancel();
				}

			} finally {
				// Runs on every path, so the file and stream are closed and the connection is
				// dropped after success, cancel or error.
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (downLoadedFile != null) {
						downLoadedFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			super.run();
		}
	}

	/** 停止全部下载 */
	@SuppressWarnings("static-access")
	public void overAllDownLoad() {
		// With no thread, the flags stay unchanged; otherwise clearing download_all stops
		// completion from chaining to the next task.
		if (downloadThread != null) {
			downloadThread.cancelDown();

			downloadState = download_all = false;
			downloading_Audio = null;
		}
	}

	@SuppressWarnings("static-access")
	private void sendDownLoadAudioMessage(DownloadEvent.EventType type,
			String message) {
		// This local shadows the field of the same name.
		DownloadEvent downCase = new DownloadEvent();
		downCase.setType(type);
		if (type == DownloadEvent.EventType.ERROR) {
			downCase.setMessage(message);
		} else {
			downCase.setMessage(null);
		}
		// Each post gets its own DownloadEvent instance, so receivers see the fields set for that
		// post.
		EventBus.getDefault().post(downCase);
	}

	/**
	 * 结束某个下载任务
	 */
	private void overDownLoad(AudioDownloadTask downAudio) {
		// A task with every byte received counts as complete; otherwise only its progress is
		// written to the cache.
		if (downAudio == null || downAudio.getLength() <= downAudio.getProgress()) {
			downLoadSucceed(downAudio);
		} else {
			saveDownLoadAudio(downAudio);
		}
	}

	/**
	 * 获得音频文件的存储路径
	 */
	private String getSavePath() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Calendar months are zero-based and the parts are not padded or separated, so different
		// times can give the same digits, and the counter keeps such names apart.
		String fileName = "" + year + month + day + hour + minute + second
				+ downNameAdd++;
		return AppConfig.savePath + fileName;
	}

	/**
	 * 音频下载完成
	 */
	private void downLoadSucceed(final AudioDownloadTask downAudio) {
		// Called on the download thread, it runs again on the main thread, where the task leaves
		// downLoadingList while no screen is reading it.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					downLoadSucceed(downAudio);
				}
			});
			return;
		}
		// 向服务器上报下载记录
		DownloadRecordReq request = new DownloadRecordReq.Builder()
										.voiceId(downAudio.getAudio().getId())
										.userId(AppApplication.currentUser.getUserId())
										.build();
		SocketManager.getInstance(this).sendRequest(0xf012f004, request.toByteArray(),null);
		
		// The cache is marked finished before the queued entry is updated.
		downloadFinish(downAudio);
		for (AudioDownloadTask downLoadSucceed : downLoadingList) {
			// Matching by id finds the queued object even if a different instance was passed in;
			// the break is needed because the list is changed during the for-each.
			if (downLoadSucceed.getAudio().getId() == downAudio.getAudio().getId()) {
				// 更改下载任务的属性
				downLoadSucceed.setStatus(1);
				downLoadSucceed.setProgress(downLoadSucceed.getLength());
				downLoadSucceed.getAudio().setLocalPath(downLoadSucceed.getPath());
				downLoadSucceed.getAudio().setDownloaded(true);
				downLoadSucceed.getAudio().setFrom("downloadaudio");
				downLoadingList.remove(downLoadSucceed);
				break;
			}
		}
		downloading_Audio = null;
		sendDownLoadAudioMessage(DownloadEvent.EventType.COMPLETE_AUDIO, null);
		// In download-all mode this starts the next unfinished task; otherwise the service goes
		// idle.
		if (download_all) {
			startDownLoadAllAudio();
		} else {
			downloadState = false;
		}
	}

	private void downloadFinish(AudioDownloadTask downTask) {
		new AudioCache(DownLoadAudioService.this).finish(downTask);
	}

	private void saveDownLoadAudio(AudioDownloadTask downAudio) {
		new AudioCache(DownLoadAudioService.this).updateProgress(downAudio);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind creates a new binder that returns this same service.
		downloadBinder = new DownloadServiceBinder();
		return downloadBinder;
	}

	public class DownloadServiceBinder extends Binder implements IBinder {
		public DownLoadAudioService getService() {
			return (DownLoadAudioService.this);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		try {
			// A running download is cancelled, and overAllDownLoad clears the state flags before
			// the notification is removed.
			if (downloadState) {
				downloadState = false;
				overAllDownLoad();
			}
			if (downLoadNotification!=null){
				downLoadNotification.cancel();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
