/*
 * Part of the comics server stand-in (see ComicsServer): user accounts with their VIP state,
 * collections, click and reading statistics, VIP products and orders. It is a billing stand-in: an
 * order stays unpaid until a test's own call (ComicsServer.markPaid) marks it paid.
 */
package stubserver;

import static stubserver.Catalogue.s;
import static stubserver.ComicsServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ComicsServer.Fail;
import stubserver.ComicsServer.Req;

final class Accounts {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class User {
        JsonObject data;
        LocalDate vipUntil;
        int present;
        final Map<String, String> collected = new LinkedHashMap<>();
        final Set<String> sections = new LinkedHashSet<>();
    }

    private static final class Order {
        String innerno, uid, created, paidAt = "";
        JsonObject product;
    }

    private final Catalogue catalogue;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JsonObject> products = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>(), reads = new HashMap<>();

    Accounts(JsonObject data, Catalogue catalogue) {
        this.catalogue = catalogue;
        String now = now();
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User();
            u.data = e.getAsJsonObject();
            u.vipUntil = LocalDate.now().plusDays(u.data.get("vipdays").getAsInt());
            u.present = Integer.parseInt(s(u.data, "present"));
            for (JsonElement id : u.data.getAsJsonArray("collect")) {
                u.collected.put(id.getAsString(), now);
            }
            users.put(s(u.data, "uid"), u);
        }
        data.getAsJsonArray("products").forEach(e -> products.add(e.getAsJsonObject()));
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private User user(String uid) {
        User u = uid == null ? null : users.get(uid);
        if (u == null) {
            throw new Fail("404", "用户不存在");
        }
        return u;
    }

    /** VIP：到期日在今天之后 */
    synchronized boolean isVip(String uid) {
        User u = uid == null ? null : users.get(uid);
        return u != null && u.vipUntil.isAfter(LocalDate.now());
    }

    synchronized Map<String, String> names() {
        Map<String, String> names = new LinkedHashMap<>();
        users.forEach((uid, u) -> names.put(uid, s(u.data, "name")));
        return names;
    }

    synchronized void setVip(String uid, int days) {
        user(uid).vipUntil = LocalDate.now().plusDays(days);
    }

    synchronized List<String> orders(String uid) {
        List<String> list = new ArrayList<>();
        orders.values().forEach(o -> {
            if (o.uid.equals(uid)) {
                list.add(o.innerno);
            }
        });
        return list;
    }

    synchronized boolean markPaid(String innerno) {
        Order o = orders.get(innerno);
        // A second call on the same order returns false, so nothing is granted twice.
        if (o == null || !o.paidAt.isEmpty()) {
            return false;
        }
        o.paidAt = now();
        User u = user(o.uid);
        if ("1".equals(s(o.product, "ismonthly"))) {
            // Users who are still VIP extend from their expiry: 10 days left plus a 30-day product
            // gives 40 days from today.
            LocalDate from = isVip(o.uid) ? u.vipUntil : LocalDate.now();
            u.vipUntil = from.plusDays(o.product.get("days").getAsInt());
        } else {
            u.present += Integer.parseInt(s(o.product, "present"));
        }
        return true;
    }

    // ---- endpoints ----

    /** GetUserAccountInfo {userid}：UserAccountBean，VIP 状态与剩余天数由到期日算出 */
    synchronized JsonElement account(Req r) {
        User u = user(r.p("userid"));
        boolean vip = isVip(r.p("userid"));
        return obj("userid", s(u.data, "uid"), "ismonthly", vip ? "1" : "0", "expiretime", u.vipUntil.toString(),
                "days", String.valueOf(vip ? ChronoUnit.DAYS.between(LocalDate.now(), u.vipUntil) : 0),
                "present", String.valueOf(u.present), "discountamount", "0", "usingamount", "0");
    }

    /** userinfo {id} */
    synchronized JsonElement userInfo(Req r) {
        User u = user(r.p("id"));
        String uid = s(u.data, "uid");
        return obj("id", uid, "screenname", s(u.data, "name"),
                "profileimageurl", catalogue.imageBase() + "avatar/" + uid + ".png", "signature", "",
                "fromarea", s(u.data, "area"), "birthday", s(u.data, "birthday"), "gender", s(u.data, "gender"),
                "userlevel", s(u.data, "level"));
    }

    /** collectadd {userid, collecttagid, collecttagtype, iscollected}：1 收藏，0 取消 */
    synchronized JsonElement collect(Req r) {
        User u = user(r.p("userid"));
        String id = r.p("collecttagid");
        catalogue.book(id);
        if ("1".equals(r.p("iscollected"))) {
            u.collected.put(id, now());
        } else {
            u.collected.remove(id);
        }
        return obj("collecttagid", id, "iscollected", r.p("iscollected"), "count", String.valueOf(u.collected.size()));
    }

    /** bigbookcollectlist {userid}：用户收藏的书（SyncCollectionBean 列表） */
    synchronized JsonElement collections(Req r) {
        JsonArray list = new JsonArray();
        user(r.p("userid")).collected.forEach((id, time) -> list.add(catalogue.synced(id, time)));
        return list;
    }

