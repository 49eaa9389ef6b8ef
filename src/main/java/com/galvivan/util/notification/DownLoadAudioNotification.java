/*
 * Builds and posts a status bar notification for an audio download, showing its title, a
 * percentage and a progress bar. Every call replaces the previous one because all posts share one
 * id, and cancel() removes it by the same id. A tap on the notification opens the download
 * management screen or the main pager, depending on the type argument.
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

/**
 * 音频下载通知管理器，负责音频下载过程中显示音频的下载信息
 *
 */
public class DownLoadAudioNotification {

	/**
	 * Shared by notify and cancel, so repeated progress calls update one notification instead of
	 * stacking new ones.
	 */
	private final int NOTIFICATHIO_CODE_2 = 102;
    private NotificationManager downNotificationManager;
    private Context context;
    
	public DownLoadAudioNotification(Context context){
		downNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context=context;
	}


	public void cancel(){
		if(downNotificationManager!=null){
			downNotificationManager.cancel(NOTIFICATHIO_CODE_2);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showDownLoadingAudioNotification(String audioTitle,int type,int per){
		   // A null title posts nothing and leaves any earlier notification as it was.
		   if(audioTitle==null) return;
		
		   //1.创建一个状态栏通知
	        int icon = R.drawable.icon_logo;        
	        CharSequence tickerText = "一说正在下载";
	        long when = System.currentTimeMillis();
	 
	        Notification mNotification = new Notification(icon, tickerText , when);
	        // Ongoing and no-clear: the user cannot swipe it away, so it stays until cancel()
	        // runs.
	        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	        
	        
	        //设置通知的参数
	        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloadaudio);
	        
	        //设置标题
	        contentView.setTextViewText(R.id.tv_downaudiotitle, audioTitle);  
	        // The percentage is shown as given, with no clamping; for example, per 45 shows "45%"
	        // and fills the bar 45 of 100.
	        contentView.setTextViewText(R.id.tv_downaudiospeed, per+"%");  
	        
	        contentView.setProgressBar(R.id.pbar_notificationdownpercent, 100, per, false);
	        mNotification.contentView = contentView;
	        
	        
	        //2.为状态栏通知指定一个Intent：
	        Intent intentLayout = new Intent();  
	        intentLayout.setFlags(  
	        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	        // A type of 0 opens download management; any other value opens the main pager.
	        if(type==0){
	        	intentLayout.setClass(context, DownLoadManageActivity.class);  
	        }else{
	        	intentLayout.setClass(context, MainPagerActivity.class);  
	        }
	  
	        PendingIntent contentIntent = PendingIntent.getActivity(context,1004, 
	        		intentLayout, PendingIntent.FLAG_UPDATE_CURRENT);  
	        // The same pending intent is set on the custom layout and as contentIntent, so tapping
	        // either one launches the chosen activity.
	        contentView.setOnClickPendingIntent(R.id.layout_downloadlayout, contentIntent);
	  
	        mNotification.contentIntent = contentIntent;  
	        
	        //3.发出通知
	        downNotificationManager.notify(NOTIFICATHIO_CODE_2, mNotification);
	}
}
