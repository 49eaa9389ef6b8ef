/*
 * Drives the app's paid-content screens under Robolectric against the in-process backend that
 * AppHarness starts, checking what the user sees after each step. Shared data is seeded through
 * reflection: paidAlbum publishes two voices through the app's upload model and then edits the
 * backend's album object directly. Payment outcomes the app cannot produce itself (top-ups,
 * purchases confirmed as paid) are pushed with server(), which calls static helpers of backend
 * classes. Tests then open the detail, order, wish-list, voucher, revenue and wallet activities
 * with openDetail, order and similar helpers, wait on the main looper with AppHarness.waitUntil,
 * and assert on adapters, labels and toasts.
 */
package com.galvivan.activities.album;

import static com.galvivan.AppHarness.backend;
import static com.galvivan.AppHarness.field;
import static com.galvivan.AppHarness.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvivan.AppHarness;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.revenuecenter.RevenueCenterActivity;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.activities.wallet.MyWalletActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.UserInfo2;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.publish.VoiceUploadModel;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.melrorio.galvivan.R;

import Jjd.messagePush.vo.account.resp.LoginResp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Paid albums and money, from the screens the app opens: a paid album's detail and audio list, a
 * purchase the server answers unpaid, the album after a test marks it paid, wish list, vouchers,
 * revenue and wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidJobsTest {

    /**
     * Added to the nanoTime reading in phone() so that two calls landing in the same microsecond
     * still give different numbers; it is static and keeps growing across every test in the class.
     */
    private static int accounts;

    /**
     * Runs before each test. Logging out and zeroing the static balance matter because login()
     * writes AppConfig.accountMoney from the login answer, and the wallet and low-balance tests
     * expect to start from 0.
     */
    @Before
    public void startServer() throws Exception {
        AppHarness.startServer();
        AppHarness.logOut();
        AppConfig.accountMoney = 0;
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, so the PNGs written by
     * AppHarness.shoot show the actual layout.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paidAlbumShowsDetailAndAudioListWithFreeAndLockedVoices() throws Exception {
        long albumId = paidAlbum("Night Tales");
        // paidAlbum leaves the Owner account logged in, so this switches the app to a fresh buyer
        // who owns nothing.
        login("Buyer");

        Activity detail = openDetail(albumId, "Night Tales");
        // An unbought album shows the not-purchased layout, which holds the buy button that
        // order() taps.
        assertTrue(detail.findViewById(R.id.layout_not_purchase).isShown());
        AppHarness.assertReadable(detail, R.id.textview_detail, R.id.textview_audio);
        AppHarness.shoot(detail, new File("target/screens/paid_album_detail.png"));

        AppHarness.tap(detail, R.id.textview_audio);
        // Gives the audio fragment time to attach after the tab tap, before audioList waits for
        // its view.
        AppHarness.idle(1000);
        ListView list = audioList(detail);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is the first voice, which paidAlbum puts in freeVoiceIds, so its label offers an
        // audition. Row 1 is locked and shows the voicePrice of 3.0 with two decimals.
        assertEquals(detail.getString(R.string.album_audio_oraudition), payLabel(list, 0));
        assertEquals("3.00说币", payLabel(list, 1));
        AppHarness.assertReadable(detail, R.id.textview_detail, R.id.textview_audio);
        AppHarness.assertBeside(detail.findViewById(R.id.tv_audio_count), detail.findViewById(R.id.tv_sort));
        AppHarness.shoot(detail, new File("target/screens/paid_album_audio.png"));
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndTheAudioStaysLocked() throws Exception {
        long albumId = paidAlbum("Sea Songs");
        long buyer = login("Buyer");
        // Tops the buyer up to 50, above the album's price of 30, so the order cannot be refused
        // for a low balance.
        server("Payments", "markTopUp", buyer, 50L);
        // Waits until the top-up reaches the app's static balance; without this the pay tap could
        // still see 0.
        AppHarness.waitUntil(() -> AppConfig.accountMoney == 50);

        Activity detail = openDetail(albumId, "Sea Songs");
        Activity orders = order(detail);
        // The order total equals the album price set in paidAlbum.
        assertTrue(AppHarness.texts(orders).contains("总价：30说币"));
        AppHarness.tap(orders.findViewById(R.id.btn_order_pay));
        // The server answers the pay request without confirming payment, so the app reports it and
        // the order screen stays open.
        AppHarness.waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(orders.isFinishing());

        // A fresh detail screen reloads its purchase state from the server, which shows the album
        // is still unbought and voice 1 still priced.
        Activity again = openDetail(albumId, "Sea Songs");
        ListView list = audioList(again);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(again.findViewById(R.id.layout_not_purchase).isShown());
        assertEquals("3.00说币", payLabel(list, 1));
    }

    @Test
    public void albumMarkedPaidIsBoughtListedUnderMyBoughtAlbumsAndItsAudioPlays() throws Exception {
        long albumId = paidAlbum("Mountain Diary");
        long buyer = login("Buyer");
        Activity detail = openDetail(albumId, "Mountain Diary");
        Activity orders = order(detail);
        AppHarness.tap(orders.findViewById(R.id.btn_order_pay));
        // Waits for whatever answer the pay tap brings. The balance is 0 here, so the purchase
        // becomes paid only through markPaid below.
        AppHarness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // Marks the whole album as bought: the album id goes in the first list, and the voice list
        // is empty.
        server("Payments", "markPaid", buyer, Arrays.asList(albumId), Collections.<Long>emptyList());
        // The order screen finishes once it learns of the payment.
        AppHarness.waitUntil(orders::isFinishing);
        // Robolectric does not pass a finished activity's result back to its caller. Handing it to
        // the detail screen by hand runs the detail's result handling, which then switches to the
        // purchased layout.
        shadowOf(detail).receiveResult(orders.getIntent(), shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        AppHarness.waitUntil(() -> detail.findViewById(R.id.layout_purchase).isShown());

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyBuyAlbumActivity.class).putExtra("fromPage", "MainPageMyFragment");
        // Built from scratch, so the bought-albums list is fetched after the markPaid above and
        // should hold exactly this album.
        Activity bought = Robolectric.buildActivity(MyBuyAlbumActivity.class, mine).setup().get();
        ListView albums = (ListView) fragment(bought, MyBuyAlbumFragment.class).getView().findViewById(R.id.lv_mybuyalbum_content);
        AppHarness.waitUntil(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        Activity boughtDetail = AppHarness.next(bought);
        ListView list = audioList(boughtDetail);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Once the album is bought, the locked voice's row swaps its price for the offline label.
        assertEquals(boughtDetail.getString(R.string.album_audio_offline), payLabel(list, 1));

        // Clicking row 1 starts the play activity; the intent is read back rather than run.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent play = shadowOf(boughtDetail).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The voice handed to the play page carries the bought flag that comes from the album
        // purchase.
        assertTrue(((AudioItem) play.getSerializableExtra("audio")).isBought());
    }

    @Test
    public void lockedVoiceOfAnUnboughtAlbumDoesNotPlayUntilItIsBought() throws Exception {
        long albumId = paidAlbum("Quiet Rooms");
        long buyer = login("Buyer");
        // The player must be bound and its media registered before any play tap, or nothing could
        // start whatever the purchase state.
        bindPlayer(albumId);

        playLockedVoice(openDetail(albumId, "Quiet Rooms"));
        AppHarness.idle(500);
        // -1 is the value bindPlayer resets to, so an unchanged state means the locked voice never
        // started.
        assertEquals(-1, AudioPlayService.playState);
        // Found through search (newest first), it comes without its path and does not play from its row either.
        AppHarness.tap(AppHarness.shownRow(searchVoices(), 0).findViewById(R.id.cb_heartstation_play));
        AppHarness.idle(500);
        // 1 and 3 are the states the final wait accepts as playing or played through; reaching
        // neither means the row did not play.
        assertTrue(AudioPlayService.playState != 1 && AudioPlayService.playState != 3);

        // Buys only the second voice, the locked one, and not the album.
        server("Payments", "markPaid", buyer, Collections.<Long>emptyList(), Arrays.asList(voiceIds(albumId).get(1)));
        // A new detail screen is needed so the bought flag is fetched again before the same play
        // steps are repeated.
        playLockedVoice(openDetail(albumId, "Quiet Rooms"));
        // Playing, or played through (3) where the shadow player's clock runs ahead.
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1 || AudioPlayService.playState == 3);
    }

    @Test
    public void boughtVoiceFoundBySearchPlaysFromTheVoicePageItOpens() throws Exception {
        long albumId = paidAlbum("Warm Lamps");
        long buyer = login("Buyer");
        bindPlayer(albumId);
        // Only the voice is bought, so the play page's knowledge that it may play must come from
        // the voice's detail.
        server("Payments", "markPaid", buyer, Collections.<Long>emptyList(), Arrays.asList(voiceIds(albumId).get(1)));

        // The voice page learns from the voice's detail that it is a paid voice the user bought.
        ListView found = searchVoices();
        // The row view is passed so the list's click handler receives a real, laid-out row.
        found.performItemClick(AppHarness.shownRow(found, 0), 0, 0);
        Activity play = AppHarness.next((Activity) found.getContext());
        // audioDetail is set when the voice's detail answer arrives; tapping play earlier would
        // act on incomplete data.
        AppHarness.waitUntil(() -> field(play, "audioDetail") != null);
        ListView page = (ListView) play.findViewById(R.id.lv_playaudiocommentlist);
        // The play button sits in row 0 of the play page's list, the header row that the adapter
        // draws.
        AppHarness.tap(page.getAdapter().getView(0, null, page).findViewById(R.id.iv_audioplayaction));
        AppHarness.waitUntil(() -> AudioPlayService.playState == 1 || AudioPlayService.playState == 3);
    }

    @Test
    public void voiceMarkedPaidAloneIsListedUnderMyBoughtVoices() throws Exception {
        long albumId = paidAlbum("City Sounds");
        long buyer = login("Buyer");
        // A voice-only purchase must show under bought voices and leave the bought-albums list
        // empty.
        server("Payments", "markPaid", buyer, Collections.<Long>emptyList(), Arrays.asList(voiceIds(albumId).get(1)));

        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyBuyAlbumActivity.class).putExtra("fromPage", "MainPageMyFragment");
        Activity bought = Robolectric.buildActivity(MyBuyAlbumActivity.class, mine).setup().get();
        // The voices tab creates its fragment lazily, so the wait below covers both the fragment
        // and its view.
        AppHarness.tap(bought.findViewById(R.id.tv_mybuy_audio));
        AppHarness.waitUntil(() -> fragment(bought, MyBuyAudioFragment.class) != null
                && fragment(bought, MyBuyAudioFragment.class).getView() != null);
        ListView voices = (ListView) fragment(bought, MyBuyAudioFragment.class).getView().findViewById(R.id.lv_mybuyalbum_content);
        AppHarness.waitUntil(() -> voices.getAdapter() != null && voices.getAdapter().getCount() == 1);
        View row = voices.getAdapter().getView(0, null, voices);
        // The bought voice is the second one published, named "Chapter two".
        assertEquals("Chapter two", ((TextView) row.findViewById(R.id.tv_mybuyaudio_audioname)).getText().toString());
        ListView albums = (ListView) fragment(bought, MyBuyAlbumFragment.class).getView().findViewById(R.id.lv_mybuyalbum_content);
        // A null adapter is accepted because the albums fragment may never have loaded a result.
        assertTrue(albums.getAdapter() == null || albums.getAdapter().getCount() == 0);
    }

    @Test
    public void purchaseIsRefusedWhenTheBalanceIsTooLowOrTheAlbumIsAlreadyBought() throws Exception {
        // The fresh buyer's balance is 0, below the price of 30, so the first pay tap is refused.
        long albumId = paidAlbum("River Talks");
        long buyer = login("Buyer");
        Activity detail = openDetail(albumId, "River Talks");
        Activity orders = order(detail);
        AppHarness.tap(orders.findViewById(R.id.btn_order_pay));
        AppHarness.waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays enabled after a refusal, so the user can try again.
        assertTrue(orders.findViewById(R.id.btn_order_pay).isEnabled());

        // After the album is marked bought, a second order for it is refused with a different
        // toast.
        server("Payments", "markPaid", buyer, Arrays.asList(albumId), Collections.<Long>emptyList());
        Activity again = order(openDetail(albumId, "River Talks"));
        AppHarness.tap(again.findViewById(R.id.btn_order_pay));
        AppHarness.waitUntil(() -> "已购买".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wishListTakesTheAlbumFromItsDetailAndDropsItWhenCheckedAndDeleted() throws Exception {
        long albumId = paidAlbum("Forest Walks");
        login("Buyer");
        Activity detail = openDetail(albumId, "Forest Walks");
        AppHarness.tap(detail.findViewById(R.id.tv_add_wish));
        // The detail screen swaps its wish button text to the already-added string once the server
        // accepts.
        AppHarness.waitUntil(() -> AppHarness.texts(detail).contains(detail.getString(R.string.album_alreadyadd_wishlist)));

        Activity wishes = Robolectric.buildActivity(WishListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class)).setup().get();
        ListView list = (ListView) wishes.findViewById(R.id.lv_wishlist);
        // The wish list holds only this album, since the buyer is new.
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Forest Walks", ((TextView) row.findViewById(R.id.tv_wishlist_title)).getText().toString());
        ((CheckBox) row.findViewById(R.id.cb_wishlist_select)).setChecked(true);
        AppHarness.tap(wishes.findViewById(R.id.tv_wishlist_delete));
        // Deletion needs the row's checkbox checked first; the empty-choice case is covered in the
        // last test.
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 0);

        Activity again = openDetail(albumId, "Forest Walks");
        // A reopened detail offers adding to the wish list again, so the server dropped the album.
        assertTrue(AppHarness.texts(again).contains(again.getString(R.string.album_add_wishlist)));
    }

    @Test
    public void exchangedVoucherIsListedAndLowersThePriceOfAnOrder() throws Exception {
        long albumId = paidAlbum("Desert Letters");
        login("Buyer");
        // nanoTime makes the code differ from any code stored earlier in the promo list.
        String code = "GIFT" + System.nanoTime();
        // A voucher worth 10 that applies from 20, so it fits the 30 album.
        storePromo(code, 10, 20);

        Activity vouchers = Robolectric.buildActivity(VoucherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class).putExtra("frompage", 1)).setup().get();
        ListView list = (ListView) vouchers.findViewById(R.id.lv_voucher);
        // Waiting for the empty-state text ensures the first load has finished before the
        // exchange, so the count below comes from the exchange alone.
        AppHarness.waitUntil(() -> AppHarness.texts(vouchers).contains("还没有优惠券"));
        ((EditText) vouchers.findViewById(R.id.et_voucher_code)).setText(code);
        AppHarness.tap(vouchers.findViewById(R.id.btn_voucher_exchange));
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The row's string starts with the voucher value and its minimum.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("10说币  满20可用"));

        Activity orders = order(openDetail(albumId, "Desert Letters"));
        // The order screen counts the buyer's usable vouchers before offering them.
        AppHarness.waitUntil(() -> AppHarness.texts(orders).contains("优惠券：1张可用"));
        AppHarness.tap(orders.findViewById(R.id.tv_order_promo));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Picking dialog item 1 applies the voucher: 30 minus 10 gives the asserted 20 to pay.
        assertTrue(AppHarness.texts(orders).contains("实付：20说币"));
    }

    @Test
    public void revenueCenterShowsTheSalesOfTheOwnersAlbumsAndTheBuyersOfEach() throws Exception {
        long albumId = paidAlbum("Harbor Nights");
        // Runs while the Owner from paidAlbum is still the app user, so both albums belong to the
        // account whose revenue is shown.
        Object second = server("DiscoverJobs", "createAlbum", AppApplication.consumer.getUserId(), "Dawn Songs");
        set(second, "price", 12.0);
        // register does not log in, so the owner stays the current user while the buyers are only
        // created on the server.
        long one = register("Listener", phone());
        long two = register("Reader", phone());
        server("Payments", "markPaid", one, Arrays.asList(albumId), Collections.<Long>emptyList());
        // Sales are 30 from Listener plus 30 and 12 from Reader: 72 in total over 3 albums, 2 of
        // them Harbor Nights.
        server("Payments", "markPaid", two, Arrays.asList(albumId, (Long) field(second, "albumId")), Collections.<Long>emptyList());

        Activity revenue = Robolectric.buildActivity(RevenueCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RevenueCenterActivity.class)).setup().get();
        // Every purchase happens during the test, so the month and day totals equal the overall
        // 72.
        AppHarness.waitUntil(() -> AppHarness.texts(revenue).containsAll(Arrays.asList("总销售额 72说币", "已售3张专辑")));
        assertTrue(AppHarness.texts(revenue).containsAll(Arrays.asList("本月 72", "今日 72",
                "Harbor Nights", "已售出2张", "Dawn Songs", "已售出1张")));

        ListView sales = (ListView) revenue.findViewById(R.id.lv_sales_album);
        // Row 0 is Harbor Nights, the album asserted below on the buyers screen.
        AppHarness.tap(AppHarness.shownRow(sales, 0).findViewById(R.id.tv_view_buyer));
        Activity buyers = AppHarness.next(revenue);
        ListView list = (ListView) buyers.findViewById(R.id.lv_buyer);
        AppHarness.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(AppHarness.texts(buyers).contains("Harbor Nights"));
        // Reader was marked paid after Listener and is listed first.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Reader  "));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Listener  "));
    }

    @Test
    public void walletTopUpIsAnsweredUnpaidAndTheBalanceRisesOnlyWhenMarkedPaid() throws Exception {
        long user = login("Payer");
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().get();
        TextView balance = (TextView) wallet.findViewById(R.id.tv_wallet_balance);
        assertEquals("0说币", balance.getText().toString());
        ((EditText) wallet.findViewById(R.id.et_wallet_amount)).setText("50");
        // Starting a top-up only sends the request; the server answers unpaid, so the shown
        // balance stays 0.
        AppHarness.tap(wallet.findViewById(R.id.tv_wallet_wechat));
        AppHarness.idle(500);
        assertEquals("0说币", balance.getText().toString());

        // Confirming the top-up on the server is what raises the balance and brings the success
        // toast.
        server("Payments", "markTopUp", user, 50L);
        AppHarness.waitUntil(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50说币", balance.getText().toString());
    }

    @Test
    public void emptyChoicesAndInputsAndAnUnknownVoucherCodeAreRefused() throws Exception {
        login("Buyer");
        Activity wishes = Robolectric.buildActivity(WishListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WishListActivity.class)).setup().get();
        // With nothing checked, delete is refused at once with a toast and no request.
        AppHarness.tap(wishes.findViewById(R.id.tv_wishlist_delete));
        assertEquals("请先选择专辑", ShadowToast.getTextOfLatestToast());

        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)).setup().get();
        AppHarness.tap(wallet.findViewById(R.id.tv_wallet_alipay));
        // An empty amount is refused before any payment channel is used.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());

        Activity vouchers = Robolectric.buildActivity(VoucherActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class).putExtra("frompage", 1)).setup().get();
        AppHarness.tap(vouchers.findViewById(R.id.btn_voucher_exchange));
        // An empty code is refused locally; a code the server lacks is refused only after the
        // round trip below.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
        ((EditText) vouchers.findViewById(R.id.et_voucher_code)).setText("NO-SUCH-CODE");
        AppHarness.tap(vouchers.findViewById(R.id.btn_voucher_exchange));
        AppHarness.waitUntil(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A failed exchange adds nothing to the voucher list.
        assertEquals(0, ((ListView) vouchers.findViewById(R.id.lv_voucher)).getAdapter().getCount());
    }

    // ---- helpers ----

    /** The app's player, bound as the Application binds it (Robolectric hands over no binder), with the album's voices to play. */
    private static void bindPlayer(long albumId) throws Exception {
        // Each voice URL gets a 6000 ms media entry so ShadowMediaPlayer can prepare it; an
        // unregistered data source would fail to load.
        for (Long voiceId : voiceIds(albumId)) {
            Object voice = ((Map<?, ?>) field(backend(), "voices")).get(voiceId);
            String url = BasicUtil.getVoiceAddress((String) field(voice, "voicePath"));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 0));
        }
        // The player's static state lasts between tests, so it is cleared and tests can read -1 as
        // "never started".
        AudioPlayService.playIngAudio = null;
        AudioPlayService.playState = -1;
        Context context = RuntimeEnvironment.getApplication();
        Intent service = new Intent(context, AudioPlayService.class);
        // Creates the service and takes the binder from onBind directly.
        IBinder binder = Robolectric.buildService(AudioPlayService.class, service).create().get().onBind(service);
        // Hands that binder to every connection the Application registered, as a real bind would.
        for (ServiceConnection connection : shadowOf((Application) context).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(context, AudioPlayService.class), binder);
        }
    }

    /** The search screen's voice results for "Chapter two", newest first. */
    private static ListView searchVoices() throws Exception {
        // Searches for the second voice's title, which matches the locked voice of every album
        // paidAlbum has created.
        Activity search = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_serachkey)).setText("Chapter two");
        AppHarness.tap(search, R.id.btn_searchstart);
        // The list view and its results appear only after the search answer, so both are waited
        // on.
        AppHarness.waitUntil(() -> search.findViewById(R.id.lv_searchlist) != null
                && ((ListView) search.findViewById(R.id.lv_searchlist)).getCount() > 0);
        return (ListView) search.findViewById(R.id.lv_searchlist);
    }

    /** Taps the album's second (locked) voice in its audio list, then the play button of the play page it opens. */
    private static void playLockedVoice(Activity detail) throws Exception {
        // Row 1 is the locked voice in paidAlbum's order.
        ListView list = audioList(detail);
        AppHarness.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(AppHarness.shownRow(list, 1), 1, 1);
        Activity play = AppHarness.next(detail);
        // The owner's nickname appears once the play page has loaded the voice, so the play tap
        // acts on loaded data.
        AppHarness.waitUntil(() -> AppHarness.texts(play).contains("Owner"));
        ListView page = (ListView) play.findViewById(R.id.lv_playaudiocommentlist);
        AppHarness.tap(page.getAdapter().getView(0, null, page).findViewById(R.id.iv_audioplayaction));
    }

    /** The buy button of the detail screen opens the order screen for the album. */
    private static Activity order(Activity detail) throws Exception {
        // The detail's buy button starts the order screen, which next() picks up as the started
        // activity.
        AppHarness.tap(detail.findViewById(R.id.tv_buy));
        Activity orders = AppHarness.next(detail);
        assertTrue(orders instanceof AlbumOrdersActivity);
        return orders;
    }

    /** The owner publishes two voices through the app; the album holding them is paid, its first voice free. */
    @SuppressWarnings("unchecked")
    private static long paidAlbum(String name) throws Exception {
        // Each call logs in a brand-new Owner, so the voices collected below belong only to this
        // album.
        long owner = login("Owner");
        publishVoice("Chapter one");
        publishVoice("Chapter two");
        Object backend = backend();
        // Holding the backend's lock keeps its own threads from changing the maps while the album
        // is read and edited.
        synchronized (backend) {
            Object album = server("DiscoverJobs", "createAlbum", owner, name);
            List<Long> voiceIds = new ArrayList<Long>();
            for (Object voice : ((Map<?, ?>) field(backend, "voices")).values()) {
                // The comparison unboxes userId, so it compares values and not Long identity.
                if ((Long) field(voice, "userId") == owner) {
                    voiceIds.add((Long) field(voice, "voiceId"));
                }
            }
            // The two voices published just above; any other count means publishing misbehaved.
            assertEquals(2, voiceIds.size());
            set(album, "albumType", field(Class.forName("standin.DiscoverJobs", true, backend.getClass().getClassLoader()), "PAID"));
            set(album, "albumDesc", "Stories for the night");
            set(album, "price", 30.0);
            set(album, "voicePrice", 3.0);
            set(album, "finishedStatus", 2L);
            ((List<Long>) field(album, "voiceIds")).addAll(voiceIds);
            ((List<Long>) field(album, "freeVoiceIds")).add(voiceIds.get(0));
            // Returned inside the lock, after every field is set, so no reader sees a half-built
            // paid album.
            return (Long) field(album, "albumId");
        }
    }

    /**
     * Reads the album's voice ids in publishing order; index 1 is the locked voice.
     */
    @SuppressWarnings("unchecked")
    private static List<Long> voiceIds(long albumId) throws Exception {
        Object albums = field(backend(), "albums");
        return (List<Long>) field(((Map<?, ?>) albums).get(albumId), "voiceIds");
    }

    private static void publishVoice(String name) throws Exception {
        // A one-element array lets the callback set the flag that the wait below polls.
        final boolean[] published = new boolean[1];
        // Uploads the named mp3 path through the app's upload model, with spaces turned into
        // underscores, so the voice exists on the backend as a real publish would leave it.
        new VoiceUploadModel(RuntimeEnvironment.getApplication(), new AppHarness.Published(published)).uploadVoiceWithPics(null, null, "voice/" + name.replace(' ', '_') + ".mp3", 0L, name, 60, name, null, false, 1);
        AppHarness.waitUntil(() -> published[0]);
    }

    /**
     * The detail screen as the paid page's banner starts it (the album's id and name), once it shows
     * the album's price.
     */
    private static Activity openDetail(long albumId, String name) throws Exception {
        // Only the id and title are filled, the same fields the banner passes.
        Album album = new Album();
        album.setId(albumId);
        album.setTitle(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAlbumDetailActivity.class);
        intent.putExtra("album", album);
        Activity detail = Robolectric.buildActivity(PayAlbumDetailActivity.class, intent).setup().get();
        // "30.00" is the album price with two decimals; seeing it shows the detail answer has
        // arrived.
        AppHarness.waitUntil(() -> AppHarness.texts(detail).contains("30.00"));
        return detail;
    }

    /**
     * Waits for the audio fragment and its view, since the tab creates them after the activity
     * starts.
     */
    private static ListView audioList(Activity detail) throws Exception {
        AppHarness.waitUntil(() -> fragment(detail, PayAlbumAudioFragment.class) != null
                && fragment(detail, PayAlbumAudioFragment.class).getView() != null);
        return (ListView) fragment(detail, PayAlbumAudioFragment.class).getView().findViewById(R.id.listView);
    }

    /** The price, audition or download label of a row of the audio list, as its adapter draws it. */
    private static String payLabel(ListView list, int position) {
        // The adapter draws a fresh row with no recycled view, so the label reflects the adapter's
        // current data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_payOraudition)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached yet;
     * callers poll it inside waitUntil.
     */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * "158" plus 8 digits: for example nanoTime 1234567890123 divided by 1000 is 1234567890, plus
     * accounts 0, modulo 10^8 is 34567890, giving "15834567890". %08d pads smaller values with
     * zeros.
     */
    private static String phone() {
        return String.format("158%08d", (System.nanoTime() / 1000 + accounts++) % 100000000);
    }

    /**
     * Every account uses the same password, which login() uses again for the socket login.
     */
    private static long register(String nickname, String phone) throws Exception {
        return AppHarness.register(phone, nickname, "secret1").userId;
    }

    /** Registers a new account and logs it in as LogoActivity does with a saved account. */
    private static long login(String nickname) throws Exception {
        String phone = phone();
        long userId = register(nickname, phone);
        LoginResp login = AppHarness.loginSocket(phone, "secret1");
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setNickname(nickname);
        user.setPhone(phone);
        AppApplication.setUser(user);
        AppConfig.isLogin = true;
        // The balance comes from the login answer, so a fresh account starts at whatever the
        // server holds for it.
        AppConfig.accountMoney = login.result.accountMoney;
        return userId;
    }

    /** A voucher for anyone to exchange: the app has no request that creates one. */
    @SuppressWarnings("unchecked")
    private static void storePromo(String code, double price, double limit) throws Exception {
        // Builds the voucher by reflection and adds it to the backend's promo list under the
        // backend's lock.
        Object backend = backend();
        synchronized (backend) {
            // The class is loaded through the backend's class loader so the object fits the
            // backend's own list.
            Object promo = Class.forName("standin.PaidJobs$Promo", true, backend.getClass().getClassLoader())
                    .getConstructor().newInstance();
            set(promo, "promoId", System.nanoTime());
            set(promo, "promoCode", code);
            set(promo, "promoPrice", price);
            set(promo, "limitPrice", limit);
            set(promo, "endTime", System.currentTimeMillis() / 1000 + 30 * 86400);
            ((List<Object>) field(field(backend, "paid"), "promos")).add(promo);
        }
    }

    /** Calls the server class's static helper with the backend as its first argument. */
    private static Object server(String type, String method, Object... args) throws Exception {
        // Finds the first public method with the given name whose parameter count is one more than
        // the arguments, then calls it statically with the backend prepended. For example,
        // server("Payments", "markTopUp", buyer, 50L) calls markTopUp(backend, buyer, 50L).
        Object backend = backend();
        for (Method each : Class.forName("standin." + type, true, backend.getClass().getClassLoader()).getMethods()) {
            if (each.getName().equals(method) && each.getParameterCount() == args.length + 1) {
                Object[] all = new Object[args.length + 1];
                all[0] = backend;
                System.arraycopy(args, 0, all, 1, args.length);
                return each.invoke(null, all);
            }
        }
        // No method with that name and count exists on the class.
        throw new NoSuchMethodException(method);
    }
}
