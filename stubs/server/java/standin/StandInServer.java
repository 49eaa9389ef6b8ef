// Stand-in for the app's backend (socket and HTTP), which cannot be had: a small working replacement on
// 127.0.0.1 that keeps its data in memory and answers from what the app sent.
package standin;

import com.squareup.wire.Message;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for the app's socket frames (port 7101) and HTTP requests (port 8082) on 127.0.0.1.
 */
public class StandInServer {

    public static final int SOCKET_PORT = 7101;

    private final Backend backend = new Backend(this);
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private ServerSocket serverSocket;
    private HttpServer httpServer;

    public static void main(String[] args) throws IOException {
        new StandInServer().start(SOCKET_PORT, 8082);
        System.out.println("stand-in server on 127.0.0.1:" + SOCKET_PORT + " and :8082");
    }

    public void start(int socketPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(loopback, socketPort));
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/", new HttpBackend(backend, "http://127.0.0.1:" + httpPort));
        httpServer.start();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket, backend, connections);
                connections.add(connection);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Sends a push (sn 0) to every connection signed in as the user.
     */
    public void push(long userId, int type, Message message) {
        for (Connection connection : connections) {
            if (connection.userId == userId) {
                connection.send(type, 0, 200, message == null ? new byte[0] : message.toByteArray());
            }
        }
    }

    public Backend backend() {
        return backend;
    }

    public void stop() throws IOException {
        httpServer.stop(0);
        serverSocket.close();
        for (Connection connection : connections) {
            connection.close();
        }
    }
}
