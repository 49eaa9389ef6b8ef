// Part of the backend stand-in (see StandInServer): the request handlers and the data they keep.
package standin;

import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers each request type with its response message. A type that no job handles gets no message
 * and the failure code NO_HANDLER.
 */
public class Backend {

    /** The reply code of a request type that no job handles. */
    static final int NO_HANDLER = 404;

    interface Handler {
        Message handle(Connection connection, byte[] body) throws IOException;
    }

    static class Reply {
        final int respCode;
        final byte[] body;

        Reply(int respCode, byte[] body) {
            this.respCode = respCode;
            this.body = body;
        }
    }

    final StandInServer server;
    final Wire wire = new Wire();
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    /** Stored uploads by their key (the file's MD5), for the hash checks. */
    final Map<String, String> uploads = new HashMap<String, String>();
    /** The size in bytes of each stored upload by the URL it is served under. */
    final Map<String, Long> sizes = new HashMap<String, Long>();
    /** The verification code last issued for each phone or e-mail address (AccountJobs). */
    public final Map<String, String> codes = new HashMap<String, String>();
    /** How often each banner, splash, share and search was reported, by kind and id (DiscoverJobs). */
    public final Map<String, Long> counts = new HashMap<String, Long>();
    /** Registered users by their user id. */
    final Map<Long, User> users = new HashMap<Long, User>();
    /** Released and synced voices by their voice id (VoiceJobs); lists show those with publicState. */
    public final Map<Long, Voice> voices = new LinkedHashMap<Long, Voice>();
    /** The voice ids in each favorite (collect folder) by its favorite id (VoiceJobs adds and removes). */
    public final Map<Long, List<Long>> favoriteVoices = new HashMap<Long, List<Long>>();
    /** Groups by their group id (GroupJobs); a dismissed group stays with its dismissed flag set. */
    public final Map<Long, GroupJobs.Group> groups = new LinkedHashMap<Long, GroupJobs.Group>();
    /** Live rooms by their live id (LiveJobs). */
    public final Map<Long, LiveJobs.Live> lives = new LinkedHashMap<Long, LiveJobs.Live>();
    /** Bound devices by their serial number (DeviceJobs). */
    public final Map<String, DeviceJobs.Device> devices = new LinkedHashMap<String, DeviceJobs.Device>();
    /** Albums by their album id (DiscoverJobs.createAlbum: the app sends no request that creates one). */
    public final Map<Long, DiscoverJobs.Album> albums = new LinkedHashMap<Long, DiscoverJobs.Album>();
    /** Find page, topics, square and settings data (DiscoverJobs). */
    public final DiscoverJobs.Store discover = new DiscoverJobs.Store();
    /** Paid page, orders, wishes, album comments, vouchers and withdrawals (PaidJobs). */
    public final PaidJobs.Store paid = new PaidJobs.Store();

    Backend(StandInServer server) {
        this.server = server;
        new AccountJobs(this);
        new DiscoverJobs(this);
        new PaidJobs(this);
        new GroupJobs(this);
        new LiveJobs(this);
        new DeviceJobs(this);
        new SocialJobs(this);
        new VoiceJobs(this);
    }

    /** The size of the stored upload the URL serves (a voice's voiceSize), 0 for none. */
    long size(String url) {
        Long size = url != null ? sizes.get(url) : null;
        return size != null ? size : 0L;
    }

    void on(int type, Handler handler) {
        handlers.put(type, handler);
    }

    <T extends Message> T parse(byte[] body, Class<T> type) throws IOException {
        return wire.parseFrom(body, type);
    }

    synchronized Reply handle(Connection connection, int type, byte[] body) {
        try {
            Handler handler = handlers.get(type);
            if (handler == null) {
                return new Reply(NO_HANDLER, new byte[0]);
            }
            Message response = handler.handle(connection, body);
            return new Reply(200, response == null ? new byte[0] : response.toByteArray());
        } catch (IOException e) {
            return new Reply(500, new byte[0]);
        }
    }
}
