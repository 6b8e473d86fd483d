// Stand-in for the calibration server, which can't be had: a small HTTPS server on this machine
// (127.0.0.1:443) serving the four addresses the app names. It keeps uploaded data by
// device_name, answers downloads and skip checks from it, and the current app version from its
// start setting. The test JVM's hosts file and trust store point the app's addresses at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class CalibrationServer {
    /** The key the build makes (keytool, in pom.xml). */
    public static final String KEYSTORE = "target/calibration-server.p12";
    public static final char[] PASSWORD = "changeit".toCharArray();

    private static CalibrationServer running = null;

    private static final Map<String, JSONObject> kept = new ConcurrentHashMap<>();

    public volatile String versionName;
    private HttpsServer https = null;

    private CalibrationServer(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Starts the server once per JVM; a later call only sets the version it answers.
     */
    public static synchronized CalibrationServer start(String versionName) throws Exception {
        if (running != null) {
            running.versionName = versionName;
            return running;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        CalibrationServer server = new CalibrationServer(versionName);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/app/version/", exchange -> server.answer(exchange, "version"));
        https.createContext("/upload/calibrate/data/", exchange -> server.answer(exchange, "upload"));
        https.createContext("/download/calibrate/data/", exchange -> server.answer(exchange, "download"));
        https.createContext("/device/skip_check/", exchange -> server.answer(exchange, "skip"));
        https.start();
        server.https = https;
        running = server;
        return server;
    }

    /**
     * Stops the server; the data it keeps stays for the next start.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.https.stop(0);
            running = null;
        }
    }

    /** The data kept for a device name, or null. */
    public static JSONObject kept(String deviceName) {
        return kept.get(deviceName);
    }

    private void answer(HttpExchange exchange, String address) throws IOException {
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            String deviceName = form.getOrDefault("device_name", "");
            JSONObject reply = new JSONObject();
            reply.put("status", "success");
            if (address.equals("version")) {
                reply.put("version_name", versionName);
            } else if (address.equals("upload")) {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    data.put(field.getKey(), asValue(field.getValue()));
                }
                kept.put(deviceName, data);
            } else if (address.equals("download")) {
                JSONObject data = kept.get(deviceName);
                if (data != null) {
                    for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
                        String name = names.next();
                        reply.put(name, data.get(name));
                    }
                }
            } else {
                reply.put("mark_skip", kept.containsKey(deviceName) ? "YES" : "NO");
            }
            send(exchange, 200, reply.toString());
        } catch (Exception e) {
            send(exchange, 500, "");
        }
    }

    private static Map<String, String> readForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Numbers are kept as numbers, everything else as text. */
    private static Object asValue(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException notNumber) {
                return text;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
