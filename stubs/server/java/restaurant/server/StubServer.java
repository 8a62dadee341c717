// Stand-in of the restaurant's back-end server, for running and testing the POS app (not the real
// server). HTTP on 127.0.0.1 only, JDK com.sun.net.httpserver: POST/GET /ORDER (submit), /READ
// (poll), /VERSION (update XML), /LOG (log upload); /CONFIG and anything else answer 404.
// See stubs/README.md.
package restaurant.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Company number and sign key the server expects (SP_NET_SETTING_CUSNO / SP_NET_SETTING_SIGN). */
    public static final String CUSNO = "1001";
    public static final String KEY = "demo-key";

    private static final char STX = 2, ETX = 3;
    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    private final Commands commands;
    private final AtomicLong ssids = new AtomicLong();
    private final Map<String, String> replies = Collections.synchronizedMap(new LinkedHashMap<>() {
        @Override protected boolean removeEldestEntry(Map.Entry<String, String> e) { return size() > 5000; }
    });

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        this.commands = new Commands(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), seed data from the class path or stubs/server/data. */
    public static StubServer start(int port) { return start(port, null); }

    /** Starts the server with the seed data of dataDir (null = class path /server-data/, else stubs/server/data). */
    public static StubServer start(int port, Path dataDir) {
        try {
            return new StubServer(port, State.load(dataDir));
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String address() { return "http://127.0.0.1:" + port(); }

    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** args[0] = port (default 8090), args[1] = optional seed data directory. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0].trim()) : 8090;
        StubServer s = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Restaurant stand-in server at " + s.address() + "  (cusno " + CUSNO + ", key " + KEY + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            Map<String, String> form = form(ex.getRequestURI().getRawQuery());
            if (name.equals("LOG")) {
                send(ex, 200, upload(form, type, body, ex.getRequestHeaders().getFirst("X-File-Name")));
                return;
            }
            if (!type.startsWith("multipart/")) form.putAll(form(new String(body, StandardCharsets.UTF_8)));
            switch (name) {
                case "ORDER" -> send(ex, 200, submit(form));
                case "READ" -> send(ex, 200, read(form));
                case "VERSION" -> send(ex, 200, version(form.get("ver")));
                default -> send(ex, 404, "not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /** Form fields of a query string or form body; values URL-decoded as UTF-8. */
    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static String refusal(String err) { return STX + "RT=0" + ETX + STX + "ERR=" + err + ETX + STX; }

    /** Submit: checks cusno and sign, carries the command out and keeps its reply under a new SSID. */
    private String submit(Map<String, String> f) {
        String cusno = f.getOrDefault("cusno", ""), time = f.getOrDefault("time", ""), txt = f.getOrDefault("txt_params", "");
        if (!CUSNO.equals(cusno)) return refusal("公司编号不符");
        if (!State.md5(cusno + KEY + time).equalsIgnoreCase(f.getOrDefault("sign", ""))) return refusal("签名错误");
        if (txt.isEmpty()) return refusal("缺少txt_params");
        int stx = txt.indexOf(STX);
        String head = stx < 0 ? txt : txt.substring(0, stx);
        String cmd = (head.contains(":") ? head.substring(0, head.indexOf(':')) : head).trim().toUpperCase(Locale.ROOT);
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = stx; i >= 0; i = txt.indexOf(STX, i + 1)) {
            int end = txt.indexOf(ETX, i + 1);
            String pair = txt.substring(i + 1, end < 0 ? txt.length() : end);
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
            if (end < 0) break;
        }
        String reply = commands.run(cmd, params);
        String ssid = String.format("%s%06d", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")), ssids.incrementAndGet());
        replies.put(ssid, reply);
        return STX + "RT=1" + ETX + STX + "SSID=" + ssid + ETX + STX;
    }

    /** Poll: the kept reply; an unknown SSID gets a text without RT (not ready). */
    private String read(Map<String, String> f) {
        if (!CUSNO.equals(f.getOrDefault("cusno", ""))) return refusal("公司编号不符");
        String r = replies.get(f.getOrDefault("ssid", ""));
        return r != null ? r : "没有这个SSID的结果: " + f.getOrDefault("ssid", "");
    }

    private String version(String clientVer) {
        String v = state.appVersion != null ? state.appVersion : clientVer == null || clientVer.isBlank() ? "1" : clientVer.trim();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml><app>星辰智能POS</app><vername>" + v + "</vername><ver>" + v
                + "</ver><updatetime>" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                + "</updatetime><filename>TSM-POS.apk</filename><downurl>" + address() + "/TSM-POS.apk</downurl>"
                + "<content>版本 " + v + "</content></xml>";
    }

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    /** Log upload: multipart/form-data file parts, or a raw body named by ?name= (or X-File-Name). */
    private String upload(Map<String, String> f, String type, byte[] body, String header) {
        Matcher bm = BOUNDARY.matcher(type);
        if (type.startsWith("multipart/") && bm.find()) {
            String data = new String(body, StandardCharsets.ISO_8859_1);
            int kept = 0;
            for (String part : data.split(Pattern.quote("--" + bm.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                Matcher fm = FILENAME.matcher(part.substring(0, sep));
                if (!fm.find()) continue;
                String content = part.substring(sep + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = new String(fm.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                keep(name, content.getBytes(StandardCharsets.ISO_8859_1));
                kept++;
            }
            return kept > 0 ? "1" : "0";
        }
        String name = f.getOrDefault("name", f.getOrDefault("filename", header));
        keep(name, body);
        return "1";
    }

    private void keep(String name, byte[] data) {
        String n = name == null || name.isBlank() ? "log-" + (state.logs.size() + 1) + ".txt" : name.replaceAll(".*[/\\\\]", "");
        state.logs.put(n, data);
        System.out.println("stub server: log " + n + " (" + data.length + " bytes) received");
    }
}
