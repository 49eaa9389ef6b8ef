/*
 * Shows app update download progress with a cancel button under a fixed id, but only while
 * UpdateVersionService reports a download in progress.
 */
package com.galvivan.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.service.UpdateVersionService;

public class UpdateNotification {
	private final int notificationId = 103;
	private Context context;
	private NotificationManager notificationManager;
	public UpdateNotification(Context context){
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
	}
	public void showProgress(int progress){
		// Each call builds a fresh notification that reflects only the progress passed in; 75
		// gives 75% and a bar filled 75 of 100.
		if (UpdateVersionService.downloadState) {
			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.logo_small,"一说正在更新",when);
			RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.notification_downloadnewversion);
			remoteViews.setTextViewText(R.id.btn_cancelupdate,"取消更新");
			remoteViews.setTextViewText(R.id.tv_percent,""+progress+"%");
			remoteViews.setProgressBar(R.id.pr_download, 100, progress, false);
			Intent cancelIntent = new Intent(this.context,AudioPlayActivity.class);
			cancelIntent.putExtra("action", "cancel");
			// setClass replaces the activity component, so the cancel action goes to
			// UpdateVersionService.
			cancelIntent.setClass(this.context, UpdateVersionService.class);
			// Request codes 1000 and 1002 also appear in the playback notification, but the target
			// components differ, so the PendingIntents stay separate.
			PendingIntent cancelPendingIntent = PendingIntent.getService(this.context, 1000, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.btn_cancelupdate, cancelPendingIntent);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setClass(this.context, MainPagerActivity.class);
			PendingIntent pedingIntent = PendingIntent.getActivity(this.context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.layout_notificationlayout, pedingIntent);
			
			notification.contentIntent = pedingIntent;
			notification.contentView = remoteViews;
			// The literal 103 equals notificationId, so cancel() removes what is posted here.
			if (UpdateVersionService.downloadState) {
				notificationManager.notify(103, notification);
			}

		}
	}
	public void cancel(){
		if(this.notificationManager != null){
			notificationManager.cancel(notificationId);
			notificationManager.cancel(notificationId);
			notificationManager.cancel(notificationId);
		}
	}
}
