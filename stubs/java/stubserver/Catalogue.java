/*
 * Part of the comics server stand-in (see ComicsServer): the catalogue of stubs/catalogue.json (books
 * with their source, chapters and pages, subjects, rankings, ad slots) and the comic endpoints,
 * each reply computed from the request and the catalogue in the shape the app's beans read.
 */
package stubserver;

import static stubserver.ComicsServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import stubserver.ComicsServer.Fail;
import stubserver.ComicsServer.Req;

final class Catalogue {

    /** VIP 话的单价 */
    private static final String VIP_PRICE = "0.50";

    private final List<JsonObject> books = new ArrayList<>();
    private final Map<String, JsonObject> byId = new HashMap<>(), bySource = new HashMap<>();
    private final Map<String, JsonObject> subjects = new LinkedHashMap<>(), rankings = new LinkedHashMap<>();
    private final JsonObject adgroups, pages;
    private final String images;

    Catalogue(JsonObject data, String images) {
        this.images = images;
        for (JsonElement e : data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            books.add(b);
            byId.put(s(b, "id"), b);
            bySource.put(s(src(b), "id"), b);
        }
        for (JsonElement e : data.getAsJsonArray("subjects")) {
            subjects.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("rankings")) {
            rankings.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        adgroups = data.getAsJsonObject("adgroups");
        pages = data.getAsJsonObject("pages");
    }

    String imageBase() {
        return images;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject src(JsonObject b) {
        return b.getAsJsonObject("source");
    }

    private static JsonArray chapters(JsonObject b) {
        return b.getAsJsonArray("chapters");
    }

    private static JsonObject chapter(JsonObject b, int n) {
        // n is 1-based, but the chapters array is 0-based.
        return chapters(b).get(n - 1).getAsJsonObject();
    }

    private static boolean vip(JsonObject b, int n) {
        JsonElement v = chapter(b, n).get("vip");
        return v != null && v.getAsBoolean();
    }

    private static String partId(JsonObject b, int n) {
        return s(src(b), "id") + String.format("%02d", n);
    }

    private static String chapterName(JsonObject b, int n) {
        return "第" + n + "话 " + s(chapter(b, n), "name");
    }

    private String cover(JsonObject b) {
        return images + "cover/" + s(b, "id") + ".png";
    }

    private String subjectName(JsonObject b) {
        return s(subjects.get(s(b, "subject")), "name");
    }

    private static String superscript(JsonObject b) {
        for (int n = 1; n <= chapters(b).size(); n++) {
            if (vip(b, n)) {
                return "VIP";
            }
        }
        return "";
    }

    JsonObject book(String bigbookid) {
        JsonObject b = bigbookid == null ? null : byId.get(bigbookid);
        if (b == null) {
            throw new Fail("404", "没有这部漫画");
        }
        return b;
    }

    private JsonObject bySourceId(String bookid) {
        JsonObject b = bookid == null ? null : bySource.get(bookid);
        if (b == null) {
            throw new Fail("404", "没有这部漫画");
        }
        return b;
    }

    /** partid 为源 id 加两位话号；不是这本书的话时为 0 */
    private static int partNumber(JsonObject b, String partid) {
        String id = partid == null ? "" : partid, prefix = s(src(b), "id");
        // With source id ab, partid ab03 gives 3; ab3 gives 0, and so does ab99 when it is past
        // the last chapter.
        int n = id.matches(prefix + "\\d\\d") ? Integer.parseInt(id.substring(prefix.length())) : 0;
        return n <= chapters(b).size() ? n : 0;
    }

    private static JsonArray page(List<JsonObject> list, int pageno, int pagesize) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (pageno - 1) * pagesize);
        // pageno counts from 1; a pagesize of 0 or less returns everything from the offset.
        for (int i = from; i < list.size() && (pagesize <= 0 || i < from + pagesize); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** 按榜单排序：views 人气，score 评分，updated 更新时间，都从高到低 */
    private List<JsonObject> ranked(List<JsonObject> list, String ranking) {
        JsonObject r = rankings.get(ranking);
        if (r == null) {
            throw new Fail("404", "没有这个榜单");
        }
        Comparator<JsonObject> by = s(r, "by").equals("views")
                ? Comparator.comparingLong(b -> b.get("views").getAsLong())
                : s(r, "by").equals("score") ? Comparator.comparingDouble(b -> Double.parseDouble(s(b, "score")))
                : Comparator.comparing(b -> s(src(b), "updated"));
        List<JsonObject> sorted = new ArrayList<>(list);
        // Highest first; ties keep catalogue order because List.sort is stable.
        sorted.sort(by.reversed());
        return sorted;
    }

    // ---- beans ----

    /** BigBookBean */
    private JsonObject bigBook(JsonObject b) {
        String vip = superscript(b).isEmpty() ? "0" : "1";
        // ranking is the book's 1-based place in the hot list, which throws if the catalogue has
        // no hot ranking.
        return obj("bigbook_id", s(b, "id"), "bigbook_name", s(b, "name"), "bigbook_author", s(b, "author"),
                "bigbook_brief", s(b, "brief"), "coverurl", cover(b), "subject_name", subjectName(b),
                "key_name", s(b, "keys"), "gradescore", s(b, "score"), "bigbookview", s(b, "views"),
                "readernum", s(b, "views"), "progresstype", s(b, "progress"), "superscript", superscript(b),
                "updatedetail", "更新至第" + chapters(b).size() + "话",
                "ranking", String.valueOf(ranked(books, "hot").indexOf(b) + 1), "communitysectionid", s(b, "id"),
                "discusscount", "0", "bestdiscuss", "", "needpagediscuss", "0", "buytype", vip, "monthtype", vip,
                "islimited", "0", "currentprice", "", "sourceprice", "", "adgroupid", "99", "extensionimage", "");
    }

    /** VisitBookModel */
    private JsonObject visit(JsonObject b) {
        return obj("bigbook_id", s(b, "id"), "bigbook_name", s(b, "name"), "bigbook_author", s(b, "author"),
                "coverurl", cover(b), "brief", s(b, "brief"), "bigbookview", s(b, "views"), "readview", s(b, "views"),
                "lastpartname", chapterName(b, chapters(b).size()), "superscript", superscript(b),
                "key_name", s(b, "keys"), "progresstype", s(b, "progress"), "subject_name", subjectName(b),
                "bestdiscuss", "");
    }

    /** SyncCollectionBean of a collected book */
    JsonObject synced(String bigbookid, String time) {
        JsonObject b = book(bigbookid);
        return obj("bigbookid", s(b, "id"), "bookid", s(src(b), "id"), "name", s(b, "name"), "author", s(b, "author"),
                "coverurl", cover(b), "superscript", superscript(b), "partid", partId(b, 1),
                "partname", chapterName(b, 1), "lastpartname", chapterName(b, chapters(b).size()),
                "pageindex", "1", "lastreadtime", time);
    }

    // ---- endpoints ----

    /** getproad：广告位 adgroupid 的条目，按 maxtargetmethod 过滤，按 pageno/pagesize 分页 */
    JsonElement ads(Req r) {
        String group = r.p("adgroupid");
        JsonArray slots = group != null && adgroups.has(group) ? adgroups.getAsJsonArray(group) : new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : slots) {
            // Each slot is kind:id. Ad ids number only the slots kept so far, and unknown targets
            // are dropped.
            String[] t = e.getAsString().split(":");
            JsonObject ad = ad(t[0], t[1], group + "-" + (items.size() + 1));
            if (ad != null && Integer.parseInt(s(ad, "targetmethod")) <= r.n("maxtargetmethod", 99)) {
                items.add(ad);
            }
        }
        return page(items, r.n("pageno", 1), r.n("pagesize", 0));
    }

    /** BookShopBannerBean：targetmethod 4 书，2 专题（分类），3 排行，5 活动页 */
    private JsonObject ad(String kind, String id, String adId) {
        if (kind.equals("book") && byId.containsKey(id)) {
            JsonObject b = byId.get(id);
            return obj("id", adId, "name", s(b, "name"), "title", s(b, "name"), "description", s(b, "brief"),
                    "imageurl", cover(b), "width", "240", "height", "320", "targetmethod", "4",
                    "targetargument", id, "cornermark", "", "superscript", superscript(b));
        }
        if (kind.equals("subject") && subjects.containsKey(id)) {
            long count = books.stream().filter(b -> s(b, "subject").equals(id)).count();
            return obj("id", adId, "name", s(subjects.get(id), "name"), "title", s(subjects.get(id), "name"),
                    "description", count + "部作品", "imageurl", images + "subject/" + id + ".png", "width", "240",
                    "height", "240", "targetmethod", "2", "targetargument", id, "cornermark", "");
        }
        if (kind.equals("ranking") && rankings.containsKey(id)) {
            // Takes the first ranked book, so an empty catalogue throws here.
            JsonObject top = ranked(books, id).get(0);
            return obj("id", adId, "name", s(rankings.get(id), "name"), "title", s(rankings.get(id), "name"),
                    "description", s(top, "name"), "imageurl", cover(top), "width", "240", "height", "320",
                    "targetmethod", "3", "targetargument", id, "cornermark", "");
        }
        if (kind.equals("page") && pages.has(id)) {
            return obj("id", adId, "name", pages.get(id).getAsString(), "title", pages.get(id).getAsString(),
                    "description", "", "imageurl", images + "subject/1.png", "width", "240", "height", "320",
                    "targetmethod", "5", "targetargument", "http://www.tvcomics.example/activity/" + id + ".html",
                    "cornermark", "活动");
        }
        return null;
    }

    /** comicsdetail_v2 {bigbookid} */
    JsonElement detail(Req r) {
        JsonArray list = new JsonArray();
        list.add(bigBook(book(r.p("bigbookid"))));
        return obj("comicsdetail", list);
    }

    /** bigbooksource_v3 {bigbookid}：SourceBean 列表 */
    JsonElement sources(Req r) {
        JsonObject b = book(r.p("bigbookid")), src = src(b);
        int total = chapters(b).size();
        JsonArray list = new JsonArray();
        list.add(obj("book_id", s(src, "id"), "source_name", s(src, "name"), "progresstype", s(b, "progress"),
                "totalpart", String.valueOf(total), "updatedate", s(src, "updated"), "viewtype", s(src, "viewtype"),
                "sourceurl", s(src, "url"),
                "lastselect", "0", "updatemessage", "更新至第" + total + "话"));
        return obj("comicssource", list);
    }

    /** partlistbybook_v4 {bookid, userid}：章节倒序；VIP 话有价格，VIP 用户的 buy 为 1 */
    JsonElement parts(Req r, Predicate<String> isVip) {
        JsonObject b = bySourceId(r.p("bookid")), src = src(b);
        boolean vipUser = isVip.test(r.p("userid"));
        int total = chapters(b).size();
        JsonArray list = new JsonArray();
        for (int n = total; n >= 1; n--) {
            boolean vip = vip(b, n);
            String pages = s(chapter(b, n), "pages");
            list.add(obj("part_id", partId(b, n), "partnumber", String.valueOf(n), "part_num", String.valueOf(n),
                    "name", chapterName(b, n), "totalpage", pages, "partsize", pages, "totalpart", String.valueOf(total),
                    "sizetype", s(src, "sizetype"), "sourceid", s(src, "sourceid"),
                    "partnercomicid", s(src, "partnercomicid"), "partVersion", "1", "islimited", "0",
                    "monthtype", vip ? "1" : "0", "sourceprice", vip ? VIP_PRICE : "", "currentprice", vip ? VIP_PRICE : "",
                    "buy", vip && vipUser ? "1" : "0"));
        }
        return obj("bookid", s(src, "id"), "partVersion", "1", "sizetype", s(src, "sizetype"),
                "sourceid", s(src, "sourceid"), "partnercomicid", s(src, "partnercomicid"), "bookPartList", list);
    }

    /** comicsread {bookid, partid, width, partVersion[, userid]}：一话的页；带 userid 读 VIP 话须为 VIP 用户 */
    JsonElement read(Req r, Predicate<String> isVip) {
        JsonObject b = bySourceId(r.p("bookid"));
        int n = partNumber(b, r.p("partid"));
        if (n < 1) {
            throw new Fail("404", "没有这一话");
        }
        // A request without userid is served a VIP chapter.
        if (vip(b, n) && r.p("userid") != null && !isVip.test(r.p("userid"))) {
            throw new Fail("403", "本话为VIP章节，开通VIP后即可阅读");
        }
        int[] size = pageSize(b);
        JsonArray pages = new JsonArray();
        String wide = "," + s(chapter(b, n), "wide") + ",";
        for (int i = 1; i <= chapter(b, n).get("pages").getAsInt(); i++) {
            String url = images + "page/" + partId(b, n) + "/" + i + ".png";
            // 章节的 wide 列出的页是跨页大图，宽是两页
            int width = wide.contains("," + i + ",") ? 2 * size[0] : size[0];
            pages.add(obj("pageid", String.valueOf(i), "imgurl", url, "url", url, "width", String.valueOf(width),
                    "height", String.valueOf(size[1]), "referer", ""));
        }
        return obj("bookid", s(src(b), "id"), "partid", partId(b, n), "partnumber", String.valueOf(n),
                "name", chapterName(b, n), "pages", pages);
    }

    /** 条漫（sizetype 4）页更长 */
    private static int[] pageSize(JsonObject b) {
        return s(src(b), "sizetype").equals("4") ? new int[] {720, 1600} : new int[] {720, 1080};
    }

    /** comicsfilterlist_v2 {subject | special, pageno, pagesize}：按分类筛选、按榜单排序 */
    JsonElement filter(Req r) {
        List<JsonObject> list = new ArrayList<>(books);
        String subject = r.p("subject"), special = r.p("special");
        if (subject != null && !subject.isEmpty()) {
            list.removeIf(b -> !s(b, "subject").equals(subject));
        }
        if (special != null && !special.isEmpty()) {
            list = ranked(list, special);
        }
        List<JsonObject> models = new ArrayList<>();
        list.forEach(b -> models.add(visit(b)));
        return obj("comicsList", page(models, r.n("pageno", 1), r.n("pagesize", 20)),
                "count", String.valueOf(list.size()));
    }

    /**
     * searchbookauthor {name[, pindex, psize]}：书名、作者或书名拼音首字母含 name 的书。带 pindex 时回这一页的
     * SearchKeyWordsBean 列表，否则回 {data: {items: SearchResultBean 列表}}
     */
    JsonElement search(Req r) {
        // An empty or missing name matches nothing.
        String k = r.p("name") == null ? "" : r.p("name").trim().toUpperCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>(), items = new ArrayList<>();
        for (JsonObject b : books) {
            boolean byAuthor = s(b, "author").toUpperCase(Locale.ROOT).contains(k);
            if (!k.isEmpty() && (byAuthor || s(b, "name").toUpperCase(Locale.ROOT).contains(k)
                    || s(b, "initials").contains(k))) {
                hits.add(obj("id", s(b, "id"), "name", s(b, "name"), "coverurl", cover(b), "author", s(b, "author"),
                        "updateepisode", String.valueOf(chapters(b).size()), "isfull", s(b, "progress"),
                        "lastpartname", chapterName(b, chapters(b).size())));
                items.add(obj("id", s(b, "id"), "name", s(b, "name"), "author", s(b, "author"), "coverurl", cover(b),
                        "gradescore", s(b, "score"), "bigbookview", s(b, "views"), "superscript", superscript(b),
                        "updatedate", s(src(b), "updated"), "isbook", "1", "progresstype", s(b, "progress"),
                        "key_name", s(b, "keys"), "subject_name", subjectName(b), "keyword", k,
                        "keytype", byAuthor ? "作者" : ""));
            }
        }
        if (r.p("pindex") != null) {
            return page(hits, r.n("pindex", 1), r.n("psize", 20));
        }
        return obj("data", obj("items", page(items, 1, 0), "total", String.valueOf(items.size())));
    }

    /** gltj_v2 {bigbookid: [...]}：未收藏的书，与已收藏同分类的在前，再按人气 */
    JsonElement related(Req r) {
        Set<String> collected = new HashSet<>(), liked = new HashSet<>();
        for (JsonElement e : r.list("bigbookid")) {
            collected.add(e.getAsString());
            if (byId.containsKey(e.getAsString())) {
                liked.add(s(byId.get(e.getAsString()), "subject"));
            }
        }
        List<JsonObject> list = new ArrayList<>(ranked(books, "hot"));
        list.removeIf(b -> collected.contains(s(b, "id")));
        // false sorts first, so books of a liked subject lead, and the stable sort keeps hot order
        // inside each group.
        list.sort(Comparator.comparing(b -> !liked.contains(s(b, "subject"))));
        List<JsonObject> top = new ArrayList<>();
        list.forEach(b -> top.add(obj("bigbook_id", s(b, "id"), "bigbook_name", s(b, "name"), "coverurl", cover(b),
                "superscript", superscript(b))));
        // At most six suggestions.
        return obj("topBigBooks", page(top, 1, 6));
    }

    /** comicsupdateinfo_sb [{bookid, updatetime}]：在所给时间之后更新过的书（UpdataComicBean） */
    JsonElement updates(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.array == null ? new JsonArray() : r.array) {
            JsonObject b = bySource.get(s(e.getAsJsonObject(), "bookid"));
            // Times are compared as strings, which orders them correctly only when both use the
            // same fixed-width format.
            if (b != null && s(src(b), "updated").compareTo(s(e.getAsJsonObject(), "updatetime")) > 0) {
                list.add(obj("bookid", s(src(b), "id"), "bookname", s(b, "name"), "author", s(b, "author"),
                        "updatetime", s(src(b), "updated"), "lastpartname", chapterName(b, chapters(b).size()),
                        "gradescore", s(b, "score"), "totalpart", String.valueOf(chapters(b).size()),
                        "progresstype", s(b, "progress")));
            }
        }
        return obj("books", list);
    }

