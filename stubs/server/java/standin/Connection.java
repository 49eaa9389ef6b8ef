// Part of the backend stand-in (see StandInServer): one app connection.
package standin;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Adler32;

/**
 * Reads the app's request frames (uid[36], type, sn, length, body, adler32 as long, type) and writes
 * reply frames (type, sn, updFlags, respCode as short, length as short, body, adler32 as long, type).
 */
class Connection extends Thread {

    static final int HEARTBEAT = 0xB000B000;

    private final Socket socket;
    private final Backend backend;
    private final List<Connection> connections;
    private final DataOutputStream out;
    private final Timer heartbeat = new Timer(true);
    private int heartbeatSn;
    /** Pings sent and not answered yet; a client that leaves a ping unanswered is dropped at the next. */
    private volatile int unanswered;
    /** The signed-in user of this connection; 0 when anonymous. */
    volatile long userId;
    /** The uuid given at sign-in, sent back by the app as the uid of every frame. */
    volatile String uuid;

    Connection(Socket socket, Backend backend, List<Connection> connections) throws IOException {
        this.socket = socket;
        this.backend = backend;
        this.connections = connections;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] uid = new byte[36];
                in.readFully(uid);
                int type = in.readInt();
                int sn = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                in.readLong();
                in.readInt();
                if (type == HEARTBEAT) {
                    unanswered = 0;
                    continue;
                }
                Backend.Reply reply = backend.handle(this, type, body);
                send(type, sn, reply.respCode, reply.body);
            }
        } catch (IOException e) {
            close();
        }
    }

    /**
     * After sign-in the server pings every 5 s, as the app closes a connection idle for 12 s, and
     * drops the client that has not answered the last ping by the next.
     */
    void signedIn(String uuid) {
        boolean first = this.uuid == null;
        this.uuid = uuid;
        if (first) {
            heartbeat.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (++unanswered > 1) {
                        close();
                        return;
                    }
                    send(HEARTBEAT, ++heartbeatSn, 200, new byte[0]);
                }
            }, 5000, 5000);
        }
    }

    synchronized void send(int type, int sn, int respCode, byte[] body) {
        Adler32 adler = new Adler32();
        adler.update(body);
        try {
            out.writeInt(type);
            out.writeInt(sn);
            out.writeInt(0);
            out.writeShort(respCode);
            out.writeShort(body.length);
            out.write(body);
            out.writeLong(adler.getValue());
            out.writeInt(type);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        heartbeat.cancel();
        connections.remove(this);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
