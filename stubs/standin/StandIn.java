/*
 * Stand-in for the app's three servers (ApiInterface ROOT, ROOT2, ROOT3), which can't be had here.
 * One HTTP server on this machine; the app reaches it through the JVM's proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so the URLs keep their hosts. The https URLs go through
 * https.proxyHost/https.proxyPort to a small CONNECT proxy that passes them on to the same routes over TLS, with a
 * key made for the three hosts by the JDK's keytool and trusted by this JVM's https connections. State lives in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandIn {

    /** A request as the handlers see it: host, path, params (query and body), uploaded files. */
    public static class Req {
        public String host, path;
        /** Whether it came over TLS (an https URL). */
        public boolean https;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();

        public String p(String k) { return params.get(k); }

        public String p(String k, String def) { String v = params.get(k); return v == null || v.isEmpty() ? def : v; }

        public int i(String k, int def) {
            try { return (int) Double.parseDouble(params.get(k)); } catch (Exception e) { return def; }
        }
    }

    /** Answers with status 0 and this message. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) { super(msg); }
    }

    /** Returns the reply's data, a Reply, or a byte[] served as it is. */
    public interface Route { Object handle(Req q); }

    /** A reply with its own msg or post_time. */
    public static class Reply {
        public final Object data; public final String msg, postTime; public final int status;
        public Reply(int status, String msg, Object data, String postTime) {
            this.status = status; this.msg = msg; this.data = data; this.postTime = postTime;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static StandIn instance;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request received, newest last, for tests and runs to read what the app sent. */
    public final List<Req> received = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;

    public static synchronized StandIn get() {
        if (instance == null) {
            instance = new StandIn();
            Users.register(instance); Device.register(instance);
            Shop.register(instance);
        }
        return instance;
    }

    /** Registers a handler for a path, e.g. "/App/AppCommon/Login" (host ignored: the paths differ by host). */
    public void on(String path, Route r) { routes.put(path, r); }

    /** Starts on a free port of this machine and points the JVM's proxy settings at it. */
    public synchronized int start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            http.start();
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            SSLContext tls = tls();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", this::serve);
            https.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket s = tunnel.accept();
                    daemon(() -> connect(s));
                }
            });
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return port();
    }

    /** A key and certificate for the three hosts, made by the JDK's keytool. */
    private static SSLContext tls() throws IOException {
        try {
            File f = File.createTempFile("standin", ".p12");
            f.delete();
            char[] pass = "standin".toCharArray();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", f.getPath(),
                    "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=devicehub.example",
                    "-ext", "SAN=dns:api.devicehub.example,dns:www.devicehub.example,dns:bbs.devicehub.example").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(f)) { ks.load(in, pass); }
            f.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The https proxy: answers the CONNECT head and passes the bytes both ways to the TLS server. */
    private void connect(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        for (int end = 0, c; end < 4 && (c = in.read()) >= 0; ) end = c == "\r\n\r\n".charAt(end) ? end + 1 : c == '\r' ? 1 : 0;
        s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        Socket t = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
        daemon(() -> pipe(t, s));
        pipe(s, t);
    }

    private static void pipe(Socket from, Socket to) throws IOException {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } finally {
            from.close();
            to.close();
        }
    }

    private interface Job { void run() throws IOException; }

    private static void daemon(Job j) {
        Thread t = new Thread(() -> {
            try { j.run(); } catch (IOException ignored) { } // a connection closed
        });
        t.setDaemon(true);
        t.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public synchronized Req last(String pathEnd) {
        for (int i = received.size() - 1; i >= 0; i--) if (received.get(i).path.endsWith(pathEnd)) return received.get(i);
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req q = new Req();
        URI uri = ex.getRequestURI();
        q.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        q.path = uri.getRawPath();
        q.https = ex instanceof HttpsExchange;
        parseForm(uri.getRawQuery(), q.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, q);
        else parseForm(new String(body, StandardCharsets.UTF_8), q.params);
        synchronized (this) { received.add(q); }
        Route r = routes.get(q.path);
        byte[] out;
        int code = 200;
        String ctype = "application/json; charset=utf-8";
        Object res;
        try {
            res = r == null ? new Reply(0, "无此接口", null, null) : r.handle(q);
        } catch (Fail f) {
            res = new Reply(0, f.getMessage(), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Reply(0, "服务器错误", null, null);
        }
        if (res instanceof byte[]) { // a file served as it is
            out = (byte[]) res;
            ctype = "application/octet-stream";
        } else {
            Reply rep = res instanceof Reply ? (Reply) res : new Reply(1, "操作成功", res, null);
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("status", rep.status);
            env.put("msg", rep.msg);
            env.put("data", rep.data);
            env.put("post_time", rep.postTime != null ? rep.postTime : String.valueOf(System.currentTimeMillis() / 1000));
            out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", ctype);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        return bo.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String type, Req q) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(head, "filename") != null) q.files.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
            else q.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String a) {
        int i = head.indexOf(" " + a + "=\"");
        if (i < 0) return null;
        int s = i + a.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    /** A map literal for replies: map("id", 1, "title", "x"). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private com.google.gson.JsonObject catalogue;

    /** The shop's catalogue (products, services, centres, news, banks, regions, help), read from stubs/standin/catalogue.json. */
    public synchronized com.google.gson.JsonObject catalogue() {
        if (catalogue == null) {
            try (java.io.Reader r = new java.io.InputStreamReader(new java.io.FileInputStream("stubs/standin/catalogue.json"), StandardCharsets.UTF_8)) {
                catalogue = com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return catalogue;
    }
}
