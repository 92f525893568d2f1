/*
 * Builds the order confirmation screen for one shop and submits the order. getShopOrder turns the
 * cart held in Global state (the waimai category lists, or the market menu plus the counts in
 * Global.maps) into mShopCarList and a products string. requstInfos then posts a preinfo request,
 * and the response fills shopInfo, the address, freight, red packet, first-order and tiered
 * discount data. getTotalPrice recomputes the payable amount whenever the pay way, the pickup
 * toggle or the red packet changes. Both the preinfo and create responses return through
 * onSuccesOperation, keyed by URL, and shopInfo stays null until a preinfo call succeeds.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.CommonAdapter;
import com.lordatix.communityclient.adapter.PaywayAdapter;
import com.lordatix.communityclient.dialog.TimeDialog;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.MarketNumberCache;
import com.lordatix.communityclient.model.ShopMenuCaches;
import com.lordatix.communityclient.model.ShopMenuInfos;
import com.lordatix.communityclient.model.StorageInfo;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ListViewForScrollView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    float packagePrice;
    /**
     * First-order reduction taken in getTotalPrice; assigned only when preinfo returns a nonzero
     * first_amount, so otherwise it keeps its previous value (0 at start).
     */
    float first_amount;
    /**
     * Total taken off the goods amount by getTotalPrice (first-order, tier and red packet cuts);
     * sent as "you_hui" to the pay screen.
     */
    float discount;
    LinearLayout mBottomLl;
    LinearLayout mTopLl;
    private Button mFirmOrder;
    int number = 0;
    PaywayAdapter paywayAdapter;
    private String pei_time;
    private String note;
    private String type, shop_id, shopName;
    /**
     * Red packet amount; 0 means no packet is applied in getTotalPrice.
     */
    float hongbaoPrice;
    /**
     * Sent in the create request; set from preinfo and replaced in onResume when a packet is
     * picked.
     */
    private String hongbao_id;
    private ImageView mBackIv;
    /**
     * Built by getShopOrder and sent unchanged by requstCommit.
     */
    private String products = "";
    private String mProducts;
    private String title;
    /**
     * True once an address has come back from AddressActivity; preinfo then sends that addr_id and
     * leaves the shown address alone.
     */
    boolean isAddress;
    private String addr_id;
    Data shopInfo;
    /**
     * The same list object is handed to mListAdapter, so getShopOrder refills it in place.
     */
    List<ShopMenuInfos> mShopCarList = new ArrayList<>();
    float price;
    LinearLayout mFristLl;
    /**
     * Reduction of the tier matched in getTotalPrice; 0 when no tier is met.
     */
    float youHui;
    /**
     * Raw tier string from preinfo, parsed on every getTotalPrice call.
     */
    String youhui;
    private String key, key1;
    /**
     * Thresholds and reductions of the tiers, kept as parallel lists with the same index per tier.
     */
    List<String> totalprices = new ArrayList<>();
    List<String> prices = new ArrayList<>();
    /**
     * Working amount inside getTotalPrice, shown as the pay price when it finishes.
     */
    float totalprice = 0;
    private int REQUEST_ADDRESS_CODE = 180;
    /**
     * Freight as a numeric string; getTotalPrice parses it, so it must hold a number whenever
     * delivery is chosen.
     */
    private String frightPrice;
    LinearLayout mYouhuiLl;
    ListViewForScrollView mOrderListLv;
    LinearLayout mPackagePriceLl;
    TextView mPackagePriceTv;
    LinearLayout mFrightLl;
    /**
     * Labels of the two tip rows; index 0 is replaced by a chosen delivery time and index 1 by the
     * note.
     */
    String[] tips = new String[]{"选择时间", "添加备注"};
    TextView mFrithTv;
    /**
     * Mirrors the pickup toggle and decides both the request fields and whether freight is added.
     */
    boolean isPickup = false;
    TextView mFirstTv;
    public int storage_pos;
    ToggleButton mPickUpTb;
    LinearLayout mPickLl;
    LinearLayout mAddressLl;
    LinearLayout mPickUpLl;
    LinearLayout mPickAddrLl;
    TextView mPickAddrTv;
    TextView mPickTimeTv;
    ListViewForScrollView mTipsLv;
    LinearLayout mHongBaoLl;
    TextView mHongBaoNum;
    TextView mTitleTv;
    TextView mAddressTv;
    ListViewForScrollView mPayWayLv;
    public boolean isExist;
    TextView mShopNameTv;
    float requstPrice;
    TextView fresh;
    RelativeLayout no_network;

    CommonAdapter mListAdapter;

    CommonAdapter mTipAdapter;
    TextView mPayPrice;
    TextView mTotalPrice;
    TextView mDicoutDescTv;
    TextView mYouhuiTv;
    float mFill;
    Double lng;
    Double lat;
    Double myRange;
    float payPrice;
    /**
     * Lowest reduced amount at which the red packet may be taken.
     */
    float min_amount;
    float discountPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        Intent i = getIntent();
        // "waimai" selects the waimai cart lists in getShopOrder and the StorageInfo cache on
        // success; any other value selects the market cart.
        type = i.getExtras().getString("type");
        shop_id = i.getExtras().getString("shop_id");
        shopName = i.getExtras().getString("shopName");

        Log.e("++++++++","type="+type);
        Log.e("++++++++","shop_id="+shop_id);
        Log.e("++++++++","shopName="+shopName);



        // All view setup, and the first preinfo request, happen in initView.
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);

        mShopNameTv = (TextView) findViewById(R.id.title_shop_name);

        mTipsLv = (ListViewForScrollView) findViewById(R.id.order_tip);

        mPickUpTb = (ToggleButton) findViewById(R.id.confirm_pickup);

        mPickUpLl = (LinearLayout) findViewById(R.id.confirm_pickup_ll);

        mPickTimeTv = (TextView) findViewById(R.id.confirm_pick_time);

        mPickAddrTv = (TextView) findViewById(R.id.confirm_pick_addr);

        mPickLl = (LinearLayout) findViewById(R.id.order_ziti_ll);

        mPayWayLv = (ListViewForScrollView) findViewById(R.id.order_pay_way);

        mOrderListLv = (ListViewForScrollView) findViewById(R.id.order_orderlist);

        mHongBaoNum = (TextView) findViewById(R.id.common_number);

        mPayPrice = (TextView) findViewById(R.id.order_pay_price);

        mHongBaoLl = (LinearLayout) findViewById(R.id.order_hongbao);

        mTitleTv = (TextView) findViewById(R.id.title);

        mAddressTv = (TextView) findViewById(R.id.address);

        mAddressLl = (LinearLayout) findViewById(R.id.confirm_order_address);

        mFrightLl = (LinearLayout) findViewById(R.id.ll_fright);
        mPackagePriceLl = (LinearLayout) findViewById(R.id.ll_packageprice);
        mFristLl = (LinearLayout) findViewById(R.id.ll_first);
        mYouhuiLl = (LinearLayout) findViewById(R.id.ll_youhui);
        mDicoutDescTv = (TextView) findViewById(R.id.tv_discount_desc);
        mYouhuiTv = (TextView) findViewById(R.id.tv_youhui);
        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mFrithTv = (TextView) findViewById(R.id.tv_fright);
        mPackagePriceTv = (TextView) findViewById(R.id.tv_packageprice);
        mFirmOrder = (Button) findViewById(R.id.btn_firm_order);

        no_network = (RelativeLayout) findViewById(R.id.no_network);

        mBottomLl = (LinearLayout) findViewById(R.id.bottom);
        mTopLl = (LinearLayout) findViewById(R.id.top);
        fresh = (TextView) findViewById(R.id.fresh);
        mPickAddrLl = (LinearLayout) findViewById(R.id.confirm_pick_addr_ll);
        no_network.setVisibility(View.GONE);
        mShopNameTv.setText(shopName);
        // Global.position is the pay way index; 0 counts as online payment in requstCommit and
        // getTotalPrice, so each new order starts on it.
        Global.position = 0;

        mBackIv.setOnClickListener(this);
        fresh.setOnClickListener(this);
        mFirmOrder.setOnClickListener(this);
        mAddressLl.setOnClickListener(this);
        mPickTimeTv.setOnClickListener(this);
        mPickAddrLl.setOnClickListener(this);
        mHongBaoLl.setOnClickListener(this);

        // The cart is gathered before the adapters are created, so mListAdapter receives a filled
        // list and products is ready for the commit.
        getShopOrder();

        // A new order starts without a note; isBack may still be GoodsActivity's.
        note = Global.note = "";
        Global.isBack = false;
        // Default delivery time text; requstCommit turns it into an empty pei_time.
        pei_time = "尽快送达";

        // A pay way pick is stored globally and the total is recomputed, since the tier and red
        // packet cuts apply only to position 0.
        paywayAdapter = new PaywayAdapter(ConfirmOrderActivity.this, new PaywayAdapter.OnOrderListener() {
            @Override
            public void orderTips(int position) {
                Global.position = position;
                paywayAdapter.notifyDataSetChanged();
                getTotalPrice();
            }
        });

        mPayWayLv.setAdapter(paywayAdapter);

        // Built with 1 for the two tip rows and with 2 below for the goods lines.
        mTipAdapter = new CommonAdapter(ConfirmOrderActivity.this, 1);
        mTipAdapter.setTips(tips);
        mTipsLv.setAdapter(mTipAdapter);

        mListAdapter = new CommonAdapter(ConfirmOrderActivity.this, 2);
        mListAdapter.setShopCarList(mShopCarList);
        mOrderListLv.setAdapter(mListAdapter);

        mTipsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the time picker and stores the chosen time both as the label and as
                // pei_time; the other row opens NoteActivity, whose note is read back in onResume.
                if (position == 0) {
                    TimeDialog timeDialog = new TimeDialog(ConfirmOrderActivity.this, R.style.DialogTheme, "order", new TimeDialog.OnSelecteTimeDialogListener() {
                        @Override
                        public void selecteTimes(String times) {
                            tips[0] = times;
                            pei_time = times;
                            mTipAdapter.setTips(tips);
                            mTipAdapter.notifyDataSetChanged();
                        }
                    });
                    timeDialog.show();
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, NoteActivity.class);
                    startActivity(intent);
                }
            }
        });

        mPickUpTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Pickup hides the address and freight rows and shows the shop address, which
                // needs shopInfo to be filled by a successful preinfo.
                if (isChecked) {
                    isPickup = true;
                    mAddressLl.setVisibility(View.GONE);
                    mPickUpLl.setVisibility(View.VISIBLE);
                    mTipAdapter.setIsShow(true);
                    mTipAdapter.notifyDataSetChanged();
                    mPickAddrTv.setText(shopInfo.addr);
                    mFrightLl.setVisibility(View.GONE);
                    // The pickup time shown (a picked "HH:mm", else as soon as possible) is the one sent.
                    pei_time = mPickTimeTv.getText().toString().contains(":") ? mPickTimeTv.getText().toString() : "";
                    getTotalPrice();
                } else {
                    isPickup = false;
                    mAddressLl.setVisibility(View.VISIBLE);
                    mPickUpLl.setVisibility(View.GONE);
                    mTipAdapter.setIsShow(false);
                    mFrightLl.setVisibility(View.VISIBLE);
                    mTipAdapter.notifyDataSetChanged();
                    // Back to delivery, pei_time is the time shown in row 0 when it holds a clock
                    // time, otherwise the default text.
                    pei_time = tips[0].contains(":") ? tips[0] : "尽快送达";
                    getTotalPrice();
                }
            }
        });
        // With no address picked yet, the first preinfo lets the server return its default
        // address.
        isAddress = false;


        requstInfos();
    }

    /**
     * Sends shop_id, the picked addr_id if any, and the cart amount as one JSON string in the form
     * field "data"; the reply is handled in onSuccesOperation. It runs again after each address
     * pick so the preinfo figures are refreshed for that address.
     */
    private void requstInfos() {
        RequestParams params = new RequestParams(ConfirmOrderActivity.this);
        JSONObject obj = new JSONObject();

        try {
            obj.put("shop_id", shop_id);
            if (isAddress) {
                obj.put("addr_id", addr_id);
            }
            obj.put("amount", Global.totalprice + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The loading HUD is dismissed when onSuccesOperation handles the preinfo URL.
        ProgressHUD.showLoadingMessage(ConfirmOrderActivity.this, "正在加载数据...", false);
        HttpUtil.post("client/waimai/order/preinfo", params, ConfirmOrderActivity.this);
    }

    private void getShopOrder() {
        // type must be non-null, as it is read from the start Intent.
        if (type.equals("waimai")) {
            mShopCarList.clear();
            // Walks each category and each product in it, keeping only products with a nonzero
            // count.
            for (int i = 0; i < Global.waimaiList.size(); i++) {
                for (int j = 0; j < Global.waimaiList.get(i).menuList.size(); j++) {
                    if (Global.waimaiList.get(i).menuList.get(j).number != 0) {
                        // A product flagged with specs but with an empty spec list is a plain line,
                        // as the menu adds it.
                        if (Global.waimaiList.get(i).menuList.get(j).is_spec.equals("1") && Global.waimaiList.get(i).menuList.get(j).specs.size() > 0) {
                            title = Global.waimaiList.get(i).menuList.get(j).title;
                            // Each spec with a nonzero count becomes its own line titled
                            // "title(spec_name)" with the spec's price, count and spec_id. For
                            // example, a product "Tea" with Large×2 and Small×0 gives one line
                            // "Tea(Large)" with number 2.
                            for (int m = 0; m < Global.waimaiList.get(i).menuList.get(j).specs.size(); m++) {
                                if (Global.waimaiList.get(i).menuList.get(j).specs.get(m).number != 0) {
                                    ShopMenuInfos menuInfos = new ShopMenuInfos();
                                    menuInfos.title = title + "(" + Global.waimaiList.get(i).menuList.get(j).specs.get(m).spec_name + ")";
                                    menuInfos.price = Global.waimaiList.get(i).menuList.get(j).specs.get(m).price;
                                    menuInfos.number = Global.waimaiList.get(i).menuList.get(j).specs.get(m).number;
                                    menuInfos.is_spec = Global.waimaiList.get(i).menuList.get(j).is_spec;
                                    menuInfos.specs = Global.waimaiList.get(i).menuList.get(j).specs;
                                    menuInfos.product_id = Global.waimaiList.get(i).menuList.get(j).product_id;
                                    menuInfos.spec_id = Global.waimaiList.get(i).menuList.get(j).specs.get(m).spec_id;
                                    mShopCarList.add(menuInfos);
                                }
                            }
                        } else {
                            // Plain products are added as the same object held in
                            // Global.waimaiList, not as a copy.
                            mShopCarList.add(Global.waimaiList.get(i).menuList.get(j));
                        }
                    }
                }
            }
        } else {
            // Market counts come from Global.maps, keyed "product_id_spec_id" for spec products
            // and product_id for plain ones.
            mShopCarList.clear();
            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        // The Integer from Global.maps is unboxed for the comparison, so each key
                        // looked up must be present in the map.
                        if (Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id) > 0) {
                            ShopMenuInfos menuInfos = new ShopMenuInfos();
                            menuInfos.title = Global.menuList.get(i).title + "(" + Global.menuList.get(i).specs.get(j).spec_name + ")";
                            menuInfos.price = Global.menuList.get(i).specs.get(j).price;
                            menuInfos.product_id = Global.menuList.get(i).product_id;
                            menuInfos.is_spec = "1";
                            menuInfos.number = Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id);
                            menuInfos.spec_id = Global.menuList.get(i).specs.get(j).spec_id;
                            mShopCarList.add(menuInfos);
                        }
                    }
                } else {
                    if (Global.maps.get(Global.menuList.get(i).product_id) != 0) {
                        // The count is written back into the shared menu item, which is then added
                        // itself.
                        Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                        mShopCarList.add(Global.menuList.get(i));
                    }
                }
            }
        }

        // Comma-separated entries of product_id[:spec_id]:number
        products = "";

        // size is the index of the last line: every earlier line gets a trailing comma and the
        // last line gets none, so the list must hold at least one line.
        int size = mShopCarList.size() - 1;
        for (int i = 0; i < size; i++) {
            // A line with no spec_id is written as plain even when is_spec is "1". For example,
            // product 7 ×2 plain and product 9 spec 3 ×1 give "7:2,9:3:1".
            if (mShopCarList.get(i).is_spec.equals("0") || mShopCarList.get(i).spec_id == null) {
                products += mShopCarList.get(i).product_id + ":" + mShopCarList.get(i).number + ",";
            } else {
                products += mShopCarList.get(i).product_id + ":" + mShopCarList.get(i).spec_id + ":" + mShopCarList.get(i).number + ",";
            }
        }

        if (mShopCarList.get(size).is_spec.equals("0") || mShopCarList.get(size).spec_id == null) {
            products += mShopCarList.get(size).product_id + ":" + mShopCarList.get(size).number;
        } else {
            products += mShopCarList.get(size).product_id + ":" + mShopCarList.get(size).spec_id + ":" + mShopCarList.get(size).number;
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that start another screen.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            // The button is disabled at once to block double submission. It is enabled again when
            // no address is set or when the create call returns an error or fails.
            case R.id.btn_firm_order:
                mFirmOrder.setEnabled(false);
                // Only a delivery order needs an address; a pickup order sends pei_type "3".
                if (!isPickup && Utils.isEmpty(addr_id)) {
                    Toast.makeText(ConfirmOrderActivity.this, "请先选择地址!", Toast.LENGTH_SHORT).show();
                    mFirmOrder.setEnabled(true);
                } else {
                    requstCommit();
                }
                break;
            // The pickup picker's as-soon-as-possible choice sends an empty pei_time; any other
            // choice is sent as shown.
            case R.id.confirm_pick_time:
                TimeDialog timeDialog = new TimeDialog(ConfirmOrderActivity.this, R.style.DialogTheme, "ziti", new TimeDialog.OnSelecteTimeDialogListener() {
                    @Override
                    public void selecteTimes(String times) {
                        if (times.equals("尽快自提")) {
                            pei_time = "";
                        } else {
                            pei_time = times;
                        }
                        mPickTimeTv.setTextColor(getResources().getColor(R.color.themecolor));
                        mPickTimeTv.setText(times);
                    }
                });
                timeDialog.show();
                break;
            // Opens a map at the shop's coordinates, so shopInfo must be filled.
            case R.id.confirm_pick_addr_ll:
                i.setClass(ConfirmOrderActivity.this, ShopMapActivity.class);
                i.putExtra("title", "商家地址");
                i.putExtra("lat", shopInfo.lat);
                i.putExtra("lng", shopInfo.lng);
                startActivity(i);
                break;
            // The chosen red packet comes back through Global.isHongBao and is read in onResume.
            case R.id.order_hongbao:
                i.setClass(ConfirmOrderActivity.this, RedpaperActivity.class);
                i.putExtra("type", "order");
                startActivity(i);
                break;
            // The chosen address returns through onActivityResult with REQUEST_ADDRESS_CODE.
            case R.id.confirm_order_address:
                i.setClass(ConfirmOrderActivity.this, AddressActivity.class);
                i.putExtra("type", "order");
                startActivityForResult(i, REQUEST_ADDRESS_CODE);
                break;
        }
    }

    /**
     * Builds the create request from the state gathered so far (address or pickup, red packet, pay
     * way, note, time and products) and posts it as the "data" form field.
     */
    private void requstCommit() {
        RequestParams params = new RequestParams(ConfirmOrderActivity.this);
        JSONObject obj = new JSONObject();

        try {
            obj.put("shop_id", shop_id);
            // Pickup sends pei_type "3" and no address; delivery sends addr_id and no pei_type.
            if (isPickup)
                obj.put("pei_type", "3");
            else
                obj.put("addr_id", addr_id);

            obj.put("hongbao_id", hongbao_id);

            // When the shop allows only online payment or only payment on delivery, that flag
            // decides online_pay and also resets Global.position. Otherwise position 0 means
            // online. Global.position later picks the screen opened after create.
            if (shopInfo.online_pay.equals("1") && shopInfo.is_daofu.equals("0")) {
                obj.put("online_pay", "1");

                Global.position = 0;
            } else if (shopInfo.online_pay.equals("0") && shopInfo.is_daofu.equals("1")) {
                obj.put("online_pay", "0");
                Global.position = 1;
            } else {
                if (Global.position == 0)
                    obj.put("online_pay", "1");
                else
                    obj.put("online_pay", "0");
            }

            obj.put("note", note);

            // The default delivery text is replaced in the field itself, so a later commit also
            // sends an empty time.
            if (pei_time.equals("尽快送达"))
                pei_time = "";

            obj.put("pei_time", pei_time);

            obj.put("products", products);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(ConfirmOrderActivity.this, "请稍等...", false);
        HttpUtil.post("client/waimai/order/create", params, ConfirmOrderActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Global.isBack marks a return from the note screen; it is cleared so the note is copied
        // only once.
        if (Global.isBack) {
            tips[1] = Global.note;
            note = Global.note;
            mTipAdapter.setTips(tips);
            mTipAdapter.notifyDataSetChanged();
            Global.isBack = false;
        }

        // Global.amount and Global.hongbao_min are parsed as floats, so both must hold numbers;
        // the packet replaces the one from preinfo and the total is recomputed.
        if (Global.isHongBao) {
            Global.isHongBao = false;
            hongbao_id = Global.hongbao_id;
            hongbaoPrice = Float.parseFloat(Global.amount);
            min_amount = Float.parseFloat(Global.hongbao_min);
            mHongBaoNum.setText("-¥" + Global.amount);
            getTotalPrice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the address request is used; the Intent must carry a Data under
        // "address".
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == RESULT_OK) {
            Data address = (Data) data.getSerializableExtra("address");
            mAddressTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(address.contact + "  " + address.mobile);
            mAddressTv.setText(address.addr + address.house);
            // isAddress is set before the new preinfo, so that request sends this addr_id and its
            // response keeps this address on screen.
            isAddress = true;
            addr_id = address.addr_id;
            requstInfos();
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);

        // The case labels match the paths passed to HttpUtil.post.
        switch (url) {
            case "client/waimai/order/preinfo":
                ProgressHUD.dismiss();
                Log.e("++++++++","55555555555");
                // error "0" means success; any other value shows the server message in a dialog
                // and leaves the screen as it was.
                if (apiResponse.error.equals("0")) {
                    shopInfo = apiResponse.data.shopinfo;

                    // The shop's opening times are stored in Global for other code to read.
                    Global.startTime = shopInfo.yy_stime;
                    Global.overTime = shopInfo.yy_ltime;

                    youhui = apiResponse.data.youhui;

                    // The pay way rows follow the shop's online_pay and is_daofu flags, the same
                    // flags requstCommit uses to force the pay way.
                    if (shopInfo.online_pay.equals("1")) {
                        paywayAdapter.setIsOnLine(true);
                    } else {
                        paywayAdapter.setIsOnLine(false);
                    }
                    Log.e("**********", "111111111");

                    if (shopInfo.is_daofu.equals("1")) {
                        paywayAdapter.setIsPay(true);
                    } else {
                        paywayAdapter.setIsPay(false);
                    }

                    paywayAdapter.notifyDataSetChanged();

                    Log.e("**********", "111111111");
                    // The pickup toggle area is shown only when the shop offers pickup, so the
                    // toggle, which reads shopInfo, is reachable only after this point.
                    if (shopInfo.is_ziti.equals("1")) {
                        mPickLl.setVisibility(View.VISIBLE);
                    } else {
                        mPickLl.setVisibility(View.GONE);
                    }

                    Log.e("**********", "111111111");

                    // The server's default address and its addr_id are used only while the user
                    // has not picked one.
                    if (!isAddress) {
                        if (apiResponse.data.addr != null) {
                            mTitleTv.setText(apiResponse.data.addr.contact + "  " + apiResponse.data.addr.mobile);
                            mAddressTv.setVisibility(View.VISIBLE);
                            addr_id = apiResponse.data.addr_id;
                            mAddressTv.setText(apiResponse.data.addr.addr + apiResponse.data.addr.house);
                        } else {
                            mTitleTv.setText("请选择收货地址");
                            mAddressTv.setVisibility(View.GONE);
                        }
                    }

                    Log.e("**********", "22222222");
                    // Freight starts as "0" so getTotalPrice can always parse it; the row shows
                    // only for a positive freight_stage, which must be numeric.
                    frightPrice = "0";
                    if (Float.parseFloat(apiResponse.data.freight_stage) > 0) {
                        mFrightLl.setVisibility(View.VISIBLE);
                        frightPrice = apiResponse.data.freight_stage;
                        mFrithTv.setText("¥" + frightPrice);
                    } else {
                        frightPrice = "0";
                        mFrightLl.setVisibility(View.GONE);
                    }

                    Log.e("**********", "33333333");
                    // hongbao_id keeps the server value even when the row is hidden, so "0" is
                    // sent in the create request in that case.
                    hongbao_id = apiResponse.data.hongbao_id;
                    if (apiResponse.data.hongbao_count.equals("0") || apiResponse.data.hongbao_id.equals("0")) {
                        mHongBaoLl.setVisibility(View.GONE);
                        hongbaoPrice = 0;
                    } else {
                        mHongBaoLl.setVisibility(View.VISIBLE);
                        hongbaoPrice = Float.parseFloat(apiResponse.data.hongbao.amount);
                        min_amount = Float.parseFloat(apiResponse.data.hongbao.min_amount);
                        mHongBaoNum.setText("-¥" + apiResponse.data.hongbao.amount);
                    }
                    // Packaging comes from Global.package_price, not from the response, and is
                    // added back in getTotalPrice.
                    if (Global.package_price == 0) {
                        mPackagePriceLl.setVisibility(View.GONE);

                    } else {
                        mPackagePriceLl.setVisibility(View.VISIBLE);
                        mPackagePriceTv.setText("¥" + Global.package_price);
                    }

                    if (Float.parseFloat(apiResponse.data.first_amount) == 0) {
                        mFristLl.setVisibility(View.GONE);
                    } else {
                        mFristLl.setVisibility(View.VISIBLE);
                        first_amount = Float.parseFloat(apiResponse.data.first_amount);
                        mFirstTv.setText("-¥" + apiResponse.data.first_amount);
                    }

                    // Runs after all discount and freight fields are set, since it reads every one
                    // of them.
                    getTotalPrice();

                    mShopNameTv.setText(apiResponse.data.shopinfo.titleString);


                } else {
                    Utils.tipDialog(ConfirmOrderActivity.this, apiResponse.message);
                }
                break;
            case "client/waimai/order/create":
                ProgressHUD.dismiss();
                // On success, the saved cart for this shop is cleared. A "waimai" cart lives in
                // StorageInfo and a market cart in ShopMenuCaches plus MarketNumberCache. When Tag
                // is "Again", only Global.maps is zeroed.
                if (apiResponse.error.equals("0")) {
                    // The button is re-enabled before the cart is cleared and the screen closes.
                    mFirmOrder.setEnabled(true);
                    if(Global.Tag==null){
                        Global.Tag="";
                    }
                    Log.e("++++++++++"," Global.Tag="+ Global.Tag);
                    // Global.Tag is set to "" first so the comparison never runs on null; the
                    // "Again" tag is consumed here.
                    if (Global.Tag.equals("Again")) {
                        Global.Tag = "";
                        zeroMaps();
                    } else {
                        Log.e("++++++++++","type="+ type);
                        if (type.equals("waimai")) {
                            // The cart cache key is the type prefix plus shop_id.
                            key = "waimai_" + shop_id;
                            if (StorageInfo.getInstance().isExist(key)) {
                                StorageInfo.getInstance().clearAccount(key);
                            }
                        } else {
                            key = "market_" + shop_id;
                            key1 = "number_" + shop_id;
                            Log.e("++++++++","key1="+key1);
                            Log.e("++++++++","isExist="+ MarketNumberCache.getInstance().isExist(key1));
                            // The market counts in Global.maps are zeroed as well as the two
                            // market caches.
                            zeroMaps();
                            if (ShopMenuCaches.getInstance().isExist(key)) {
                                ShopMenuCaches.getInstance().clearAccount(key);
                            }
                            if (MarketNumberCache.getInstance().isExist(key1)) {
                                MarketNumberCache.getInstance().clearAccount(key1);
                            }
                        }
                    }

                    // The global cart totals are reset so the next screen starts from an empty
                    // cart.
                    Global.number = 0;
                    Global.package_price = 0;
                    Global.totalprice = 0;
                    // Position 0 opens the pay screen with the server's order_id and amount and
                    // the local discount; any other position opens the order details.
                    if (Global.position == 0) {
                        Intent i = new Intent(ConfirmOrderActivity.this, OrderPayActivity.class);
                        i.putExtra("pay", "one");
                        i.putExtra("type", "waimai");
                        i.putExtra("order_id", apiResponse.data.order_id);
                        i.putExtra("amount", apiResponse.data.amount + "");
                        i.putExtra("you_hui", discount + "");
                        startActivity(i);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(ConfirmOrderActivity.this, MarketOrderDetails.class);
                        intent.putExtra("order_id", apiResponse.data.order_id);
                        startActivity(intent);
                    }
                    this.finish();
                } else {
                    mFirmOrder.setEnabled(true);
                    Utils.tipDialog(ConfirmOrderActivity.this, apiResponse.message);
                }
                break;
        }
    }

    /**
     * Keeps a zero for every key after an order, as GoodsActivity and the market screens read
     * every key of Global.maps.
     */
    private void zeroMaps() {
        // setValue only changes values and adds or removes no keys while the map is being
        // iterated.
        for (java.util.Map.Entry<String, Integer> e : Global.maps.entrySet()) {
            e.setValue(0);
        }
    }

    /**
     * Recomputes the payable amount from Global.totalprice, in order: the best tiered reduction
     * (matched against the goods amount), the first-order reduction, the tier cut, then the red
     * packet, then freight and packaging added back. For example, a 50 total with tiers
     * "40:5,20:2" takes 5, and first_amount 5 gives 40. A red packet of 3 with min_amount 30
     * gives 37. Freight 4 and packaging 1 give 42.
     */
    private void getTotalPrice() {
        totalprice = Global.totalprice;

        // Reset on each call, so a tier met earlier is dropped once the amount falls below it.
        youHui = 0;

        // youhui holds "threshold:discount" pairs separated by commas
        if (!Utils.isEmpty(youhui)) {
            // Each comma-separated entry must hold a colon. Index 0 is the threshold and index 1
            // is the reduction, both parsed as floats below. The lists hold the current tiers only.
            totalprices.clear();
            prices.clear();
            String[] split = youhui.split(",");
            for (int i = 0; i < split.length; i++) {
                String[] tier = split[i].split(":");
                totalprices.add(tier[0]);
                prices.add(tier[1]);
            }
            // The tiers may be listed in either order. When the first threshold is larger, the
            // list is descending and the forward scan meets the largest reached tier first.
            // Otherwise it is ascending and is scanned from the end. For example "20:2,40:5" with
            // a 30 total: 40 is not met, 20 is, so youHui is 2 and the label reads "满20".
            if (Float.parseFloat(totalprices.get(0)) > Float.parseFloat(totalprices.get(totalprices.size() - 1))) {
                for (int j = 0; j < totalprices.size(); j++) {
                    Log.e("+++++++","totalprices1111="+totalprices.get(j));
                    Log.e("+++++++","totalprice="+totalprice);
                    // The condition is totalprice >= threshold, written as two comparisons.
                    if (totalprice > Float.parseFloat(totalprices.get(j)) || totalprice == Float.parseFloat(totalprices.get(j))) {
                        mYouhuiLl.setVisibility(View.VISIBLE);

                        mDicoutDescTv.setText("满" + totalprices.get(j));
                        Log.e("+++++++","totalprices22222="+totalprices.get(j));
                        youHui = Float.parseFloat(prices.get(j));
                        mYouhuiTv.setText("-¥" + prices.get(j));
                        break;
                    } else {
                        Log.e("+++++++","totalprices33333");
                        youHui = 0;
                        mYouhuiLl.setVisibility(View.GONE);
                    }
                }
            } else {
                for (int j = totalprices.size() - 1; j > -1; j--) {
                    if (totalprice > Float.parseFloat(totalprices.get(j)) || totalprice == Float.parseFloat(totalprices.get(j))) {
                        mYouhuiLl.setVisibility(View.VISIBLE);
                        mDicoutDescTv.setText("满" + totalprices.get(j));
                        youHui = Float.parseFloat(prices.get(j));
                        mYouhuiTv.setText("-¥" + prices.get(j));
                        break;
                    } else {
                        youHui = 0;
                        mYouhuiLl.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            youHui = 0;
            mYouhuiLl.setVisibility(View.GONE);
        }

        // The first-order reduction is taken after the tier lookup, so tiers are matched against
        // the goods amount.
        totalprice -= first_amount;

        if (totalprice < 0) {
            totalprice = 0;
        }

        // The tier cut applies only to pay way 0; for other pay ways the row is hidden and youHui
        // is not taken off.
        if (Global.position == 0) {
            if (youHui == 0) {
                mYouhuiLl.setVisibility(View.GONE);
            } else {
                mYouhuiLl.setVisibility(View.VISIBLE);
            }
            totalprice -= youHui;
        } else {
            mYouhuiLl.setVisibility(View.GONE);
        }

        if (totalprice < 0) {
            totalprice = 0;
        }

        // The red packet is taken only for pay way 0, and only when the reduced amount reaches
        // min_amount.
        if (Global.position == 0) {
            if (hongbaoPrice > 0) {
                mHongBaoLl.setVisibility(View.VISIBLE);
                // min_amount is compared with the amount after the first-order and tier cuts, not
                // with the goods amount.
                if (totalprice >= min_amount) {
                    totalprice -= hongbaoPrice;
                    if (totalprice < 0) {
                        totalprice = 0;
                    }
                }
            }
        } else {
            mHongBaoLl.setVisibility(View.GONE);
        }

        // discount is what was taken off above. This is the figure passed on as "you_hui" to the
        // pay screen.
        discount = Global.totalprice - totalprice;

        // Pickup leaves out freight; packaging is added in both cases.
        if (isPickup) {
            totalprice = totalprice + Global.package_price;
        } else {
            totalprice = totalprice + Float.parseFloat(frightPrice) + Global.package_price;
        }

        // The float is printed as Java renders it, so 42 shows as "¥42.0".
        mPayPrice.setText("¥" + totalprice);
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Any failed call re-enables the order button so the user can submit again.
        mFirmOrder.setEnabled(true);
    }
}
