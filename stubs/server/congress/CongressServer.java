/*
 * A stand-in for the congress's own server (PHP pages under /voting/php/, login pages, photo, banner and
 * flag files, the store page), which can't be had here. Written for this project's tests and start.
 * It answers by path, whatever the host, on 127.0.0.1 port 80 (http) and 443 (https), computing every
 * reply from in-memory state seeded from congress-data.txt. The https key is the PKCS12 file named by
 * javax.net.ssl.trustStore; the build makes it with a SAN for every host name listed in stubs/hosts.
 */
package congress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CongressServer {

    record Photo(String sid, String code, String tab, String file, String device, Set<String> likes) {}

    static final File DIR = new File(System.getProperty("java.io.tmpdir"), "congress-server");
    static boolean started;
    static Map<String, List<String[]>> data;
    static final List<Map<String, String>> logs = new ArrayList<>();
    static final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    static final Map<String, String> push = new HashMap<>();
    static final Map<String, String> flags = new HashMap<>();
    static final List<Photo> photos = new ArrayList<>();
    static int lastSid;

    /** Starts http on 127.0.0.1:80 and https on 127.0.0.1:443 with daemon threads; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        reset();
        // The servers' dispatcher threads take the daemon state of the thread that starts them.
        FutureTask<Void> open = new FutureTask<>(() -> {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : List.of(http, https)) {
                server.createContext("/", CongressServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            return null;
        });
        Thread opener = new Thread(open);
        opener.setDaemon(true);
        opener.start();
        try {
            open.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Back to the seed: rereads the data file, forgets logs, tokens, push settings, uploads and likes. */
    public static synchronized void reset() {
        try {
            data = new HashMap<>();
            for (String line : Files.readAllLines(Path.of(System.getProperty("congress.data", "stubs/server/congress-data.txt")), UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int space = line.indexOf(' ');
                data.computeIfAbsent(line.substring(0, space), k -> new ArrayList<>()).add(line.substring(space + 1).split("\\|", -1));
            }
            logs.clear();
            tokens.clear();
            push.clear();
            flags.clear();
            photos.clear();
            lastSid = 0;
            if (DIR.exists()) {
                try (var files = Files.walk(DIR.toPath())) {
                    files.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
                }
            }
            new File(DIR, "upload/photo").mkdirs();
            for (String[] f : data.get("flag")) flags.put(f[0], f[1]);
            for (String[] b : rows("banner", null)) png(b[2]);
            for (String[] s : rows("sponsor", null)) png(s[1]);
            for (String[] p : rows("photo", null)) {
                png("upload/photo/" + p[2]);
                Set<String> likes = new HashSet<>(Arrays.asList(p[4].split(",")));
                likes.remove("");
                photos.add(new Photo("" + ++lastSid, p[0], p[1], p[2], p[3], likes));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The recorded log.php entries, then the current token.php registration of each device and code (each with the "scheme" it came by). */
    public static synchronized List<Map<String, String>> log() {
        List<Map<String, String>> all = new ArrayList<>(logs);
        all.addAll(tokens.values());
        return all;
    }

    /** Sets a flag file (e.g. "koa/koa.txt") to Y or N. */
    public static synchronized void flag(String name, String value) {
        flags.put(name, value);
    }

    /** Records a member's booth gift as handed over at the desk at a Unix time in seconds (0: not handed over). */
    public static synchronized void gift(String sid, long time) {
        for (String[] m : data.get("member")) if (m[4].equals(sid)) m[9] = "" + time;
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body;
        String type = "text/html; charset=utf-8";
        int status = 200;
        int upload = path.indexOf("/upload/");
        if (upload >= 0) {
            File f = new File(DIR, path.substring(upload + 1));
            body = f.isFile() ? Files.readAllBytes(f.toPath()) : "not found".getBytes(UTF_8);
            if (f.isFile()) type = "image/png"; else status = 404;
        } else {
            Map<String, String> p = new LinkedHashMap<>();
            parse(x.getRequestURI().getRawQuery(), p);
            parse(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
            String text;
            try {
                synchronized (CongressServer.class) {
                    text = answer(path, x.getRequestURI().getQuery(), p, x instanceof HttpsExchange ? "https" : "http");
                }
            } catch (RuntimeException | IOException e) {
                text = e.toString();
                status = 500;
            }
            if (text.startsWith("[") || text.startsWith("{")) type = "application/json; charset=utf-8";
            body = text.getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static String answer(String path, String query, Map<String, String> p, String scheme) throws IOException {
        String code = p.get("code"), dev = p.get("deviceid");
        if (path.endsWith("php/log.php") || path.endsWith("php/token.php")) {
            Map<String, String> entry = new LinkedHashMap<>(p);
            entry.put("php", path.substring(path.lastIndexOf('/') + 1));
            entry.put("scheme", scheme);
            if (path.endsWith("log.php")) logs.add(entry); else tokens.put(code + "|" + dev, entry);
            return "OK";
        }
        if (path.endsWith("php/banner/list.php")) {
            List<String> list = new ArrayList<>();
            for (String[] b : rows("banner", code)) if (b[1].equals(p.get("gubun"))) list.add(obj("image", b[2]));
            return list.isEmpty() ? "null" : list.toString();
        }
        if (path.endsWith("php/bbs/get_list.php")) {
            List<String> list = new ArrayList<>();
            List<String[]> notices = rows("notice", code);
            notices.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
            for (String[] n : notices) list.add(obj("sid", Integer.valueOf(n[1]), "subject", n[2]));
            return list.isEmpty() ? "null" : list.toString();
        }
        if (path.endsWith("php/bbs/get_push.php")) return push.getOrDefault(code + "|" + dev, "Y");
        if (path.endsWith("php/bbs/set_push.php")) {
            push.put(code + "|" + dev, p.get("val"));
            return p.get("val");
        }
        if (path.endsWith("php/booth/get_list.php")) {
            List<String> list = new ArrayList<>();
            for (String[] s : rows("sponsor", code)) list.add(obj("image", s[1], "linkurl", s[2]));
            return list.isEmpty() ? "null" : list.toString();
        }
        if (path.endsWith("php/booth/get_event_cnt.php")) {
            int cnt = 0;
            long gift = 0;
            for (String[] m : rows("member", code)) {
                if (m[4].equals(p.get("user_sid"))) {
                    cnt = Integer.parseInt(m[8]);
                    gift = Long.parseLong(m[9]);
                }
            }
            int need = Integer.parseInt(rows("need", code).get(0)[1]);
            return obj("cnt", cnt, "gift", gift, "eventYN", cnt >= need ? "Y" : "N");
        }
        if (path.endsWith("php/session/get_set.php")) {
            String[] g = rows("glance", code).get(0);
            List<String> days = new ArrayList<>();
            List<String[]> dayRows = rows("day", code);
            for (String[] d : dayRows) days.add(obj("tab", Integer.valueOf(d[1]), "name", d[2], "week", d[3], "day", d[4]));
            int tab = Integer.parseInt(p.getOrDefault("tab", "0"));
            if (tab == 0) tab = Integer.parseInt(dayRows.get(0)[1]);
            return obj("session_topmenu_bg", g[1], "session_topmenu_font", g[2], "mon", g[3],
                    "day_type", Integer.valueOf(g[4]), "bottom_menu", g[5], "menu_font_on", g[6], "menu_bg_on", g[7],
                    "menu_font", g[8], "menu_bg", g[9], "session_day_bg", g[10], "day", days, "tab", tab);
        }
        if (path.endsWith("php/photo/get_photo.php")) return photoList(code, p.get("tab"), dev);
        if (path.endsWith("php/photo/photo_upload.php")) {
            String sid = "" + ++lastSid, file = code + "_" + sid + ".png";
            Files.write(new File(DIR, "upload/photo/" + file).toPath(), Base64.getMimeDecoder().decode(p.get("img")));
            photos.add(new Photo(sid, code, p.getOrDefault("tab", "-1"), file, dev, new HashSet<>()));
            return photoList(code, p.get("tab"), dev);
        }
        if (path.endsWith("php/photo/set_favor.php")) {
            for (Photo f : photos) {
                if (f.sid.equals(p.get("sid"))) {
                    if ("1".equals(p.get("val"))) f.likes.add(dev); else f.likes.remove(dev);
                    return "" + f.likes.size();
                }
            }
            return "0";
        }
        if (path.endsWith("php/photo/del_photo.php")) {
            // only the device that uploaded a photo may delete it
            if (!photos.removeIf(f -> f.file.equals(p.get("image")) && f.device.equals(dev))) return "NO";
            new File(DIR, "upload/photo/" + p.get("image")).delete();
            return "OK";
        }
        for (String[] l : data.get("login")) {
            if (path.equals("/" + l[1])) {
                for (String[] m : rows("member", l[0])) {
                    if (m[1].equals(p.get("name")) && m[2].equals(p.get("license"))) {
                        return obj("name", m[1], "office", m[3], "license", m[2], "sid", m[4], "gubun", m[5],
                                "booth", m[6], "reg_type", m[7].isEmpty() ? null : m[7]);
                    }
                }
                return "성함 또는 면허번호가 일치하지 않습니다.";
            }
        }
        for (String name : flags.keySet()) if (path.endsWith("/" + name)) return flags.get(name);
        if (path.equals("/store/apps/details")) {
            return "<html><head><title>com.veltanor.koa</title></head><body><div>Version - " + data.get("version").get(0)[0]
                    + "</div><p>This is the store page of the congress server stand-in, kept long enough for the version reader.</p></body></html>";
        }
        String shown = path + (query == null ? "" : "?" + query);
        return "<html><head><meta charset=\"utf-8\"><title>" + shown + "</title></head><body><h1>" + path
                + "</h1><p>" + (query == null ? "" : query) + "</p></body></html>";
    }

    /** The seed records of a kind, those of one code when code is not null. */
    static List<String[]> rows(String kind, String code) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : data.getOrDefault(kind, List.of())) if (code == null || r[0].equals(code)) list.add(r);
        return list;
    }

    /** A code's photos of a tab (all for -1 or none), newest first, myfav for the given device. */
    static String photoList(String code, String tab, String dev) {
        List<String> list = new ArrayList<>();
        for (Photo f : photos) {
            if (f.code.equals(code) && (tab == null || tab.equals("-1") || f.tab.equals(tab))) {
                list.add(0, obj("sid", f.sid, "url", f.file, "cnt", f.likes.size(), "deviceid", f.device,
                        "myfav", f.likes.contains(dev) ? 1 : 0));
            }
        }
        return list.toString();
    }

    /** A JSON object of key, value pairs: strings are quoted, null values left out, anything else written as is. */
    static String obj(Object... kv) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) json.add(quote((String) kv[i]) + ":" + (v instanceof String s ? quote(s) : v));
        }
        return json.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Writes a small one-colour PNG for an image path or URL that holds "upload/". */
    static void png(String url) throws IOException {
        File f = new File(DIR, url.substring(url.indexOf("upload/")));
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, url.hashCode() & 0xffffff);
        img.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ImageIO.write(img, "png", f);
    }
}
