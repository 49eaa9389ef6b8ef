/*
 * Broadcast receiver holding counters, an application reference, the last message and a push audio
 * item; onReceive returns at once without reading the context or intent.
 */
package com.melrorio.galvivan.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;

public class JPUSHBroadCastReceiver extends BroadcastReceiver {
	
	private int messageCount = 0;
	private int notifyCount = 0;
	private AppApplication application = null;
	private String lastMessage =null;
	
	private AudioItem pushMessage = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
