// Stand-in for ShortcutBadger: sets the launcher badge through the generic BADGE_COUNT_UPDATE broadcast (a(ctx, n) is applyCount, a(ctx) is removeCount).
package me.leolin.shortcutbadger;

import android.content.Context;
import android.content.Intent;

public class ShortcutBadger {

    public static boolean applyCount(Context context, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name",
                launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
        return true;
    }

    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

    public static boolean a(Context context, int badgeCount) {
        return applyCount(context, badgeCount);
    }

    public static boolean a(Context context) {
        return removeCount(context);
    }
}
