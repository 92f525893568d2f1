// Stand-in for the app's backend: shop lists and filters, the shop page, album, comments, collects, cash coupons,
// queue tickets (paidui) and table bookings (dingzuo).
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

    /** client/shop/items: shops of the category (or its children), area, district and range (km) around lat/lng. */
    static JsonObject items(Req req) {
        final double lat = Double.parseDouble(req.need("lat")), lng = Double.parseDouble(req.need("lng"));
        String cate = "-1".equals(req.str("cate_id")) ? null : req.str("cate_id");
        String area = req.str("area_id"), business = req.str("business_id"), range = req.str("range");
        List<String> cates = new ArrayList<>();
        if (cate != null) {
            cates.add(store.find("shop_cates", "cate_id", cate).get("cate_id").getAsString());
            for (JsonObject child : store.where("shop_cates", "parent_id", cate)) {
                cates.add(text(child, "cate_id"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : store.where("shops", null, null)) {
            double km = km(shop, lat, lng);
            if ((cate == null || cates.contains(text(shop, "cate_id"))) && (area == null || area.equals(text(shop, "area_id")))
                    && (business == null || business.equals(text(shop, "business_id")))
                    && (range == null || km <= Double.parseDouble(range))) {
                JsonObject row = shop.deepCopy();
                row.addProperty("juli_label", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
                rows.add(row);
            }
        }
        String order = req.str("order") == null ? "" : req.str("order");
        if (order.equals("juli")) {
            rows.sort(Comparator.comparingDouble(shop -> km(shop, lat, lng)));
        } else if (order.equals("score")) {
            rows.sort(Comparator.comparingDouble(Shops::stars).reversed());
        } else if (order.equals("avg_amount")) {
            rows.sort(Comparator.comparingDouble(shop -> shop.get("avg_amount").getAsDouble()));
        }
        return page(rows, req);
    }

    static double km(JsonObject shop, double lat, double lng) {
        double dLat = Math.toRadians(shop.get("lat").getAsDouble() - lat), dLng = Math.toRadians(shop.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(shop.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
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
            JsonArray children = new JsonArray();
            for (JsonObject child : store.where("shop_cates", "parent_id", text(top, "cate_id"))) {
                children.add(child);
            }
            item.add("childrens", children);
            item.addProperty("arrow_exist", children.size() > 0 ? "1" : "0");
            items.add(item);
        }
        return ok(items(items));
    }

    /** client/shop/business: the areas of the city, each with its districts (none for an unknown city). */
    static JsonObject business(Req req) {
        JsonArray items = new JsonArray();
        for (JsonObject area : store.where("areas", "city_code", req.str("city_code"))) {
            items.add(area);
        }
        return ok(items(items));
    }

    static JsonObject items(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** client/shop/detail: the shop with its services, rating, photo count, latest comments, deals and coupons. */
    static JsonObject detail(Req req) {
        JsonObject shop = store.find("shops", "shop_id", req.need("shop_id"));
        String id = text(shop, "shop_id");
        JsonObject detail = shop.deepCopy();
        detail.addProperty("banner", text(shop, "logo"));
        detail.addProperty("mobile", text(shop, "phone"));
        detail.addProperty("comment_counts", text(shop, "comments"));
        detail.addProperty("photo_count", String.valueOf(store.where("albums", "shop_id", id).size()));
        detail.addProperty("have_diancan", "0");
        JsonArray latest = new JsonArray();
        for (JsonObject comment : newestFirst(store.where("comments", "shop_id", id))) {
            if (latest.size() < 3) {
                latest.add(comment);
            }
        }
        detail.add("comment_detail", latest);
        JsonObject waimai = obj("title", text(shop, "title") + " 外卖", "tmpl_type", text(shop, "tmpl_type"), "cate_id", text(shop, "cate_id"),
                "yy_status", "1", "yysj_status", "1");
        detail.add("waimai_detail", waimai);
        detail.add("maidan_detail", obj("title", "优惠买单 " + text(shop, "youhui_title"), "youhui_title", text(shop, "youhui_title"),
                "info", text(shop, "maidan_info")));
        detail.add("tuan_detail", deals(id, "group", "团购"));
        detail.add("quan_detail", deals(id, "xianjin", "代金券"));
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("share", obj("title", text(shop, "title"), "content", "人均￥" + text(shop, "avg_amount") + " " + text(shop, "addr"), "url", ""));
        return ok(data);
    }

    static JsonObject deals(String shopId, String type, String title) {
        JsonArray childrens = new JsonArray();
        for (JsonObject tuan : store.where("tuans", "shop_id", shopId)) {
            if (type.equals(text(tuan, "type"))) {
                childrens.add(tuan);
            }
        }
        JsonObject deals = obj("title", title);
        deals.add("childrens", childrens);
        return deals;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    /** client/shop/album/item: the shop's photos of a type ("0" all, "1" environment, "2" goods). */
    static JsonObject album(Req req) {
        String id = text(store.find("shops", "shop_id", req.need("shop_id")), "shop_id");
        String type = req.str("type") == null ? "0" : req.str("type");
        JsonArray items = new JsonArray();
        for (JsonObject photo : store.where("albums", "shop_id", id)) {
            if (type.equals("0") || type.equals(text(photo, "type"))) {
                items.add(obj("photo", text(photo, "photo")));
            }
        }
        return ok(items(items));
    }

    /** client/shop/comment/items: the shop's comments, newest first, 10 a page. */
    static JsonObject comments(Req req) {
        return page(newestFirst(store.where("comments", "shop_id", req.need("shop_id"))), req);
    }

    /** client/tuan/quan: the shop's cash coupons (tuans of type "xianjin"), 10 a page. */
    static JsonObject quan(Req req) {
        return page(store.where("tuans", "shop_id", req.need("shop_id")).stream()
                .filter(tuan -> "xianjin".equals(text(tuan, "type"))).collect(java.util.stream.Collectors.toList()), req);
    }

    static JsonObject collected(Req req) {
        member(req);
        String type = req.need("type"), id = req.need("can_id");
        if (type.equals("1")) {
            store.find("shops", "shop_id", id);
        }
        for (JsonObject row : store.where("collects", "can_id", id)) {
            if (type.equals(text(row, "type"))) {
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
        for (JsonObject row : store.where(kind, "shop_id", shopId)) {
            if ("0".equals(text(row, "order_status"))) {
                return row;
            }
        }
        return null;
    }

    /** paidui/create and dingzuo/create: a new waiting ticket or booking of the member at a shop that offers it. */
    static JsonObject create(Req req, String kind, String label, String... keys) {
        JsonObject shop = store.find("shops", "shop_id", req.need("shop_id"));
        if (!"1".equals(text(shop, "have_" + kind))) {
            throw new Refusal(Refusal.REFUSED, kind.equals("paidui") ? "该商家暂不支持排队" : "该商家暂不支持订座");
        }
        if (open(req, kind, text(shop, "shop_id")) != null) {
            throw new Refusal(Refusal.REFUSED, kind.equals("paidui") ? "您已在该商家排队" : "您已在该商家订座");
        }
        JsonObject row = obj("shop_id", text(shop, "shop_id"), "dateline", String.valueOf(System.currentTimeMillis() / 1000),
                "order_status", "0", "order_status_label", label);
        for (String key : keys) {
            row.addProperty(key, req.need(key));
        }
        if (req.str("sex") != null) {
            row.addProperty("sex", req.str("sex"));
        }
        store.insert(kind, kind + "_id", row);
        return ok(obj(kind + "_id", text(row, kind + "_id")));
    }

    /** paidui/detail and dingzuo/detail: the row with its shop; a waiting ticket also gets its table class, number and queue. */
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

    static int table(JsonObject ticket) {
        int people = ticket.get("paidui_number").getAsInt();
        return people <= 2 ? 0 : people <= 4 ? 1 : 2;
    }

    /** paidui/cancel and dingzuo/cancel: only a waiting ticket or open booking; keeps the reason. */
    static JsonObject cancel(Req req, String kind) {
        member(req);
        JsonObject row = store.find(kind, kind + "_id", req.need(kind + "_id"));
        if (!"0".equals(text(row, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "当前状态不能取消");
        }
        row.addProperty("order_status", "-1");
        row.addProperty("order_status_label", "已取消");
        if (req.str("reason") != null) {
            row.addProperty("reason", req.str("reason"));
        }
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

    /** paidui/items and dingzuo/items: the member's tickets or bookings, newest first, with the shop's title. */
    static JsonObject mine(Req req, String kind) {
        member(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : newestFirst(store.where(kind, null, null))) {
            JsonObject item = row.deepCopy();
            item.addProperty("title", text(store.find("shops", "shop_id", text(row, "shop_id")), "title"));
            if (kind.equals("dingzuo")) {
                try {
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
