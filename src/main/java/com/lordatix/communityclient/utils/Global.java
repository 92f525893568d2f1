/*
 * Static fields shared across screens, grouped as login identity, location and city, navigation
 * flags, shop-list filter positions, the take-away and market cart, the points-mall cart,
 * community identifiers and chosen photos. Every field is a plain public static with no accessor,
 * so any class may read or write it, and values last only as long as the process. The cart groups
 * mirror ShopCache and FoundGoods, which SpCache subclasses can persist.
 */
package com.lordatix.communityclient.utils;

import com.amap.api.services.core.LatLonPoint;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.model.ShopMenuInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** App-wide state shared between screens. */
public class Global {
    /**
     * Page size used for paged requests; it is not final, so callers may change it.
     */
    public static int PAGESIZE = 10;

    // login
    public static String token;
    public static String uid;
    /**
     * Starts empty rather than null, so callers can add to it at once.
     */
    public static Set<String> tags = new HashSet<>();
    public static String Tag;
    public static String wx_type;
    public static String clientPhone;

    // location and city (until a fix: the default point's city)
    public static LatLonPoint point = new LatLonPoint(39.90923, 116.397428);
    /**
     * These doubles default to 0.0, so an unset coordinate reads as zero.
     */
    public static double lat, lng, myLat, myLng;
    public static boolean isAddress;
    public static String home_titles;
    /**
     * Kept as a pair with cityName; when changing the default city, change both.
     */
    public static String city_id = "2";
    public static String city_code;
    public static String cityName = "北京";

    // one-shot flags between screens
    public static boolean isBack, isResume, isUse, isHongBao, isShopList, isChoose, isManage, choosename;
    public static boolean isXiaoQuWrong, isXQ, isQRImage;

    // home shortcuts and shop list filters
    public static List<Services> function = new ArrayList<>();
    public static List<Services> function_fragment = new ArrayList<>();
    public static String cate_id;
    public static String title;
    /**
     * Filter positions start at −1, an index no list item can have, so nothing is selected until a
     * choice is made.
     */
    public static int merchant_type_first_curPosition = -1, merchant_type_second_curPosition = -1, merchant_type_curPosition = -1;
    public static int merchant_sort_first_curPosition = -1, merchant_sort_second_curPosition = -1, merchant_sort_curPosition = -1;
    public static int merchant_filter_curPosition = -1;
    public static int waimai_type_first_curPosition = -1, waimai_type_second_curPosition = -1, waimai_type_curPosition = -1;
    public static int waimai_sort_curPosition = -1, waimai_filter_curPosition = -1;

    // take-away / market cart
    public static List<Data> waimaiList = new ArrayList<>();
    public static List<Boolean> enableList = new ArrayList<>();
    public static List<ShopMenuInfos> menuList = new ArrayList<>();
    /**
     * Count per key; number and totalprice are stored beside it and are not derived from it here.
     */
    public static Map<String, Integer> maps = new HashMap<>();
    public static int number;
    public static float totalprice;
    public static float package_price;
    public static String min_amount;
    public static int position;
    public static String note;
    public static String hongbao_id, hongbao_min;
    public static String amount;
    public static String startTime, overTime;
    public static Data share;

    // points mall
    public static Map<String, Integer> found_maps = new HashMap<>();
    public static int found_number;
    public static float found_totalprice;
    public static float found_jifen;
    public static List<PointItems> cate = new ArrayList<>();
    public static List<PointItems> productList = new ArrayList<>();

    // community
    public static String yezhuID;
    public static String xiaoQuID;
    public static String xiaoQuName;
    public static String wuyephone;
    public static String type;
    public static String bianmin_id;

    // photos
    public static ArrayList<String> selectedPhotos = new ArrayList<>();
    public static String filePath;
}
