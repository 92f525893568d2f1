/*
 * Runs a takeaway shop's menu with a shopping cart held in Global fields. On creation it restores
 * a saved cart for this shop from StorageInfo or, failing that, resets the Global cart and fetches
 * the menu. showMenu fills the category list and selects a category; the goods list always shows
 * the goods of the selected section. Plus and minus taps change the item count and the cart totals
 * together, and refresh redraws the counts, the total and the minimum-order state. onResume clears
 * the item counts whenever the cart count is zero.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ConfirmOrderActivity;
import com.lordatix.communityclient.activity.GoodsActivity;
import com.lordatix.communityclient.activity.LoginActivity;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.ShopCache;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.model.StorageInfo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖商家的菜单：左边分类，右边该分类的商品（+/-），底部购物车。
 * 购物车数据在 Global.waimaiList（每个分类的 menuList 带数量）、enableList（选中的分类）、
 * number、totalprice、package_price、min_amount；已保存的购物车从 StorageInfo "waimai_"+shop_id 恢复。
 */
public class WaimaiGoodsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must be set through setShop_id before onCreateView, which uses it for the storage key and
     * the menu request.
     */
    private String shop_id;
    /**
     * Index into Global.waimaiList of the category whose goods are listed.
     */
    private int section = 0;
    private ListView mTypeLv;
    private GoodsAdapter goodsAdapter;
    private TextView mNumberTv, mTotalPriceTv, mSendPriceTv, mSettlementTv;

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waimai_goods, null);
        mTypeLv = (ListView) view.findViewById(R.id.waimai_type_lv);
        ListView goodsLv = (ListView) view.findViewById(R.id.waimai_goods_lv);
        mNumberTv = (TextView) view.findViewById(R.id.waimai_cart_number);
        mTotalPriceTv = (TextView) view.findViewById(R.id.waimai_cart_price);
        mSendPriceTv = (TextView) view.findViewById(R.id.waimai_send_price);
        mSettlementTv = (TextView) view.findViewById(R.id.waimai_settlement);
        mSettlementTv.setOnClickListener(this);
        goodsAdapter = new GoodsAdapter();
        goodsLv.setAdapter(goodsAdapter);
        goodsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGoods(position);
            }
        });
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSection(position);
            }
        });

        String key = "waimai_" + shop_id;
        // With a saved cart, all six Global cart fields come from it and the menu is shown without
        // a request.
        if (StorageInfo.getInstance().isExist(key)) {
            ShopCache cache = StorageInfo.getInstance().loadAccount(key);
            Global.waimaiList = cache.shopMenus;
            Global.enableList = cache.enableList;
            Global.totalprice = cache.totalprice;
            Global.package_price = cache.package_price;
            Global.number = cache.number;
            Global.min_amount = cache.min_amount;
            showMenu();
        } else {
            // With no saved cart, every cart field is reset before fetching, so nothing from
            // another shop carries over.
            Global.waimaiList = new ArrayList<>();
            Global.enableList = new ArrayList<>();
            Global.number = 0;
            Global.totalprice = 0;
            Global.package_price = 0;
            // Kept as a string because refresh parses it with Float.parseFloat.
            Global.min_amount = "0";
            RequestParams params = new RequestParams(this);
            JSONObject obj = new JSONObject();
            try {
                obj.put("shop_id", shop_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.addFormDataPart("data", obj.toString());
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据...", false);
            HttpUtil.post("client/waimai/product/items", params, this);
        }
        return view;
    }

    private void showMenu() {
        List<String> titles = new ArrayList<>();
        for (Data data : Global.waimaiList) {
            titles.add(data.title);
        }
        mTypeLv.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, titles));
        // Reselects the first enabled category, or category 0 when none is enabled (indexOf
        // returns -1).
        selectSection(Math.max(Global.enableList.indexOf(true), 0));
    }

    private void selectSection(int position) {
        section = position;
        // Leaves exactly one true entry in enableList, at position.
        for (int i = 0; i < Global.enableList.size(); i++) {
            Global.enableList.set(i, i == position);
        }
        // Together with the activated row layout, this highlights the chosen category.
        mTypeLv.setItemChecked(position, true);
        refresh();
    }

    /** 刷新商品数量和底部购物车 */
    private void refresh() {
        goodsAdapter.notifyDataSetChanged();
        // Counts above 99 show as "99+".
        mNumberTv.setText(Global.number > 99 ? "99+" : Global.number + "");
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", "" + Global.totalprice));
        // With min_amount "20", a total of 15.5 hides checkout and shows "¥20起送", while a total of
        // 20 shows checkout. The package price is not part of this comparison.
        if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setText("¥" + Global.min_amount + "起送");
            mSettlementTv.setVisibility(View.GONE);
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mSettlementTv.setVisibility(View.VISIBLE);
        }
    }

    private List<ShopMenuInfos> goods() {
        // Returns an empty list while the menu is not loaded (section 0 of an empty list), so the
        // adapter can count before data arrives.
        if (section >= Global.waimaiList.size()) {
            return new ArrayList<>();
        }
        return Global.waimaiList.get(section).menuList;
    }

    /**
     * Only items with is_spec "1" and at least one spec go to the detail screen instead of +/-.
     */
    private boolean isSpec(ShopMenuInfos item) {
        return "1".equals(item.is_spec) && item.specs != null && item.specs.size() > 0;
    }

    private void openGoods(int position) {
        Intent intent = new Intent(getActivity(), GoodsActivity.class);
        intent.putExtra("type", "waimai");
        intent.putExtra("product_id", goods().get(position).product_id);
        intent.putExtra("product_title", goods().get(position).title);
        intent.putExtra("shop_id", shop_id);
        // The section and the position within it are sent along with the product.
        intent.putExtra("position", position);
        intent.putExtra("section", section);
        startActivity(intent);
    }

    /** 加减一份（有规格的商品到商品详情里选规格） */
    private void change(int position, boolean add) {
        ShopMenuInfos item = goods().get(position);
        // Items with specs cannot be changed here; the detail screen opens instead.
        if (isSpec(item)) {
            openGoods(position);
            return;
        }
        if (add) {
            // With sale_type "1" the limit is the stock in skus; otherwise it is 99. For example,
            // skus "3" with 3 already in the cart refuses another.
            int sku = "1".equals(item.sale_type) ? Integer.parseInt(item.skus) : 99;
            if (item.number >= sku) {
                Toast.makeText(getActivity(), "不能再加啦", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (item.number == 0) {
            return;
        }
        // One step of +1 or -1 moves the item count, cart count, total and package price together.
        // For an item priced 12.5 with a package price of 1, adding raises the total by 12.5 and
        // the package price by 1.
        int d = add ? 1 : -1;
        item.number += d;
        Global.number += d;
        Global.totalprice += d * item.price;
        Global.package_price += d * item.package_price;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Checkout needs a non-empty cart and then a login token; without a token the login screen
        // opens instead.
        if (Global.number == 0) {
            Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
        } else if (Utils.isEmpty(Global.token)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
            intent.putExtra("shop_id", shop_id);
            intent.putExtra("type", "waimai");
            // The shop name is taken from the hosting activity's "title" extra.
            intent.putExtra("shopName", getActivity().getIntent().getStringExtra("title"));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 下单成功或清空后 Global.number 为 0，菜单上的数量也清零
        if (Global.number == 0) {
            // Spec counts are cleared too, and the total and package price go back to 0 along with
            // the count.
            for (Data data : Global.waimaiList) {
                for (ShopMenuInfos item : data.menuList) {
                    item.number = 0;
                    if (item.specs != null) {
                        for (ShopMenuInfos spec : item.specs) {
                            spec.number = 0;
                        }
                    }
                }
            }
            Global.totalprice = 0;
            Global.package_price = 0;
        }
        // Runs on every resume so counts changed on other screens through Global are redrawn.
        refresh();
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        if (url.equals("client/waimai/product/items")) {
            ProgressHUD.dismiss();
            if (apiResponse.error.equals("0")) {
                // A fresh menu replaces the list, with one false entry per category in enableList;
                // showMenu then selects category 0.
                Global.waimaiList = apiResponse.data.items;
                Global.enableList = new ArrayList<>();
                for (Data data : Global.waimaiList) {
                    Global.enableList.add(false);
                }
                // The minimum order amount comes from the shop info in the same response.
                Global.min_amount = apiResponse.data.shopinfo.min_amount;
                showMenu();
            } else {
                Utils.tipDialog(getActivity(), apiResponse.message);
            }
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        ToastUtil.show(getActivity(), msg);
    }

    /**
     * Holds no list of its own; each call reads goods(), so after section changes a notify is
     * enough.
     */
    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods().size();
        }

        @Override
        public Object getItem(int position) {
            return goods().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_waimai_goods, null);
            }
            ShopMenuInfos item = goods().get(position);
            Utils.displayImage(Api.IMAGE_ADDRESS + item.photo, (ImageView) convertView.findViewById(R.id.goods_pic_iv));
            ((TextView) convertView.findViewById(R.id.goods_name_tv)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.goods_price_tv)).setText("¥" + Utils.setFormat("#.##", "" + item.price));
            TextView numberTv = (TextView) convertView.findViewById(R.id.goods_number_tv);
            View subIv = convertView.findViewById(R.id.goods_sub_iv);
            numberTv.setText(item.number + "");
            // INVISIBLE rather than GONE keeps the row layout steady when the count is zero.
            numberTv.setVisibility(item.number > 0 ? View.VISIBLE : View.INVISIBLE);
            subIv.setVisibility(item.number > 0 ? View.VISIBLE : View.INVISIBLE);
            // Listeners are set again on every bind because a reused row would otherwise act on
            // its old position.
            subIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(position, false);
                }
            });
            convertView.findViewById(R.id.goods_add_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(position, true);
                }
            });
            return convertView;
        }
    }
}
