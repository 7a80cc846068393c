/*
 * Stand-in for the servers the client calls (play-time limit, consent, activation codes, switch
 * config, static pages). Not the real service: one small HTTPS server on 127.0.0.1:443 that the
 * tests and runs start. stubs/hosts maps every host the code names here; stubs/keystore.p12 holds
 * its self-signed certificate, trusted through stubs/truststore.p12.
 * Requests are form-encoded POSTs of the request map plus "sign"; answers are JSON, built from the
 * request and from what earlier requests stored.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The one sample app the server knows (non-zero id, 32-character key). */
    public static final int APP_ID = 2077;
    public static final String APP_KEY = "5f2c8a1e9b3d47c6a0e4f81b2d6c9a73";

    private static final String PASSWORD = "standin";
    private static StandInServer sInstance;

    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    private final Map<String, String> mAppKeys = new ConcurrentHashMap<>();
    private final Gson mGson = new Gson();
    private final File mRoot = new File(System.getProperty("standin.dir", "stubs"));

    /** Answers one path: a String is sent as HTML, anything else as JSON. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public static synchronized StandInServer start() {
        if (sInstance == null) {
            try {
                sInstance = new StandInServer();
                sInstance.listen(Integer.getInteger("standin.port", 443));
            } catch (Exception e) {
                sInstance = null;
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return sInstance;
    }

    private StandInServer() {
        mAppKeys.put(String.valueOf(APP_ID), APP_KEY);
        // Each area's endpoints join here.
        UserTermEndpoints.install(this);
        SwitchConfigEndpoints.install(this);
        FatigueEndpoints.install(this);
        AccountEndpoints.install(this);
    }

    private void listen(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(mRoot, "keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void handle(String path, Endpoint endpoint) {
        mEndpoints.put(path, endpoint);
    }

    public void addApp(int appId, String appKey) {
        mAppKeys.put(String.valueOf(appId), appKey);
    }

    /** The key of the request's appId, or null for an app the server does not know. */
    public String appKey(Request request) {
        String appId = request.param("appId");
        return appId == null ? null : mAppKeys.get(appId);
    }

    /**
     * The sign as the client computes it: a slice of the key (pairs of begin/end indexes), then
     * the parameters without "sign" sorted by name as k=v joined with '&', SHA-256, Base64.
     */
    public static String sign(String key, Map<String, String> params, int... slices) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < slices.length; i += 2) {
            sb.append(key, slices[i], slices[i + 1]);
        }
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        boolean first = true;
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the request is from a known app and carries the sign made with its key. */
    public boolean signed(Request request, int... slices) {
        String key = appKey(request);
        return key != null && key.length() >= slices[slices.length - 1]
                && sign(key, request.params, slices).equals(request.param("sign"));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Endpoint endpoint = mEndpoints.get(path);
            File file = new File(new File(mRoot, "www"), path.replaceFirst("^/www/", ""));
            if (endpoint != null) {
                Object answer = endpoint.answer(new Request(host == null ? "" : host.replaceFirst(":\\d+$", ""), path, params));
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/www/") && !path.contains("..") && file.isFile()) {
                type = "text/html; charset=utf-8";
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                type = "text/plain";
                body = ("no such page: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("standin.port", 443));
        Thread.currentThread().join();
    }
}
