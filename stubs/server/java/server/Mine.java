// Stand-in for the app's backend: the Mine tab (member info and badges, money / points logs, messages, collections,
// cooperation applications, coin packages).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Mine {

    /** A table of the running store, for a test that needs rows the seed does not hold. */
    public static JsonArray table(String name) {
        return Routes.store.table(name);
    }

    static String count(int n) {
        return String.valueOf(n);
    }

    static JsonObject info(Req req) {
        JsonObject member = Routes.member(req).deepCopy();
        member.remove("password");
        member.addProperty("wx_openid", "");
        member.addProperty("hongbao_count", count(Waimai.hongbaos(member).size()));
        int pay = 0, tickets = 0, rate = 0;
        for (JsonObject order : Routes.store.where("orders", null, null)) {
            String status = Store.text(order, "order_status");
            String paid = Store.text(order, "pay_status");
            pay += "0".equals(status) && "0".equals(paid) ? 1 : 0;
            tickets += "tuan".equals(Store.text(order, "from")) && "1".equals(paid) && !"8".equals(status) && !"-1".equals(status) ? 1 : 0;
            rate += "8".equals(status) && "0".equals(Store.text(order, "comment_status")) ? 1 : 0;
        }
        member.addProperty("go_pay_count", count(pay));
        member.addProperty("tuan_ticket_count", count(tickets));
        member.addProperty("no_comment_count", count(rate));
        member.addProperty("msg_new_count", count(Routes.store.where("msgs", "is_read", "0").size()));
        return Routes.ok(member);
    }

    /** The rows of a table, newest (largest dateline) first. */
    static List<JsonObject> newest(String table) {
        List<JsonObject> rows = Routes.store.where(table, null, null);
        rows.sort((a, b) -> Long.compare(b.get("dateline").getAsLong(), a.get("dateline").getAsLong()));
        return rows;
    }

    /** A page of the member's money or points log, with the member's current total under the same key. */
    static JsonObject log(Req req, String table, String total) {
        JsonObject member = Routes.member(req);
        JsonObject reply = Routes.page(newest(table), req);
        reply.getAsJsonObject("data").addProperty(total, Store.text(member, total));
        return reply;
    }

    /** Logs a balance payment in the money log. */
    static void spent(double amount) {
        JsonObject row = Routes.obj("title", "余额支付", "amount", String.format("-%.2f", amount),
                "dateline", String.valueOf(System.currentTimeMillis() / 1000));
        Routes.store.insert("money_logs", "log_id", row);
    }

    /** A page of messages; listing marks them all read. */
    static JsonObject msgs(Req req) {
        Routes.member(req);
        List<JsonObject> rows = newest("msgs");
        JsonObject reply = Routes.page(rows, req);
        for (JsonObject row : rows) {
            row.addProperty("is_read", "1");
        }
        return reply;
    }

    /** Collected shops (type "1", rows of "shops") or people (type "2", rows of "staff"), latest collected first. */
    static JsonObject collects(Req req) {
        Routes.member(req);
        String type = req.need("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject collect : Routes.store.where("collects", "type", type)) {
            String id = Store.text(collect, "can_id");
            rows.add(0, type.equals("1") ? Routes.store.find("shops", "shop_id", id) : Routes.store.find("staff", "staff_id", id));
        }
        return Routes.page(rows, req);
    }

    /** A runner ("staff") or merchant ("shop") application; one pending application per phone and kind. */
    static JsonObject apply(Req req, String type, String... keys) {
        JsonObject row = Routes.obj("type", type, "status", "0");
        for (String key : keys) {
            row.addProperty(key, req.need(key));
        }
        for (JsonObject old : Routes.store.where("applies", "mobile", req.need("mobile"))) {
            if (type.equals(Store.text(old, "type"))) {
                throw new Refusal(Refusal.REFUSED, "该手机号已提交过申请，请等待审核");
            }
        }
        Routes.store.insert("applies", "apply_id", row);
        return Routes.ok("提交成功", null);
    }

    /** The member's red packets. */
    static JsonObject hongbao(Req req) {
        return Routes.page(Waimai.hongbaos(Routes.member(req)), req);
    }
}
