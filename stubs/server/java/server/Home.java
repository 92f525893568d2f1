// Stand-in for the app's backend: the home page (shops near a point, shortcuts, banners, adverts), shop search, cities, service entries.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.Routes.ok;
import static server.Routes.page;
import static server.Routes.store;

class Home {
    /** Home shops lie within this many metres of the point. */
    static final double HOME_RANGE = 10000;

    /** client/shop/index: page "page" of the shops within HOME_RANGE of lat/lng, nearest first, with the home's shortcuts, banners and adverts. */
    static JsonObject index(Req req) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : near(req, null)) {
            if (shop.get("juli").getAsDouble() <= HOME_RANGE) {
                shops.add(shop);
            }
        }
        JsonObject data = new JsonObject();
        data.add("shop_items", page(shops, req).get("data"));
        data.add("index_cate", pages("index_cate", "cate_link"));
        data.add("banners", pages("banners", "link"));
        data.add("advs", pages("advs", "link"));
        return ok(data);
    }

    /** The table's rows, with links to the backend's own pages ("h5/...") made absolute. */
    static JsonArray pages(String table, String key) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : store.where(table, null, null)) {
            JsonObject copy = row.deepCopy();
            if (copy.get(key).getAsString().startsWith("h5/")) {
                copy.addProperty(key, Backend.base() + copy.get(key).getAsString());
            }
            rows.add(copy);
        }
        return rows;
    }

    /** client/shop/search: the shops whose name or category holds the keyword, nearest first, 10 a page. */
    static JsonObject search(Req req) {
        return page(near(req, req.need("keyword")), req);
    }

    /** client/data/city: the open cities. */
    static JsonObject cities(Req req) {
        return page(store.where("cities", null, null), req);
    }

    /** client/service/cate: the service entries of one type ("house", "weixiu", "paotui"). */
    static JsonObject serviceCate(Req req) {
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        store.where("service_cates", "type", req.need("type")).forEach(items::add);
        data.add("items", items);
        return ok(data);
    }

    /** Copies of the shops (matching the keyword, when one is given) with their distance from lat/lng in juli and juli_label, nearest first. */
    static List<JsonObject> near(Req req, String keyword) {
        double lat = number(req, "lat", 90), lng = number(req, "lng", 180);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : store.where("shops", null, null)) {
            if (keyword != null && !shop.get("title").getAsString().contains(keyword)
                    && !shop.get("cate_title").getAsString().contains(keyword)) {
                continue;
            }
            double juli = metres(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
            JsonObject row = shop.deepCopy();
            row.addProperty("juli", juli);
            row.addProperty("juli_label", juli < 1000 ? Math.round(juli) + "m" : String.format("%.1fkm", juli / 1000));
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(row -> row.get("juli").getAsDouble()));
        return rows;
    }

    /** A coordinate of the request, refused when absent or out of range. */
    static double number(Req req, String key, double limit) {
        try {
            double value = Double.parseDouble(req.need(key));
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(Refusal.REFUSED, "位置信息有误");
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }
}
