/*
 * Builds the playback notification from static state that AudioPlayService exposes (the playing
 * audio, play state, play list and sequence) and posts it under one fixed id. show() lays out the
 * text, the play or stop button, the next button and a tap target, then posts immediately. It then
 * fetches the cover image on a background executor, and the handler applies that bitmap and
 * reposts. Each show() rebuilds the whole notification from that state, so it must be called again
 * for any change to appear.
 */
package com.galvivan.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.melrorio.galvivan.R;
import com.galvivan.entity.LiveInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.ExecutorHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioPlayNotification {
	private final int notificationId = 101;
	private Context context;
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs this object,
	 * which must have a looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 100 carries the cover bitmap from the worker. It updates the current
			// remoteViews and reposts under notificationId. show() also posts the notification
			// itself before any cover arrives.
			if (msg.what == 100) {
				Log.d("AudioPlayNotification", "刷图");
				Bitmap bitmap = (Bitmap) msg.obj;
				remoteViews.setImageViewBitmap(R.id.iv_playaudiopicture, bitmap);	
				notificationManager.notify(notificationId, notification);
			}
		}

	};

	/**
	 * Only stores the manager; nothing is posted until show().
	 */
	public AudioPlayNotification(Context context){
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
	}

	public void show(){
		long when = System.currentTimeMillis();
		this.notification = new Notification(R.drawable.logo_small,"一说正在播放",when);
		this.notification.visibility = 1;
		//通知Activity Layout
		this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_playaudio);
		//更新播放文字
		if (AudioPlayService.playIngAudio != null) {
			remoteViews.setTextViewText(R.id.tv_audioauthor, AudioPlayService.playIngAudio.getAuthor());
			remoteViews.setTextViewText(R.id.tv_audioplaytitle, AudioPlayService.playIngAudio.getTitle());
		}
		//更新播放和暂停按钮显示和动作
		if(AudioPlayService.playState == 1 || AudioPlayService.playState == 0){  
			Intent stopIntent = new Intent(this.context,AudioPlayActivity.class);
			stopIntent.putExtra("action", "stopPlay");
			stopIntent.setClass(this.context, AudioPlayService.class);
			// Distinct request codes (0, 1000, 1001, 1002) keep this notification's PendingIntents
			// apart. With FLAG_UPDATE_CURRENT, reusing a code for the same target only refreshes
			// its extras.
			PendingIntent stopPendingIntent = PendingIntent.getService(this.context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibtn_audionplay, stopPendingIntent);
			remoteViews.setImageViewResource(R.id.ibtn_audionplay, R.drawable.btn_downalbum_stopplay);  
		}else{
			Intent startIntent = new Intent(this.context,AudioPlayActivity.class);
			startIntent.putExtra("action", "startPlay");
			startIntent.setClass(this.context, AudioPlayService.class);
			PendingIntent startPendingIntent = PendingIntent.getService(this.context, 1000, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibtn_audionplay, startPendingIntent);
			remoteViews.setImageViewResource(R.id.ibtn_audionplay, R.drawable.btn_downalbum_startplay);
		}
		//更新播放下一集按钮动作和显示
		int currentIndex = findCurrentIndex();
		// Next is offered when an index was found and the list extends past the current sequence
		// position. A list of 5 with sequence 3 enables it; sequence 4 does not. The sx extra is
		// the index after the current one.
		if (currentIndex != -1&&AudioPlayService.playList.size()>(AudioPlayService.playing_sequence_playlist+1)) {
			Intent startIntent = new Intent(this.context,AudioPlayActivity.class);
			startIntent.putExtra("action", "playNext");
			startIntent.putExtra("sx",currentIndex+1);
			startIntent.setClass(this.context, AudioPlayService.class);
			PendingIntent startPendingIntent = PendingIntent.getService(this.context, 1001, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibtn_audionNextplay, startPendingIntent);

			remoteViews.setImageViewResource(R.id.ibtn_audionNextplay, R.drawable.btnbg_notificationplay_nextplay);
		}else {
			remoteViews.setImageViewResource(R.id.ibtn_audionNextplay, R.drawable.btnbg_notificationplay_nonextplay);
		}
		this.notification.contentView = remoteViews;
		//更新播放页面
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		// Audio of type 2 opens the live broadcast screen with a LiveInfo carrying only the id;
		// anything else opens the player with the audio and orderPlay set.
		if (AudioPlayService.playIngAudio!=null&&AudioPlayService.playIngAudio.getType() == 2) {
			intent.setClass(this.context, LiveBroadcastActivity.class);
			LiveInfo liveInfo = new LiveInfo();
			liveInfo.setId(AudioPlayService.playIngAudio.getId());
			intent.putExtra("live", liveInfo);
		}else {
			intent.setClass(this.context, AudioPlayActivity.class);
			intent.putExtra("audio", AudioPlayService.playIngAudio);
			intent.putExtra("orderPlay", true);
		}
		PendingIntent pedingIntent = PendingIntent.getActivity(this.context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The same intent serves as the layout's click target and the notification's content
		// intent.
		remoteViews.setOnClickPendingIntent(R.id.layout_notificationlayout, pedingIntent);
		this.notification.contentIntent = pedingIntent;
		notificationManager.notify(notificationId, notification);
		//请求接口更新封面
		if(AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getCoverUrl() != null){
			// Runs on the executor because it does network I/O. The decoded bitmap, which is null
			// if decoding fails, goes back through the handler.
			ExecutorHolder.getInstance().getTaskExecutor().execute(new Runnable() {

				@Override
				public void run() {
					URL url = null;
					try {
						url = new URL(AudioPlayService.playIngAudio.getCoverUrl());
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
						return;
					}  
					//打开网络输入流  
					HttpURLConnection urlConn = null;
					InputStream is = null;
					try {
						urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setDoInput(true);  
						urlConn.connect();  
						is = urlConn.getInputStream();  
						//将得到的数据转化成Bitmap  
						Bitmap bmp = BitmapFactory.decodeStream(is);
						handler.sendMessage(handler.obtainMessage(100,bmp));
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The stream and connection are closed whether or not the download
						// succeeded.
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (urlConn != null) {
							urlConn.disconnect();
						}
					}  
				}
			});

		}
	}
	/**
	 * Removes notification 101; a cover task still running can post it again when its message
	 * arrives.
	 */
	public void cancel(){
		if(notificationManager != null){
			notificationManager.cancel(notificationId);
		}
	}
	/**
	 * Finds the playing audio in the list by matching both id and album id. With no match it
	 * returns 0 while the sequence is still -1 and -1 otherwise; an empty list also gives -1.
	 */
	private int findCurrentIndex(){
		if (!AudioPlayService.playList.isEmpty()) {
			for (int i = 0; i < AudioPlayService.playList.size(); i++) {
				if (AudioPlayService.playIngAudio != null
						&& AudioPlayService.playList.get(i).getId() == AudioPlayService.playIngAudio.getId()
						&&AudioPlayService.playList.get(i).getAlbumId()==AudioPlayService.playIngAudio.getAlbumId()) {
					return i;
				}
			}
			//第一次播放
			if (AudioPlayService.playing_sequence_playlist == -1) {
				return 0;
			}
			return -1 ;
		}
		return -1;
	}
}
