// Stand-in for the app's backend: the route table (relative path -> handler) and the replies computed from the store.
package server;

import com.google.gson.Gson;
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

    /** The member whose token came with the request (cookie KT-TOKEN); refused when not logged in. */
    static JsonObject member(Req req) {
        JsonObject member = store.memberByToken(req.token);
        if (member == null) {
            throw new Refusal(Refusal.NOT_LOGGED_IN, "请先登录");
        }
        return member;
    }

    static {
        TABLE.put("client/app/info", new Route() {
            public JsonObject handle(Req req) {
                JsonObject data = new JsonObject();
                data.addProperty("phone", store.str("client_phone"));
                return ok(data);
            }
        });
        TABLE.put("magic/citycode", new Route() {
            public JsonObject handle(Req req) {
                List<JsonObject> cities = store.where("cities", "city_code", req.str("code"));
                if (cities.isEmpty()) {
                    throw new Refusal(Refusal.REFUSED, "该城市暂未开通");
                }
                JsonObject data = new JsonObject();
                data.add("city_id", cities.get(0).get("city_id"));
                return ok(data);
            }
        });
    
        TABLE.put("client/xiaoqu/bill/detail", new Route() {
            public JsonObject handle(Req req) {
                member(req);
                JsonObject bill = store.find("bills", "bill_id", req.need("bill_id")).deepCopy();
                double total = 0;
                for (String fee : new String[]{"wuye_price", "shui_price", "dian_price", "ranqi_price", "chewei_price"}) {
                    total += bill.get(fee).getAsDouble();
                }
                bill.addProperty("total_price", String.format("%.2f", total));
                return ok(bill);
            }
        });
    }
}
