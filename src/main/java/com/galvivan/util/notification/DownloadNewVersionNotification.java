/*
 * Posts an app-update download progress notification under id 103, but only while the static
 * UpdateVersionService.downloadState flag is true. Its cancel button sends an intent with action
 * "cancel" to UpdateVersionService, and tapping the body brings MainPagerActivity forward. Each
 * call replaces the previous notification because all posts share one id, and cancel() removes it.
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

public class DownloadNewVersionNotification{
	private final int NOTIFICATHIO_CODE=103;
    private NotificationManager mNotificationManager;
    private Context context;
	public DownloadNewVersionNotification(Context context){
		mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context=context;
	}
	
	/**
	 * per is drawn against a maximum of 100; for example, 30 shows "30%" with the bar 30 of 100
	 * full. Nothing is posted when downloadState is false.
	 */
	public void showDownloadMessage(int per){
		 if(UpdateVersionService.downloadState){
			   //1.创建一个状态栏通知
		        int icon = R.drawable.logo_small;        
		        CharSequence tickerText = "一说正在更新";
		        long when = System.currentTimeMillis();
		 
		        Notification mNotification = new Notification(icon, tickerText , when);
		        
		        //设置通知的参数
		        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloadnewversion);
		        contentView.setTextViewText(R.id.btn_cancelupdate, "取消更新");
		        contentView.setTextViewText(R.id.tv_percent, per+"%"); 
		    	contentView.setProgressBar(R.id.pr_download, 100, per, false);
		        // The component given here is replaced by setClass below, so the intent is
		        // delivered to UpdateVersionService, with "cancel" as its action extra.
		        Intent intentPlay=new Intent (context,AudioPlayActivity. class );  
		        intentPlay.putExtra("action","cancel");
		        intentPlay.setClass(context, UpdateVersionService.class);
		        	
		        // getService hands the button click to the service, not to an activity; request
		        // code 1000 differs from the 1002 used for the body tap.
		        PendingIntent pendPlay=PendingIntent.getService(context, 1000, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
		        contentView.setOnClickPendingIntent(R.id.btn_cancelupdate, pendPlay);  

		        //2.为状态栏通知指定一个Intent：
		        Intent intentLayout = new Intent();  
		        // CLEAR_TOP with SINGLE_TOP reuses an existing MainPagerActivity and drops any
		        // activities above it.
		        intentLayout.setFlags(  
		        Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);  
		        intentLayout.setClass(context, MainPagerActivity.class);  
		        PendingIntent contentIntent = PendingIntent.getActivity(context,1002, 
		        		intentLayout, PendingIntent.FLAG_UPDATE_CURRENT);  
		        contentView.setOnClickPendingIntent(R.id.layout_notificationlayout, contentIntent);
		  
		        	mNotification.contentIntent = contentIntent;  
		        mNotification.contentView = contentView;  
		        // The flag is read again just before posting, so if it turned false while the view
		        // was being built, nothing is posted.
		        if(UpdateVersionService.downloadState){
		        	//3.发出通知
			        mNotificationManager.notify(NOTIFICATHIO_CODE, mNotification);
		        }
		        
		   }
		 
	}

	/**
	 * Cancelling id 103 when no such notification is showing has no effect.
	 */
	public void cancel(){
		if(mNotificationManager!=null){
			mNotificationManager.cancel(NOTIFICATHIO_CODE);
			mNotificationManager.cancel(NOTIFICATHIO_CODE);
			mNotificationManager.cancel(NOTIFICATHIO_CODE);
		}
	}
}
