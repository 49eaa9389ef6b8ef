/*
 * A local relay that the player talks to. start must run before getProxyUrl, because getProxyUrl
 * reads the port of the socket that start opens. A daemon thread accepts connections and gives
 * each one its own thread running serve. serve reads one request, decodes the target address from
 * the path, opens it through open according to AppConfig.proxyMode, writes back the upstream
 * status, a few headers and the body, and then closes the client.
 */
package com.galvivan.proxy;

import com.galvivan.model.ProxyAuth;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ProxyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A local HTTP relay for the player in free-data mode. A GET for getProxyUrl(url) is fetched the
 * way DownLoadAudioService fetches in that mode (mode 2 from the mirror host, mode 1 through the
 * operator's proxy when it issued credentials), and the answer, with its range, is passed back.
 */
public class ProxyServer {

    private ServerSocket serverSocket;

    public void start() throws IOException {
        // Port 0 lets the system choose a free port, which getProxyUrl then reports; binding to
        // loopback keeps the relay reachable only from the device itself.
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread() {
            @Override
            public void run() {
                // An accept error is printed and the loop keeps going; the loop ends only once the
                // server socket is closed.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket client = serverSocket.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // As a daemon thread it does not keep the process alive on its own.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The address of url through this relay. */
    public String getProxyUrl(String url) {
        try {
            // Encoding keeps the whole target in one path segment, with ':' '/' '?' becoming %3A
            // %2F %3F; if encoding fails, the target is returned unchanged and the relay is
            // bypassed.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            String range = null;
            String line;
            // Headers are read up to the blank line. Only Range is kept, and its name is matched
            // without regard to case.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            // The request line has the form "METHOD /encoded-target HTTP/x"; the second token is
            // taken, its leading slash is dropped, and then it is decoded. The method itself is
            // never checked.
            String path = requestLine.split(" ")[1];
            URL url = new URL(URLDecoder.decode(path.substring(1), "UTF-8"));
            HttpURLConnection connection = open(url);
            if (range != null) {
                // Passing Range on lets the player seek; the upstream then answers 206 with a
                // Content-Range, which is copied back below.
                connection.setRequestProperty("Range", range);
            }
            int code = connection.getResponseCode();
            OutputStream out = client.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\n");
            // Only these four headers reach the player, and each only when the upstream sent it.
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = connection.getHeaderField(name);
                if (value != null) {
                    head.append(name).append(": ").append(value).append("\r\n");
                }
            }
            // Each socket carries one request, and the body ends when the socket is closed in the
            // finally below.
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            // For codes of 400 and up, HttpURLConnection throws from getInputStream, so the error
            // stream is read instead; it can be null, in which case only the head is sent.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            try {
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.flush();
            } finally {
                // Runs even when writing to the player fails midway, for example when the player
                // drops the socket while seeking.
                connection.disconnect();
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private HttpURLConnection open(URL url) throws IOException {
        // Mode 2 keeps only the path of the target and puts it on the mirror host, so the query
        // string and the original host are dropped.
        if (AppConfig.proxyMode == 2) {
            return (HttpURLConnection) new URL("http://cdn.mirror.example" + url.getPath()).openConnection();
        }
        // Any mode other than 1 or 2, or mode 1 with no credentials from ProxyUtils, opens the
        // target directly.
        ProxyAuth auth = AppConfig.proxyMode == 1 ? ProxyUtils.getProxyAuth(0) : null;
        if (auth == null) {
            return (HttpURLConnection) url.openConnection();
        }
        // Goes through the operator's HTTP proxy and adds the four values from ProxyAuth as
        // request headers.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.46", 80)));
        connection.setRequestProperty("spid", auth.getSpid());
        connection.setRequestProperty("x-up-calling-line-id", auth.getCallingLineId());
        connection.setRequestProperty("timestamp", auth.getTimestamp());
        connection.setRequestProperty("token", auth.getToken());
        return connection;
    }
}
