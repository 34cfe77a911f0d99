/*
 * Stand-in for the GarvoVo service's backend (subscription, devices, pairing, vouchers, trust day, e-mail check,
 * updates, feedback, pings, diagnostics). JDK only, state in memory, nodes from the file in system property
 * garvovo.backend.nodes (default stubs/jvm/backend/nodes.json).
 * It is a billing and sign-in stand-in too and answers unpaid: accounts have no paid days (profile "expired",
 * no config), vouchers and trust days are refused. Only test code may set an account paid, put a voucher in
 * or grant a trust day, by touching the public state; no endpoint or console command pays.
 *
 * Alone: java stubs/jvm/backend/GarvoBackend.java [port]   (console on stdin, "help", "quit")
 */
package backend;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the client's JSON API from memory over the JDK HttpServer on 127.0.0.1. One handler
 * answers /generate_204 and /download/ itself. For every other path it reads the body with the
 * file's own small JSON reader, runs route() under the object's lock and writes the result back as
 * JSON. route() answers update, pairing, e-mail check, feedback, ping and diagnostics without an
 * account; the other paths look up the account by the body's "token" and return 404 when none
 * matches. command() and test code read and change the same public maps.
 */
public final class GarvoBackend {
    public static final class Device {
        public String hwid, app, os, label = "";
        public long lastSeen;
        Device(String hwid, String app, String os) { this.hwid = hwid; this.app = app; this.os = os; }
    }

    public static final class Account {
        public String token;
        public int daysLeft, paidDays, devicesLimit = 1;
        public List<Device> devices = new ArrayList<>();
        public boolean trustAvailable;
        public long userId;
    }

    static final class Pairing { long until; String token; }

    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Integer> vouchers = Collections.synchronizedMap(new HashMap<>());
    public final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> pings = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> diagnostics = Collections.synchronizedMap(new LinkedHashMap<>());
    /** APK bodies by their SHA-256 (hex); /download/SHA serves them. */
    public final Map<String, byte[]> apks = Collections.synchronizedMap(new HashMap<>());

    static final String HELP = "link CODE | account [TOKEN] | accounts | feedback | pings | diagnostics | quit";
    static final int[] DEVS = {1, 2, 3, 5}, DAYS = {30, 90, 180, 365}, OFF = {0, 10, 15, 20}, MONTHLY = {150, 250, 350, 500};
    static final String[] TITLES = {"1 месяц", "3 месяца", "6 месяцев", "12 месяцев"};
    static final String AUTO = "⚡ Авто";
    static final Map<String, String> LEAKS = Map.of(
            "test@example.com", "ExampleForum (2019), DemoShop (2021)",
            "leak@example.org", "DemoCloud (2020)");

    private final Map<String, Object> data;
    private final Map<String, Pairing> pairings = new HashMap<>();
    private final Map<String, Map<String, Object>> updates = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer server;
    private long nextUserId = 1001;
    private final AtomicBoolean stopped = new AtomicBoolean();

    @SuppressWarnings("unchecked")
    private GarvoBackend(int port) throws IOException {
        Path nodes = Paths.get(System.getProperty("garvovo.backend.nodes", "stubs/jvm/backend/nodes.json"));
        data = (Map<String, Object>) parse(Files.readString(nodes));
        build("stable", "2.5.0", 250);
        build("beta", "2.6.0-beta.1", 260);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GarvoBackend start(int port) {
        try { return new GarvoBackend(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { if (stopped.compareAndSet(false, true)) server.stop(0); }

    public static void main(String[] args) throws IOException {
        GarvoBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GarvoVo backend stand-in on " + b.baseUrl() + "\ncommands: " + HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String l; (l = in.readLine()) != null && !l.trim().equals("quit"); )
            if (!l.isBlank()) System.out.println(b.command(l));
        b.stop();
    }

    /** Console commands, as the operator or the bot would give them. None of them pays. */
    public synchronized String command(String line) {
        String[] a = line.trim().split("\\s+");
        String arg = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "link": {
                Pairing p = pairings.get(arg);
                if (p == null || p.token != null || System.currentTimeMillis() > p.until) return "error: no pending code " + arg;
                p.token = newAccount(null).token;
                return p.token;
            }
            case "account": return newAccount(arg.isEmpty() ? null : arg).token;
            case "accounts": {
                List<String> l = new ArrayList<>();
                for (Account x : new ArrayList<>(accounts.values()))
                    l.add(String.format("%s user=%d days=%d devices=%d/%d trust=%s", x.token, x.userId,
                            x.daysLeft, x.devices.size(), x.devicesLimit, x.trustAvailable));
                return lines(l);
            }
            case "feedback": return lines(feedback);
            case "pings": return lines(pings);
            case "diagnostics": return lines(new ArrayList<>(diagnostics.entrySet()));
            default: return "commands: " + HELP;
        }
    }

    private static String lines(List<?> l) {
        StringJoiner j = new StringJoiner("\n").setEmptyValue("(none)");
        synchronized (l) { for (Object o : l) j.add(o instanceof Map ? json(o) : String.valueOf(o)); }
        return j.toString();
    }

    private Account newAccount(String token) {
        Account a = new Account();
        a.token = token != null ? token : String.format("%016x", rnd.nextLong());
        a.userId = nextUserId++;
        accounts.put(a.token, a);
        return a;
    }

    /**
     * The package built here is a zip with a single plain-text AndroidManifest.xml entry. A real
     * APK keeps its manifest as binary XML and carries a signature, so this body can be hashed and
     * downloaded but not installed on a device.
     */
    private void build(String channel, String version, int code) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(("package=online.garvovo.app versionName=" + version + " versionCode=" + code).getBytes(UTF_8));
        }
        String sha;
        try { sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bo.toByteArray())); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        apks.put(sha, bo.toByteArray());
        updates.put(channel, new LinkedHashMap<>(Map.of("version", version, "version_code", code, "sha256", sha)));
    }