    /** 图片规格 {宽, 高, 颜色, 数字}：封面、分类图、第 n 页；没有时为 null */
    int[] image(String kind, String id, String n) {
        if (kind.equals("cover") && byId.containsKey(id)) {
            int i = books.indexOf(byId.get(id));
            // The hue steps by 0.137 for each catalogue position, and the fourth value is that
            // position plus one.
            return new int[] {240, 320, Color.HSBtoRGB(i * 0.137f % 1, 0.45f, 0.92f), i + 1};
        }
        if (kind.equals("subject") && subjects.containsKey(id) && id.matches("\\d+")) {
            return new int[] {240, 240, Color.HSBtoRGB(0.6f + Integer.parseInt(id) * 0.07f, 0.3f, 0.8f), Integer.parseInt(id)};
        }
        JsonObject b = kind.equals("page") && id.length() > 2 ? bySource.get(id.substring(0, id.length() - 2)) : null;
        int part = b == null ? 0 : partNumber(b, id), page = n.matches("\\d{1,3}") ? Integer.parseInt(n) : 0;
        // chapter is reached only when part is at least 1, which implies that b was found.
        if (part < 1 || page < 1 || page > chapter(b, part).get("pages").getAsInt()) {
            return null;
        }
        int[] size = pageSize(b);
        float hue = books.indexOf(b) * 0.137f % 1;
        return new int[] {size[0], size[1], Color.HSBtoRGB(hue, 0.15f + 0.08f * (page % 3), 0.96f), page};
    }
}
