// Stand-in for the app's backend: take-away and market shops, their menus and reviews, red packets, order pre-info and create.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Routes.member;
import static server.Routes.obj;
import static server.Routes.ok;
import static server.Routes.page;
import static server.Routes.store;

public class Waimai {

    static double num(JsonObject row, String key) {
        String v = Store.text(row, key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** Shops by template, category (a parent takes its children's shops), filter and order; score and distance added. */
    static JsonObject shops(Req req) {
        String cate = req.str("cate_id"), filter = req.str("filter"), order = req.str("order"), tmpl = req.str("tmpl_type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : store.where("waimai_shops", tmpl == null ? null : "tmpl_type", tmpl)) {
            if (cate != null && !inCate(cate, Store.text(shop, "cate_id"))
                    || "youhui_first".equals(filter) && num(shop, "first_amount") == 0
                    || "youhui_order".equals(filter) && Store.text(shop, "youhui").isEmpty()
                    || filter != null && !filter.startsWith("youhui") && !"1".equals(Store.text(shop, filter))) {
                continue;
            }
            JsonObject row = withScore(shop);
            double dy = (num(shop, "lat") - Double.parseDouble(req.need("lat"))) * 110540;
            double dx = (num(shop, "lng") - Double.parseDouble(req.need("lng"))) * 111320 * Math.cos(Math.toRadians(num(shop, "lat")));
            double juli = Math.sqrt(dx * dx + dy * dy);
            row.addProperty("juli", juli);
            row.addProperty("juli_label", juli < 1000 ? Math.round(juli) + "m" : String.format("%.1fkm", juli / 1000));
            rows.add(row);
        }
        if (order != null && !order.isEmpty()) {
            String key = order.equals("time") ? "pei_time" : order.equals("sales") ? "orders" : order.equals("price") ? "min_amount" : order;
            int sign = order.equals("sales") || order.equals("score") ? -1 : 1;
            rows.sort(Comparator.comparingDouble(r -> sign * num(r, key)));
        }
        return page(rows, req);
    }

    static boolean inCate(String cate, String shopCate) {
        for (JsonObject c : store.where("waimai_cates", "cate_id", cate)) {
            for (JsonElement child : c.getAsJsonArray("children")) {
                if (shopCate.equals(Store.text(child.getAsJsonObject(), "cate_id"))) {
                    return true;
                }
            }
        }
        return cate.equals(shopCate);
    }

    /** A copy of the shop with its review count, total and average score from the comments table. */
    static JsonObject withScore(JsonObject shop) {
        JsonObject row = shop.deepCopy();
        List<JsonObject> comments = store.where("waimai_comments", "shop_id", Store.text(shop, "shop_id"));
        double total = 0;
        for (JsonObject c : comments) {
            total += num(c, "score");
        }
        row.addProperty("comments", comments.size());
        row.addProperty("score_total", total);
        row.addProperty("score", comments.isEmpty() ? "0" : String.format("%.1f", total / comments.size()));
        return row;
    }

    static JsonObject shop(Req req) {
        return store.find("waimai_shops", "shop_id", req.need("shop_id"));
    }

    static JsonObject shopDetail(Req req) {
        JsonObject detail = withScore(shop(req));
        detail.add("score", detail.remove("score_total"));
        StringBuilder title = new StringBuilder();
        for (String tier : Store.text(detail, "youhui").split(",")) {
            String[] t = tier.split(":");
            title.append(t.length < 2 ? "" : (title.length() > 0 ? "，" : "") + "满" + t[0] + "减" + t[1]);
        }
        detail.addProperty("youhui_title", title.toString());
        JsonObject data = new JsonObject();
        data.add("waimai_detail", detail);
        data.add("share", obj("title", Store.text(detail, "title"), "content", Store.text(detail, "info")));
        return ok(data);
    }

    static JsonObject comments(Req req) {
        JsonObject shop = withScore(shop(req));
        List<JsonObject> rows = store.where("waimai_comments", "shop_id", Store.text(shop, "shop_id"));
        rows.sort(Comparator.comparingDouble(c -> -num(c, "dateline")));
        JsonObject reply = page(rows, req);
        reply.getAsJsonObject("data").add("comment",
                obj("count", "" + rows.size(), "score", Store.text(shop, "score_total")));
        return reply;
    }

    /** The shop's products in menu sections (cate_id, title, menuList), and its minimum order. */
    static JsonObject products(Req req) {
        JsonObject shop = shop(req);
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        for (JsonObject p : store.where("products", "shop_id", Store.text(shop, "shop_id"))) {
            JsonObject section = sections.computeIfAbsent(Store.text(p, "cate_id"), id -> {
                JsonObject s = obj("cate_id", id, "title", Store.text(p, "cate_title"));
                s.add("menuList", new JsonArray());
                return s;
            });
            JsonObject item = p.deepCopy();
            item.addProperty("skus", Store.text(p, "sale_sku"));
            section.getAsJsonArray("menuList").add(item);
        }
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        sections.values().forEach(items::add);
        data.add("items", items);
        data.add("shopinfo", obj("min_amount", Store.text(shop, "min_amount")));
        return ok(data);
    }

    static JsonObject product(Req req) {
        JsonObject detail = store.find("products", "product_id", req.need("product_id")).deepCopy();
        if (!detail.has("photos")) {
            JsonArray photos = new JsonArray();
            photos.add(Store.text(detail, "photo"));
            detail.add("photos", photos);
        }
        detail.addProperty("min_amount", Store.text(store.find("waimai_shops", "shop_id", Store.text(detail, "shop_id")), "min_amount"));
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        return ok(data);
    }

    /** The member's unused red packets (the one member's: "used" "1" once an order took it). */
    static List<JsonObject> hongbaos(JsonObject member) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : store.where("hongbaos", null, null)) {
            if (!"1".equals(Store.text(h, "used"))) {
                rows.add(h);
            }
        }
        return rows;
    }

    /** The first-order reduction: the shop's, while the member has no order there but cancelled ones. */
    static double first(JsonObject member, JsonObject shop) {
        for (JsonObject o : store.where("orders", "shop_id", Store.text(shop, "shop_id"))) {
            if (Store.text(member, "uid").equals(Store.text(o, "uid")) && !"-1".equals(Store.text(o, "order_status"))) {
                return 0;
            }
        }
        return num(shop, "first_amount");
    }

    /** The cut of the largest tier ("threshold:cut,...") that the goods amount reaches. */
    static double tier(JsonObject shop, double amount) {
        double cut = 0, best = -1;
        for (String tier : Store.text(shop, "youhui").split(",")) {
            String[] t = tier.split(":");
            if (t.length == 2 && Double.parseDouble(t[0]) <= amount && Double.parseDouble(t[0]) > best) {
                best = Double.parseDouble(t[0]);
                cut = Double.parseDouble(t[1]);
            }
        }
        return cut;
    }

    /** Shop pay ways, reductions, freight, the address (picked, else the one of the member's last order) and the best red packet. */
    static JsonObject preinfo(Req req) {
        JsonObject member = member(req), shop = shop(req);
        double amount = Double.parseDouble(req.need("amount")), first = first(member, shop);
        JsonObject data = new JsonObject();
        JsonObject info = shop.deepCopy();
        info.addProperty("titleString", Store.text(shop, "title"));
        data.add("shopinfo", info);
        data.addProperty("youhui", Store.text(shop, "youhui"));
        String addrId = req.str("addr_id");
        for (JsonObject o : store.where("orders", "uid", Store.text(member, "uid"))) {
            if (req.str("addr_id") == null && Store.text(o, "addr_id") != null) {
                addrId = Store.text(o, "addr_id");
            }
        }
        if (addrId != null) {
            data.add("addr", store.find("addrs", "addr_id", addrId));
            data.addProperty("addr_id", addrId);
        }
        data.addProperty("freight_stage", Store.text(shop, "freight_price"));
        data.addProperty("first_amount", money(first));
        List<JsonObject> packets = hongbaos(member);
        double reduced = amount - first - tier(shop, amount);
        JsonObject best = null;
        for (JsonObject h : packets) {
            if (num(h, "min_amount") <= reduced && (best == null || num(h, "amount") > num(best, "amount"))) {
                best = h;
            }
        }
        data.addProperty("hongbao_count", "" + packets.size());
        data.addProperty("hongbao_id", best == null ? "0" : Store.text(best, "hongbao_id"));
        data.add("hongbao", best);
        return ok(data);
    }

    /**
     * An unpaid order from "products" (pid:n or pid:spec_id:n): goods less the first-order reduction, then (online pay
     * only) the tier cut and a red packet whose minimum the rest reaches; plus packing and, unless picked up, freight.
     */
    static JsonObject create(Req req) {
        JsonObject member = member(req), shop = shop(req);
        boolean pickup = "3".equals(req.str("pei_type")), online = "1".equals(req.str("online_pay"));
        if (pickup && !"1".equals(Store.text(shop, "is_ziti"))) {
            throw new Refusal(Refusal.REFUSED, "该商家不支持自提");
        }
        JsonObject addr = pickup ? new JsonObject() : store.find("addrs", "addr_id", req.need("addr_id"));
        JsonArray lines = new JsonArray();
        double goods = 0, packing = 0;
        for (String part : req.need("products").split(",")) {
            String[] f = part.split(":");
            JsonObject p = store.find("products", "product_id", f[0]);
            JsonObject line = obj("product_id", f[0], "title", Store.text(p, "title"));
            double price = num(p, "price");
            int n = Integer.parseInt(f[f.length - 1]);
            for (JsonElement spec : p.getAsJsonArray("specs")) {
                if (f.length == 3 && f[1].equals(Store.text(spec.getAsJsonObject(), "spec_id"))) {
                    price = num(spec.getAsJsonObject(), "price");
                    line.addProperty("spec_id", f[1]);
                    line.addProperty("title", Store.text(p, "title") + "(" + Store.text(spec.getAsJsonObject(), "spec_name") + ")");
                }
            }
            if (!Store.text(p, "shop_id").equals(Store.text(shop, "shop_id")) || n < 1 || f.length == 3 && !line.has("spec_id")) {
                throw new Refusal(Refusal.REFUSED, "商品不存在");
            }
            if ("1".equals(Store.text(p, "sale_type")) && n > num(p, "sale_sku")) {
                throw new Refusal(Refusal.REFUSED, Store.text(p, "title") + "库存不足");
            }
            line.addProperty("price", price);
            line.addProperty("number", n);
            lines.add(line);
            goods += price * n;
            packing += num(p, "package_price") * n;
        }
        if (goods < num(shop, "min_amount")) {
            throw new Refusal(Refusal.REFUSED, "未达到起送价");
        }
        double pay = Math.max(0, Math.max(0, goods - first(member, shop)) - (online ? tier(shop, goods) : 0));
        String hongbaoId = req.str("hongbao_id");
        if (online && hongbaoId != null && !hongbaoId.equals("0")) {
            JsonObject h = store.find("hongbaos", "hongbao_id", hongbaoId);
            if (hongbaos(member).contains(h) && pay >= num(h, "min_amount")) {
                pay = Math.max(0, pay - num(h, "amount"));
                h.addProperty("used", "1");
            }
        }
        pay += packing + (pickup ? 0 : num(shop, "freight_price"));
        for (JsonElement line : lines) {
            JsonObject p = store.find("products", "product_id", Store.text(line.getAsJsonObject(), "product_id"));
            if ("1".equals(Store.text(p, "sale_type"))) {
                p.addProperty("sale_sku", "" + (int) (num(p, "sale_sku") - num(line.getAsJsonObject(), "number")));
            }
        }
        JsonObject order = obj("uid", Store.text(member, "uid"), "shop_id", Store.text(shop, "shop_id"), "title", Store.text(shop, "title"),
                "from", Store.text(shop, "tmpl_type"), "amount", money(pay), "pay_status", "0", "order_status", "0", "online_pay", online ? "1" : "0", "pei_type", pickup ? "3" : "1",
                "addr_id", Store.text(addr, "addr_id"), "contact", Store.text(addr, "contact"), "mobile", Store.text(addr, "mobile"),
                "note", req.str("note"), "pei_time", req.str("pei_time"), "dateline", "" + System.currentTimeMillis() / 1000, "comment_status", "0");
        order.add("addr", pickup ? null : addr.deepCopy());
        order.add("products", lines);
        store.insert("orders", "order_id", order);
        return ok("下单成功", obj("order_id", Store.text(order, "order_id"), "amount", money(pay)));
    }

    /** The last order the app created (what tests read back from the store). */
    public static JsonObject lastOrder() {
        List<JsonObject> orders = store.where("orders", null, null);
        return orders.get(orders.size() - 1);
    }
}