    /** communitysectioncollect {userid, communitysectionid, type}：1 收藏版块，其他取消 */
    synchronized JsonElement section(Req r) {
        User u = user(r.p("userid"));
        String id = r.p("communitysectionid");
        if ("1".equals(r.p("type"))) {
            u.sections.add(id);
        } else {
            u.sections.remove(id);
        }
        return obj("communitysectionid", id, "type", r.p("type"), "count", String.valueOf(u.sections.size()));
    }

    /** customer_clicklog {logs: [{tagid, tagtype, clicknum}]}：累计点击数 */
    synchronized JsonElement clicks(Req r) {
        JsonArray logs = r.list("logs");
        for (JsonElement e : logs) {
            JsonObject log = e.getAsJsonObject();
            clicks.merge(s(log, "tagtype") + ":" + s(log, "tagid"),
                    s(log, "clicknum").isEmpty() ? 1 : Integer.parseInt(s(log, "clicknum")), Integer::sum);
        }
        return obj("received", String.valueOf(logs.size()));
    }

    /** stat.html {comic_id, ep_id}：合作方的阅读统计 */
    synchronized JsonElement stat(Req r) {
        int count = reads.merge(r.p("comic_id") + ":" + r.p("ep_id"), 1, Integer::sum);
        return obj("comic_id", r.p("comic_id"), "ep_id", r.p("ep_id"), "count", String.valueOf(count));
    }

    /** GetProductPrices {pageindex, pagesize, ismonthly}：ProductInfoBean 列表，pageindex 从 0 起 */
    synchronized JsonElement products(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products) {
            if (r.p("ismonthly") == null || r.p("ismonthly").equals(s(p, "ismonthly"))) {
                list.add(obj("productid", s(p, "productid"), "name", s(p, "name"), "days", s(p, "days"),
                        "sourceprice", s(p, "sourceprice"), "currentprice", s(p, "currentprice"),
                        "ismonthly", s(p, "ismonthly"), "sourcetype", s(p, "sourcetype"), "sourceid", s(p, "sourceid"),
                        "present", s(p, "present"), "isrdo", "0", "prompt", "", "from", "tv"));
            }
        }
        // pageindex counts from 0: pagesize 10 with pageindex 1 gives items 10 to 19, and a page
        // past the end is empty.
        int size = r.n("pagesize", 10), from = Math.max(0, r.n("pageindex", 0) * size);
        JsonArray page = new JsonArray();
        list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())).forEach(page::add);
        return page;
    }

    private JsonObject product(String productid) {
        for (JsonObject p : products) {
            if (s(p, "productid").equals(productid)) {
                return p;
            }
        }
        throw new Fail("404", "没有这个商品");
    }

    /** CreateTVOrder {userid, channelid, deposit, clientip, sourcetype, sourceid, productid}：未付的订单（PayOrderBean） */
    synchronized JsonElement createOrder(Req r) {
        User u = user(r.p("userid"));
        String uid = s(u.data, "uid");
        JsonObject p = product(r.p("productid"));
        // An unparseable deposit becomes -1, so it never matches a real price.
        if (Math.abs(parse(r.p("deposit")) - parse(s(p, "currentprice"))) > 0.001) {
            throw new Fail("400", "金额与商品价格不符");
        }
        Order o = new Order();
        o.innerno = "TV" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (orders.size() + 1);
        o.uid = uid;
        o.product = p;
        o.created = now();
        orders.put(o.innerno, o);
        int channel = (int) parse(r.p("channelid"));
        return obj("custOrderId", o.innerno, "innerno", o.innerno, "id", String.valueOf(orders.size()),
                "price", Float.parseFloat(s(p, "currentprice")), "orderDesc", s(p, "name"), "productName", s(p, "name"),
                "productid", s(p, "productid"), "appid", "comicstv", "userid", uid, "userip", r.p("clientip"),
                "quantity", "1", "status", "0", "createdtime", o.created,
                "extraData", channel == 1 ? obj("productid", s(p, "productid"), "userid", uid, "ismonthly", s(p, "ismonthly")) : null,
                "serverMessage", channel == 3 ? obj("productid", s(p, "productid"), "userid", uid, "innerno", o.innerno,
                        "ismonthly", s(p, "ismonthly")) : null);
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** GetUserDepositOrder {userid, innerno}：订单状态，status 1 已付，0 未付 */
    synchronized JsonElement order(Req r) {
        Order o = orders.get(r.p("innerno") == null ? "" : r.p("innerno"));
        // Checks ownership: an existing order of another user answers 404, like a missing one.
        if (o == null || !o.uid.equals(s(user(r.p("userid")).data, "uid"))) {
            throw new Fail("404", "订单不存在");
        }
        return obj("innerno", o.innerno, "custOrderId", o.innerno, "userid", o.uid, "productid", s(o.product, "productid"),
                "price", Float.parseFloat(s(o.product, "currentprice")), "status", o.paidAt.isEmpty() ? "0" : "1",
                "paymenttime", o.paidAt, "createdtime", o.created);
    }
}
