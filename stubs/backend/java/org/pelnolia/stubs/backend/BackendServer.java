// Stand-in for the hospital's backend, which can't be had here: the HTTPS server the app's requests reach.
package org.pelnolia.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on port 443 of this machine for app.medical.example and hospital-app.example (stubs/backend/hosts maps
 * them to 127.0.0.1; stubs/backend/truststore.p12 trusts server.p12's certificate). /api/... goes to
 * {@link Hospital}; /files/NAME serves target/stand-in-files/NAME (the Settings sqlite / local_html zips).
 *
 * One server per JVM: the copy of this class in the system class loader runs it. Robolectric loads another
 * copy of this class into each of its sandboxes (one per SDK / graphics mode...), so the static methods of a
 * sandbox copy hand the call on to the system copy; every sandbox then talks to the same server and state.
 */
public final class BackendServer {
    private static final String DIR = System.getProperty("backend.dir", "stubs/backend");
    private static final String FILES = System.getProperty("backend.files", "target/stand-in-files");
    private static final char[] PASSWORD = "standin".toCharArray();

    private static HttpsServer server;
    private static Hospital hospital;

    private BackendServer() {
    }

    /** Starts the server once per JVM (later calls do nothing while it runs) and stops it when the JVM ends. */
    public static synchronized void start() {
        if (!inSystemLoader()) {
            forward("start");
            return;
        }
        if (server != null) return;
        try {
            hospital = new Hospital(new File(DIR, "data.json"), new File(FILES));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = bind();
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /**
     * Listens on the address the hosts file gives the app's host (127.0.0.1, or another loopback address
     * for a second run on this machine). Port 443 may be held for a while by another test run: wait for
     * it, at most two minutes.
     */
    private static HttpsServer bind() throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.medical.example"), 443), 50);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                System.err.println("backend stand-in: port 443 is in use, waiting");
                Thread.sleep(2000);
            }
        }
    }

    private static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The one-time password sent (as an SMS the user reads) under this serial_no, or null. */
    public static String otp(String serialNo) {
        if (!inSystemLoader()) return (String) forward("otp", serialNo);
        return hospital == null ? null : hospital.otp(serialNo);
    }

    /** The last one-time password sent to this patient (u_id), or null. */
    public static String lastOtp(String uId) {
        if (!inSystemLoader()) return (String) forward("lastOtp", uId);
        return hospital == null ? null : hospital.lastOtp(uId);
    }

    private static boolean inSystemLoader() {
        return BackendServer.class.getClassLoader() == ClassLoader.getSystemClassLoader();
    }

    private static Object forward(String name, String... args) {
        try {
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass(BackendServer.class.getName());
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = c.getMethod(name, types);
            return m.invoke(null, (Object[]) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(FILES, path.substring("/files/".length())));
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = new HashMap<>();
                query(ex.getRequestURI().getRawQuery(), params);
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JsonElement json = null;
                if (body.startsWith("{") || body.startsWith("[")) {
                    json = JsonParser.parseString(body);
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                            if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } else {
                    query(body, params);
                }
                JsonObject answer = hospital.answer(path.substring("/api/".length()), params, json);
                if (answer == null) {
                    send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** k=v&k2=v2& pairs (a trailing & and any order), URL-decoded as UTF-8, into params. */
    private static void query(String raw, Map<String, String> params) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile() || !f.getCanonicalPath().startsWith(new File(FILES).getCanonicalPath())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/zip", Files.readAllBytes(f.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
