// Stand-in for the app's backend: shop lists and filters, the shop page, album, comments, collects,
// queue tickets (table "paidui") and table bookings (table "dingzuo").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static server.Routes.member;
import static server.Routes.obj;
import static server.Routes.ok;
import static server.Routes.page;
import static server.Routes.store;
import static server.Store.text;

public class Shops {

    /** Rows of a table whose field equals the value (what a test reads back from the store). */
    public static List<JsonObject> where(String table, String key, String value) {
        return store.where(table, key, value);
    }

    /** client/shop/items: shops of the category (or a child of it), area, district and range (km) around lat/lng. */
    static JsonObject items(Req req) {
        double lat = Double.parseDouble(req.need("lat")), lng = Double.parseDouble(req.need("lng"));
        String cate = "-1".equals(req.str("cate_id")) ? null : req.str("cate_id"), range = req.str("range");
        List<String> cates = new ArrayList<>();
        if (cate != null) {
            cates.add(text(store.find("shop_cates", "cate_id", cate), "cate_id"));
            store.where("shop_cates", "parent_id", cate).forEach(child -> cates.add(text(child, "cate_id")));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : store.where("shops", null, null)) {
            double km = km(shop, lat, lng);
            if ((cate == null || cates.contains(text(shop, "cate_id"))) && is(req, shop, "area_id") && is(req, shop, "business_id")
                    && (range == null || km <= Double.parseDouble(range))) {
                JsonObject row = shop.deepCopy();
                row.addProperty("juli_label", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
                rows.add(row);
            }
        }
        String order = String.valueOf(req.str("order"));
        if (order.equals("juli")) {
            rows.sort(Comparator.comparingDouble(shop -> km(shop, lat, lng)));
        } else if (order.equals("score")) {
            rows.sort(Comparator.comparingDouble(shop -> -stars(shop)));
        } else if (order.equals("avg_amount")) {
            rows.sort(Comparator.comparingDouble(shop -> shop.get("avg_amount").getAsDouble()));
        }
        return page(rows, req);
    }

    /** Whether the row's field matches the request's (an absent request field matches all). */
    static boolean is(Req req, JsonObject row, String key) {
        return req.str(key) == null || req.str(key).equals(text(row, key));
    }

    static double km(JsonObject shop, double lat, double lng) {
        double lat2 = shop.get("lat").getAsDouble(), dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(shop.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static double stars(JsonObject shop) {
        double comments = shop.get("comments").getAsDouble();
        return comments == 0 ? 0 : shop.get("score").getAsDouble() / comments;
    }

    /** client/shop/cate: the top categories, each with its children. */
    static JsonObject cate(Req req) {
        JsonArray items = new JsonArray();
        for (JsonObject top : store.where("shop_cates", "parent_id", "0")) {
            JsonObject item = top.deepCopy();
            JsonArray children = array(store.where("shop_cates", "parent_id", text(top, "cate_id")));
            item.add("childrens", children);
            item.addProperty("arrow_exist", children.size() > 0 ? "1" : "0");
            items.add(item);
        }
        return items(items);
    }

    /** client/shop/business: the areas of the city with their districts (none for an unknown city). */
    static JsonObject business(Req req) {
        return items(array(store.where("areas", "city_code", req.str("city_code"))));
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    static JsonObject items(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /** client/shop/detail: the shop with its services, rating, photo count, latest comments, deals and coupons. */
    static JsonObject detail(Req req) {
        JsonObject shop = store.find("shops", "shop_id", req.need("shop_id")), detail = shop.deepCopy();
        String id = text(shop, "shop_id");
        detail.addProperty("banner", text(shop, "logo"));
        detail.addProperty("mobile", text(shop, "phone"));
        detail.addProperty("comment_counts", text(shop, "comments"));
        detail.addProperty("photo_count", String.valueOf(store.where("albums", "shop_id", id).size()));
        detail.addProperty("have_diancan", "0");
        List<JsonObject> comments = newestFirst(store.where("comments", "shop_id", id));
        detail.add("comment_detail", array(comments.subList(0, Math.min(3, comments.size()))));
        JsonObject waimai = store.where("waimai_shops", "shop_id", id).stream().findFirst().orElse(new JsonObject());
        detail.add("waimai_detail", obj("title", text(shop, "title") + " 外卖", "tmpl_type", text(shop, "tmpl_type"),
                "cate_id", text(shop, "cate_id"), "yy_status", text(waimai, "yy_status"), "yysj_status", text(waimai, "yysj_status")));
        detail.add("maidan_detail", obj("title", "优惠买单 " + text(shop, "youhui_title"), "youhui_title", text(shop, "youhui_title"),
                "info", text(shop, "maidan_info")));
        detail.add("tuan_detail", deals(id, "group", "团购"));
        detail.add("quan_detail", deals(id, "xianjin", "代金券"));
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("share", obj("title", text(shop, "title"), "content", "人均￥" + text(shop, "avg_amount") + " " + text(shop, "addr"), "url", ""));
        return ok(data);
    }

    /** The shop's tuans of one type ("group" deals, "xianjin" cash coupons) as Tuan lists them. */
    static JsonObject deals(String shopId, String type, String title) {
        List<JsonObject> tuans = store.where("tuans", "shop_id", shopId);
        tuans.removeIf(tuan -> !type.equals(text(tuan, "type")));
        tuans.replaceAll(Tuan::row);
        JsonObject deals = obj("title", title);
        deals.add("childrens", array(tuans));
        return deals;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** client/shop/album/item: the shop's photos of a type ("0" all, "1" environment, "2" goods). */
    static JsonObject album(Req req) {
        List<JsonObject> photos = store.where("albums", "shop_id", text(store.find("shops", "shop_id", req.need("shop_id")), "shop_id"));
        photos.removeIf(photo -> !"0".equals(req.str("type")) && !is(req, photo, "type"));
        return items(array(photos));
    }

    /** client/shop/comment/items: the shop's comments, newest first. */
    static JsonObject comments(Req req) {
        return page(newestFirst(store.where("comments", "shop_id", req.need("shop_id"))), req);
    }

    /** The member's collect row of can_id and type ("1" shop, "2" people), null when none. */
    static JsonObject collected(Req req) {
        member(req);
        if (req.need("type").equals("1")) {
            store.find("shops", "shop_id", req.need("can_id"));
        }
        for (JsonObject row : store.where("collects", "can_id", req.need("can_id"))) {
            if (is(req, row, "type")) {
                return row;
            }
        }
        return null;
    }

    static JsonObject collectStatus(Req req) {
        return ok(obj("collect_status", collected(req) == null ? "0" : "1"));
    }

    static JsonObject collect(Req req) {
        if (collected(req) != null) {
            throw new Refusal(Refusal.REFUSED, "您已收藏过了");
        }
        store.insert("collects", "collect_id", obj("type", req.need("type"), "can_id", req.need("can_id")));
        return ok("收藏成功", null);
    }

    static JsonObject uncollect(Req req) {
        JsonObject row = collected(req);
        if (row == null) {
            throw new Refusal(Refusal.REFUSED, "您还没有收藏");
        }
        store.table("collects").remove(row);
        return ok("已取消收藏", null);
    }

    /** checkpaidui / checkdingzuo: the member's open ticket or booking at the shop, "0" when none. */
    static JsonObject check(Req req, String kind) {
        JsonObject open = open(req, kind, req.need("shop_id"));
        return ok(obj(kind + "_id", open == null ? "0" : text(open, kind + "_id")));
    }

    static JsonObject open(Req req, String kind, String shopId) {
        member(req);
        List<JsonObject> rows = store.where(kind, "shop_id", shopId);
        rows.removeIf(row -> !"0".equals(text(row, "order_status")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** paidui/create, dingzuo/create: a new open ticket or booking of the member at a shop that offers it. */
    static JsonObject create(Req req, String kind, String label, String... keys) {
        JsonObject shop = store.find("shops", "shop_id", req.need("shop_id"));
        String what = kind.equals("paidui") ? "排队" : "订座";
        if (!"1".equals(text(shop, "have_" + kind))) {
            throw new Refusal(Refusal.REFUSED, "该商家暂不支持" + what);
        }
        if (open(req, kind, text(shop, "shop_id")) != null) {
            throw new Refusal(Refusal.REFUSED, "您已在该商家" + what);
        }
        JsonObject row = obj("shop_id", text(shop, "shop_id"), "dateline", String.valueOf(System.currentTimeMillis() / 1000),
                "order_status", "0", "order_status_label", label, "sex", req.str("sex"));
        for (String key : keys) {
            row.addProperty(key, req.need(key));
        }
        store.insert(kind, kind + "_id", row);
        return ok(obj(kind + "_id", text(row, kind + "_id")));
    }

    /** paidui/detail, dingzuo/detail: the row with its shop; a ticket also gets its table class, number and queue. */
    static JsonObject detailOf(Req req, String kind) {
        member(req);
        JsonObject row = store.find(kind, kind + "_id", req.need(kind + "_id")).deepCopy();
        JsonObject shop = store.find("shops", "shop_id", text(row, "shop_id"));
        row.add("shop_detail", obj("shop_id", text(shop, "shop_id"), "title", text(shop, "title"), "lat", text(shop, "lat"),
                "lng", text(shop, "lng"), "phone", text(shop, "phone")));
        if (kind.equals("paidui")) {
            int size = table(row), number = 1, ahead = 0;
            for (JsonObject other : store.where("paidui", "shop_id", text(row, "shop_id"))) {
                if (table(other) == size && other.get("paidui_id").getAsInt() < row.get("paidui_id").getAsInt()) {
                    number++;
                    ahead += "0".equals(text(other, "order_status")) ? 1 : 0;
                }
            }
            ahead = "0".equals(text(row, "order_status")) ? ahead : 0;
            row.add("zhuohao_detail", obj("zhuohao_cate_title", new String[]{"小桌(1-2人)", "中桌(3-4人)", "大桌(5人以上)"}[size],
                    "title", "ABC".charAt(size) + String.valueOf(number)));
            row.addProperty("zhuo_wait_nums", String.valueOf(ahead));
            row.addProperty("wait_time", String.valueOf(ahead * 15));
        }
        return ok(row);
    }

    /** A ticket's table class: 0 for 1-2 people, 1 for 3-4, 2 for more. */
    static int table(JsonObject ticket) {
        int people = ticket.get("paidui_number").getAsInt();
        return people <= 2 ? 0 : people <= 4 ? 1 : 2;
    }

    /** paidui/cancel, dingzuo/cancel: only an open ticket or booking; keeps the reason. */
    static JsonObject cancel(Req req, String kind) {
        member(req);
        JsonObject row = store.find(kind, kind + "_id", req.need(kind + "_id"));
        if (!"0".equals(text(row, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "当前状态不能取消");
        }
        row.addProperty("order_status", "-1");
        row.addProperty("order_status_label", "已取消");
        row.addProperty("reason", req.str("reason"));
        return ok("已取消", null);
    }

    /** paidui/delete: only a ticket that is no longer waiting. */
    static JsonObject delete(Req req) {
        member(req);
        JsonObject row = store.find("paidui", "paidui_id", req.need("paidui_id"));
        if ("0".equals(text(row, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "请先取消排队");
        }
        store.table("paidui").remove(row);
        return ok("已删除", null);
    }

    /** paidui/items, dingzuo/items: the member's tickets or bookings, newest first, with the shop's title. */
    static JsonObject mine(Req req, String kind) {
        member(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : newestFirst(store.where(kind, null, null))) {
            JsonObject item = row.deepCopy();
            item.addProperty("title", text(store.find("shops", "shop_id", text(row, "shop_id")), "title"));
            if (kind.equals("dingzuo")) {
                try {   // the booking's "yyyy-MM-dd HH:mm-HH:mm" as the unix time of its start
                    item.addProperty("yuyue_time", String.valueOf(
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(row, "yuyue_time")).getTime() / 1000));
                } catch (ParseException e) {
                    throw new Refusal(Refusal.REFUSED, "预订时间格式错误");
                }
            }
            rows.add(item);
        }
        return page(rows, req);
    }
}
