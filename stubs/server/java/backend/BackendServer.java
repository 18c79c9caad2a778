// Part of the replacement of the app's backend and of Branch's service (stubs/server): the HTTPS server.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's backend for tests and hand runs: one HTTPS server on 127.0.0.1 that answers every host of
 * stubs/server/hosts, routed by path: the API under /api/v2/, the remote settings under /api/v1/apps/, storage
 * uploads (PUT /{bucket}/uploads/{name}) and the media files (GET anything else). Branch's hosts are answered by
 * the same handler through a front on the address that stubs/server/hosts gives them (see relay).
 */
public final class BackendServer {
    private static final Pattern UPLOAD = Pattern.compile("/[^/]+/uploads/[^/]+");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static BackendServer instance;

    private final int port;
    private final HttpsServer server;   // null when a server of another class loader holds the port
    private final HttpServer plain;     // the same handler, for the Branch front
    private final ServerSocket branchFront;
    private final ExecutorService executor;
    private final Api api;
    private final BranchApi branch = new BranchApi();

    private BackendServer(int port, boolean own) throws Exception {
        this.port = port;
        if (!own) {
            server = null; executor = null; api = null; plain = null; branchFront = null;
            return;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
            keys.load(in, PASSWORD);
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keyManagers.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        api = new Api("https://" + Api.STORAGE_HOST + (port == 443 ? "" : ":" + port));
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        plain.setExecutor(executor);
        plain.createContext("/", this::handle);
        plain.start();
        branchFront = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(BranchApi.API_HOST));
        Thread accept = new Thread(() -> {
            while (!branchFront.isClosed()) {
                try {
                    Socket client = branchFront.accept();
                    Thread t = new Thread(() -> relay(client, plain.getAddress().getPort()), "backend-branch");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "backend-branch-front");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * One connection to Branch's hosts. Branch's SDK puts raw JSON in its GET queries (v1/credits/{id}?metadata={}),
     * which Branch's service takes but the JDK server refuses (400) before any handler runs. So the TLS ends here,
     * the characters that a URI may not hold are escaped in the request line, and the request goes to the plain
     * server as the only one of its connection (Connection: close both ways).
     */
    private static void relay(Socket client, int plainPort) {
        try (Socket in = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), plainPort)) {
            copyHead(in.getInputStream(), up.getOutputStream());
            Thread body = new Thread(() -> {
                try {
                    copy(in.getInputStream(), up.getOutputStream());
                } catch (IOException e) {
                    // the exchange is over
                }
            }, "backend-branch-body");
            body.setDaemon(true);
            body.start();
            copyHead(up.getInputStream(), in.getOutputStream());
            copy(up.getInputStream(), in.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = from.read(buf)) > 0; ) to.write(buf, 0, n);
    }

    /** Copies a message's head: its first line with {}|\^`"<> escaped, and "Connection: close" for its own. */
    private static void copyHead(InputStream from, OutputStream to) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int b = from.read();
            if (b < 0) throw new EOFException();
            head.append((char) b);
        }
        StringBuilder out = new StringBuilder();
        String[] lines = head.toString().split("\r\n");
        for (char c : lines[0].toCharArray()) out.append("{}|\\^`\"<>".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) out.append("\r\n").append(lines[i]);
        }
        to.write((out + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Starts the server on port 443 (or system property backend.port) once per JVM; later calls return it. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        int port = Integer.getInteger("backend.port", 443);
        try {
            try {
                instance = new BackendServer(port, true);
            } catch (BindException e) {
                // another class loader (e.g. a second Robolectric sandbox) already serves this port
                instance = new BackendServer(port, false);
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend failed to start on port " + port, e);
        }
        return instance;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            plain.stop(0);
            try {
                branchFront.close();
            } catch (IOException ignored) {
                // already closed
            }
            executor.shutdownNow();
        }
        synchronized (BackendServer.class) {
            if (instance == this) instance = null;
        }
    }

    /** Drops every change and reloads the seed data. */
    public void reset() {
        if (api != null) {
            synchronized (api) {
                api.reset();
                branch.reset();
            }
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost:" + port + "/__backend/reset").openConnection();
            connection.setRequestMethod("POST");
            if (connection.getResponseCode() != 200) throw new IllegalStateException("reset answered " + connection.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException("backend reset failed", e);
        }
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start();
        System.out.println("backend listening on https://127.0.0.1:" + backend.port);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            Object result;
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            synchronized (api) {
                if (BranchApi.handles(host, path)) {
                    result = branch.call(method, host, path, body, ex.getRemoteAddress().getAddress().getHostAddress());
                } else if (path.startsWith(Api.PREFIX)) {
                    result = api.call(request(ex, method, path.substring(Api.PREFIX.length()), body));
                } else if (path.matches("/api/v1/apps/[^/]+/settings") && method.equals("GET")) {
                    result = api.settings();
                } else if (path.equals("/__backend/reset") && method.equals("POST")) {
                    api.reset();
                    branch.reset();
                    result = new JSONObject();
                } else if (UPLOAD.matcher(path).matches() && method.equals("PUT")) {
                    String etag = api.upload(path, body, ex.getRequestHeaders().getFirst("Content-Type"));
                    ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
                    result = null;
                } else if (method.equals("GET") || method.equals("HEAD")) {
                    Api.Blob blob = api.file(path);
                    if (blob == null) throw new Api.Failure(404, "File not found");
                    result = blob;
                } else {
                    throw new Api.Failure(405, "Method not allowed");
                }
            }
            if (result instanceof Api.Blob) {
                out = ((Api.Blob) result).data;
                type = ((Api.Blob) result).type;
            } else if (result != null) {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Api.Failure f) {
            status = f.status;
            out = error(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error(500, "Internal server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean empty = out == null || out.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : out.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Api.Req request(HttpExchange ex, String method, String rest, byte[] body) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String s : rest.split("/")) {
            if (!s.isEmpty()) segments.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        }
        Map<String, List<String>> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        JSONObject json = new JSONObject();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                throw new Api.Failure(400, "Malformed JSON body");
            }
        }
        return new Api.Req(method, segments, query, json,
                ex.getRequestHeaders().getFirst("X-Api-Key"), ex.getRequestHeaders().getFirst("X-Currency-Code"));
    }

    private static byte[] error(int status, String message) {
        JSONObject e = new JSONObject();
        try {
            e.put("error", message).put("message", message).put("errors", new JSONArray().put(new JSONObject()
                    .put("status", String.valueOf(status)).put("title", message).put("detail", message)));
        } catch (JSONException ignored) {
            // keys and values are never null
        }
        return e.toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
