// Stand-in for ShortcutBadger's obfuscated badge setter (me.leolin.shortcutbadger.c): a(ctx, n) is applyCount.
package me.leolin.shortcutbadger;

import android.content.Context;

public class c_2 {

    public static boolean a(Context context, int badgeCount) {
        return ShortcutBadger.applyCount(context, badgeCount);
    }
}
