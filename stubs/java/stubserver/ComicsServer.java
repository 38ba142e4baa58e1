/*
 * Stand-in for the comics server that the app calls: its api, pay, update and statistics hosts, which
 * stubs/hosts maps to this machine. A small HTTP server that answers every path the app requests from
 * the catalogue in stubs/catalogue.json, in the app's protocol (EncryptionReqManager, BaseActivity):
 * gettoken, AES-sealed bodies and "info" replies. The update check answers with the catalogue's app
 * version, whose package is a stand-in (a few bytes naming the version), not an installable app. The
 * sign-in service is not rebuilt: its page lets one pick a catalogue user and hands WebViewActivity's
 * tvLogin bridge the sealed user id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ComicsServer {

    /** 3x5 pixel digits drawn on the generated images */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String key, iv;
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final JsonObject app;
    private final Map<String, Function<Req, JsonElement>> routes = new HashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> loginCodes = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean refuseTokens;

    /** 在 127.0.0.1:port 上启动（0 取空闲端口）；stubs 目录取自 -Dstubs.dir，默认 ./stubs */
    public static ComicsServer start(int port) throws IOException {
        return new ComicsServer(port);
    }

    public static void main(String[] args) throws IOException {
        ComicsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("comics server stand-in listening on 127.0.0.1:" + server.port());
    }

    private ComicsServer(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("server.properties"))) {
            props.load(in);
        }
        String aes = props.getProperty("aes.key");
        key = aes.substring(0, 16);
        iv = aes.substring(16);
        JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("catalogue.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        int bound = http.getAddress().getPort();
        catalogue = new Catalogue(data, "http://static.comics.example" + (bound == 80 ? "" : ":" + bound) + "/img/");
        accounts = new Accounts(data, catalogue);
        app = data.getAsJsonObject("app");

        routes.put("/comic_v2/gettoken", this::issueToken);
        routes.put("/comic_v2/getproad", catalogue::ads);
        routes.put("/comic/comicsupdateinfo_sb", catalogue::updates);
        routes.put("/comic_v2/comicsdetail_v2", catalogue::detail);
        routes.put("/comic_v2/bigbooksource_v3", catalogue::sources);
        routes.put("/comic_v2/partlistbybook_v4", r -> catalogue.parts(r, accounts::isVip));
        routes.put("/comic_v2/comicsread", r -> catalogue.read(r, accounts::isVip));
        routes.put("/comic_v2/comicsread_v3", r -> catalogue.read(r, accounts::isVip));
        routes.put("/comic_v2/comicsfilterlist_v2", catalogue::filter);
        routes.put("/comic_v2/searchbookauthor", catalogue::search);
        routes.put("/comic/gltj_v2", catalogue::related);
        routes.put("/comic_v2/appversion", r -> app);
        routes.put("/TVUser/GetUserAccountInfo", accounts::account);
        routes.put("/comic_v2/userinfo", accounts::userInfo);
        routes.put("/comic_v2/collectadd", accounts::collect);
        routes.put("/comic/bigbookcollectlist", accounts::collections);
        routes.put("/comic/communitysectioncollect", accounts::section);
        routes.put("/comic_v2/customer_clicklog", accounts::clicks);
        routes.put("/stat.html", accounts::stat);
        routes.put("/TVProduct/GetProductPrices", accounts::products);
        routes.put("/Product/GetProductPrices", accounts::products);
        routes.put("/TVPayment/CreateTVOrder", accounts::createOrder);
        routes.put("/TVOrder/GetUserDepositOrder", accounts::order);

        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---- test hooks ----

    /** 设定 appversion 答复的版本号（目录里的 app.version） */
    public void setAppVersion(String version) {
        app.addProperty("version", version);
    }

    /** 作废所有已发放的 token：之后带 token 的请求都回 901 */
    public void invalidateTokens() {
        tokens.clear();
    }

    /** refuse 为 true 时每个带 token 的请求都回 901，如 token 一发出就过期 */
    public void refuseTokens(boolean refuse) {
        refuseTokens = refuse;
    }

    /** 设定用户的 VIP：days > 0 为 VIP 到 days 天后，否则不是 VIP */
    public void setVip(String uid, int days) {
        accounts.setVip(uid, days);
    }

    /** 用户的订单号（innerno），按下单顺序 */
    public List<String> orders(String uid) {
        return accounts.orders(uid);
    }

    /** 把订单标为已付并给用户加上所购的 VIP 天数或漫画券；未知或已付的订单返回 false */
    public boolean markPaid(String innerno) {
        return accounts.markPaid(innerno);
    }

    /** 收到的请求："METHOD uri body"，body 为解密后的内容 */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- protocol ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex.getRequestURI().getRawQuery(),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            Function<Req, JsonElement> route = routes.get(path);
            if (path.startsWith("/img/")) {
                out = image(path);
                type = "image/png";
            } else if (path.equals("/oauth2.0/authorize") || path.equals("/Account/QQAuthorizeCallBack")) {
                out = (path.startsWith("/o") ? loginPage(r) : callbackPage(r)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (app.get("packageurl").getAsString().endsWith(path)) {
                out = ("stand-in package, version " + app.get("version").getAsString()).getBytes(StandardCharsets.UTF_8);
                type = "application/vnd.android.package-archive";
            } else if (route == null) {
                out = null;
            } else {
                out = answer(r, route).toString().getBytes(StandardCharsets.UTF_8);
            }
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + r.opened);
            if (out == null) {
                status = 404;
                out = new byte[0];
            }
        } catch (RuntimeException e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** 200 的 info：请求体是密文时回密文，明文时回明文 JSON */
    private JsonObject answer(Req r, Function<Req, JsonElement> route) {
        try {
            String token = r.query.get("token");
            if (token != null && (refuseTokens || !tokens.containsKey(token))) {
                throw new Fail("901", "token 已过期");
            }
            r.readBody(this);
            JsonElement info = route.apply(r);
            JsonObject reply = obj("code", "200", "code_msg", "");
            if (r.sealed) {
                reply.addProperty("info", seal(info.isJsonPrimitive() ? info.getAsString() : info.toString()));
            } else {
                reply.add("info", info);
            }
            return reply;
        } catch (Fail f) {
            return obj("code", f.code, "code_msg", f.getMessage(), "info", "");
        }
    }

    private JsonElement issueToken(Req r) {
        String token = new BigInteger(128, random).toString(16);
        tokens.put(token, r.p("unicode") == null ? "" : r.p("unicode"));
        return new JsonPrimitive(token);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    /** base64( 0x0F,0xF5 ×8 | 4 字节大端长度 | AES 密文 ) */
    String seal(String plain) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buf = ByteBuffer.allocate(20 + data.length);
            for (int i = 0; i < 8; i++) {
                buf.put((byte) 0x0F).put((byte) 0xF5);
            }
            return Base64.getEncoder().encodeToString(buf.putInt(data.length).put(data).array());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** seal 的逆运算，请求体还经过 URL 编码；解不开时回 902（AesKey 不符） */
    String open(String body) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(URLDecoder.decode(body, "UTF-8"));
            boolean framed = all.length > 20 && ByteBuffer.wrap(all, 16, 4).getInt() == all.length - 20;
            for (int i = 0; i < 16 && framed; i++) {
                framed = all[i] == (byte) (i % 2 == 0 ? 0x0F : 0xF5);
            }
            if (!framed) {
                throw new IllegalArgumentException("not framed");
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(all, 20, all.length - 20), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("902", "AesKey 已过期");
        }
    }

    // ---- sign-in pages ----

    private String loginPage(Req r) {
        String back = r.query.getOrDefault("redirect_uri", "/Account/QQAuthorizeCallBack");
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>");
        for (Map.Entry<String, String> user : accounts.names().entrySet()) {
            String code = new BigInteger(64, random).toString(16);
            loginCodes.put(code, user.getKey());
            sb.append("<p><a href=\"").append(back).append(back.contains("?") ? "&amp;" : "?").append("code=")
                    .append(code).append("&amp;state=").append(URLEncoder.encode(r.query.getOrDefault("state", ""),
                            StandardCharsets.UTF_8)).append("\">").append(user.getValue()).append("</a></p>");
        }
        return sb.append("</body></html>").toString();
    }

    private String callbackPage(Req r) {
        String uid = loginCodes.remove(r.query.getOrDefault("code", ""));
        String result = uid == null ? "" : seal(obj("id", uid).toString());
        return "<html><body><script>window.tvLogin.setResult('" + result + "');</script></body></html>";
    }

    // ---- images ----

    /** /img/cover/{bigbookid}.png, /img/subject/{id}.png, /img/avatar/{uid}.png, /img/page/{partid}/{n}.png */
    private byte[] image(String path) {
        String[] p = path.substring(5).replace(".png", "").split("/");
        int[] spec = p[0].equals("avatar") ? (p.length > 1 && accounts.names().containsKey(p[1])
                ? new int[] {160, 160, 0x9FB8D8, Integer.parseInt(p[1]) % 1000} : null)
                : catalogue.image(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
        if (spec == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(spec[0], spec[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(spec[2]));
        g.fillRect(0, 0, spec[0], spec[1]);
        g.setColor(new Color(0x202020));
        String digits = String.valueOf(spec[3]);
        int px = Math.min(spec[0] / (4 * digits.length() + 1), spec[1] / 9);
        int x = (spec[0] - (4 * digits.length() - 1) * px) / 2, y = (spec[1] - 5 * px) / 2;
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < 15; i++) {
                if (DIGITS[c - '0'].charAt(i) == '1') {
                    g.fillRect(x + i % 3 * px, y + i / 3 * px, px, px);
                }
            }
            x += 4 * px;
        }
        g.dispose();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers shared with Catalogue and Accounts ----

    /** 业务错误：回 {"code": code, "code_msg": msg} */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 请求：查询参数，加上请求体（明文或解密后的 JSON 对象或数组） */
    static final class Req {
        final Map<String, String> query = new HashMap<>();
        final String raw;
        JsonObject json = new JsonObject();
        JsonArray array;
        boolean sealed;
        String opened = "";

        Req(String rawQuery, String raw) {
            this.raw = raw.trim();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
        }

        void readBody(ComicsServer server) {
            if (raw.isEmpty()) {
                return;
            }
            sealed = !raw.startsWith("{") && !raw.startsWith("[");
            opened = sealed ? server.open(raw) : raw;
            JsonElement e = JsonParser.parseString(opened);
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
            } else if (e.isJsonArray()) {
                array = e.getAsJsonArray();
            }
        }

        /** 参数值：先取请求体，再取查询串；没有时为 null */
        String p(String k) {
            JsonElement e = json.get(k);
            if (e != null && !e.isJsonNull()) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(k);
        }

        int n(String k, int def) {
            try {
                return (int) Double.parseDouble(p(k).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        JsonArray list(String k) {
            JsonElement e = json.get(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
    }

    /** 由键值对建 JSON 对象；值为 null 的键略去 */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], v.toString());
            }
        }
        return o;
    }
}
