package com.galvivan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.galvivan.application.AppApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest, started for a signed-in user and laid out at 480x800, leaves no shown
 * control that a user cannot tap: none without a size, none without a word or a picture. A screen that
 * crashes fails the test, but for the screens named as needing their callers' extras, which it passes over.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private long userId;

    @Before
    public void signIn() throws Exception {
        // Screens started without their callers' extras may crash on their threads. Each test's Application
        // chains the app's CrashHandler onto the one before, and each handler starts a report thread that
        // never ends: here a crash is only printed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        AppHarness.startServer();
        AppHarness.logOut();
        AppHarness.register("13900000077", "Screens", "secret1");
        userId = AppHarness.signIn("13900000077", "secret1");
    }

    /**
     * The screens that read what their callers hand them, which the job tests open from their callers: all
     * read their callers' extras, but InfoManageActivity (the device home page's serial number) and
     * DeviceAudioPlayerActivity (the voice the device player bar plays).
     */
    private static final List<String> NEEDS_CALLERS_EXTRAS = Arrays.asList("CommentAudioActivity",
            "CommentDetailsActivity", "LookPictureActivity", "SpecialAlbumActivity", "AlbumDetailActivity",
            "CustomPlayListBulkOperateActivity", "DeviceAudioPlayerActivity", "InfoManageActivity",
            "LocalAlbumAddDetailActivity", "LocalAlbumDetailActivity", "LocalAlbumListActivity",
            "HwAddOrDeleteMembersActivity", "HwAddVoiceActivity", "HwGroupDetailsActivity", "HwGroupDiscussActivity",
            "HwGroupEditActivity", "HwGroupIntroduceActivity", "HwGroupMembersActivity", "HwShareVoiceActivity",
            "AddMembersFromAnchorActivity", "AddOrDeleteMembersActivity", "GroupDetailsNotJoinedActivity",
            "GroupDiscussActivity", "LiveCommentActivity", "PrivateLetterDetailsActivity", "HotRadioListActivity",
            "Setting_SafeVerify_Activity", "Account_socialbindActivity", "AudioPlayActivity",
            "DownedNativeAlbumAudioActivity", "AudioListActivity", "UserHomePageActivity", "AlbumCommentActivity",
            "AlbumDownLoadActivity", "GroupDetailsActivity", "GroupMembersActivity", "AddVoiceActivity",
            "FansListActivity", "FollowListActivity", "FriendListActivity", "LiveBroadcastActivity",
            "LiveCommentDetailActivity", "LiveShareActivity", "SquareActivity", "AlbumDownLoadSelectActivity",
            "CircleInviteUserActivity", "CircleMemberShowActivity", "CircleMessageEditActivity",
            "PhotoAlbumChoosePictureActivity", "SquareYiSayActivity");

    @Test
    public void everyScreenLeavesNoControlAUserCannotTap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> found = new ArrayList<String>();
        List<String> passedOver = new ArrayList<String>();
        for (ActivityInfo info : activities) {
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            Activity activity;
            if (AppApplication.currentUser.getUserId() != userId) {
                // The launcher, finding no saved login, made the user anonymous.
                userId = AppHarness.signIn("13900000077", "secret1");
            }
            try {
                activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
                AppHarness.idle(300);
            } catch (Throwable crash) {
                // A missing extra reads as null.
                if (NEEDS_CALLERS_EXTRAS.contains(name) && crash instanceof NullPointerException) {
                    passedOver.add(name);
                } else {
                    crash.printStackTrace();
                    found.add(name + " crashed: " + crash);
                }
                continue;
            }
            if (NEEDS_CALLERS_EXTRAS.contains(name)) {
                found.add(name + " is listed as needing its callers' extras but starts without them");
            }
            for (String control : AppHarness.unusable(activity.getWindow().getDecorView())) {
                found.add(name + ": " + control);
            }
            activity.finish();
        }
        System.out.println("== passed over for want of their callers' extras: " + String.join(", ", passedOver));
        assertTrue(found.size() + " faults:\n" + String.join("\n", found), found.isEmpty());
    }
}
