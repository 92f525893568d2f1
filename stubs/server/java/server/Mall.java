// Stand-in for the app's backend: the points mall (categories, products, banners, the member's mall orders).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static server.Routes.member;
import static server.Routes.obj;
import static server.Routes.ok;
import static server.Routes.store;
import static server.Store.text;

class Mall {
    /** One page of a category's products ("0" = all), with the banners and the category grid. */
    static JsonObject index(Req req) {
        String cate = req.str("cate_id");
        JsonObject reply = Routes.page(store.where("mall_products", "0".equals(cate) ? null : "cate_id", cate), req);
        reply.getAsJsonObject("data").add("banner_list", store.table("mall_banners"));
        reply.getAsJsonObject("data").add("nav_list", store.table("mall_cates"));
        return reply;
    }

    static JsonObject cates(Req req) {
        return one("items", store.table("mall_cates"));
    }

    static JsonObject product(Req req) {
        return one("detail", store.find("mall_products", "product_id", req.need("product_id")));
    }

    /** {addr_id, products:"pid:n,pid:n"}: an unpaid order of those products to that address. */
    static JsonObject create(Req req) {
        JsonObject member = member(req);
        JsonObject addr = store.find("addrs", "addr_id", req.need("addr_id"));
        JsonArray list = new JsonArray();
        double price = 0;
        long jifen = 0;
        for (String pick : req.need("products").split(",")) {
            String[] pn = pick.split(":");
            JsonObject p = store.find("mall_products", "product_id", pn[0]);
            int n = Integer.parseInt(pn[1]);
            if (n > p.get("sku").getAsInt()) {
                throw new Refusal(Refusal.REFUSED, text(p, "title") + "库存不足");
            }
            price += n * p.get("price").getAsDouble();
            jifen += n * p.get("jifen").getAsLong();
            list.add(obj("product_id", pn[0], "product_name", text(p, "title"), "product_photo", text(p, "photo"),
                    "product_price", text(p, "price"), "product_jifen", text(p, "jifen"), "product_number", pn[1]));
        }
        String total = String.format("%.2f", price);
        JsonObject order = obj("uid", text(member, "uid"), "order_status", "0", "pay_status", "0", "pay_code", "",
                "dateline", String.valueOf(System.currentTimeMillis() / 1000), "total_price", total, "amount", total,
                "jifen", String.valueOf(jifen), "contact", text(addr, "contact"), "mobile", text(addr, "mobile"),
                "addr", text(addr, "addr"), "house", text(addr, "house"));
        order.add("product_list", list);
        return one("order", store.insert("mall_orders", "order_id", order));
    }

    /** The member's orders, newest first. */
    static JsonObject items(Req req) {
        List<JsonObject> rows = store.where("mall_orders", "uid", text(member(req), "uid"));
        rows.sort((a, b) -> b.get("order_id").getAsInt() - a.get("order_id").getAsInt());
        return Routes.page(rows, req);
    }

    static JsonObject detail(Req req) {
        return one("order", mine(req));
    }

    /** An unshipped order becomes cancelled with the reason; a paid one gives back its money and points. */
    static JsonObject cancel(Req req) {
        JsonObject order = mine(req);
        String reason = req.need("reason");
        if (!"0".equals(text(order, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "订单已发货，不能取消");
        }
        if ("1".equals(text(order, "pay_status"))) {
            JsonObject member = member(req);
            member.addProperty("money", String.format("%.2f", member.get("money").getAsDouble() + order.get("amount").getAsDouble()));
            member.addProperty("jifen", String.valueOf(member.get("jifen").getAsLong() + order.get("jifen").getAsLong()));
            points("积分商城退单", "+" + text(order, "jifen"));
        }
        order.addProperty("order_status", "-1");
        order.addProperty("reason", reason);
        return ok("订单已取消", null);
    }

    static JsonObject complete(Req req) {
        JsonObject order = mine(req);
        if (!"3".equals(text(order, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "订单未发货");
        }
        order.addProperty("order_status", "8");
        return ok("已确认收货", null);
    }

    /** A finished or cancelled order leaves the member's list. */
    static JsonObject delete(Req req) {
        JsonObject order = mine(req);
        if (!"8".equals(text(order, "order_status")) && !"-1".equals(text(order, "order_status"))) {
            throw new Refusal(Refusal.REFUSED, "订单未完成，不能删除");
        }
        order.addProperty("uid", "");
        return ok("订单已删除", null);
    }

    /** Refuses a trade for a mall order past its 30-minute payment window. */
    static void payable(JsonObject target) {
        if (isMall(target) && Long.parseLong(text(target, "dateline")) + 30 * 60 < System.currentTimeMillis() / 1000) {
            throw new Refusal(Refusal.REFUSED, "订单已超时，请重新下单");
        }
    }

    /** A mall order paid from the balance: pay way "money", its points taken from the member (and logged). */
    static void paid(JsonObject member, JsonObject target) {
        if (isMall(target)) {
            long left = member.get("jifen").getAsLong() - target.get("jifen").getAsLong();
            if (left < 0) {
                throw new Refusal(Refusal.REFUSED, "积分不足");
            }
            member.addProperty("jifen", String.valueOf(left));
            points("积分商城兑换", "-" + text(target, "jifen"));
            target.addProperty("pay_code", "money");
        }
    }

    /** A line of the member's points log. */
    private static void points(String title, String amount) {
        store.insert("jifen_logs", "log_id", obj("title", title, "amount", amount, "dateline", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static boolean isMall(JsonObject target) {
        return store.where("mall_orders", "order_id", text(target, "order_id")).contains(target);
    }

    private static JsonObject mine(Req req) {
        for (JsonObject order : store.where("mall_orders", "uid", text(member(req), "uid"))) {
            if (text(order, "order_id").equals(req.need("order_id"))) {
                return order;
            }
        }
        throw new Refusal(Refusal.REFUSED, "记录不存在");
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return ok(data);
    }
}
