/*
 * Shows one product's details and lets the user change how many of it are in the cart. The "type"
 * extra picks one of two shared cart stores: for "market", counts live in Global.maps, keyed by
 * product id or by product and spec id, and Global.menuList is the product list; for any other
 * type, counts live on the ShopMenuInfos entries in Global.waimaiList at the given section and
 * position. onCreate reads the extras, initView wires the views and posts the detail request, and
 * onSuccesOperation fills in the detail, the price and the spec tags. Add, subtract and the cart
 * popup all read that detail, so they depend on the response having arrived. Every count change
 * updates Global.number, Global.totalprice and Global.package_price together, then refreshes the
 * badge, the total and the minimum-order bar.
 */
package com.lordatix.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.ShopCarAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Detail;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.TagLayout;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Badge, total, checkout, minimum-order, price, name, sales, title and stock texts. mNumberTv
     * shows the count of the product or of the selected spec.
     */
    private TextView mNumberTv, mTotalPriceTv, mStatementTv, mSendPriceTv, mPriceTv,
            mNameTv, mSalesTv, mMsgTv, mTitleTv, mSkuTv;
    private ImageView mBackIv, mSubIv, mAddIv, mPicIv;
    private WebView mDishDetailwv;
    private LinearLayout mBottomLl, mTransparentLl, mSpecLl;
    private TagLayout mTagTL;
    private PopupWindow popupWindow;
    /**
     * section and position index Global.waimaiList and its menuList. type_pos is the index of the
     * selected spec in detail.specs; -1 means no spec is selected and the product is treated as
     * plain. onSuccesOperation sets it to 0 when the detail has specs.
     */
    private int section = 0, position, type_pos = -1;
    /**
     * Four parallel lists rebuilt by getShopOrder: row k of the cart is mShopCarList k.
     * mSectionList k holds the section index for waimai and the menuList index for market,
     * mPosList k holds the item index (waimai only), and mSpecList k holds the spec index, or -1
     * for a plain row.
     */
    private List<ShopMenuInfos> mShopCarList = new ArrayList<>();
    private List<Integer> mSectionList = new ArrayList<>();
    private List<Integer> mPosList = new ArrayList<>();
    private List<Integer> mSpecList = new ArrayList<>();
    private String shop_id;
    private Detail detail;
    float price;
    private String product_id, product_title, title;
    private ShopCarAdapter shopCarAdapter;
    /**
     * Spec tag views in the order of detail.specs, so a tag's list index equals its spec index.
     */
    private List<TextView> tagList = new ArrayList<>();
    public boolean isExist;
    /**
     * spec_id is the id of the selected spec and forms the market map key. type is "market" or
     * another value that selects the waimai store.
     */
    private String spec_id, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        Intent intent = getIntent();
        // Extras come from the launching screen. getInt returns 0 when position or section is
        // absent, so a missing index falls back to the first entry.
        type = intent.getExtras().getString("type");
        product_id = intent.getExtras().getString("product_id");
        product_title = intent.getExtras().getString("product_title");
        shop_id = intent.getExtras().getString("shop_id");
        position = intent.getExtras().getInt("position");
        section = intent.getExtras().getInt("section");
        initView();
    }

    @Override
    protected void initView() {
        mNameTv = (TextView) findViewById(R.id.shop_detail_name);
        mSalesTv = (TextView) findViewById(R.id.shop_detail_sales);
        mMsgTv = (TextView) findViewById(R.id.shop_detail_msg);
        mNumberTv = (TextView) findViewById(R.id.shop_detail_number);
        mTotalPriceTv = (TextView) findViewById(R.id.shop_detail_totalprice);
        mStatementTv = (TextView) findViewById(R.id.shop_detail_need);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mDishDetailwv = (WebView) findViewById(R.id.webView_dish_detail);
        mBottomLl = (LinearLayout) findViewById(R.id.details_bottom);
        mTransparentLl = (LinearLayout) findViewById(R.id.order_transparent);
        mSendPriceTv = (TextView) findViewById(R.id.detail_sendprice);
        mSpecLl = (LinearLayout) findViewById(R.id.goods_spec_ll);
        mPriceTv = (TextView) findViewById(R.id.shop_detail_price);
        mSkuTv = (TextView) findViewById(R.id.shop_detail_sales_sku);
        mSubIv = (ImageView) findViewById(R.id.shop_detail_sub);
        mAddIv = (ImageView) findViewById(R.id.shop_detail_add);
        mPicIv = (ImageView) findViewById(R.id.goods_pic_iv);
        Utils.setImage(GoodsActivity.this, mPicIv, 1.0, 1.0);

        // Runs before the detail arrives, so the bar uses Global.min_amount rather than the
        // detail's minimum.
        JudgeBottom();
        mTagTL = (TagLayout) findViewById(R.id.goods_tag);

        // Waimai counts are read here from the shared item. Market counts come from Global.maps
        // and are set once the detail response arrives.
        if (!type.equals("market")) {
            title = Global.waimaiList.get(section).menuList.get(position).title;
            if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("0")) {
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            } else {
                // A spec item with no specs shows its own count, as a plain item; otherwise it shows
                // the first spec's count.
                if (Global.waimaiList.get(section).menuList.get(position).specs.size() == 0) {
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                } else
                    mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(0).number + "");
            }
        }
        // The badge caps its text: a count of 99 shows "99", and 100 or more shows "99+". The same
        // rule is repeated wherever the badge is refreshed.
        if (Global.number > 99) {
            mMsgTv.setText("99+");
        } else {
            mMsgTv.setText(Global.number + "");
        }
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice));
        if (!TextUtils.isEmpty(product_title))
            mTitleTv.setText(product_title);
        else
            mTitleTv.setText("商品详情");
        // Created once and reused for every cart display. show() resets the width and height
        // before each display, so this initial 55 height is replaced.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 55);
        mSubIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        // The order_clean button is inside the popup, so its listener is set in show() rather than
        // here.
        mBottomLl.setOnClickListener(this);
        mStatementTv.setOnClickListener(this);
        // Comes last because the response handler writes into the views found above.
        requestGoodDetail();

    }

    /**
     * Hides checkout and shows "¥X起送" while the cart total is strictly below the minimum. With
     * min_amount "20", a total of 15.5 shows the minimum text and a total of exactly 20 shows
     * checkout. Global.min_amount must parse as a float.
     */
    private void JudgeBottom() {
        if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mStatementTv.setVisibility(View.GONE);
            mSendPriceTv.setText("¥" + Global.min_amount + "起送");
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mStatementTv.setVisibility(View.VISIBLE);
        }
    }

    private void requestGoodDetail() {

        // The request body is one form field, "data", holding a JSON object with product_id and
        // shop_id.
        cn.finalteam.okhttpfinal.RequestParams params = new cn.finalteam.okhttpfinal.RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The loading indicator stays up until onSuccesOperation dismisses it for this URL.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        // This activity is the callback; the reply arrives in onSuccesOperation under the same URL
        // string, so both strings must match.
        HttpUtil.post("client/waimai/product/detail", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back:
                // Sets the shared back flag before closing, as onBackPressed does.
                Global.isBack = true;
                finish();
                break;

            case R.id.details_bottom:
                // Rebuilds the cart rows first, so the empty check and the popup reflect the
                // current counts. A second tap closes an open popup.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(this, "暂无商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!popupWindow.isShowing()) {
                    show();
                } else {
                    popupWindow.dismiss();
                }
                break;

            case R.id.shop_detail_need:
                // The same rebuild as the cart bar, used only for the empty check before going to
                // checkout.
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(this, "暂无商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                GotoOrder();

                break;

            case R.id.shop_detail_sub:
                if (type.equals("market")) {
                    SubFromMarket();
                } else {
                    SubFromWaimai();
                }
                break;
            case R.id.shop_detail_add:
                if (type.equals("market")) {
                    AddFromMarket();
                } else
                    AddFromWaimai();
                break;

            case R.id.order_clean:
                // Both clean methods set every count to zero, so this page's count is set to "0"
                // whichever store was cleared.
                if (type.equals("market")) {
                    CleanFromMarket();
                } else {
                    CleanFromWaimai();
                }
                mNumberTv.setText("0");
                break;

            default:
                break;
        }
    }

    private void CleanFromWaimai() {
        // Zeroes the shared totals first, then walks every section and item. Only items with a
        // nonzero count are visited: because an item's number counts all its specs, an item at 0
        // has no spec counts left to clear.
        mShopCarList.clear();
        Global.number = 0;
        Global.totalprice = 0;
        Global.package_price = 0;
        for (int m = 0; m < Global.waimaiList.size(); m++) {
            for (int j = 0; j < Global.waimaiList.get(m).menuList.size(); j++) {
                if (Global.waimaiList.get(m).menuList.get(j).number != 0) {
                    if (Global.waimaiList.get(m).menuList.get(j).is_spec.equals("1")) {
                        for (int i = 0; i < Global.waimaiList.get(m).menuList.get(j).specs.size(); i++) {
                            Global.waimaiList.get(m).menuList.get(j).specs.get(i).number = 0;
                        }
                    }
                    Global.waimaiList.get(m).menuList.get(j).number = 0;
                }
            }
        }

        // Global.number was just set to 0, so the badge always shows "0" here.
        if (Global.number > 99) {
            mMsgTv.setText("99+");
        } else {
            mMsgTv.setText(Global.number + "");
        }
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
        // Dismissing also fires the popup's dismiss listener, which hides the overlay.
        popupWindow.dismiss();
    }

    private void CleanFromMarket() {
        mShopCarList.clear();
        // The map is emptied and replaced, then refilled with an explicit 0 for every product and
        // spec key. Later Global.maps.get calls therefore find a key instead of null.
        Global.maps.clear();
        Global.maps = new HashMap<String, Integer>();
        Global.number = 0;
        Global.totalprice = 0;
        Global.package_price = 0;

        for (int i = 0; i < Global.menuList.size(); i++) {
            if (Global.menuList.get(i).is_spec.equals("1")) {
                for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                    // Spec keys join the product id and the spec id with "_": product "12" with
                    // spec "3" gives "12_3". Plain products use the product id alone.
                    Global.maps.put(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id, 0);
                    Global.menuList.get(i).specs.get(j).number = 0;
                }
            } else {
                Global.maps.put(Global.menuList.get(i).product_id, 0);
                Global.menuList.get(i).number = 0;
            }
        }
        mNumberTv.setText(Global.number + "");
        mMsgTv.setText(Global.number + "");
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
        popupWindow.dismiss();
    }

    private void AddFromMarket() {
        int sku;
        // Sale type "1" caps the count at the stock in sale_sku; any other type caps it at 99.
        // With sale_sku "5", taps raise the count from 0 to 5, and the next tap shows the toast
        // because the check is equality.
        if (detail.sale_type.equals("1")) {
            sku = Integer.parseInt(detail.sale_sku);
        } else {
            sku = 99;
        }
        int number;
        // type_pos -1 selects the plain product key; otherwise the selected spec's key.
        if (type_pos == -1) {
            number = Global.maps.get(product_id);
        } else {
            number = Global.maps.get(product_id + "_" + spec_id);
        }
        if (number == sku) {
            Toast.makeText(this, "不能再加啦", Toast.LENGTH_SHORT).show();
        } else {
            if (type_pos == -1) {
                number++;
                // A plain product's price is a string in the detail and is parsed on every tap;
                // spec prices are already floats.
                Global.totalprice += Float.parseFloat(detail.price);
                Global.maps.put(product_id, number);
                mNumberTv.setText(number + "");
            } else {
                number++;
                Global.totalprice += detail.specs.get(type_pos).price;
                mNumberTv.setText(number + "");
                Global.maps.put(product_id + "_" + spec_id, number);
            }
            Global.number++;

            // Packaging cost is added once per unit, so it grows in step with Global.number.
            Global.package_price += Float.parseFloat(detail.package_price);
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
            // Rechecks the minimum-order bar after every change of the total.
            JudgeBottom();

        }
    }

    private void SubFromMarket() {
        int number;
        if (type_pos == -1) {
            // Reads the same key AddFromMarket writes, so the two stay symmetric.
            number = Global.maps.get(product_id);
        } else {
            number = Global.maps.get(product_id + "_" + spec_id);
        }
        // Stops at 0, so the count never goes negative through this button.
        if (number == 0) {
            Toast.makeText(this, "不能再减啦", Toast.LENGTH_SHORT).show();
        } else {
            if (type_pos == -1) {
                number--;
                // Subtracts exactly the amounts AddFromMarket added: unit price, one from
                // Global.number and one packaging cost.
                Global.totalprice -= Float.parseFloat(detail.price);
                Global.maps.put(product_id, number);
                mNumberTv.setText(number + "");
            } else {
                number--;
                Global.totalprice -= detail.specs.get(type_pos).price;
                mNumberTv.setText(number + "");
                Global.maps.put(product_id + "_" + spec_id, number);
            }
            Global.number--;
            Global.package_price -= Float.parseFloat(detail.package_price);
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
            JudgeBottom();
        }

    }

    private void SubFromWaimai() {
        // The zero check reads the selected spec's count for spec items, the item count otherwise.
        // An item flagged with specs but with an empty spec list counts as a plain item.
        ShopMenuInfos item = Global.waimaiList.get(section).menuList.get(position);
        if ((item.is_spec.equals("1") && item.specs.size() > 0 ? item.specs.get(type_pos).number : item.number) == 0) {
            Toast.makeText(this, "不能再减啦", Toast.LENGTH_SHORT).show();
        } else {
            if (item.is_spec.equals("1") && item.specs.size() > 0) {
                Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number--;
                // The item-level number counts all its specs, so the item stays in the cart while
                // any spec is left.
                Global.waimaiList.get(section).menuList.get(position).number--;
                Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
            } else {
                Global.waimaiList.get(section).menuList.get(position).number--;
                // The plain item's price was overwritten with the detail price in
                // onSuccesOperation, so add and subtract use the same unit price.
                Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            }
            Global.number--;
            // Packaging cost per unit comes from the shared item, not from the detail as in the
            // market path.
            Global.package_price -= Global.waimaiList.get(section).menuList.get(position).package_price;
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
            JudgeBottom();
        }
    }

    private void AddFromWaimai() {
        int sku;
        // Same cap rule as the market path: the stock for sale type "1", otherwise 99.
        if (detail.sale_type.equals("1")) {
            sku = Integer.parseInt(detail.sale_sku);
        } else {
            sku = 99;
        }
        // For waimai the cap is compared against the selected spec's count for spec items (an
        // empty spec list makes a plain item, as in subtraction).
        ShopMenuInfos item = Global.waimaiList.get(section).menuList.get(position);
        if ((item.is_spec.equals("1") && item.specs.size() > 0 ? item.specs.get(type_pos).number : item.number) == sku) {
            Toast.makeText(this, "不能再加啦", Toast.LENGTH_SHORT).show();
        } else {
            if (item.is_spec.equals("1") && item.specs.size() > 0) {
                Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number++;
                // As in subtraction, the item number counts all its specs.
                Global.waimaiList.get(section).menuList.get(position).number++;
                Global.totalprice += Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
            } else {
                Global.waimaiList.get(section).menuList.get(position).number++;
                // Mirrors the subtraction in SubFromWaimai with the same item price.
                Global.totalprice += Global.waimaiList.get(section).menuList.get(position).price;
                mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
            }
            Global.number++;
            // Keeps packaging cost in step with each unit added.
            Global.package_price += Global.waimaiList.get(section).menuList.get(position).package_price;
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
            JudgeBottom();
        }
    }


    private void getShopOrder() {

        // Market cart: two passes over Global.menuList. The first copies counts from Global.maps
        // onto the products and their specs; the second turns every nonzero count into a cart row.
        if (type.equals("market")) {
            mSectionList.clear();
            mShopCarList.clear();
            mSpecList.clear();
            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        // Looks up each spec by its "product_spec" key, the same key the add and
                        // subtract paths write.
                        Global.menuList.get(i).specs.get(j).number = Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id);
                    }
                } else {
                    Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                }
            }

            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        if (Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id) > 0) {
                            // Each spec row is a new ShopMenuInfos whose title joins product and
                            // spec: "Tea" with spec "Large" gives "Tea(Large)". The spec index j
                            // goes into mSpecList so the row can point back at its spec.
                            ShopMenuInfos menuInfos = new ShopMenuInfos();
                            menuInfos.title = Global.menuList.get(i).title + "(" + Global.menuList.get(i).specs.get(j).spec_name + ")";
                            menuInfos.price = Global.menuList.get(i).specs.get(j).price;
                            menuInfos.number = Global.menuList.get(i).specs.get(j).number;
                            menuInfos.sale_type = Global.menuList.get(i).sale_type;
                            menuInfos.skus = Global.menuList.get(i).skus;
                            menuInfos.product_id = Global.menuList.get(i).product_id;
                            mSectionList.add(i);
                            mSpecList.add(j);
                            mShopCarList.add(menuInfos);
                        }
                    }
                } else {
                    // A plain product row is the shared menuList object itself, with its number
                    // synced from the map. A row for the same product with spec -1 marks it as
                    // plain.
                    if (Global.maps.get(Global.menuList.get(i).product_id) != 0) {
                        mSectionList.add(i);
                        mSpecList.add(-1);
                        Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                        mShopCarList.add(Global.menuList.get(i));
                    }
                }

            }
        } else {
            // Waimai cart: walks every section and item, adding one row per nonzero spec, or one
            // row for a plain item or a spec item with an empty spec list.
            mSectionList.clear();
            mShopCarList.clear();
            mSpecList.clear();
            mPosList.clear();
            for (int i = 0; i < Global.waimaiList.size(); i++) {
                for (int j = 0; j < Global.waimaiList.get(i).menuList.size(); j++) {
                    // Waimai items are skipped when their item number is 0. A spec item's number
                    // counts all its specs; one with an empty spec list is a plain row.
                    if (Global.waimaiList.get(i).menuList.get(j).number != 0) {
                        if (Global.waimaiList.get(i).menuList.get(j).is_spec.equals("1") && Global.waimaiList.get(i).menuList.get(j).specs.size() > 0) {
                            for (int m = 0; m < Global.waimaiList.get(i).menuList.get(j).specs.size(); m++) {
                                if (Global.waimaiList.get(i).menuList.get(j).specs.get(m).number != 0) {
                                    ShopMenuInfos menuInfos = new ShopMenuInfos();
                                    menuInfos.title = Global.waimaiList.get(i).menuList.get(j).title + "(" + Global.waimaiList.get(i).menuList.get(j).specs.get(m).spec_name + ")";
                                    menuInfos.price = Global.waimaiList.get(i).menuList.get(j).specs.get(m).price;
                                    menuInfos.number = Global.waimaiList.get(i).menuList.get(j).specs.get(m).number;
                                    menuInfos.is_spec = Global.waimaiList.get(i).menuList.get(j).is_spec;
                                    // The spec list is shared by reference with the waimai item,
                                    // not copied.
                                    menuInfos.specs = Global.waimaiList.get(i).menuList.get(j).specs;
                                    menuInfos.sale_type = Global.waimaiList.get(i).menuList.get(j).sale_type;
                                    menuInfos.skus = Global.waimaiList.get(i).menuList.get(j).skus;
                                    menuInfos.product_id = Global.waimaiList.get(i).menuList.get(j).product_id;
                                    mSectionList.add(i);
                                    mPosList.add(j);
                                    mSpecList.add(m);
                                    mShopCarList.add(menuInfos);
                                }
                            }
                        } else {
                            // Plain waimai rows are the shared item objects, so changes made
                            // through the adapter land in Global.waimaiList.
                            mSectionList.add(i);
                            mPosList.add(j);
                            mSpecList.add(-1);
                            mShopCarList.add(Global.waimaiList.get(i).menuList.get(j));
                        }
                    }
                }
            }
        }
    }


    private void show() {

        // Inflates a fresh cart layout on every display, so the views and listeners below are
        // rebuilt each time.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.pop_shopcar, null);
        popupWindow.setContentView(view);

        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.setAnimationStyle(R.style.pw);
        // Width follows the display width and height wraps the list; both replace the sizes given
        // at construction.
        popupWindow.setWidth(GoodsActivity.this.getWindowManager()
                .getDefaultDisplay().getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Anchored to the bottom of the root view; focusable so outside touches dismiss it.
        popupWindow.showAtLocation((View) GoodsActivity.this.findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        // Hides the overlay made visible just before the list is filled.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTransparentLl.setVisibility(View.GONE);
            }
        });


        final LinearLayout mCleanLl = (LinearLayout) view.findViewById(R.id.order_clean);
        final ListView mOrderLv = (ListView) view.findViewById(R.id.shopcar_list);
        final TextView mPopMsgTv = (TextView) view.findViewById(R.id.shopcar_msg);
        final TextView mPopTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
        final TextView mPopSettlementTv = (TextView) view.findViewById(R.id.order_settlement);
        final TextView mPopSendPriceTv = (TextView) view.findViewById(R.id.shopcar_sendprice);
        boolean is = true;
        // The popup compares against detail.min_amount, while JudgeBottom uses Global.min_amount.
        if (Global.totalprice < Float.parseFloat(detail.min_amount)) {
            is = false;
        }
        if (is) {
            mPopSettlementTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setVisibility(View.GONE);
        } else {
            mPopSettlementTv.setVisibility(View.GONE);
            mPopSendPriceTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setText("¥" + detail.min_amount + "起送");
        }
        if (Global.number > 99) {
            mPopMsgTv.setText("99+");
        } else {
            mPopMsgTv.setText(Global.number + "");
        }
        mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
        // Settlement follows the same login-or-checkout path as the page's own checkout button.
        mPopSettlementTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GotoOrder();
            }
        });

        // Runs after the adapter changes a count. It refreshes both badges and totals, the count
        // shown on this page, and both minimum-order bars, because the adapter updates the shared
        // totals but not these views.
        shopCarAdapter = new ShopCarAdapter(GoodsActivity.this, new ShopCarAdapter.OnOrderListener() {

            @Override
            public void orderTips() {
                if (Global.number > 99) {
                    mMsgTv.setText("99+");
                    mPopMsgTv.setText("99+");
                } else {
                    mMsgTv.setText(Global.number + "");
                    mPopMsgTv.setText(Global.number + "");

                }
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
                mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice + ""));
                // For market, the page count is read from the map, keyed by detail.is_spec,
                // because the adapter may have changed the selected spec or the plain product.
                if (type.equals("market")) {
                    if (detail.is_spec.equals("1")) {
                        mNumberTv.setText(Global.maps.get(product_id + "_" + spec_id) + "");
                    } else {
                        mNumberTv.setText(Global.maps.get(product_id) + "");
                    }
                } else {
                    Log.e("+++++++++++", "is_spec=" + Global.waimaiList.get(section).menuList.get(position).is_spec);
                    // The waimai branch uses the same spec-or-plain rule as add and subtract: an
                    // empty spec list counts as plain.
                    if (Global.waimaiList.get(section).menuList.get(position).is_spec.equals("1") && Global.waimaiList.get(section).menuList.get(position).specs.size() > 0) {
                        Log.e("+++++++++++", "type_pos=" + type_pos);
                        Log.e("+++++++++++", "section=" + section);
                        Log.e("+++++++++++", "position=" + position);
                        Log.e("+++++++++++", "number=" + Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number);
                        mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                    } else {
                        mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                    }
                }
                // Both the popup bar and the page bar follow the same strictly-below rule as
                // JudgeBottom.
                boolean is = true;
                if (Global.totalprice < Float.parseFloat(detail.min_amount)) {
                    is = false;
                }
                if (is) {
                    mPopSettlementTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setVisibility(View.GONE);
                    mSendPriceTv.setVisibility(View.GONE);
                    mStatementTv.setVisibility(View.VISIBLE);
                } else {
                    mPopSettlementTv.setVisibility(View.GONE);
                    mPopSendPriceTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setText("¥" + detail.min_amount + "起送");
                    mSendPriceTv.setVisibility(View.VISIBLE);
                    mStatementTv.setVisibility(View.GONE);
                    mSendPriceTv.setText("¥" + detail.min_amount + "起送");
                }
            }
        });
        // Tells the adapter which store it works on. Waimai also needs mPosList, because its rows
        // are addressed by section and item.
        if (type.equals("market")) {
            shopCarAdapter.setNumber(1);
        } else {
            shopCarAdapter.setNumber(2);
            shopCarAdapter.setPosList(mPosList);
        }
        mTransparentLl.setVisibility(View.VISIBLE);
        // Hands over the parallel lists built by getShopOrder; their indexes must stay aligned.
        shopCarAdapter.setShopCarList(mShopCarList);
        shopCarAdapter.setSectionList(mSectionList);
        shopCarAdapter.setmSpecList(mSpecList);
        mOrderLv.setAdapter(shopCarAdapter);
        Utils.setListViewHeightBasedOnChildren(mOrderLv);
        // The clean button routes to this activity's onClick under R.id.order_clean.
        mCleanLl.setOnClickListener(this);

    }


    private void GotoOrder() {
        Log.e("++++++++", "back=" + Global.isBack);
        // Without a token the user goes to login instead of checkout. Checkout gets the shop, the
        // cart type and the product detail's title as the shop name, so it needs the detail to be
        // loaded.
        if (Utils.isEmpty(Global.token)) {
            Intent i = new Intent(GoodsActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(GoodsActivity.this, ConfirmOrderActivity.class);
            i.putExtra("shop_id", shop_id);
            i.putExtra("type", type);
            i.putExtra("shopName", detail.title);
            startActivity(i);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same flag as the title back button.
        Global.isBack = true;
        finish();
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base handler runs first; only the product detail URL is handled here.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/waimai/product/detail":
                ProgressHUD.dismiss();
                // An error code of "0" means success; any other code dismisses the indicator and
                // shows the server message in a dialog.
                if (apiResponse.error.equals("0")) {
                    detail = apiResponse.data.detail;
                    mNameTv.setText(detail.title);
                    mSalesTv.setText("月售：" + detail.sales);
                    // Sale type "0" hides the stock line; any other type shows sale_sku as the
                    // stock.
                    if (detail.sale_type.equals("0")) {
                        mSkuTv.setVisibility(View.GONE);
                    } else {
                        mSkuTv.setVisibility(View.VISIBLE);
                        mSkuTv.setText("库存:" + detail.sale_sku);
                    }
                    // The first photo is shown at start. Spec tag clicks show photos.get(pos), so
                    // the photo list is read by spec index.
                    Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(0), mPicIv);
                    // The intro is HTML and is loaded with an empty base URL.
                    mDishDetailwv.loadDataWithBaseURL("", detail.intro, "text/html", "UTF-8", "");
                    Log.e("++++++++++", "is_spec=" + detail.is_spec);

                    // Three cases: spec flag with an empty spec list and plain products both show
                    // one price and hide the spec row; spec flag with specs selects the first spec
                    // and builds the tags.
                    if (detail.is_spec.equals("1")) {
                        if (detail.specs.size() == 0) {
                            if (type.equals("market")) {
                                mNumberTv.setText(Global.maps.get(product_id) + "");
                            } else {
                                // Refreshes the shared waimai price from the detail, so later add
                                // and subtract use the price just returned.
                                Global.waimaiList.get(section).menuList.get(position).price = Float.parseFloat(detail.price);
                            }
                            mPriceTv.setText("¥" + detail.price);
                            mSpecLl.setVisibility(View.GONE);
                        } else {
                            Log.e("++++++++++", "is_spec11111111111");
                            price = detail.specs.get(0).price;
                            // Selecting spec 0 by default sets type_pos and spec_id, which the
                            // spec-keyed lookups in add, subtract and the popup need.
                            type_pos = 0;
                            spec_id = detail.specs.get(0).spec_id;
                            mPriceTv.setText("¥" + detail.specs.get(0).price);
                            if (type.equals("market")) {
                                mNumberTv.setText(Global.maps.get(product_id + "_" + spec_id) + "");
                            } else {
                                // Only the first spec's shared price is refreshed here.
                                Global.waimaiList.get(section).menuList.get(position).specs.get(0).price = detail.specs.get(0).price;
                            }
                            mSpecLl.setVisibility(View.VISIBLE);
                            Log.e("++++++++++", "detail.specs.size()=" + detail.specs.size());
                            // One tag per spec, all with the same margins and padding; the tag at
                            // index 0 starts highlighted to match type_pos 0.
                            for (int i = 0; i < detail.specs.size(); i++) {
                                TextView tv = new TextView(this);
                                tv.setText(detail.specs.get(i).spec_name);
                                tv.setTextColor(getResources().getColor(R.color.third_txt_color));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(10, 10, 10, 10);
                                tv.setPadding(15, 10, 15, 10);
                                tv.setLayoutParams(params);
                                if (i == 0) {
                                    tv.setTextColor(getResources().getColor(R.color.yellow_text));
                                    tv.setBackgroundResource(R.drawable.bg_btn_orange);
                                } else {
                                    tv.setBackgroundResource(R.drawable.bg_btn_gray);
                                }
                                // The view tag stores the spec index, which the click handler
                                // reads back.
                                tv.setTag(i);
                                tagList.add(tv);
                                tv.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // A tap selects that spec: it updates type_pos, spec_id,
                                        // the price, the photo and the shown count, then restyles
                                        // every tag so only the tapped one is highlighted.
                                        Integer pos = (Integer) v.getTag();
                                        type_pos = pos;
                                        spec_id = detail.specs.get(type_pos).spec_id;
                                        mPriceTv.setText("¥" + detail.specs.get(pos).price + "");
                                        Utils.displayImage(Api.IMAGE_ADDRESS + detail.photos.get(pos), mPicIv);
                                        if (type.equals("market")) {
                                            mNumberTv.setText(Global.maps.get(product_id + "_" + spec_id) + "");
                                        } else {
                                            mNumberTv.setText(Global.waimaiList.get(section).menuList.get(position).specs.get(type_pos).number + "");
                                        }
                                        // Walks all tags because the previous selection is not
                                        // stored separately.
                                        for (int i = 0; i < tagList.size(); i++) {
                                            if (i == pos) {
                                                tagList.get(i)
                                                        .setTextColor(getResources().getColor(R.color.yellow_text));
                                                tagList.get(i).setBackgroundResource(
                                                        R.drawable.bg_btn_orange);

                                            } else {
                                                tagList.get(i).setTextColor(getResources().getColor(R.color.third_txt_color));
                                                tagList.get(i).setBackgroundResource(R.drawable.bg_btn_gray);
                                            }
                                        }
                                    }
                                });
                                // The tag is added to the TagLayout only after its listener and
                                // styling are set.
                                mTagTL.addView(tv);
                            }

                        }
                    } else {
                        // Plain product: market shows the map count; waimai refreshes the shared
                        // price as in the empty-spec case.
                        if (type.equals("market")) {
                            mNumberTv.setText(Global.maps.get(product_id) + "");
                        } else {
                            Global.waimaiList.get(section).menuList.get(position).price = Float.parseFloat(detail.price);
                        }
                        mPriceTv.setText("¥" + detail.price);
                        mSpecLl.setVisibility(View.GONE);
                    }
                } else {
                    ProgressHUD.dismiss();
                    Utils.tipDialog(this, apiResponse.message);
                }

                break;
            default:
                break;
        }
    }
}
