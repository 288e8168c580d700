// Replacement for the referral service at https://www.ref-r.com/campaign/mobile_app/ and the mobile-data usage
// service at https://usage.api.example/v0/... and https://usage-new.api.example/cdrsvc/v0/...;
// runs on 127.0.0.1:443 for tests and the start command. Answers are computed from data.json and recorded state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs one HTTPS server on loopback, using a PKCS12 key store named by the stub.keystore system
 * property, and loads data.json from the classpath once in start(). Each request is logged in
 * requests() and then routed by its Host header, with the port removed, to Referral or to Usage
 * with that host's path prefix. An IllegalArgumentException becomes a 400 reply and any other
 * RuntimeException a 500, and every reply body is JSON. The worker and starter threads are
 * daemons, so the server does not keep a JVM alive; main joins its own thread to stay up.
 */
public final class StubServer {

    private static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private static boolean started;
    private static Referral referral;
    private static Usage usage;

    /** An answer: HTTP status and JSON body. */
    record Reply(int status, JsonObject body) { }

    private StubServer() { }

    /** Starts the server once; a later call, or a port already held by another instance, does nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        HttpsServer server;
        try {
            JsonObject data = loadData();
            SSLContext ssl = sslContext();
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            } catch (BindException e) {
                System.err.println("StubServer: 127.0.0.1:" + PORT + " is already in use (" + e.getMessage()
                        + "); leaving it to the server that holds it");
                started = true;
                return;
            }
            referral = new Referral(data.getAsJsonObject("brand"));
            usage = new Usage(data.getAsJsonArray("accounts"));
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("StubServer could not start: " + e, e);
        }
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StubServer::handle);
        // The server's dispatcher thread takes the daemon flag of the thread that starts it,
        // so start it from a daemon thread to let a test JVM exit.
        Thread starter = new Thread(server::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Every handled request as "METHOD host path" (path without query), in order; the live synchronized list. */
    public static List<String> requests() {
        return REQUESTS;
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            if (in == null) {
                throw new IOException("resource /stubserver/data.json not found");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("stub.keystore");
        if (path == null || path.isEmpty()) {
            throw new IOException("system property stub.keystore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // Under Robolectric Conscrypt is the first provider; a SunJSSE context does not work there.
        String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE";
        SSLContext context = SSLContext.getInstance("TLS", provider);
        context.init(kmf.getKeyManagers(), null, null);
        context.createSSLEngine(); // initialise the engine once, before server threads use the context
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String host = host(exchange.getRequestHeaders().getFirst("Host"));
            String path = exchange.getRequestURI().getPath();
            REQUESTS.add(method + " " + host + " " + path);
            Reply reply;
            try {
                reply = route(exchange, host, path);
            } catch (IllegalArgumentException e) {
                reply = new Reply(400, message("bad request: " + e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, message("server error: " + e));
            }
            byte[] body = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Reply route(HttpExchange exchange, String host, String path) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        switch (host) {
            case "www.ref-r.com":
                return referral.handle(path, params(exchange));
            case "usage.api.example":
                return usage.handle("/v0/cdr/data/usage/overall/customer/", path, authorization);
            case "usage-new.api.example":
                return usage.handle("/cdrsvc/v0/cdr/data/usage/overall/customer/", path, authorization);
            default:
                return notFound(path);
        }
    }

    static Reply notFound(String path) {
        JsonObject body = message("not found");
        body.addProperty("path", path);
        return new Reply(404, body);
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("error", text);
        return body;
    }

    private static String host(String header) {
        if (header == null) {
            return "";
        }
        String host = header.trim().toLowerCase(Locale.ROOT);
        int colon = host.lastIndexOf(':');
        return colon >= 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** Query parameters, then (for POST) form body parameters, which win on a clash. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
