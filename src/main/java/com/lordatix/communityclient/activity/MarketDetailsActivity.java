/*
 * Shows a market shop's products, each with its chosen count, and a cart bar with the item count,
 * the total and the minimum-order state. On the first successful menu reply, the menu is flattened
 * into Global.menuList and Global.maps is rebuilt from this shop's saved cache. Missing keys are
 * then zeroed and the totals recomputed; only after that does loaded become true. onResume only
 * zero-fills keys and redraws from the Global totals as they stand, and onPause saves a non-empty
 * cart or drops the saved one. Settling opens login when no token is held, otherwise order
 * confirmation.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.dialog.DaYangDialog;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.ShopCache;
import com.lordatix.communityclient.model.ShopMenuCaches;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market shop menu. The cart lives in Global.menuList (every product), Global.maps (count per
 * product_id or product_id_spec_id key) and the Global totals, as GoodsActivity and
 * ConfirmOrderActivity read them; it is kept under "market_" + shop_id between visits.
 */
public class MarketDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values come from the intent; yy_status and yysj_status only decide whether the
     * closed-shop dialog appears.
     */
    String shop_id, title, yy_status, yysj_status;
    ArrayAdapter<ShopMenuInfos> adapter;
    TextView mNumberTv, mTotalPriceTv, mSendPriceTv, mSettleTv;
    /**
     * Stays false until the menu reply has rebuilt the cart, so onResume and onPause leave Global
     * alone before then.
     */
    boolean loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_details);
        shop_id = getIntent().getStringExtra("shop_id");
        title = getIntent().getStringExtra("title");
        yy_status = getIntent().getStringExtra("yy_status");
        yysj_status = getIntent().getStringExtra("yysj_status");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(this);
        mNumberTv = (TextView) findViewById(R.id.market_number_tv);
        mTotalPriceTv = (TextView) findViewById(R.id.market_totalprice_tv);
        mSendPriceTv = (TextView) findViewById(R.id.market_sendprice_tv);
        mSettleTv = (TextView) findViewById(R.id.market_settle_tv);
        mSettleTv.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.market_goods_lv);
        adapter = new ArrayAdapter<ShopMenuInfos>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ShopMenuInfos item = getItem(position);
                // The count shown on a row: a product with specs sums all its spec keys, so spec
                // counts of 1 and 2 show 3. A product without specs uses its own key. A row with a
                // count of zero shows only its price.
                int n = 0;
                if ("1".equals(item.is_spec)) {
                    for (ShopMenuInfos spec : item.specs) {
                        n += Global.maps.get(item.product_id + "_" + spec.spec_id);
                    }
                } else {
                    n = Global.maps.get(item.product_id);
                }
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) view.findViewById(android.R.id.text2)).setText("¥" + item.price + (n > 0 ? "    已选" + n : ""));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the product with type "market" and this shop's id, so the next screen
                // works on the same shared cart.
                ShopMenuInfos item = adapter.getItem(position);
                Intent intent = new Intent(MarketDetailsActivity.this, GoodsActivity.class);
                intent.putExtra("type", "market");
                intent.putExtra("product_id", item.product_id);
                intent.putExtra("product_title", item.title);
                intent.putExtra("shop_id", shop_id);
                startActivity(intent);
            }
        });

        // A closed shop is announced as on the take-away screen; its back closes this page.
        if (!TextUtils.isEmpty(yy_status) && !TextUtils.isEmpty(yysj_status)
                && (yy_status.equals("0") || yysj_status.equals("0"))) {
            // The dialog needs both statuses to be present and either one to equal "0"; back set
            // to true closes this page.
            DaYangDialog daYangDialog = new DaYangDialog(this, new DaYangDialog.OnDyListener() {
                @Override
                public void onBack(boolean back) {
                    if (back) {
                        finish();
                    }
                }
            });
            daYangDialog.show();
            // Touches outside the dialog do not dismiss it.
            daYangDialog.setCanceledOnTouchOutside(false);
        }

        // The menu request is still sent while the closed-shop dialog is showing.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        HttpUtil.post("client/waimai/product/items", params, this);
    }

    /**
     * Puts a zero for every key the map lacks (ConfirmOrderActivity clears the map after an
     * order) and, when counting, adds each key's count into the Global totals.
     */
    private void fillMaps(boolean count) {
        // A plain product's key is its product_id; a product with specs gets one key per spec,
        // product_id + "_" + spec_id, for example "12_3". This is the same format getView reads.
        for (ShopMenuInfos item : Global.menuList) {
            if ("1".equals(item.is_spec)) {
                for (ShopMenuInfos spec : item.specs) {
                    fillKey(item, item.product_id + "_" + spec.spec_id, spec.price, count);
                }
            } else {
                fillKey(item, item.product_id, item.price, count);
            }
        }
    }

    private void fillKey(ShopMenuInfos item, String key, float price, boolean count) {
        // Existing counts are kept, and only missing keys get a zero, so counts loaded from the
        // cache survive.
        Integer n = Global.maps.get(key);
        if (n == null) {
            n = 0;
            Global.maps.put(key, n);
        }
        // For example, a count of 2 at price 5.5 with package_price 1 adds 2 to number, 11 to
        // totalprice and 2 to package_price.
        if (count) {
            Global.number += n;
            Global.totalprice += n * price;
            Global.package_price += n * item.package_price;
        }
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // Counts above 99 are shown as "99+".
        mNumberTv.setText(Global.number > 99 ? "99+" : "" + Global.number);
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice));
        // Below the minimum, the minimum label is shown and the settle button hidden. For example,
        // a total of 15 against min_amount "20" shows the minimum, while 20 or more shows settle.
        if (Global.totalprice < Utils.toFloat(Global.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setText("¥" + Global.min_amount + "起送");
            mSettleTv.setVisibility(View.GONE);
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mSettleTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loaded) {
            // Passing false leaves the totals as they are: missing keys are zeroed so getView's
            // lookups find a value, then the bar is redrawn.
            fillMaps(false);
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loaded) {
            // One saved cart per shop, keyed by shop_id.
            String key = "market_" + shop_id;
            // A cart with items is saved; an empty cart removes any saved entry, so the next visit
            // starts empty.
            if (Global.number != 0) {
                ShopCache cache = new ShopCache();
                cache.shop_id = shop_id;
                cache.maps = Global.maps;
                ShopMenuCaches.getInstance().saveAccount(cache, key);
            } else if (ShopMenuCaches.getInstance().isExist(key)) {
                ShopMenuCaches.getInstance().clearAccount(key);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the settle view have this listener, so every other branch is
        // the settle path.
        if (v.getId() == R.id.title_back) {
            finish();
        } else if (Global.number == 0) {
            Toast.makeText(this, "暂无商品", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(Global.token)) {
            // With no token the member is sent to login, and settling needs another tap after
            // returning.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent i = new Intent(this, ConfirmOrderActivity.class);
            i.putExtra("shop_id", shop_id);
            i.putExtra("type", "market");
            i.putExtra("shopName", title);
            startActivity(i);
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            // Each category's products are appended in reply order to form one flat list.
            Global.menuList.clear();
            for (Data cate : apiResponse.data.items) {
                Global.menuList.addAll(cate.menuList);
            }
            String key = "market_" + shop_id;
            // A fresh map replaces the previous one, so counts from another shop do not carry
            // over, before this shop's saved counts are copied in.
            Global.maps = new HashMap<String, Integer>();
            if (ShopMenuCaches.getInstance().isExist(key)) {
                Global.maps.putAll(ShopMenuCaches.getInstance().loadAccount(key).maps);
            }
            // The totals are zeroed so that fillMaps(true) rebuilds them from the loaded counts
            // alone.
            Global.number = 0;
            Global.totalprice = 0;
            Global.package_price = 0;
            fillMaps(true);
            // min_amount is set before refresh compares the total against it.
            Global.min_amount = apiResponse.data.shopinfo.min_amount;
            adapter.clear();
            adapter.addAll(Global.menuList);
            // Set before refresh and before any later pause, so from now on onResume redraws and
            // onPause saves.
            loaded = true;
            refresh();
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
