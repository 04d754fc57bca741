/*
 * Stand-in for the app's backend server (every https://<host>.example/api/... path the app calls),
 * which can't be had. JDK only. State lives in memory, seeded from stubs/server/data.json; the rules
 * (accounts, tokens, captchas, follows, likes, gift codes, feedback, uploads) are worked out from the
 * app's callers. The SMS gateway's stand-in prints each captcha as "SMS <mobile> <code>".
 *
 * Run from the project root:  java stubs/server/StubServer.java <workdir> [port [address]]   (default 443 on 127.0.0.1)
 * At start it makes <workdir>/stub.jks (password changeit, a certificate for every name in
 * stubs/server/hosts plus 127.0.0.1), serves HTTPS on 127.0.0.1 and prints "READY <port>".
 * The app's JVM is pointed at it with -Djdk.net.hosts.file=stubs/server/hosts
 * -Djavax.net.ssl.trustStore=<workdir>/stub.jks -Djavax.net.ssl.trustStorePassword=changeit.
 * Routing is by path only; the host is ignored. Each request is printed as "<method> <path>?<query>",
 * as a server's access log has it.
 */
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.zip.*;

@SuppressWarnings("unchecked")
public class StubServer {
    static final String BASE = "https://app.example";
    static final Object LOCK = new Object();
    static final Map<String, Handler> ROUTES = new HashMap<>();
    static final Map<String, Obj> tokens = new HashMap<>();
    static final Map<String, String> captchas = new HashMap<>();
    static final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    static final Random RND = new Random();
    static List<Obj> users, games, genres, chars, specials, cards, news, events, banners, ubanners, posts, feedbacks;
    static List<Object> keywords;
    static Obj version;
    static int uploads;

