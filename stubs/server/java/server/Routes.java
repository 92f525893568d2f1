// Stand-in for the app's backend: the one route table (relative path -> handler); handlers compute replies from the store.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Routes {
    interface Route {
        JsonObject handle(Req req);
    }

    static final Map<String, Route> TABLE = new HashMap<>();
    static Store store;
    private static final Gson gson = new Gson();

    static {
        // start-up, sign-in, member
        TABLE.put("client/app/info", req -> ok(obj("phone", store.str("client_phone"))));
        TABLE.put("magic/citycode", Routes::cityCode);
        TABLE.put("client/passport/login", Routes::login);
        TABLE.put("client/member/addr", req -> {
            member(req);
            return page(store.where("addrs", null, null), req);
        });
        TABLE.put("client/member/addr/create", req -> saveAddr(req, store.insert("addrs", "addr_id", new JsonObject())));
        TABLE.put("client/member/addr/update", req -> saveAddr(req, store.find("addrs", "addr_id", req.need("addr_id"))));
        // home page, search, cities, service entries (Home.java)
        TABLE.put("client/shop/index", Home::index);
        TABLE.put("client/shop/search", Home::search);
        TABLE.put("client/data/city", Home::cities);
        TABLE.put("client/service/cate", Home::serviceCate);
        // payments: a trade for what is paid, then the balance pays the trade
        TABLE.put("client/payment/order", req -> trade(req, orderOf(req.need("order_id")), "amount"));
        TABLE.put("client/payment/yzbill", req -> trade(req, store.find("bills", "bill_id", req.need("order_id")), "total_price"));
        TABLE.put("client/payment/coin", req -> trade(req, obj("amount", req.need("amount")), "amount"));
        TABLE.put("client/payment/money", Routes::payFromBalance);
        // take-away and market: shops, menus, reviews, red packets, ordering
        TABLE.put("client/waimai/shop/items", Waimai::shops);
        TABLE.put("client/waimai/shop/cate", req -> page(store.where("waimai_cates", null, null), req));
        TABLE.put("client/waimai/shop/detail", Waimai::shopDetail);
        TABLE.put("client/waimai/comment/items", Waimai::comments);
        TABLE.put("client/waimai/product/items", Waimai::products);
        TABLE.put("client/waimai/product/detail", Waimai::product);
        TABLE.put("client/waimai/order/preinfo", Waimai::preinfo);
        TABLE.put("client/waimai/order/create", Waimai::create);
        // group deals and tickets
        TABLE.put("client/tuan/items", req -> Tuan.items(req, "group"));
        TABLE.put("client/tuan/quan", req -> Tuan.items(req, "xianjin"));
        TABLE.put("client/tuan/detail", Tuan::detail);
        TABLE.put("client/tuan/order/create", Tuan::createOrder);
        TABLE.put("client/member/coupon", Tuan::coupons);
        TABLE.put("client/payment/package2", req -> page(store.where("packages", null, null), req));
        // the Mine tab
        TABLE.put("client/member/info", Mine::info);
        TABLE.put("client/member/log", req -> Mine.log(req, "money_logs", "money"));
        TABLE.put("client/member/jifen/log", req -> Mine.log(req, "jifen_logs", "jifen"));
        TABLE.put("client/member/msg/items", Mine::msgs);
        TABLE.put("client/member/collect/items", Mine::collects);
        TABLE.put("client/member/hongbao", Mine::hongbao);
        TABLE.put("client/apply/staff/create", req -> Mine.apply(req, "staff", "name", "mobile"));
        TABLE.put("client/apply/shop/create", req -> Mine.apply(req, "shop", "title", "contact", "mobile", "addr"));
        // the member's orders, errands, ratings, complaints (Orders.java)
        TABLE.put("client/member/order/items", Orders::items);
        TABLE.put("client/member/order/detail", Orders::detail);
        TABLE.put("client/member/order/log", Orders::log);
        TABLE.put("client/member/order/complaint_handle", Orders::complain);
        TABLE.put("client/order/cancel", Orders::cancel);
        TABLE.put("client/order/confirm", Orders::confirm);
        TABLE.put("client/order/cuidan", Orders::remind);
        TABLE.put("client/member/comment/create", Orders::rate);
        TABLE.put("client/member/comment/detail", Orders::rating);
        // the points mall (Mall.java)
        TABLE.put("client/mall/product/index", Mall::index);
        TABLE.put("client/mall/product/cate", Mall::cates);
        TABLE.put("client/mall/product/detail", Mall::product);
        TABLE.put("client/mall/order/create", Mall::create);
        TABLE.put("client/mall/order/items", Mall::items);
        TABLE.put("client/mall/order/detail", Mall::detail);
        TABLE.put("client/mall/order/cancel", Mall::cancel);
        TABLE.put("client/mall/order/complete", Mall::complete);
        TABLE.put("client/mall/order/delete", Mall::delete);
        // the community (Xiaoqu.java)
        TABLE.put("client/xiaoqu/index", Xiaoqu::index);
        TABLE.put("client/xiaoqu/items", Xiaoqu::search);
        TABLE.put("client/xiaoqu/apply", Xiaoqu::apply);
        TABLE.put("client/xiaoqu/yezhu/items", Xiaoqu::homes);
        TABLE.put("client/xiaoqu/yezhu/create", Xiaoqu::addHome);
        TABLE.put("client/xiaoqu/yezhu/delete", Xiaoqu::deleteHome);
        TABLE.put("client/xiaoqu/bill/items", Xiaoqu::bills);
        TABLE.put("client/xiaoqu/bill/detail", req -> {
            member(req);
            return ok(Store.withTotal(store.find("bills", "bill_id", req.need("bill_id"))));
        });
        TABLE.put("client/xiaoqu/bianmin/items", req -> Xiaoqu.ofHome(req, "bianmin", "xiaoqu_id", "bianmin_id"));
        TABLE.put("client/xiaoqu/bianmin/detail", Xiaoqu::service);
        TABLE.put("client/xiaoqu/news/items", req -> Xiaoqu.ofHome(req, "news", "xiaoqu_id", "news_id"));
        TABLE.put("client/xiaoqu/tieba/items", Xiaoqu::posts);
        TABLE.put("client/xiaoqu/tieba/create", Xiaoqu::post);
        TABLE.put("client/xiaoqu/report/create", req -> Xiaoqu.record(req, "reports", "report_id"));
        TABLE.put("client/xiaoqu/report/items", req -> Xiaoqu.ofHome(req, "reports", "yezhu_id", "report_id"));
        TABLE.put("client/xiaoqu/baoxiu/create", req -> Xiaoqu.record(req, "baoxiu", "baoxiu_id"));
        TABLE.put("client/xiaoqu/baoxiu/items", req -> Xiaoqu.ofHome(req, "baoxiu", "yezhu_id", "baoxiu_id"));
        // shops, collects, queue tickets and table bookings (Shops.java)
        TABLE.put("client/shop/items", Shops::items);
        TABLE.put("client/shop/cate", Shops::cate);
        TABLE.put("client/shop/business", Shops::business);
        TABLE.put("client/shop/detail", Shops::detail);
        TABLE.put("client/shop/album/item", Shops::album);
        TABLE.put("client/shop/comment/items", Shops::comments);
        TABLE.put("client/member/collect/collect_status", Shops::collectStatus);
        TABLE.put("client/member/collect/add", Shops::collect);
        TABLE.put("client/member/collect/cancel", Shops::uncollect);
        TABLE.put("client/yuyue/paidui/checkpaidui", req -> Shops.check(req, "paidui"));
        TABLE.put("client/yuyue/paidui/create", req -> Shops.create(req, "paidui", "排队中", "paidui_number", "contact", "mobile"));
        TABLE.put("client/yuyue/paidui/detail", req -> Shops.detailOf(req, "paidui"));
        TABLE.put("client/yuyue/paidui/cancel", req -> Shops.cancel(req, "paidui"));
        TABLE.put("client/yuyue/paidui/delete", Shops::delete);
        TABLE.put("client/yuyue/paidui/items", req -> Shops.mine(req, "paidui"));
        TABLE.put("client/yuyue/dingzuo/checkdingzuo", req -> Shops.check(req, "dingzuo"));
        TABLE.put("client/yuyue/dingzuo/create", req -> Shops.create(req, "dingzuo", "已预订", "yuyue_time", "yuyue_number", "contact", "mobile"));
        TABLE.put("client/yuyue/dingzuo/detail", req -> Shops.detailOf(req, "dingzuo"));
        TABLE.put("client/yuyue/dingzuo/cancel", req -> Shops.cancel(req, "dingzuo"));
        TABLE.put("client/yuyue/dingzuo/items", req -> Shops.mine(req, "dingzuo"));
    }

    static JsonObject ok(Object data) {
        return ok("成功", data);
    }

    static JsonObject ok(String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", "0");
        reply.addProperty("message", message);
        reply.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
        return reply;
    }

    static JsonObject refused(Refusal refusal) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", refusal.code);
        reply.addProperty("message", refusal.getMessage());
        reply.add("data", new JsonObject());
        return reply;
    }

    /** A JSON object of key, value pairs. */
    static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    /** Page "page" (from 1) of the rows, 10 a page, as data.items. */
    static JsonObject page(List<JsonObject> rows, Req req) {
        int page = req.str("page") == null ? 1 : Integer.parseInt(req.str("page"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < rows.size() && i < page * 10; i++) {
            items.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ok(data);
    }

    /** The member whose token came with the request (cookie KT-TOKEN); refused when not logged in. */
    static JsonObject member(Req req) {
        JsonObject member = store.memberByToken(req.token);
        if (member == null) {
            throw new Refusal(Refusal.NOT_LOGGED_IN, "请先登录");
        }
        return member;
    }

    static JsonObject cityCode(Req req) {
        List<JsonObject> cities = store.where("cities", "city_code", req.str("code"));
        if (cities.isEmpty()) {
            throw new Refusal(Refusal.REFUSED, "该城市暂未开通");
        }
        return ok(obj("city_id", cities.get(0).get("city_id").getAsString(), "city_name", cities.get(0).get("city_name").getAsString()));
    }

    static JsonObject login(Req req) {
        JsonObject member = store.member();
        if (!req.need("mobile").equals(member.get("mobile").getAsString())
                || !req.need("passwd").equals(member.get("password").getAsString())) {
            throw new Refusal(Refusal.REFUSED, "手机号或密码错误");
        }
        JsonObject data = member.deepCopy();
        data.remove("password");
        return ok("登录成功", data);
    }

    static JsonObject saveAddr(Req req, JsonObject addr) {
        member(req);
        for (String key : new String[]{"contact", "mobile", "addr", "house"}) {
            addr.addProperty(key, req.need(key));
        }
        return ok(obj("addr_id", addr.get("addr_id").getAsString()));
    }

    /** An order of any kind (take-away, market, group, errand, mall) by its id. */
    static JsonObject orderOf(String orderId) {
        List<JsonObject> orders = store.where("orders", "order_id", orderId);
        return orders.isEmpty() ? store.find("mall_orders", "order_id", orderId) : orders.get(0);
    }

    /** Opens a trade for the target (a row whose pay_status becomes "1" when paid) and answers its number and amount. */
    static JsonObject trade(Req req, JsonObject target, String amountKey) {
        member(req);
        double due = Orders.due(target); // an errand bought above its deposit owes the difference
        if ("1".equals(Store.text(target, "pay_status")) && due <= 0) {
            throw new Refusal(Refusal.REFUSED, "已支付，请勿重复支付");
        }
        Mall.payable(target);
        String amount = due > 0 ? String.format("%.2f", due) : Store.text(amountKey.equals("total_price") ? Store.withTotal(target) : target, amountKey);
        JsonObject trade = store.insert("trades", "trade_no", new JsonObject());
        trade.addProperty("amount", amount);
        trade.add("target", target);
        return ok(obj("trade_no", trade.get("trade_no").getAsString(), "amount", amount, "order_id", Store.text(target, "order_id")));
    }

    static JsonObject payFromBalance(Req req) {
        JsonObject member = member(req);
        JsonObject trade = store.find("trades", "trade_no", req.need("trade_no"));
        JsonObject target = trade.getAsJsonObject("target");
        double amount = trade.get("amount").getAsDouble();
        double money = member.get("money").getAsDouble();
        if ("1".equals(Store.text(target, "pay_status")) && Orders.due(target) <= 0) {
            throw new Refusal(Refusal.REFUSED, "已支付，请勿重复支付");
        }
        if (money < amount) {
            throw new Refusal(Refusal.REFUSED, "余额不足");
        }
        Mall.paid(member, target);
        member.addProperty("money", String.format("%.2f", money - amount));
        Orders.paid(target);
        target.addProperty("pay_status", "1");
        Mine.spent(amount);
        return ok("支付成功", null);
    }
}
