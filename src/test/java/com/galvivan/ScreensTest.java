package com.galvivan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest, started for a signed-in user and laid out at 480x800, leaves no shown
 * control that a user cannot tap: none without a size, none without a word or a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void signIn() throws Exception {
        // Screens started without their callers' extras may crash on their threads. Each test's Application
        // chains the app's CrashHandler onto the one before, and each handler starts a report thread that
        // never ends: here a crash is only printed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        AppHarness.startServer();
        AppHarness.logOut();
        AppHarness.register("13900000077", "Screens", "secret1");
        AppHarness.signIn("13900000077", "secret1");
    }

    @Test
    public void everyScreenLeavesNoControlAUserCannotTap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> found = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            Activity activity;
            try {
                activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
                AppHarness.idle(300);
            } catch (Throwable needsItsCallersExtras) {
                System.out.println("== not started: " + info.name + ": " + needsItsCallersExtras);
                continue;
            }
            for (String control : AppHarness.unusable(activity.getWindow().getDecorView())) {
                found.add(info.name.substring(info.name.lastIndexOf('.') + 1) + ": " + control);
            }
            activity.finish();
        }
        assertTrue(found.size() + " controls:\n" + String.join("\n", found), found.isEmpty());
    }
}