    static class Obj extends LinkedHashMap<String, Object> {}
    static class Fail extends RuntimeException {
        final int code; final String err;
        Fail(int code, String err, String desc) { super(desc); this.code = code; this.err = err; }
    }
    interface Handler { Object run(Req r) throws Exception; }
    static class Req {
        String method, path; Map<String, String> p = new HashMap<>(); Map<String, byte[]> files = new HashMap<>();
        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k, int d) { try { return Integer.parseInt(p(k)); } catch (Exception e) { return d; } }
        boolean has(String k) { return p.containsKey(k); }
    }

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path wd = Paths.get(a.length > 0 ? a[0] : "stub-work"), dir = Paths.get("stubs", "server");
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 443;
        String bind = a.length > 2 ? a[2] : "127.0.0.1";
        Files.createDirectories(wd);
        Path jks = wd.resolve("stub.jks");
        if (!Files.exists(jks)) keystore(jks, dir.resolve("hosts"));
        load(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        routes();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(jks.toFile(), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(bind), port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        System.out.println("READY " + port);
    }

    static void keystore(Path jks, Path hosts) throws Exception {
        StringBuilder san = new StringBuilder();
        for (String line : Files.readAllLines(hosts)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) if (san.indexOf("dns:" + f[i] + ",") < 0) san.append("dns:").append(f[i]).append(',');
        }
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", jks.toString(), "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=" + san + "ip:127.0.0.1").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---------- seed data ----------
    static void load(String json) {
        Obj d = (Obj) new Json(json).value();
        users = list(d.get("users")); games = list(d.get("games")); genres = list(d.get("genres")); chars = list(d.get("characters"));
        specials = list(d.get("specials")); cards = list(d.get("cards")); news = list(d.get("news")); events = list(d.get("events"));
        banners = list(d.get("banners")); ubanners = list(d.get("unity_banners")); posts = list(d.get("posts"));
        feedbacks = list(d.get("feedbacks")); keywords = (List<Object>) d.get("keywords"); version = (Obj) d.get("version");
        for (Obj u : users) if (s(u, "avatar").isEmpty()) u.put("avatar", img("avatar/" + n(u, "id")));
        for (Obj g : games) blobs.put("/files/" + s(g, "packagename") + ".apk", zip(s(g, "packagename")));
        blobs.put("/files/" + s(version, "file"), zip("com.dortatec"));
        for (Obj c : cards) {
            if (!(c.get("issued") instanceof Obj)) c.put("issued", new Obj());
            c.put("total", list(c.get("codes")).size() + issued(c).size());
        }
        for (Obj p : posts) p.put("images", pics("post/" + n(p, "tid"), n(p, "pics")));
        for (Obj f : feedbacks) f.put("images", pics("feedback/" + n(f, "id"), n(f, "pics")));
    }

    static List<String> pics(String what, int k) {
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= k; i++) l.add(img(what + "/" + i));
        return l;
    }

    /** The compiled (binary XML) form of <manifest package="pkg"/>, the part of an APK installers read. */
    static byte[] manifest(String pkg) {
        // A manifest compiled by aapt also holds a resource-ID map, the android namespace chunk
        // and usually attributes such as versionCode. This one holds only the package attribute.
        String[] s = {"manifest", "package", pkg};
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        int[] off = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            off[i] = chars.size();
            byte[] b = s[i].getBytes(StandardCharsets.UTF_16LE);
            chars.write(s[i].length()); chars.write(0);
            chars.write(b, 0, b.length); chars.write(0); chars.write(0);
        }
        while (chars.size() % 4 != 0) chars.write(0);
        int pool = 28 + 4 * s.length + chars.size(), start = 16 + 20 + 20, end = 24;
        java.nio.ByteBuffer o = java.nio.ByteBuffer.allocate(8 + pool + start + end).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        o.putShort((short) 3).putShort((short) 8).putInt(o.capacity()); // XML chunk
        o.putShort((short) 1).putShort((short) 28).putInt(pool).putInt(s.length).putInt(0).putInt(0).putInt(28 + 4 * s.length).putInt(0); // UTF-16 string pool
        for (int x : off) o.putInt(x);
        o.put(chars.toByteArray());
        o.putShort((short) 0x102).putShort((short) 16).putInt(start).putInt(1).putInt(-1); // <manifest
        o.putInt(-1).putInt(0).putShort((short) 20).putShort((short) 20).putShort((short) 1).putInt(0).putShort((short) 0);
        o.putInt(-1).putInt(1).putInt(2).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(2); // package="pkg" (a string)
        o.putShort((short) 0x103).putShort((short) 16).putInt(end).putInt(1).putInt(-1).putInt(-1).putInt(0); // />
        return o.array();
    }

    static byte[] zip(String pkg) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Unlike a real APK, the archive has no signature and no classes.dex, and Android's
        // package installer refuses unsigned packages.
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write(manifest(pkg));
            z.putNextEntry(new ZipEntry("assets/data.bin"));
            byte[] b = new byte[48 * 1024];
            new Random(pkg.hashCode()).nextBytes(b);
            z.write(b);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bo.toByteArray();
    }

    // ---------- helpers ----------
    static List<Obj> list(Object o) { return o == null ? new ArrayList<>() : (List<Obj>) o; }
    static String s(Obj m, String k) { Object o = m == null ? null : m.get(k); return o == null ? "" : String.valueOf(o); }
    static int n(Obj m, String k) { Object o = m == null ? null : m.get(k); return o instanceof Number ? ((Number) o).intValue() : o == null || s(m, k).isEmpty() ? 0 : Integer.parseInt(s(m, k)); }
    static Obj m(Object... kv) { Obj m = new Obj(); for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]); return m; }
    static Obj ok(Object data) { return m("status", 1, "info", "操作成功", "data", data); }
    static Obj done(String info) { return m("status", 1, "info", info); }
    static String img(String what) { return BASE + "/img/" + what + ".png"; }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static Obj find(List<Obj> l, String k, int v) { for (Obj x : l) if (n(x, k) == v) return x; return null; }
    static Obj must(List<Obj> l, String k, int v, String what) {
        Obj x = find(l, k, v);
        if (x == null) throw new Fail(404, "not_found", what + "不存在");
        return x;
    }
    static int next(List<Obj> l, String k) { int mx = 0; for (Obj x : l) mx = Math.max(mx, n(x, k)); return mx + 1; }
    static List<Obj> filter(List<Obj> l, Predicate<Obj> f) { List<Obj> o = new ArrayList<>(); for (Obj x : l) if (f.test(x)) o.add(x); return o; }
    static boolean like(String text, String kw) { return text.toLowerCase().contains(kw.toLowerCase()); }
    static Set<Integer> set(Obj m, String k) {
        Object o = m.get(k);
        if (!(o instanceof Set)) {
            Set<Integer> st = new LinkedHashSet<>();
            if (o instanceof List) for (Object x : (List<Object>) o) st.add(((Number) x).intValue());
            m.put(k, st);
            o = st;
        }
        return (Set<Integer>) o;
    }
    static Obj issued(Obj c) { return (Obj) c.get("issued"); }
    static void need(String v, String desc) { if (v.isEmpty()) throw new Fail(400, "invalid_request", desc); }

    /** The caller: null for a guest; a token the server doesn't know is an expired one. */
    static Obj me(Req r, boolean required) {
        String t = r.p("access_token");
        if (!t.isEmpty()) {
            Obj u = tokens.get(t);
            if (u == null) throw r.method.equals("POST") ? new Fail(401, "invalid_token", "登录已失效，请重新登录")
                    : new Fail(410, "token_expired", "登录已过期");
            return u;
        }
        if (required) throw new Fail(401, "unauthorized", "请先登录");
        return null;
    }

    /** Pages the rows; items defaults to all rows when the caller sends none. total is a page count. */
    static Obj page(List<Obj> rows, Req r) {
        int cnt = rows.size(), items = r.i("items", 0);
        if (items <= 0) items = Math.max(cnt, 1);
        int pages = (cnt + items - 1) / items, cur = Math.max(1, r.i("page", 1));
        int from = Math.min(cnt, (cur - 1) * items), to = Math.min(cnt, from + items);
        return m("pagination", m("current", cur, "total", pages),
                "data", new ArrayList<>(rows.subList(from, to)));
    }

    static void code(String mobile, String captcha, boolean consume) {
        String c = captchas.get(mobile);
        if (c == null || !c.equals(captcha)) throw new Fail(400, "invalid_captcha", "验证码错误或已过期");
        if (consume) captchas.remove(mobile);
    }
    static String mobile(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "invalid_mobile", "手机号格式不正确");
        return mobile;
    }
    static void addUser(String name, String mobile, String password) {
        users.add(m("id", next(users, "id"), "username", name, "mobile", mobile, "password", password));
    }
    static Obj userBy(String account) {
        for (Obj u : users) if (!account.isEmpty() && (account.equals(s(u, "username")) || account.equals(s(u, "mobile")))) return u;
        return null;
    }
    static String upload(Req r, String part) {
        byte[] b = r.files.get(part);
        if (b == null || b.length == 0) return null;
        String path = "/uploads/" + (++uploads) + ".png";
        blobs.put(path, b);
        return BASE + path;
    }

    // ---------- rows ----------
    static Obj user(Obj u) {
        return m("username", s(u, "username"), "mobile", s(u, "mobile"),
                "is_valid_mobile", s(u, "mobile").isEmpty() ? "0" : "1",
                "profile", m("avatar", s(u, "avatar"), "nickname", s(u, "nickname"), "gender", s(u, "gender"), "age", s(u, "age")),
                "wallet", m("coin", s(u, "coin").isEmpty() ? "0" : s(u, "coin")));
    }
    static Obj game(Obj g, Obj u) {
        int id = n(g, "id");
        boolean card = !filter(cards, c -> n(c, "client_id") == id).isEmpty();
        return m("id", id, "game_id", "" + id, "title", s(g, "title"), "titlepic", img("game/" + id), "intrpic", img("game/" + id + "/intr"),
                "intrname", s(g, "onetext"), "onetext", s(g, "onetext"), "gamepic", img("game/" + id + "/pic"), "packagename", s(g, "packagename"),
                "versioncode", n(g, "versioncode"), "versionname", s(g, "versionname"), "size", s(g, "size"), "genre", s(g, "genre"),
                "downtotal", n(g, "downtotal"), "downlink", BASE + "/files/" + s(g, "packagename") + ".apk", "content", s(g, "content"),
                "card", card ? 1 : 0, "on", u != null && set(u, "follows").contains(id) ? "1" : "0",
                "platform", "android", "date", s(g, "date"));
    }
    static Obj client(int id) {
        Obj g = find(games, "id", id);
        return m("client_id", id, "name", s(g, "title"), "title", g == null ? "" : img("game/" + id), "genre", s(g, "genre"),
                "onclick", n(g, "downtotal"), "downtotal", n(g, "downtotal"), "downlink", g == null ? "" : BASE + "/files/" + s(g, "packagename") + ".apk",
                "packagename", s(g, "packagename"), "versioncode", n(g, "versioncode"));
    }
    /** The code the user holds of this card, "" when none. */
    static String held(Obj c, Obj u) { return u == null ? "" : s(issued(c), "" + n(u, "id")); }
    static Obj card(Obj c, Obj u) {
        return m("card_id", n(c, "id"), "title", s(c, "title"), "titlepic", img("game/" + n(c, "client_id")), "cardtext", s(c, "cardtext"),
                "remain", list(c.get("codes")).size(), "total", n(c, "total"), "code", held(c, u).isEmpty() ? null : held(c, u),
                "starttime", s(c, "starttime"), "endtime", s(c, "endtime"));
    }
    static Obj newsRow(Obj x) {
        return m("id", n(x, "id"), "title", s(x, "title"), "titlepic", img("news/" + n(x, "id")), "created_at", s(x, "created_at"), "onclick", n(x, "onclick"));
    }
    static Obj post(Obj p, Obj u) {
        Obj a = find(users, "id", n(p, "user_id"));
        int tid = n(p, "tid");
        return m("tid", "" + tid, "user_id", "" + n(p, "user_id"), "nickname", s(a, "nickname"),
                "avatar", s(a, "avatar"), "title", s(p, "title"), "content", s(p, "content"), "add_date", s(p, "add_date"),
                "t_add_date", s(p, "add_date"), "show_num", "" + n(p, "show_num"), "comment_num", "" + n(p, "comment_num"),
                "fabulous_num", "" + n(p, "fabulous_num"), "on", u != null && set(u, "likes").contains(tid) ? "1" : "0", "images", p.get("images"));
    }
    static List<Obj> posts(Predicate<Obj> f, Obj u) {
        List<Obj> l = new ArrayList<>();
        for (Obj p : filter(posts, f)) l.add(post(p, u));
        l.sort((x, y) -> Integer.parseInt(s(y, "tid")) - Integer.parseInt(s(x, "tid")));
        return l;
    }
    static Obj feedback(Obj f) {
        String id = "" + n(f, "id");
        return m("id", id, "message", s(f, "message"), "title", s(f, "message"), "status", s(f, "status"),
                "created_at", s(f, "created_at"), "updated_at", s(f, "updated_at"),
                "feedback_return", s(f, "feedback_return"), "images", f.get("images"),
                "accessory", s(f, "feedback_return").isEmpty() ? new ArrayList<>() : pics("reply/" + id, 1));
    }
    static Obj myFeedback(Req r) {
        Obj u = me(r, false), f = find(feedbacks, "id", r.i("feedback_id", -1));
        if (f == null || u == null || n(f, "user_id") != n(u, "id")) throw new Fail(404, "not_found", "反馈不存在");
        return f;
    }
    static Obj category(Obj c, Predicate<Obj> f) {
        List<Obj> gs = filter(games, f);
        StringBuilder names = new StringBuilder();
        for (Obj g : gs) names.append(names.length() > 0 ? "、" : "").append(s(g, "title"));
        return m("id", n(c, "id"), "name", s(c, "name"), "letter", s(c, "letter"), "titlepic", img("type/" + s(c, "letter")),
                "total", "" + gs.size(), "youxi", names.toString());
    }

    // ---------- routes ----------
    static void routes() {
        // users and accounts
        ROUTES.put("/api/captcha_codes", r -> {
            String mobile = mobile(r);
            boolean known = userBy(mobile) != null && mobile.equals(s(userBy(mobile), "mobile"));
            if ("true".equals(r.p("is_verified")) && !known) throw new Fail(404, "not_found", "该手机号未注册");
            if ("false".equals(r.p("is_verified")) && known) throw new Fail(409, "mobile_exists", "该手机号已注册");
            String c = String.format("%06d", RND.nextInt(1000000));
            captchas.put(mobile, c);
            System.out.println("SMS " + mobile + " " + c);
            return done("发送成功");
        });
        ROUTES.put("/api/users/register_new", r -> { code(r.p("mobile"), r.p("captcha"), false); return done("验证成功"); });
        ROUTES.put("/api/users/register", r -> {
            String mobile = r.p("mobile");
            if (userBy(mobile) != null) throw new Fail(409, "mobile_exists", "该手机号已注册");
            need(r.p("password"), "请输入密码");
            code(mobile, r.p("captcha"), true);
            addUser(mobile, mobile, r.p("password"));
            return done("注册成功");
        });
        ROUTES.put("/api/users", r -> {
            String name = r.p("username");
            need(name, "请输入用户名");
            need(r.p("password"), "请输入密码");
            if (userBy(name) != null) throw new Fail(409, "username_exists", "该用户名已注册");
            addUser(name, "", r.p("password"));
            return done("注册成功");
        });
        ROUTES.put("/api/users/login", r -> {
            Obj u = userBy(r.p("account"));
            if (u == null || !s(u, "password").equals(r.p("password"))) throw new Fail(400, "invalid_grant", "账号或密码错误");
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, u);
            return ok(m("access_token", t));
        });
        ROUTES.put("/api/users/info", r -> ok(user(me(r, true))));
        ROUTES.put("/api/users/avatar", r -> {
            Obj u = me(r, true);
            String g = r.p("gender");
            if (!g.isEmpty() && !g.matches("[01]")) throw new Fail(400, "invalid_gender", "性别有误");
            for (String k : new String[]{"nickname", "qq", "age"}) if (r.has(k)) u.put(k, r.p(k));
            for (String k : new String[]{"gender", "avatar"}) if (!r.p(k).isEmpty()) u.put(k, r.p(k));
            if (r.method.equals("POST")) {
                String url = upload(r, "avatar");
                if (url == null) throw new Fail(400, "invalid_request", "请选择头像");
                u.put("avatar", url);
            }
            return m("status", 1, "info", "修改成功", "data",
                    m("avatar", s(u, "avatar"), "nickname", s(u, "nickname"), "age", s(u, "age"), "gender", s(u, "gender")));
        });
        ROUTES.put("/api/users/password/find", r -> {
            Obj u = userBy(r.p("mobile"));
            if (u == null || !r.p("mobile").equals(s(u, "mobile"))) throw new Fail(404, "not_found", "该手机号未注册");
            need(r.p("password"), "请输入新密码");
            code(r.p("mobile"), r.p("captcha"), true);
            u.put("password", r.p("password"));
            return done("修改成功");
        });
        ROUTES.put("/api/users/mobile/banding", r -> {
            Obj u = me(r, true);
            if (!s(u, "mobile").isEmpty()) throw new Fail(409, "mobile_bound", "已绑定手机号");
            return setMobile(u, r);
        });
        ROUTES.put("/api/users/mobile/remove", r -> {
            Obj u = me(r, true);
            if (s(u, "mobile").isEmpty()) throw new Fail(400, "no_mobile", "尚未绑定手机号");
            code(s(u, "mobile"), r.p("captcha"), true);
            u.put("removeOk", true);
            return done("验证成功");
        });
        ROUTES.put("/api/users/mobile/change", r -> {
            Obj u = me(r, true);
            if (!Boolean.TRUE.equals(u.get("removeOk"))) throw new Fail(403, "forbidden", "请先验证原手机号");
            return setMobile(u, r);
        });
        // games, categories, search, version
        ROUTES.put("/api/clients", r -> {
            Obj u = me(r, false);
            String t = r.p("type"), ge = r.p("genre"), ch = r.p("character"), nm = r.p("name");
            Obj sp = r.has("special_id") ? must(specials, "id", r.i("special_id", -1), "专题") : null;
            List<Obj> rows = new ArrayList<>();
            for (Obj g : games) {
                if (t.equals("recommend") && !Boolean.TRUE.equals(g.get("recommend"))) continue;
                if (!ge.isEmpty() && !ge.equals(s(g, "genre")) && filter(genres, x -> s(x, "letter").equals(ge) && s(x, "name").equals(s(g, "genre"))).isEmpty()) continue;
                if (!ch.isEmpty() && !((List<Object>) g.get("characters")).contains(ch)) continue;
                if (sp != null && !((List<Object>) sp.get("games")).contains((long) n(g, "id"))) continue;
                if (!nm.isEmpty() && !like(s(g, "title"), nm)) continue;
                rows.add(game(g, u));
            }
            if (t.equals("new")) rows.sort((x, y) -> s(y, "date").compareTo(s(x, "date")));
            if (t.equals("hot")) rows.sort((x, y) -> n(y, "downtotal") - n(x, "downtotal"));
            return ok(page(rows, r));
        });
        ROUTES.put("/api/clients/info", r -> {
            Obj u = me(r, false), g = must(games, "id", r.i("client_id", -1), "游戏");
            Obj d = game(g, u);
            d.put("collection", u != null && set(u, "collects").contains(n(g, "id")) ? "1" : "0");
            d.put("screenshot", pics("game/" + n(g, "id") + "/shot", 3));
            d.put("share_url", "https://games.example/share/" + n(g, "id") + ".html");
            return ok(d);
        });
        ROUTES.put("/api/collectionget", r -> {
            Obj u = me(r, true), g = must(games, "id", r.i("game_id", -1), "游戏");
            if (r.p("on").equals("1")) set(u, "collects").remove(n(g, "id")); else set(u, "collects").add(n(g, "id"));
            return done(r.p("on").equals("1") ? "取消收藏成功" : "收藏成功");
        });
        ROUTES.put("/api/collectiongame", r -> {
            Obj u = me(r, true);
            List<Obj> l = new ArrayList<>();
            for (int id : set(u, "collects")) {
                Obj g = find(games, "id", id);
                if (g != null) l.add(m("id", id, "title", s(g, "title"), "titlepic", img("game/" + id), "size", s(g, "size"), "genre", s(g, "genre")));
            }
            return ok(l);
        });
        ROUTES.put("/api/category/genres", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj c : genres) l.add(category(c, g -> s(g, "genre").equals(s(c, "name"))));
            return ok(l);
        });
        ROUTES.put("/api/category/characters", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj c : chars) l.add(category(c, g -> ((List<Object>) g.get("characters")).contains(s(c, "letter"))));
            return ok(l);
        });
        ROUTES.put("/api/specials", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj x : specials) {
                String id = "" + n(x, "id"), pic = img("special/" + id);
                l.add(m("id", id, "title", s(x, "title"), "titlepic", pic, "intro", s(x, "intro"), "intrimg", img("special/" + id + "/intr"),
                        "intrname", s(x, "title"), "ztid", id, "ztname", s(x, "title"), "ztimg", pic));
            }
            return ok(page(l, r));
        });
        ROUTES.put("/api/banner", r -> {
            List<Obj> l = new ArrayList<>();
            int i = 0;
            for (Obj b : filter(banners, b -> s(b, "place").equals(r.p("place"))))
                l.add(m("titlepic", img("banner/" + r.p("place") + "/" + (++i)), "data", s(b, "title"), "type", s(b, "type"),
                        "client_id", n(b, "client_id"), "webview", s(b, "webview")));
            return ok(m("banner", l));
        });
        ROUTES.put("/api/search", r -> {
            List<Obj> l = new ArrayList<>();
            for (Object o : keywords) {
                Obj g = find(games, "id", ((Number) o).intValue());
                if (g != null) l.add(m("keyword", s(g, "title"), "name", s(g, "title"), "titlepic", img("game/" + n(g, "id")), "client_id", n(g, "id")));
            }
            return ok(l);
        });
        ROUTES.put("/api/search/matching", r -> {
            String kw = r.p("keyword").replace(" ", "");
            List<Obj> l = new ArrayList<>();
            for (Obj g : games) if (!kw.isEmpty() && like(s(g, "title"), kw)) l.add(m("id", n(g, "id"), "name", s(g, "title")));
            return ok(l);
        });
        ROUTES.put("/api/versions", r -> ok(m("gameversion", "" + n(version, "gameversion"), "versionname", s(version, "versionname"),
                "description", s(version, "description"), "force", s(version, "force"), "url", BASE + "/files/" + s(version, "file"))));
        // gift cards
        ROUTES.put("/api/card", r -> {
            Obj u = me(r, false);
            int cid = r.i("client_id", -1);
            List<Obj> l = new ArrayList<>();
            for (Obj c : cards) if (!r.has("client_id") || n(c, "client_id") == cid) l.add(c);
            if (r.p("type").equals("hot")) l.sort((x, y) -> issued(y).size() - issued(x).size());
            if (r.p("type").equals("new")) l.sort((x, y) -> s(y, "starttime").compareTo(s(x, "starttime")));
            List<Obj> rows = new ArrayList<>();
            for (Obj c : l) rows.add(card(c, u));
            return ok(page(rows, r));
        });
        ROUTES.put("/api/card/info", r -> {
            Obj u = me(r, false), c = must(cards, "id", r.i("card_id", -1), "礼包");
            Obj d = card(c, u);
            d.put("howuse", s(c, "howuse"));
            d.put("share_url", "https://gifts.example/share/" + n(c, "id") + ".html");
            d.put("client", client(n(c, "client_id")));
            return ok(d);
        });
        ROUTES.put("/api/card/get", r -> {
            Obj u = me(r, true), c = must(cards, "id", r.i("card_id", -1), "礼包");
            if (held(c, u).isEmpty()) {
                List<Object> pool = (List<Object>) c.get("codes");
                if (pool.isEmpty()) throw new Fail(409, "sold_out", "礼包已领完，请淘号");
                issued(c).put("" + n(u, "id"), pool.remove(0));
            }
            return ok(m("code", held(c, u), "content", s(c, "cardtext")));
        });
        ROUTES.put("/api/card/quest", r -> {
            me(r, true);
            Obj c = must(cards, "id", r.i("card_id", -1), "礼包");
            List<Object> l = new ArrayList<>(issued(c).values());
            if (l.isEmpty()) throw new Fail(404, "not_found", "暂无可淘的号");
            return ok(m("code", l.get(RND.nextInt(l.size())), "content", s(c, "cardtext")));
        });
        ROUTES.put("/api/card/latest", r -> {
            Obj u = me(r, true);
            List<Obj> l = new ArrayList<>();
            for (Obj c : cards) if (!held(c, u).isEmpty()) l.add(card(c, u));
            return ok(page(l, r));
        });
        // news, strategy, events
        ROUTES.put("/api/news", r -> {
            List<Obj> l = filter(news, x -> (r.p("type").isEmpty() || s(x, "type").equals(r.p("type")))
                    && (!r.has("client_id") || n(x, "client_id") == r.i("client_id", -1)));
            l.sort((x, y) -> s(y, "created_at").compareTo(s(x, "created_at")));
            List<Obj> rows = new ArrayList<>();
            for (Obj x : l) rows.add(newsRow(x));
            return ok(page(rows, r));
        });
        ROUTES.put("/api/news/info", r -> {
            Obj x = must(news, "id", r.i("news_id", -1), "资讯");
            x.put("onclick", n(x, "onclick") + 1);
            List<Obj> rel = new ArrayList<>();
            for (Obj y : news) if (y != x && s(y, "type").equals(s(x, "type")) && rel.size() < r.i("items", 5)) rel.add(newsRow(y));
            return ok(m("data", m("title", s(x, "title"), "created_at", s(x, "created_at"), "onclick", "" + n(x, "onclick"),
                    "share_url", "https://portal.example/news/" + n(x, "id") + ".html", "webView", "s://portal.example/news/" + n(x, "id") + ".html"),
                    "client", client(n(x, "client_id")), "correlation", rel));
        });
        ROUTES.put("/api/news/prefecture", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj g : games) {
                int cnt = filter(news, x -> s(x, "type").equals("strategy") && n(x, "client_id") == n(g, "id")).size();
                if (cnt > 0) l.add(m("client_id", n(g, "id"), "title", s(g, "title"), "titlepic", img("game/" + n(g, "id")), "content", s(g, "onetext"), "count", cnt));
            }
            if (r.p("type").equals("gl_remen")) l.sort((x, y) -> n(y, "count") - n(x, "count"));
            return ok(page(l, r));
        });
        ROUTES.put("/api/events", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj e : events) l.add(m("title", s(e, "title"), "titlepic", img("event/" + n(e, "id")),
                    "data", "https://portal.example/events/" + n(e, "id") + ".html"));
            return ok(page(l, r));
        });
        // community
        ROUTES.put("/api/unity_banner", r -> {
            List<Obj> l = new ArrayList<>();
            for (Obj b : ubanners) l.add(m("titlepic", img("unity/" + n(b, "id")), "title", s(b, "title"),
                    "titleurl", "https://portal.example/testcomm/act.html?id=" + n(b, "id")));
            return ok(l);
        });
        ROUTES.put("/api/getfollow", r -> {
            Obj u = me(r, r.p("my").equals("1"));
            List<Obj> l = new ArrayList<>();
            if (u != null) for (int id : set(u, "follows")) {
                Obj g = find(games, "id", id);
                if (g != null) l.add(m("game_id", "" + id, "title", s(g, "title"), "titlepic", img("game/" + id), "onetext", s(g, "onetext")));
            }
            return ok(page(l, r));
        });
        ROUTES.put("/api/follow", r -> {
            Obj u = me(r, true), g = must(games, "id", r.i("game_id", -1), "社区");
            boolean on = r.p("on").equals("1");
            if (on) set(u, "follows").add(n(g, "id")); else set(u, "follows").remove(n(g, "id"));
            return done(on ? "关注成功" : "取消关注成功");
        });
        ROUTES.put("/api/postget", r -> {
            boolean my = r.p("my").equals("1");
            Obj u = me(r, my);
            int cid = r.i("client_id", -1);
            Obj d = page(posts(p -> (!my || n(p, "user_id") == n(u, "id")) && (!r.has("client_id") || n(p, "client_id") == cid), u), r);
            if (r.has("client_id")) d.put("client", m("on", u != null && set(u, "follows").contains(cid) ? "1" : "0"));
            return ok(d);
        });
        ROUTES.put("/api/postinfo", r -> {
            Obj p = post(must(posts, "tid", r.i("tid", -1), "帖子"), me(r, false));
            return ok(m("tid", p.get("tid"), "on", p.get("on"), "show_num", p.get("show_num"), "comment_num", p.get("comment_num"), "fabulous_num", p.get("fabulous_num")));
        });
        ROUTES.put("/api/fabulous", r -> {
            Obj u = me(r, false), p = must(posts, "tid", r.i("tid", -1), "帖子");
            if (u != null && !set(u, "likes").add(n(p, "tid"))) throw new Fail(409, "already_liked", "您已经赞过了");
            p.put("fabulous_num", n(p, "fabulous_num") + 1);
            return done("点赞成功");
        });
        ROUTES.put("/api/searchpost", r -> {
            String kw = r.p("name");
            return ok(page(posts(p -> !kw.isEmpty() && (like(s(p, "title"), kw) || like(s(p, "content").replaceAll("<[^>]*>", ""), kw)), me(r, false)), r));
        });
        ROUTES.put("/api/collpost", r -> {
            Obj u = me(r, true);
            return ok(page(posts(p -> set(u, "collposts").contains(n(p, "tid")), u), r));
        });
        ROUTES.put("/api/delpost", r -> {
            Obj u = me(r, true), p = must(posts, "tid", r.i("tid", -1), "帖子");
            if (n(p, "user_id") != n(u, "id")) throw new Fail(403, "forbidden", "只能删除自己的帖子");
            posts.remove(p);
            return done("删除成功");
        });
        ROUTES.put("/api/upload_img", r -> {
            me(r, true);
            String url = upload(r, "file");
            if (url == null) throw new Fail(400, "invalid_request", "请选择图片");
            return ok(m("url", url));
        });
        // the post form of posted.html (a web page this server serves) sends here
        ROUTES.put("/testcomm/post_add", r -> {
            Obj u = me(r, true), g = must(games, "id", r.i("gameid", -1), "社区");
            need(r.p("title"), "请输入标题");
            List<String> imgs = new ArrayList<>();
            for (String x : r.p("images").split(",")) if (!x.isBlank()) imgs.add(x.trim());
            int tid = next(posts, "tid");
            posts.add(m("tid", tid, "client_id", n(g, "id"), "user_id", n(u, "id"), "title", r.p("title"), "content", r.p("content"),
                    "images", imgs, "add_date", now(), "show_num", 0, "comment_num", 0, "fabulous_num", 0));
            return ok(m("tid", "" + tid, "url", "https://portal.example/testcomm/tarticl.html?tid=" + tid));
        });
        ROUTES.put("/testcomm/collect", r -> {
            Obj u = me(r, true), p = must(posts, "tid", r.i("tid", -1), "帖子");
            boolean on = !r.p("on").equals("0");
            if (on) set(u, "collposts").add(n(p, "tid")); else set(u, "collposts").remove(n(p, "tid"));
            return done(on ? "收藏成功" : "取消收藏成功");
        });
        // feedback
        ROUTES.put("/api/feedbacks", r -> {
            Obj u = me(r, false);
            List<Obj> l = new ArrayList<>();
            for (Obj f : feedbacks) if (u != null && n(f, "user_id") == n(u, "id")) l.add(0, feedback(f));
            return ok(page(l, r));
        });
        ROUTES.put("/api/feedbacks/info", r -> {
            Obj f = myFeedback(r), u = find(users, "id", n(f, "user_id"));
            return ok(m("data", feedback(f), "user", m("avatar", s(u, "avatar"), "nickname", s(u, "nickname"), "name", s(u, "username"))));
        });
        ROUTES.put("/api/feedbacks/del", r -> { feedbacks.remove(myFeedback(r)); return done("删除成功"); });
        ROUTES.put("/api/feedbacks/add", r -> {
            Obj u = me(r, true);
            need(r.p("content"), "必须填写反馈内容");
            String url = upload(r, "images"), t = now();
            feedbacks.add(m("id", next(feedbacks, "id"), "user_id", n(u, "id"), "message", r.p("content"), "contact", r.p("contact"),
                    "status", "wait", "feedback_return", "", "created_at", t, "updated_at", t, "images", url == null ? List.of() : List.of(url)));
            return done("提交成功");
        });
    }

    static Obj setMobile(Obj u, Req r) {
        String mobile = mobile(r);
        if (userBy(mobile) != null) throw new Fail(409, "mobile_exists", "该手机号已被使用");
        code(mobile, r.p("captcha"), true);
        u.put("mobile", mobile);
        u.remove("removeOk");
        return done("绑定成功");
    }

    // ---------- HTTP ----------
    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            System.out.println(r.method + " " + ex.getRequestURI());
            form(ex.getRequestURI().getRawQuery(), r);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, r);
            else if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r);
            Handler h = ROUTES.get(r.path.replaceAll("/+$", ""));
            if (h != null) {
                Object out;
                int code = 200;
                try {
                    synchronized (LOCK) { out = h.run(r); }
                } catch (Fail f) {
                    code = f.code;
                    out = error(f.err, f.getMessage());
                }
                json(ex, code, out);
            } else if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
                send(ex, 200, "image/png", png(r.path));
            } else if (blobs.containsKey(r.path)) {
                file(ex, blobs.get(r.path), r.path.startsWith("/uploads/") ? "image/png" : "application/vnd.android.package-archive");
            } else if (r.path.endsWith(".html") || r.path.endsWith("/testcomm") || r.path.endsWith("/testcomm/")) {
                String html;
                synchronized (LOCK) { html = page(r); }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, 404, error("not_found", "接口不存在"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, error("server_error", "服务器错误"));
        } finally {
            ex.close();
        }
    }

    static Obj error(String err, String desc) { return m("status", 0, "error", err, "error_description", desc); }
    static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = b.length == 0 || ex.getRequestMethod().equals("HEAD");
        if (none && b.length > 0) ex.getResponseHeaders().set("Content-Length", "" + b.length);
        ex.sendResponseHeaders(code, none ? -1 : b.length);
        if (none) return;
        if (!type.endsWith("package-archive")) { ex.getResponseBody().write(b); return; }
        // an APK comes at about 8 KB/s, as over a slow phone network; a client that stops reading is let go
        try {
            for (int i = 0; i < b.length; i += 4096) {
                ex.getResponseBody().write(b, i, Math.min(4096, b.length - i));
                ex.getResponseBody().flush();
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("download ended early: " + e);
        }
    }

    /** A download honouring one Range (206 with Content-Range, 416 past the end). */
    static void file(HttpExchange ex, byte[] b, String type) throws IOException {
        String rg = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (rg == null || !rg.startsWith("bytes=")) { send(ex, 200, type, b); return; }
        String[] a = rg.substring(6).split(",")[0].trim().split("-", 2);
        long len = b.length, st, en;
        try {
            if (a[0].isEmpty()) { st = Math.max(0, len - Long.parseLong(a[1])); en = len - 1; }
            else { st = Long.parseLong(a[0]); en = a.length < 2 || a[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(a[1])); }
        } catch (NumberFormatException e) { send(ex, 200, type, b); return; }
        if (st >= len || st > en) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + st + "-" + en + "/" + len);
        send(ex, 206, type, Arrays.copyOfRange(b, (int) st, (int) en + 1));
    }

    static byte[] png(String path) throws IOException {
        byte[] b = blobs.get(path);
        if (b != null) return b;
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        blobs.put(path, bo.toByteArray());
        return bo.toByteArray();
    }

    /** The web pages the app opens in its WebViews: plain pages with the matching content. */
    static String page(Req r) {
        String title = r.path.replaceAll(".*/", ""), body = "";
        Matcher nm = Pattern.compile("/news/(\\d+)\\.html").matcher(r.path);
        Matcher em = Pattern.compile("/events/(\\d+)\\.html").matcher(r.path);
        String tok = r.p("access_token").replaceAll("[^0-9a-fA-F]", ""), gid = r.p("gameid").replaceAll("\\D", "");
        if (nm.find() && find(news, "id", Integer.parseInt(nm.group(1))) != null) {
            Obj x = find(news, "id", Integer.parseInt(nm.group(1)));
            title = s(x, "title");
            body = "<p>" + esc(s(x, "body")) + "</p><img src=\"" + img("news/" + n(x, "id")) + "\">";
        } else if (em.find() && find(events, "id", Integer.parseInt(em.group(1))) != null) {
            title = s(find(events, "id", Integer.parseInt(em.group(1))), "title");
        } else if (r.path.endsWith("/tarticl.html") && find(posts, "tid", r.i("tid", -1)) != null) {
            Obj p = find(posts, "tid", r.i("tid", -1));
            p.put("show_num", n(p, "show_num") + 1);
            title = s(p, "title");
            body = s(p, "content") + "<form action=\"/testcomm/collect\"><input type=hidden name=tid value=" + n(p, "tid")
                    + "><input type=hidden name=access_token value=\"" + tok + "\"><button>收藏</button></form>";
        } else if (r.path.endsWith("/posted.html")) {
            title = "发帖";
            body = "<form id=f><input name=title placeholder=标题><textarea name=content></textarea><input type=hidden name=images id=im>"
                    + "<button type=button onclick=post()>发布</button></form><script>var pics=[];"
                    + "function GetPic(u){pics.push(u);document.getElementById('im').value=pics.join(',');}"
                    + "function post(){var f=new FormData(document.getElementById('f'));var q=new URLSearchParams(f);"
                    + "q.append('gameid','" + gid + "');q.append('access_token','" + tok + "');"
                    + "fetch('/testcomm/post_add',{method:'POST',body:q}).then(function(x){return x.json();}).then(function(j){"
                    + "if(j.status==1)window.dortatec.finishPostSeccuss(j.data.url);else alert(j.error_description);});}</script>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }
    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static void form(String q, Req r) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            r.p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(byte[] body, String ct, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return;
        byte[] B = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), CRLF2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        int i = indexOf(body, B, 0);
        while (i >= 0) {
            int st = i + B.length;
            if (st + 2 > body.length || body[st] == '-') break;
            int he = indexOf(body, CRLF2, st), nx = he < 0 ? -1 : indexOf(body, B, he + 4);
            if (nx < 0) break;
            String hdr = new String(body, st, he - st, StandardCharsets.UTF_8);
            Matcher n = name.matcher(hdr);
            if (n.find()) {
                byte[] v = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, nx - 2));
                if (file.matcher(hdr).find()) r.files.put(n.group(1), v);
                else r.p.put(n.group(1), new String(v, StandardCharsets.UTF_8));
            }
            i = nx;
        }
    }
    static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A tiny JSON reader (objects become Obj, arrays ArrayList, integers Long) and writer. */
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Obj m = new Obj();
                i++; skipSpace();
                if (s.charAt(i) == '}') { i++; return m; }
                do { skipSpace(); String k = (String) value(); skipSpace(); i++; m.put(k, value()); skipSpace(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; skipSpace();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); skipSpace(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') { d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int st = i;
            while (i < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
                    : t.matches("-?\\d+") ? (Object) Long.parseLong(t) : Double.parseDouble(t);
        }
        void skipSpace() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        static String write(Object o) { StringBuilder b = new StringBuilder(); write(b, o); return b.toString(); }
        static void write(StringBuilder b, Object o) {
            if (o == null) b.append("null");
            else if (o instanceof Map) {
                b.append('{');
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (b.charAt(b.length() - 1) != '{') b.append(',');
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                for (Object x : (Collection<?>) o) { if (b.charAt(b.length() - 1) != '[') b.append(','); write(b, x); }
                b.append(']');
            } else if (o instanceof Number || o instanceof Boolean) b.append(o);
            else {
                b.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
