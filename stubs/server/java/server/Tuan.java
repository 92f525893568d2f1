// Stand-in for the app's backend: group deals and cash coupons (table "tuans", type "group" / "xianjin"),
// their orders (rows of "orders" from "tuan", with one coupon code per unit in "quans" once paid) and the member's tickets.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static server.Routes.obj;
import static server.Routes.ok;
import static server.Store.text;

public class Tuan {

    /** Deals of the type, of one shop when "shop_id" is sent, as list rows. */
    static JsonObject items(Req req, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tuan : Routes.store.where("tuans", "type", type)) {
            if (req.str("shop_id") == null || req.str("shop_id").equals(text(tuan, "shop_id"))) {
                rows.add(row(tuan));
            }
        }
        return Routes.page(rows, req);
    }

    static JsonObject row(JsonObject tuan) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"tuan_id", "title", "photo", "price", "market_price", "sales"}) {
            row.add(key, tuan.get(key));
        }
        return row;
    }

    /** "off_sales" when taken off sale, "expired" after ltime, else "on_sales". */
    static String status(JsonObject tuan) {
        if ("0".equals(text(tuan, "status"))) {
            return "off_sales";
        }
        return Long.parseLong(text(tuan, "ltime")) < System.currentTimeMillis() / 1000 ? "expired" : "on_sales";
    }

    static JsonObject detail(Req req) {
        JsonObject tuan = Routes.store.find("tuans", "tuan_id", req.need("tuan_id"));
        JsonObject shop = Routes.store.find("shops", "shop_id", text(tuan, "shop_id"));
        JsonObject detail = tuan.deepCopy();
        detail.addProperty("tuan_status", status(tuan));
        detail.addProperty("addr", text(shop, "addr"));
        if (!detail.has("mobile")) {
            detail.addProperty("mobile", text(shop, "phone"));
        }
        detail.addProperty("juli_label", juli(req, shop));
        detail.add("comments", shop.get("comments"));
        detail.add("score", shop.get("score"));
        JsonArray other = new JsonArray();
        for (JsonObject one : Routes.store.where("tuans", "shop_id", text(tuan, "shop_id"))) {
            if (text(one, "type").equals(text(tuan, "type")) && one != tuan) {
                other.add(row(one));
            }
        }
        detail.add("other", other);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("share", obj("title", text(tuan, "title"), "content", text(tuan, "desc"), "url", "tuan/detail?tuan_id=" + text(tuan, "tuan_id")));
        return ok(data);
    }

    /** Distance from the sent lat/lng to the shop, "350m" or "1.2km". */
    static String juli(Req req, JsonObject shop) {
        if (req.str("lat") == null || req.str("lng") == null) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(req.str("lat"))), lat2 = Math.toRadians(Double.parseDouble(text(shop, "lat")));
        double dLng = Math.toRadians(Double.parseDouble(text(shop, "lng")) - Double.parseDouble(req.str("lng")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        long meters = Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
        return meters < 1000 ? meters + "m" : String.format("%.1fkm", meters / 1000.0);
    }

    /** An unpaid order of nums units within the stock and the member's cap; amount = price x nums. */
    static JsonObject createOrder(Req req) {
        JsonObject member = Routes.member(req);
        JsonObject tuan = Routes.store.find("tuans", "tuan_id", req.need("tuan_id"));
        int nums = Integer.parseInt(req.need("nums"));
        int stock = Integer.parseInt(text(tuan, "stock_num"));
        int max = Integer.parseInt(text(tuan, "max_buy"));
        if (!"on_sales".equals(status(tuan))) {
            throw new Refusal(Refusal.REFUSED, "该团购已过期或已下架");
        }
        if (nums < 1) {
            throw new Refusal(Refusal.REFUSED, "购买数量有误");
        }
        if ("1".equals(text(tuan, "stock_type")) && nums > stock) {
            throw new Refusal(Refusal.REFUSED, "库存不足，仅剩" + stock + "份");
        }
        int bought = 0;
        for (JsonObject order : Routes.store.where("orders", "tuan_id", text(tuan, "tuan_id"))) {
            if ("tuan".equals(text(order, "from")) && !"-1".equals(text(order, "order_status")) && order.has("count")) {
                bought += Integer.parseInt(text(order, "count"));
            }
        }
        if (max > 0 && bought + nums > max) {
            throw new Refusal(Refusal.REFUSED, "每人限购" + max + "份，您已购买" + bought + "份");
        }
        if ("1".equals(text(tuan, "stock_type"))) {
            tuan.addProperty("stock_num", String.valueOf(stock - nums));
        }
        tuan.addProperty("sales", String.valueOf(Integer.parseInt(text(tuan, "sales")) + nums));
        String amount = new BigDecimal(text(tuan, "price")).multiply(new BigDecimal(nums)).setScale(2).toPlainString();
        JsonObject order = obj("uid", text(member, "uid"), "from", "tuan", "shop_id", text(tuan, "shop_id"), "tuan_id", text(tuan, "tuan_id"),
                "title", text(tuan, "title"), "photo", text(tuan, "photo"), "count", String.valueOf(nums), "amount", amount,
                "pay_status", "0", "order_status", "0", "order_status_label", "待付款", "comment_status", "0",
                "dateline", String.valueOf(System.currentTimeMillis() / 1000));
        order.add("detail", obj("title", text(tuan, "title")));
        JsonObject product = obj("title", text(tuan, "title"));
        product.addProperty("price", new BigDecimal(text(tuan, "price")));
        product.addProperty("number", nums);
        JsonArray products = new JsonArray();
        products.add(product);
        order.add("products", products);
        String id = Routes.store.insert("orders", "order_id", order).get("order_id").getAsString();
        return ok("下单成功", obj("order_id", id, "amount", amount));
    }

    /** The codes of a paid order, one per unit (none for a seeded row without its unit count). */
    static void issue(JsonObject order) {
        JsonArray quans = new JsonArray();
        for (int i = 1; order.has("count") && i <= order.get("count").getAsInt(); i++) {
            quans.add(obj("number", String.format("7381%06d%02d", order.get("order_id").getAsInt(), i), "count", "1", "status", "0"));
        }
        order.add("quans", quans);
    }

    static boolean unused(JsonObject order) {
        for (JsonElement quan : order.has("quans") ? order.getAsJsonArray("quans") : new JsonArray()) {
            if ("0".equals(text(quan.getAsJsonObject(), "status"))) {
                return true;
            }
        }
        return false;
    }

    /** The member's paid group orders that still have an unused code, newest first. */
    static JsonObject coupons(Req req) {
        Routes.member(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : Routes.store.where("orders", "from", "tuan")) {
            if ("1".equals(text(order, "pay_status")) && unused(order)) {
                rows.add(0, obj("order_id", text(order, "order_id"), "title", text(order, "title"), "photo", text(order, "photo"), "amount", text(order, "amount")));
            }
        }
        return Routes.page(rows, req);
    }
}
