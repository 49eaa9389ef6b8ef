// Part of the backend stand-in (see StandInServer): the HTTP side (uploads, hash checks, stored files).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores each file part of an upload and answers code 200 with data.&lt;part name&gt; = the URL it serves
 * the file under; answers the voice hash check from what was stored; serves the installer of the
 * version the version check offers (DiscoverJobs.Version.apk).
 */
class HttpBackend implements HttpHandler {

    private final Backend backend;
    private final String base;
    private final Path dir;

    HttpBackend(Backend backend, String base) throws IOException {
        this.backend = backend;
        this.base = base;
        this.dir = Files.createTempDirectory("stand-in-files");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/files/")) {
            Path file = dir.resolve(path.substring("/files/".length()));
            if (Files.exists(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, new byte[0]);
            }
            return;
        }
        DiscoverJobs.Version version = backend.discover.version;
        if (version != null && version.apk != null && path.equals("/assets/files/voiceapp_v" + version.version + ".apk")) {
            answer(exchange, 200, version.apk);
            return;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, String> stored = new HashMap<String, String>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0], fields, stored);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), fields);
        }
        String json;
        if (path.endsWith("hash_check")) {
            String key = fields.get("voice_file_md5");
            json = "{\"code\":200,\"msg\":\"" + (backend.uploads.containsKey(key) ? "VOICE_FILE_EXIST" : "VOICE_FILE_NOT_EXIST") + "\"}";
        } else if (path.endsWith("edit_user_infos")) {
            json = editUserInfos(fields, stored);
        } else {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : stored.entrySet()) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(entry.getKey()).append("\":\"")
                        .append(entry.getValue()).append('"');
            }
            json = "{\"code\":200,\"data\":{" + data + "}}";
        }
        answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The profile the registration's last step sends: stores its nickname, sex, signature and, when
     * one was uploaded, its avatar, and answers the stored profile.
     */
    private String editUserInfos(Map<String, String> fields, Map<String, String> stored) {
        synchronized (backend) {
            User user = backend.users.get(Long.valueOf(fields.get("user_id")));
            if (user == null) {
                return "{\"code\":404,\"error\":{\"msg\":\"no such user\"}}";
            }
            user.nickname = fields.get("nickname");
            user.sex = Long.parseLong(fields.get("sex"));
            user.signature = fields.get("signature");
            if (stored.containsKey("avatar")) {
                user.avatar = stored.get("avatar");
            }
            return "{\"code\":200,\"data\":{\"avatar\":" + quote(user.avatar) + ",\"nickname\":" + quote(user.nickname)
                    + ",\"sex\":" + user.sex + ",\"signature\":" + quote(user.signature) + "}}";
        }
    }

    private static String quote(String text) {
        return text == null ? "\"\"" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void readMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, String> stored)
            throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            if (attribute(headers, "filename") != null) {
                String fileName = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(dir.resolve(fileName), content.getBytes(StandardCharsets.ISO_8859_1));
                String url = base + "/files/" + fileName;
                stored.put(name, url);
                synchronized (backend) {
                    backend.uploads.put(name, url);
                    backend.sizes.put(url, (long) content.length());
                }
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + key + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void readForm(String form, Map<String, String> fields) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
