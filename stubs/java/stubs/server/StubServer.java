/*
 * Stand-in for the outside servers that the project calls: one small HTTPS server on 127.0.0.1
 * (port 443, or the setting stub.port). The fixed host names that the code calls are mapped to
 * 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file), and the server's certificate, made by the
 * build for those names, is the only one the runs trust. Each area adds its endpoints in start().
 * It computes every answer from the request; it is not any real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpsServer server;

    private StubServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubs.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        server = s;
        // Endpoints, one line an area:
        route("/create_order", OrderEndpoints::createOrder);
        route("/query_order", OrderEndpoints::queryOrder);
        route("/widget/", new WidgetEndpoints());
        route("/v2/", HttpdnsEndpoints::httpdns);
        route("/resolve", HttpdnsEndpoints::doh);
        route("/api/other/file/channel_migrate_ban.cfg", new ChannelEndpoints());
        route("/dm0/gb/bind_guest", new ChannelEndpoints());
        route("/csa/upload/image", new WebViewEndpoints());
        route("/store_account_info", new ToUniEndpoints());
        route("/store_enc_data", new ToUniEndpoints());
        route("/", OrderEndpoints::sdkCreateOrder);
        s.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void route(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The query string and, for a form body, its fields, decoded. */
    public static Map<String, String> params(String qs) {
        Map<String, String> map = new LinkedHashMap<>();
        if (qs == null || qs.isEmpty()) {
            return map;
        }
        for (String pair : qs.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
