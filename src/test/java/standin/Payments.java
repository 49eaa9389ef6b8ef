// Test code that reaches the backend stand-in's state: the server itself answers every payment unpaid.
package standin;

import Jjd.messagePush.vo.payservice.push.PayAlbumCompletePush;
import Jjd.messagePush.vo.payservice.push.TopUpCompletePush;

import java.util.List;

/** Marks payments done, as a completed payment or top-up would; only tests call it (by reflection, in the server's class loader). */
public final class Payments {

    static final int PAY_ALBUM_COMPLETE_PUSH = 0xf013f024;
    static final int TOP_UP_COMPLETE_PUSH = 0xf013f043;

    private Payments() {
    }

    /** Records the albums and voices as bought by the user and sends the purchase push. */
    public static void markPaid(Backend backend, long userId, List<Long> albumIds, List<Long> voiceIds) {
        synchronized (backend) {
            long now = Jobs.now();
            for (Long albumId : albumIds) {
                DiscoverJobs.Album album = backend.albums.get(albumId);
                backend.paid.orders.add(new PaidJobs.Order(userId, albumId, 0, album != null ? album.salePrice() : 0, now));
            }
            for (Long voiceId : voiceIds) {
                DiscoverJobs.Album album = PaidJobs.albumOf(backend, voiceId);
                backend.paid.orders.add(new PaidJobs.Order(userId, album != null ? album.albumId : 0, voiceId,
                        album != null ? album.voicePrice : 0, now));
            }
        }
        backend.server.push(userId, PAY_ALBUM_COMPLETE_PUSH, new PayAlbumCompletePush.Builder().build());
    }

    /** Adds the amount to the user's balance and sends the top-up push. */
    public static void markTopUp(Backend backend, long userId, long amount) {
        synchronized (backend) {
            User user = backend.users.get(userId);
            if (user != null) {
                user.accountMoney += amount;
            }
        }
        backend.server.push(userId, TOP_UP_COMPLETE_PUSH, new TopUpCompletePush.Builder().amount(amount).build());
    }
}
