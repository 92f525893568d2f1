/*
 * Turns the current mall selection into an order. initView shows the picked count, total price and
 * points from Global.found_*. The address row opens AddressActivity for a result, whose addr_id
 * and text fill the form. The submit button posts that address and the picked products. On a
 * successful reply the shared selection and its cached copy are emptied, and the pay screen opens
 * with the new order's id, time and total.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.FoundNumberCache;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a mall order from the Global.found_* selection and an address picked in
 * AddressActivity, then opens FoundOrderPayActivity for it.
 */
public class FoundCommitOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that lets onActivityResult pick out the address result from any other result.
     */
    private static final int REQUEST_ADDRESS_CODE = 180;
    TextView mContactTv, mAddressTv;
    /**
     * Set only in onActivityResult; submitting is refused while it is still empty.
     */
    String addr_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_commit_order);
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("提交订单");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.commit_address_ll).setOnClickListener(this);
        findViewById(R.id.commit_order_btn).setOnClickListener(this);
        mContactTv = (TextView) findViewById(R.id.commit_contact_tv);
        mAddressTv = (TextView) findViewById(R.id.commit_address_tv);
        ((TextView) findViewById(R.id.commit_number_tv)).setText("共" + Global.found_number + "件商品");
        ((TextView) findViewById(R.id.commit_price_tv)).setText("合计：" + getString(R.string.¥) + Utils.setFormat("#.##", "" + Global.found_totalprice));
        ((TextView) findViewById(R.id.commit_jifen_tv)).setText(Utils.setFormat("#", "" + Global.found_jifen) + getString(R.string.积分));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.commit_address_ll:
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("type", "order");
                // The chosen address comes back in onActivityResult under the "address" extra.
                startActivityForResult(intent, REQUEST_ADDRESS_CODE);
                break;
            case R.id.commit_order_btn:
                if (Utils.isEmpty(addr_id)) {
                    Toast.makeText(this, "请先选择地址!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // product_id:number for every picked product, comma separated.
                StringBuilder products = new StringBuilder();
                // Entries with a count of 0, such as those FoundActivity adds for every product it
                // shows, are skipped. With counts a=2, b=0, c=1 the string is "a:2,c:1", in the
                // map's iteration order.
                for (Map.Entry<String, Integer> e : Global.found_maps.entrySet()) {
                    if (e.getValue() > 0) {
                        products.append(products.length() == 0 ? "" : ",").append(e.getKey()).append(':').append(e.getValue());
                    }
                }
                RequestParams params = new RequestParams(this);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("addr_id", addr_id);
                    obj.put("products", products.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.addFormDataPart("data", obj.toString());
                ProgressHUD.showLoadingMessage(this, "请稍等...", false);
                HttpUtil.postPoint("client/mall/order/create", params, this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous address and addr_id in place. The extra is read
        // only for RESULT_OK with the matching request code.
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == Activity.RESULT_OK) {
            Data address = (Data) data.getSerializableExtra("address");
            addr_id = address.addr_id;
            // Contact and mobile are joined by two spaces, while addr and house are joined with no
            // separator.
            mContactTv.setText(address.contact + "  " + address.mobile);
            mAddressTv.setText(address.addr + address.house);
        }
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        ProgressHUD.dismiss();
        if (apiResponse.error.equals("0")) {
            // The order is read before the globals are reset, and its fields are then copied into
            // the pay screen's Intent.
            PointItems order = apiResponse.data.order;
            // The selection became the order, so it is emptied here and in its saved copy.
            Global.found_maps.clear();
            Global.found_number = 0;
            Global.found_totalprice = 0;
            Global.found_jifen = 0;
            if (FoundNumberCache.getInstance().isExist("found_number")) {
                FoundNumberCache.getInstance().clearAccount("found_number");
            }
            // "back": the mall reloads its (now zero) counts when it shows again, by the back key
            // too. Not "order": the pay screen's back then leads to the mall, not to an order list.
            Global.Tag = "back";
            Intent intent = new Intent(this, FoundOrderPayActivity.class);
            intent.putExtra("order_id", order.order_id);
            intent.putExtra("dateline", order.dateline);
            intent.putExtra("totalprice", order.total_price);
            startActivity(intent);
            // finish takes this form off the back stack, so leaving the pay screen does not lead
            // back to a form for an order that already exists.
            finish();
        } else {
            // On error the selection and address are kept, so the user can submit again.
            Utils.tipDialog(this, apiResponse.message);
        }
    }
}