    // ---- HTTP ----

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String host = "http://" + Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + port());
            if (path.equals("/generate_204")) { // the traffic check: answered as the probe hosts do
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
            if (path.startsWith("/download/")) {
                body = apks.get(path.substring("/download/".length()));
                type = "application/vnd.android.package-archive";
                if (body == null) { status = 404; body = "no such build".getBytes(UTF_8); }
            } else {
                String req = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                Map<String, Object> in = req.isBlank() ? Map.of() : (Map<String, Object>) parse(req);
                Map<String, Object> out = new LinkedHashMap<>();
                synchronized (this) { status = route(path, in, host, out); }
                String uuid = UUID.nameUUIDFromBytes(s(in, "token").getBytes(UTF_8)).toString();
                body = json(out).replace("{uuid}", uuid).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = json(Map.of("error", String.valueOf(e))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private int route(String path, Map<String, Object> in, String host, Map<String, Object> out) {
        long now = System.currentTimeMillis();
        Account a = accounts.get(s(in, "token"));
        switch (path) {
            case "/api/update": {
                Map<String, Object> u = updates.get(s(in, "channel").equals("beta") ? "beta" : "stable");
                out.putAll(u);
                out.put("download_url", host + "/download/" + u.get("sha256"));
                return 200;
            }
            case "/api/pair/request": {
                String code;
                do code = String.format("%04d", rnd.nextInt(10000)); while (pairings.containsKey(code) && now <= pairings.get(code).until);
                Pairing p = new Pairing();
                p.until = now + 60_000;
                pairings.put(code, p);
                out.putAll(Map.of("status", "ok", "code", code, "expires_in", 60));
                return 200;
            }
            case "/api/pair/poll": {
                Pairing p = pairings.get(s(in, "code"));
                String st = p == null ? "expired" : p.token != null ? "linked" : now > p.until ? "expired" : "pending";
                boolean ln = st.equals("linked");
                out.putAll(Map.of("status", st, "token", ln ? p.token : "", "subscription_url", ln ? host + "/sub/" + p.token : ""));
                return 200;
            }
            case "/api/email-check": {
                String email = s(in, "email").trim().toLowerCase(Locale.ROOT), hit = LEAKS.get(email);
                boolean en = s(in, "lang").equals("en");
                out.put("ok", email.contains("@"));
                out.put("html", !email.contains("@") ? "<b>" + (en ? "Invalid address" : "Неверный адрес") + "</b>"
                        : hit == null ? "<b>✅ " + (en ? "Not found in known leaks" : "В известных утечках не найден") + "</b>"
                        : "<b>⚠️ " + (en ? "Found in leaks:" : "Найден в утечках:") + "</b><br>" + hit);
                return b(out, "ok") ? 200 : 400;
            }
            case "/api/feedback": case "/api/ping": {
                Map<String, Object> rec = new LinkedHashMap<>(in);
                rec.put("received", now);
                (path.endsWith("ping") ? pings : feedback).add(rec);
                out.put("ok", true);
                return 200;
            }
            case "/api/diagnostics": {
                String code;
                do code = String.format("%06X", rnd.nextInt(1 << 24)); while (diagnostics.containsKey(code));
                diagnostics.put(code, json(in.get("report")));
                out.put("code", code);
                return 200;
            }
            default: break;
        }
        if (a == null) { out.put("status", "error"); out.put("error", "Подписка не найдена"); return 404; }
        String hwid = s(in, "hwid");
        Device dev = null;
        for (Device d : a.devices) if (!hwid.isEmpty() && d.hwid.equals(hwid)) dev = d;
        switch (path) {
            case "/api/profile": {
                int st = 200;
                if (dev == null && a.devices.size() >= a.devicesLimit) {
                    out.put("error", "Достигнут лимит устройств: " + a.devicesLimit);
                    st = 403;
                } else if (dev == null) {
                    a.devices.add(dev = new Device(hwid, s(in, "app"), s(in, "os")));
                }
                if (dev != null) dev.lastSeen = now / 1000;
                profile(a, host, st == 200, b(in, "family_safe"), b(in, "ad_block"), out);
                return st;
            }
            case "/api/device/rename": case "/api/device/unlink": {
                String prefix = s(in, "hwid_prefix");
                Device d = null;
                for (Device x : a.devices) if (!prefix.isEmpty() && x.hwid.startsWith(prefix)) d = x;
                if (d != null && path.endsWith("rename")) d.label = s(in, "label").trim();
                if (d != null && path.endsWith("unlink")) a.devices.remove(d);
                out.put("ok", d != null);
                return d != null ? 200 : 404;
            }
            case "/api/voucher": {
                Integer days = vouchers.remove(s(in, "code").trim());
                if (days != null) a.daysLeft += days;
                out.putAll(Map.of("ok", days != null,
                        "message", days != null ? "Промокод активирован: +" + days + " дн." : "Промокод не найден или уже использован"));
                return 200;
            }
            case "/api/trust-day": {
                boolean ok = a.trustAvailable;
                if (ok) { a.trustAvailable = false; a.daysLeft += 1; }
                out.putAll(Map.of("ok", ok, "message", ok ? "Доверительный день активирован" : "Доверительный день недоступен"));
                return 200;
            }
            default:
                out.put("error", "unknown path " + path);
                return 404;
        }
    }

    @SuppressWarnings("unchecked")
    private void profile(Account a, String host, boolean withConfig, boolean family, boolean adBlock, Map<String, Object> p) {
        boolean paid = a.daysLeft > 0;
        long now = System.currentTimeMillis() / 1000;
        String pay = host + "/pay", q = "?token=" + a.token;
        p.putAll(Map.of("status", paid ? "active" : "expired", "days_left", Math.max(a.daysLeft, 0),
                "expire_ts", paid ? now + a.daysLeft * 86400L : 0, "devices_limit", a.devicesLimit));
        List<Object> devs = new ArrayList<>();
        for (Device d : a.devices)
            devs.add(Map.of("hwid", d.hwid, "app", d.app, "os", d.os, "last_seen", d.lastSeen, "label", d.label));
        p.put("devices", devs);
        p.putAll(Map.of("renew_url", pay + q, "tg_proxy_url", paid ? data.get("tg_proxy") : "", "user_id", a.userId, "lang", "ru",
                "trust_available", a.trustAvailable, "recommended_core", data.get("recommended_core")));
        p.put("loyalty", Map.of("title", a.paidDays >= 365 ? "Золото" : a.paidDays >= 180 ? "Серебро" : a.paidDays >= 90 ? "Бронза" : "",
                "paid_days", a.paidDays));
        int di = 0;
        for (int i = 0; i < DEVS.length; i++) if (DEVS[i] <= a.devicesLimit) di = i;
        List<Object> periods = new ArrayList<>(), plans = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            Map<String, Object> prices = new LinkedHashMap<>();
            for (int j = 0; j < DEVS.length; j++) prices.put(String.valueOf(DEVS[j]), price(i, j));
            String bonus = OFF[i] > 0 ? "−" + OFF[i] + "%" : "", url = pay + q + "&days=" + DAYS[i];
            periods.add(Map.of("days", DAYS[i], "title", TITLES[i], "bonus", bonus, "prices", prices, "pay_url", url));
            plans.add(Map.of("days", DAYS[i], "title", TITLES[i], "bonus", bonus, "price", price(i, di),
                    "devices", DEVS[di], "pay_url", url + "&devices=" + DEVS[di]));
        }
        p.put("plans", plans);
        p.put("pricing", Map.of("devices", List.of(1, 2, 3, 5), "current_devices", a.devicesLimit, "pay_base", pay,
                "periods", periods, "currency", "RUB", "no_hike_note", "Цена не вырастет при продлении"));
        List<String> direct = (List<String>) data.get("direct_suffixes");
        List<Object> xrayDirect = new ArrayList<>();
        for (String d : direct) xrayDirect.add("domain:" + d);
        p.put("xray_direct_domains", xrayDirect);
        if (paid && a.daysLeft < 365) {
            p.put("year_upgrade", Map.of("label", "Перейти на год: −20%", "url", pay + q + "&days=365&devices=" + DEVS[di]));
        }
        if (!paid || !withConfig) return;
        List<Object> outbounds = new ArrayList<>(), xray = new ArrayList<>(), members = new ArrayList<>(), foreign = new ArrayList<>();
        Map<String, Object> loads = new LinkedHashMap<>();
        members.add(AUTO);
        for (Object o : (List<Object>) data.get("nodes")) {
            Map<String, Object> n = (Map<String, Object>) o, sb = (Map<String, Object>) n.get("singbox");
            String tag = (String) sb.get("tag");
            outbounds.add(sb);
            members.add(tag);
            if (!tag.toLowerCase(Locale.ROOT).contains("россия")) foreign.add(tag);
            loads.put(tag, n.get("load"));
            if (n.get("xray") != null) xray.add(n.get("xray"));
        }
        outbounds.add(0, Map.of("type", "selector", "tag", "GarvoVo", "outbounds", members, "default", AUTO));
        outbounds.add(1, Map.of("type", "urltest", "tag", AUTO, "outbounds", foreign,
                "url", "https://www.gstatic.com/generate_204", "interval", "3m"));
        outbounds.add(Map.of("type", "direct", "tag", "direct"));
        outbounds.add(Map.of("type", "block", "tag", "block"));
        List<Object> rules = new ArrayList<>();
        rules.add(Map.of("ip_is_private", true, "outbound", "direct"));
        if (adBlock) rules.add(Map.of("domain_suffix", data.get("ad_suffixes"), "outbound", "block"));
        rules.add(Map.of("domain_suffix", direct, "outbound", "direct"));
        p.put("singbox", Map.of("log", Map.of("level", "warn"),
                "dns", Map.of("final", "remote", "servers", List.of(
                        Map.of("tag", "remote", "address", data.get(family ? "family_dns" : "dns"), "detour", "GarvoVo"),
                        Map.of("tag", "local", "address", "local", "detour", "direct"))),
                "inbounds", List.of(Map.of("type", "tun", "tag", "tun-in", "address", List.of("172.19.0.1/30"), "auto_route", true)),
                "outbounds", outbounds, "route", Map.of("rules", rules, "final", "GarvoVo", "auto_detect_interface", true)));
        p.put("xray_outbounds", xray);
        p.put("server_loads", loads);
    }

    static int price(int period, int dev) {
        return (int) Math.round(MONTHLY[dev] * (DAYS[period] / 30.0) * (100 - OFF[period]) / 100.0);
    }

    static String s(Map<String, Object> m, String k) { Object v = m.get(k); return v == null ? "" : v.toString(); }

    static boolean b(Map<String, Object> m, String k) { return Boolean.TRUE.equals(m.get(k)); }

    // ---- minimal JSON (the stand-in is JDK only) ----

    static Object parse(String s) { return val(s, new int[]{0}); }

    private static Object val(String s, int[] i) {
        ws(s, i);
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            ws(s, i);
            if (s.charAt(i[0]) == (obj ? '}' : ']')) { i[0]++; return obj ? m : l; }
            while (true) {
                if (obj) {
                    ws(s, i);
                    String k = str(s, i);
                    ws(s, i);
                    i[0]++; // ':'
                    m.put(k, val(s, i));
                } else l.add(val(s, i));
                ws(s, i);
                char e = s.charAt(i[0]++);
                if (e == '}' || e == ']') return obj ? m : l;
            }
        }
        if (c == '"') return str(s, i);
        for (String lit : new String[]{"true", "false", "null"})
            if (s.startsWith(lit, i[0])) { i[0] += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
        int st = i[0];
        while (i[0] < s.length() && "+-.eE0123456789".indexOf(s.charAt(i[0])) >= 0) i[0]++;
        String n = s.substring(st, i[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private static String str(String s, int[] i) {
        if (s.charAt(i[0]++) != '"') throw new IllegalArgumentException("bad JSON at " + (i[0] - 1));
        StringBuilder sb = new StringBuilder();
        for (char c; (c = s.charAt(i[0]++)) != '"'; ) {
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(i[0]++);
            int k = "ntrbf".indexOf(e);
            if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
            else sb.append(k >= 0 ? "\n\t\r\b\f".charAt(k) : e);
        }
        return sb.toString();
    }

    private static void ws(String s, int[] i) { while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++; }

    static String json(Object o) { StringBuilder sb = new StringBuilder(); write(o, sb); return sb.toString(); }

    private static void write(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                sep = ",";
                quote(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) { sb.append(sep); sep = ","; write(e, sb); }
            sb.append(']');
        } else if (o instanceof String) quote((String) o, sb);
        else sb.append(o);
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
