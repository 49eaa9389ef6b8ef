/*
 * Starts the older line's activities and fragments under Robolectric and checks that each one
 * stays up with visible content. It then drives a few flows on top: recreating the album editor
 * while the camera is out, pressing rows on the collect-manage list, and retrying failed loads.
 * open turns name/value pairs into Intent extras and runs the activity through setup, while host
 * adds a fragment to a bare FragmentActivity; both call AppHarness.idle before asserting. setUp
 * runs before every test, starting the harness server and putting a logged-out user with id 0 in
 * place.
 */
package com.melrorio.galvivan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galvivan.AppHarness;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Square;
import com.galvivan.bean.UserInfo2;
import com.galvivan.entity.Album;
import com.galvivan.entity.AlbumItem;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.util.AppConfig;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.fragment.MainPage_MineFragment;
import com.melrorio.galvivan.fragment.MainPage_SquareFragment;
import com.melrorio.galvivan.fragment.MainPage_TrendsFragment_Circle;
import com.melrorio.galvivan.fragment.MainPage_TrendsFragment_Follow;
import com.melrorio.galvivan.fragment.MineNews_CommentFragment;
import com.melrorio.galvivan.fragment.MineNews_FriendFragment;
import com.melrorio.galvivan.fragment.MineNews_GiftFragment;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.TopicInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older line's screens, one family a test: each opens from an Intent with the extras its code
 * reads and stays up showing its views. Their API has no server here, so their loads fail and the
 * screens show their own failure state; the fragments open inside a plain host.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Replaces whatever user an earlier test left with a fresh anonymous one and clears the login
     * flag, so every screen starts from the same logged-out state.
     */
    @Before
    public void setUp() throws Exception {
        AppHarness.startServer();
        UserInfo2 anonymous = new UserInfo2();
        anonymous.setUserId(0L);
        AppApplication.setUser(anonymous);
        AppConfig.isLogin = false;
    }

    /**
     * Extras come as name, value pairs: even indices are keys cast to String and odd ones are
     * values, so an odd count throws ArrayIndexOutOfBoundsException at extras[i + 1]. Integer,
     * Boolean and String use their own putExtra overloads, and anything else is cast to
     * Serializable, so a value that isn't Serializable fails with ClassCastException. For example,
     * open(X, "actionType", 1, "album", album) puts an int extra and a Serializable extra.
     */
    private static Activity open(Class<? extends Activity> screen, Object... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        // setup() drives create, start, postCreate, resume and visible, so the view tree is
        // attached and laid out before the checks run.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHarness.idle(300);
        // A screen that rejects its extras and finishes itself fails here by name, and so does one
        // whose content view is hidden or has zero height.
        assertFalse(screen.getSimpleName() + " finished", activity.isFinishing());
        View content = activity.findViewById(android.R.id.content);
        assertTrue(screen.getSimpleName() + " shows nothing", content.isShown() && content.getHeight() > 0);
        return activity;
    }

    /**
     * A bare FragmentActivity is the host, so the fragment runs with no app activity around it;
     * commitNow attaches it synchronously before the idle.
     */
    private static void host(Fragment fragment) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppHarness.idle(300);
        // The fragment must reach resumed with a view that is shown; a null view fails the
        // assertion rather than throwing, because the check short-circuits.
        assertTrue(fragment.getClass().getSimpleName() + " shows nothing",
                fragment.isResumed() && fragment.getView() != null && fragment.getView().isShown());
    }

    /**
     * Each call builds a new CircleInfo with id 7 and a name, which is enough for the circle
     * screens and the publish screen that read the "circle" extra.
     */
    private static CircleInfo circle() {
        CircleInfo circle = new CircleInfo();
        circle.setId(7);
        circle.setName("circle");
        return circle;
    }

    @Test
    public void circleScreensOpen() throws Exception {
        open(CircleListActivity.class);
        open(CircleFoundNewActivity.class);
        open(CircleDetailsActivity.class, "circle", circle());
        open(CircleMemberShowActivity.class, "circle", circle());
        open(CircleVisitorDetailsActivity.class, "circle", circle());
        open(CircleInviteUserActivity.class, "circle", circle());
        open(CircleMessageEditActivity.class, "circle", circle());
        host(new MainPage_TrendsFragment_Circle());
    }

    @Test
    public void squareScreensOpen() throws Exception {
        Square square = new Square();
        square.setActivityName("square");
        open(SquareYiSayActivity.class, "square", square);
        open(SquareSayActivity.class);
        open(SquareRockAcitivity.class);
        host(new MainPage_SquareFragment());
    }

    @Test
    public void albumScreensOpen() throws Exception {
        Album album = new Album();
        album.setAlbumId(3L);
        album.setAlbumName("album");
        AudioItem audio = new AudioItem();
        audio.setAudioId(5L);
        ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
        audios.add(audio);
        open(SelectionAlbumListActivity.class);
        open(SelectionAudioListActivity.class);
        open(HotAlbumRecommendActivity.class);
        open(MyTypesActivity.class);
        open(MineCollectManageActivity.class);
        open(AlbumDetailsActivity.class, "album", album);
        open(AlbumAddAndEditActivity.class, "actionType", 1, "album", album);
        open(AlbumDownLoadSelectActivity.class, "albumAudios", audios, "album", album);
        open(PlayAudio_CollectAudioToAlbumActivity.class, "audio", audio);
    }

    @Test
    public void userAndNewsScreensOpen() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserId(9L);
        open(UserListActivity.class);
        open(FansUserListActivity.class, "user", user);
        open(FollowUserListActivity.class, "user", user);
        // The friend ids go as one String extra, here the single id 9.
        open(FriendNewsListActivity.class, "friend_user_ids", "9");
        open(MineNewsActivity.class);
        open(PrivateLetterListActivity.class);
        host(new MainPage_TrendsFragment_Follow());
        host(new MineNews_CommentFragment());
        host(new MineNews_FriendFragment());
        host(new MineNews_GiftFragment());
    }

    @Test
    public void publishAndSearchScreensOpen() throws Exception {
        TopicInfo topic = new TopicInfo();
        topic.setName("topic");
        open(AudioPublishActivity.class, "circle", circle(), "topic", topic);
        open(SearchActivity.class);
    }

    @Test
    public void mineSettingsAndPhotoScreensOpen() throws Exception {
        open(Settings_ProblemReactionActivity.class);
        // An empty selection list is still an ArrayList, and so Serializable, so it goes through
        // open's Serializable branch.
        open(PhotoAlbumChoosePictureActivity.class, "selectPicList", new ArrayList<String>());
        open(PhotoAlbumChooseSeeEnsembleActivity.class, "picPath", "/sdcard/a.jpg", "selectNum", 1, "isSelect", false);
        host(new MainPage_MineFragment());
    }

    @Test
    public void albumCoverTakenWhileTheScreenIsRecreatedIsCropped() throws Exception {
        Album album = new Album();
        album.setAlbumId(3L);
        album.setAlbumName("album");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumAddAndEditActivity.class);
        intent.putExtra("actionType", 1);
        intent.putExtra("album", album);
        ActivityController<AlbumAddAndEditActivity> controller =
                Robolectric.buildActivity(AlbumAddAndEditActivity.class, intent).setup();
        // Tapping the album head opens a dialog whose take-photo button starts the camera for a
        // result; EXTRA_OUTPUT in that Intent is where the camera is to write.
        AppHarness.tap(controller.get(), R.id.iv_albumhead);
        AppHarness.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_takephoto));
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The system recreates the screen while the camera is in front; the camera then saves.
        controller.recreate();
        // The photo file is written only after recreate, and the result goes to controller.get(),
        // which is the new instance, so the path it crops must have survived the recreation.
        Files.write(new File(photo.getPath()).toPath(), "photo".getBytes());
        // The result carries a null Intent, so the screen cannot learn the photo's location from
        // the result itself.
        controller.get().onActivityResult(2, Activity.RESULT_OK, null);

        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must point at the very Uri the camera was told to write to.
        assertEquals(photo, crop.getData());
    }

    @Test
    public void albumManageRowOpensTheAlbumAndTheHeaderOpensNothing() throws Exception {
        MineCollectManageActivity screen = (MineCollectManageActivity) open(MineCollectManageActivity.class);
        // Lets the screen's own load run first, so the list sent below arrives after it.
        AppHarness.idle(2000);
        // The albums arrive as the load thread hands them over: the user's own album and one more.
        Album own = new Album();
        own.setAlbumId(2L);
        own.setAlbumName("own album");
        screen.currentAlbum = own;
        AlbumItem item = new AlbumItem();
        item.setAlbumId(3L);
        item.setName("album");
        item.setTitle("album");
        ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
        items.add(item);
        // The Message carries the list as obj and the handler processes it on the main looper,
        // which is why the idle after it is needed before the rows appear.
        screen.handler.obtainMessage(MineCollectHandler.MSG_LOADED, items).sendToTarget();
        AppHarness.idle(200);

        // The first shown row is the album item with id 3. Holding it must start
        // AlbumDetailsActivity carrying an Album whose id is 3, not the own album's 2.
        AppHarness.hold(AppHarness.shownRow(screen.listView, 0), 10);
        AppHarness.idle(200);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3L, ((Album) opened.getSerializableExtra("album")).getId());

        AppHarness.hold(screen.listView.getChildAt(0).findViewById(R.id.tv_albumname), 10);
        AppHarness.idle(200);
        // getNextStartedActivity takes intents off a queue, and the earlier one was already taken
        // above, so null here means that holding the album name view in child 0 started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void userListRetryLoadsAgainAfterAFailedLoad() throws Exception {
        final Activity users = open(UserListActivity.class);
        // findViewById is checked for null before isShown because the retry view may be absent
        // until a load has failed.
        AppHarness.waitUntil(() -> users.findViewById(R.id.btn_network) != null
                && users.findViewById(R.id.btn_network).isShown());
        AppHarness.tap(users, R.id.btn_network);
        // The retry loads again and, failing again, shows the retry view instead of loading forever.
        AppHarness.waitUntil(() -> users.findViewById(R.id.btn_network) != null
                && users.findViewById(R.id.btn_network).isShown());
    }

    @Test
    public void newsCommentsOfferRetryWhenTheLoadFails() throws Exception {
        final MineNews_CommentFragment fragment = new MineNews_CommentFragment();
        host(fragment);
        // These tests only check that the retry view appears after the failed load and that
        // tapping it throws nothing.
        AppHarness.waitUntil(() -> fragment.getView().findViewById(R.id.btn_network) != null);
        AppHarness.tap(fragment.getView().findViewById(R.id.btn_network));
    }

    @Test
    public void friendNewsOfferRetryWhenTheLoadFails() throws Exception {
        final MineNews_FriendFragment fragment = new MineNews_FriendFragment();
        host(fragment);
        AppHarness.waitUntil(() -> fragment.getView().findViewById(R.id.btn_network) != null);
        AppHarness.tap(fragment.getView().findViewById(R.id.btn_network));
    }
}
