// Stand-in for the app's backend: the community (xiaoqu): the member's homes, a community's home page, search and
// applications, bills, services, notices, the neighbourhood board, complaints and repairs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.Routes.member;
import static server.Routes.obj;
import static server.Routes.ok;
import static server.Routes.page;
import static server.Store.text;

public class Xiaoqu {
    /** The rows of a table as the backend holds them now (tests read what an upload stored). */
    public static JsonArray rows(String table) {
        return Routes.store.table(table);
    }

    /** The logged-in member's home (yezhu) named by yezhu_id; refused when it is not one of theirs. */
    static JsonObject home(Req req) {
        String uid = text(member(req), "uid");
        for (JsonObject home : Routes.store.where("yezhus", "yezhu_id", req.str("yezhu_id"))) {
            if (uid.equals(text(home, "uid"))) {
                return home;
            }
        }
        throw new Refusal(Refusal.REFUSED, "小区不存在，请重新选择");
    }

    static JsonObject xiaoquOf(JsonObject row) {
        return Routes.store.find("xiaoqus", "xiaoqu_id", text(row, "xiaoqu_id"));
    }

    /** Copies of the rows of table whose key matches, newest (highest id) first. */
    static List<JsonObject> newest(String table, String key, String value, String id) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : Routes.store.where(table, key, value)) {
            rows.add(row.deepCopy());
        }
        rows.sort((a, b) -> Integer.parseInt(text(b, id)) - Integer.parseInt(text(a, id)));
        return rows;
    }

    static JsonObject index(Req req) {
        JsonObject xiaoqu = xiaoquOf(home(req));
        JsonArray shops = new JsonArray();
        for (JsonElement id : xiaoqu.getAsJsonArray("shop_ids")) {
            shops.add(Routes.store.find("shops", "shop_id", id.getAsString()));
        }
        JsonObject data = new JsonObject();
        data.add("xiaoqu", obj("xiaoqu_id", text(xiaoqu, "xiaoqu_id"), "title", text(xiaoqu, "title"), "phone", text(xiaoqu, "phone")));
        data.add("items", shops);
        data.add("adv_list", xiaoqu.get("advs"));
        data.add("banner_list", xiaoqu.get("banners"));
        return ok(data);
    }

    /** The communities of a city whose name holds the key ("" = all). */
    static JsonObject search(Req req) {
        member(req);
        String key = req.str("key") == null ? "" : req.str("key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject xiaoqu : Routes.store.where("xiaoqus", "city_id", req.need("city_id"))) {
            if (text(xiaoqu, "title").contains(key)) {
                found.add(xiaoqu);
            }
        }
        return page(found, req);
    }

    static JsonObject apply(Req req) {
        member(req);
        String city = req.need("city_id");
        String title = req.need("title");
        Routes.store.find("cities", "city_id", city);
        for (String table : new String[]{"xiaoqus", "xiaoqu_applies"}) {
            for (JsonObject xiaoqu : Routes.store.where(table, "city_id", city)) {
                if (title.equals(text(xiaoqu, "title"))) {
                    throw new Refusal(Refusal.REFUSED, "该小区已存在或已申请");
                }
            }
        }
        Routes.store.insert("xiaoqu_applies", "apply_id", obj("city_id", city, "title", title,
                "contact", req.need("contact"), "mobile", req.need("mobile")));
        return ok("提交成功", null);
    }

    static JsonObject homes(Req req) {
        List<JsonObject> homes = new ArrayList<>();
        for (JsonObject home : Routes.store.where("yezhus", "uid", text(member(req), "uid"))) {
            homes.add(home.deepCopy());
            homes.get(homes.size() - 1).addProperty("title", text(xiaoquOf(home), "title"));
        }
        return page(homes, req);
    }

    static JsonObject addHome(Req req) {
        JsonObject home = obj("uid", text(member(req), "uid"), "xiaoqu_id", req.need("xiaoqu_id"));
        xiaoquOf(home);
        for (String key : new String[]{"house", "contact", "mobile"}) {
            home.addProperty(key, req.need(key));
        }
        Routes.store.insert("yezhus", "yezhu_id", home);
        return ok("添加成功", null);
    }

    static JsonObject deleteHome(Req req) {
        Routes.store.table("yezhus").remove(home(req));
        return ok("删除成功", null);
    }

    static JsonObject bills(Req req) {
        List<JsonObject> bills = newest("bills", "yezhu_id", text(home(req), "yezhu_id"), "bill_id");
        for (JsonObject bill : bills) {
            bill.addProperty("title", text(bill, "bill_title"));
            bill.addProperty("amount", text(Store.withTotal(bill), "total_price"));
        }
        bills.sort((a, b) -> text(b, "bill_title").compareTo(text(a, "bill_title")));
        return page(bills, req);
    }

    /** A page of the rows of a table that share key (yezhu_id: the home's; xiaoqu_id: its community's) with the chosen home. */
    static JsonObject ofHome(Req req, String table, String key, String id) {
        return page(newest(table, key, text(home(req), key), id), req);
    }

    /** A service's detail; reading it counts a use. */
    static JsonObject service(Req req) {
        member(req);
        JsonObject service = Routes.store.find("bianmin", "bianmin_id", req.need("bianmin_id"));
        service.addProperty("views", String.valueOf(Integer.parseInt(text(service, "views")) + 1));
        JsonObject data = new JsonObject();
        data.add("detail", service);
        return ok(data);
    }

    static JsonObject posts(Req req) {
        member(req);
        return page(newest("tieba", null, null, "tieba_id"), req);
    }

    static JsonObject post(Req req) {
        JsonObject member = member(req);
        Routes.store.insert("tieba", "tieba_id", obj("uid", text(member, "uid"), "nickname", text(member, "nickname"),
                "face", text(member, "face"), "type", req.need("type"), "content", req.need("content"), "dateline", now()));
        return ok("发布成功", null);
    }

    /** A complaint (reports) or a repair (baoxiu, with its appointment yuyue_date) of the chosen home, photos uploaded. */
    static JsonObject record(Req req, String table, String id) {
        JsonObject row = obj("yezhu_id", text(home(req), "yezhu_id"), "dateline", now());
        for (String key : table.equals("baoxiu") ? new String[]{"yuyue_date", "contact", "mobile", "content"} : new String[]{"contact", "mobile", "content"}) {
            row.addProperty(key, req.need(key));
        }
        JsonArray photos = new JsonArray();
        for (int i = 1; req.files.containsKey("photo" + i); i++) {
            photos.add(req.files.get("photo" + i));
        }
        row.add("photos", photos);
        Routes.store.insert(table, id, row);
        return ok("提交成功", null);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
