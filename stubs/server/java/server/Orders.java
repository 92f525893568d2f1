// Stand-in for the app's backend: the member's orders of every kind (lists, detail), errand progress and what the member
// does to an errand (cancel, remind, confirm, complain, rate).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Orders {
    /** order_status, its label, its tip (errands); "0" paid reads 已付款. */
    static final String[] STATES = {"-1", "已取消", "订单已取消", "0", "待付款", "请尽快完成支付", "1", "待接单", "正在为您安排跑腿员",
            "2", "已接单", "跑腿员已接单", "3", "服务中", "跑腿员正在为您服务", "4", "待确认", "服务已完成，请确认",
            "5", "待确认", "商品已买到，请确认", "8", "已完成", "感谢您的使用"};

    /** Orders of the member, newest first, 10 a page; from = kind, type "0" unfinished / wait / evaluate / cancle. */
    static JsonObject items(Req req) {
        String uid = Store.text(Routes.member(req), "uid"), from = req.str("from"), type = req.str("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : Routes.store.where("orders", null, null)) {
            String s = Store.text(o, "order_status");
            boolean in = type == null || type.equals("0") ? type == null || !s.equals("8") && !s.equals("-1")
                    : type.equals("wait") ? s.equals("0") && "0".equals(Store.text(o, "pay_status"))
                    : type.equals("evaluate") ? s.equals("8") && "0".equals(Store.text(o, "comment_status"))
                    : type.equals("cancle") && s.equals("-1");
            if (in && (from == null || from.equals(Store.text(o, "from"))) && (!o.has("uid") || uid.equals(Store.text(o, "uid")))) {
                JsonObject row = Routes.obj("order_status_label", label(o));
                for (String key : new String[]{"order_id", "title", "amount", "dateline", "from", "order_status", "pay_status"}) {
                    row.addProperty(key, Store.text(o, key));
                }
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(time(b), time(a)));
        return Routes.page(rows, req);
    }

    static long time(JsonObject o) {
        return o.has("dateline") ? o.get("dateline").getAsLong() : Long.MAX_VALUE;
    }

    /** The stored order with its label; products and quans are lists for every kind. */
    static JsonObject detail(Req req) {
        JsonObject o = mine(req).deepCopy();
        o.addProperty("order_status_label", label(o));
        for (String list : new String[]{"products", "quans"}) {
            if (!o.has(list)) {
                o.add(list, new JsonArray());
            }
        }
        return Routes.ok(o);
    }

    /** An errand's progress: state, tip, runner and the log, newest first. */
    static JsonObject log(Req req) {
        JsonObject o = mine(req), log = o.deepCopy();
        check(o.has("logs"), "不是跑腿订单");
        JsonArray logs = o.getAsJsonArray("logs"), rows = new JsonArray();
        for (int i = logs.size() - 1; i >= 0; i--) {
            rows.add(logs.get(i));
        }
        log.remove("logs");
        log.add("log", rows);
        log.addProperty("order_status_label", label(o));
        double due = due(o);
        log.addProperty("order_status_warning", due > 0 ? String.format("实付¥%s，需补差价¥%.2f", Store.text(o, "jiesuan_amount"), due)
                : due < 0 ? String.format("实付¥%s，确认后退还¥%.2f", Store.text(o, "jiesuan_amount"), -due)
                : "8".equals(Store.text(o, "order_status")) && "0".equals(Store.text(o, "comment_status")) ? "订单已完成，快去评价吧" : state(o, 2));
        if (o.has("staff_id")) {
            log.add("staff", Routes.store.find("staff", "staff_id", Store.text(o, "staff_id")));
        }
        JsonObject data = new JsonObject();
        data.add("log", log);
        return Routes.ok(data);
    }

    static JsonObject cancel(Req req) {
        JsonObject o = mine(req);
        check("0".equals(Store.text(o, "order_status")) && "0".equals(Store.text(o, "pay_status")), "当前状态不可取消");
        return note(o, "-1", "您取消了订单");
    }

    static JsonObject remind(Req req) {
        JsonObject o = mine(req);
        check(!"|0|-1|8|".contains("|" + Store.text(o, "order_status") + "|"), "当前状态不可催单");
        return note(o, null, "您催促了跑腿员");
    }

    /** Done: an errand delivered (4), or bought (5) within its deposit; what is left of the deposit goes back. */
    static JsonObject confirm(Req req) {
        JsonObject o = mine(req);
        double due = due(o);
        check(("buy".equals(Store.text(o, "paotui_type")) ? "5" : "4").equals(Store.text(o, "order_status")) && due <= 0, "当前状态不可确认");
        JsonObject member = Routes.member(req);
        member.addProperty("money", String.format("%.2f", member.get("money").getAsDouble() - due));
        o.addProperty("comment_status", "0");
        return note(o, "8", "您确认了完成");
    }

    static JsonObject complain(Req req) {
        JsonObject o = mine(req);
        check("1".equals(Store.text(o, "pay_status")), "当前状态不可投诉");
        o.add("complaint", Routes.obj("title", req.need("title"), "content", req.need("content")));
        return note(o, null, "您投诉了：" + req.need("title"));
    }

    static JsonObject rate(Req req) {
        JsonObject o = mine(req);
        check("8".equals(Store.text(o, "order_status")) && "0".equals(Store.text(o, "comment_status")), "当前状态不可评价");
        o.add("comment", Routes.obj("score", req.need("score"), "content", req.need("content")));
        o.addProperty("comment_status", "1");
        return Routes.ok("评价成功", null);
    }

    static JsonObject rating(Req req) {
        JsonObject o = mine(req), data = new JsonObject();
        check(o.has("comment"), "暂无评价");
        data.add("comment", o.get("comment"));
        return Routes.ok(data);
    }

    /** Paid from the balance: an unpaid errand goes to its runner, an errand's difference settles its deposit, a group buy gets its codes. */
    static void paid(JsonObject o) {
        double due = due(o);
        if ("tuan".equals(Store.text(o, "from"))) {
            Tuan.issue(o);
        } else if (due > 0) {
            o.addProperty("amount", String.format("%.2f", o.get("amount").getAsDouble() + due));
            o.addProperty("danbao_amount", Store.text(o, "jiesuan_amount"));
            note(o, null, "您补了差价");
        } else if ("paotui".equals(Store.text(o, "from")) && "0".equals(Store.text(o, "order_status"))) {
            note(o, "1", "您已支付，等待跑腿员接单");
        }
    }

    /** What an errand bought above its deposit still owes (below: what goes back, negative); 0 otherwise. */
    static double due(JsonObject o) {
        return "buy".equals(Store.text(o, "paotui_type")) && "5".equals(Store.text(o, "order_status"))
                ? o.get("jiesuan_amount").getAsDouble() - o.get("danbao_amount").getAsDouble() : 0;
    }

    static JsonObject mine(Req req) {
        Routes.member(req);
        return Routes.store.find("orders", "order_id", req.need("order_id"));
    }

    static void check(boolean allowed, String refusal) {
        if (!allowed) {
            throw new Refusal(Refusal.REFUSED, refusal);
        }
    }

    /** Moves the order to a state (null: stays) and logs what the member did. */
    static JsonObject note(JsonObject o, String state, String log) {
        if (state != null) {
            o.addProperty("order_status", state);
        }
        if (o.has("logs")) {
            o.getAsJsonArray("logs").add(Routes.obj("from", "member", "log", log, "dateline", "" + System.currentTimeMillis() / 1000));
        }
        return Routes.ok("操作成功", null);
    }

    static String label(JsonObject o) {
        String s = Store.text(o, "order_status");
        boolean paid = "1".equals(Store.text(o, "pay_status"));
        return paid && "tuan".equals(Store.text(o, "from")) && !"-1".equals(s) && !"8".equals(s) && Tuan.unused(o) ? "待使用"
                : "0".equals(s) && paid ? "已付款" : state(o, 1);
    }

    static String state(JsonObject o, int column) {
        for (int i = 0; i < STATES.length; i += 3) {
            if (STATES[i].equals(Store.text(o, "order_status"))) {
                return STATES[i + column];
            }
        }
        return Store.text(o, "order_status_label");
    }
}
