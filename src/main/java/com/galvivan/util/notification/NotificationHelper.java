/*
 * One instance per process holds the application context and the notification manager. notify
 * posts under the caller's id and remembers that id; clear cancels every remembered id and empties
 * the list. Posting twice with one id replaces the earlier notification but stores the id twice,
 * and clear just cancels it again.
 */
package com.galvivan.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melrorio.galvivan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows message notifications; a tap opens the app. clear() removes every one it has shown.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "message";
    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager manager;
    private final List<Integer> shownIds = new ArrayList<Integer>();

    private NotificationHelper(Context context) {
        // The application context is kept so the singleton does not hold on to the activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void notify(int id, NotificationItem item) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        // A sticky item is ongoing and stays after a tap; any other item is removed when tapped.
        builder.setSmallIcon(R.drawable.logo_small)
                .setContentTitle(item.title)
                .setContentText(item.content)
                .setOngoing(item.sticky)
                .setAutoCancel(!item.sticky);
        if (intent != null) {
            // The id is also the pending intent's request code, so each notification keeps its own
            // intent rather than FLAG_UPDATE_CURRENT overwriting one shared intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
        synchronized (shownIds) {
            shownIds.add(id);
        }
    }

    public void clear() {
        synchronized (shownIds) {
            for (Integer id : shownIds) {
                manager.cancel(id);
            }
            shownIds.clear();
        }
    }
}
