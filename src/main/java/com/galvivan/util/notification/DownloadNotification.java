/*
 * Shows download progress as a custom notification under a single fixed id, so each show() call
 * replaces the previous one and cancel() removes it.
 */
package com.galvivan.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melrorio.galvivan.R;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.my.DownLoadManageActivity;

public class DownloadNotification {

	private Context context;
	private final int notificationId = 102;
	private NotificationManager notificationManager;
	public DownloadNotification(Context context){
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
	}

	public void cancel(){
		if(this.notificationManager != null){
			notificationManager.cancel(notificationId);
		}
	}
	public void show(String title, int notifyId, int downloadProgress){
		// A null title posts nothing.
		if(title != null){
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.icon_logo,"一说正在下载",when);
			// Ongoing and no-clear, so the user cannot swipe it away; it stays until cancel()
			// runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
			RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.notification_downloadaudio);
			remoteViews.setTextViewText(R.id.tv_downaudiotitle,title);
			remoteViews.setTextViewText(R.id.tv_downaudiospeed,""+downloadProgress+"%");
			// Progress is a percentage against a maximum of 100; 42 shows 42% and a bar filled 42
			// of 100.
			remoteViews.setProgressBar(R.id.pbar_notificationdownpercent, 100, downloadProgress, false);
			notification.contentView = remoteViews;
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			// notifyId only picks the tap target: 0 opens the download manager, and any other
			// value opens the main screen. It does not change the notification id.
			if (notifyId == 0) {
				intent.setClass(this.context,DownLoadManageActivity.class);
			}else {
				intent.setClass(this.context,MainPagerActivity.class);
			}
			PendingIntent _pdintent = PendingIntent.getActivity(this.context, 1004, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
			remoteViews.setOnClickPendingIntent(R.id.layout_downloadlayout, _pdintent);
			notification.contentIntent = _pdintent;
			notificationManager.notify(notificationId, notification);
		}
	}
}
