/*
 * Shows one mall category's products in a paged grid and records the user's picks in the shared
 * Global.found_* selection. initView resolves the category from the Intent and wires the adapter,
 * whose callback saves or clears the cached selection after each change. It then loads page 1.
 * Pull-down reloads from page 1 and pull-up asks for the next page. Each reply fills items, giving
 * every product the count already recorded for it in Global.found_maps. onPause sets Global.Tag so
 * the mall screen reloads its counts.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.GoodsAdapter;
import com.lordatix.communityclient.model.FoundGoods;
import com.lordatix.communityclient.model.FoundNumberCache;
import com.lordatix.communityclient.model.PointItems;
import com.lordatix.communityclient.model.PointResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One mall category's products ("position" = MallActivity grid index; the grid lists the same
 * categories as Global.cate after its leading "全部分类"). Picks go into the shared Global.found_*
 * selection, saved like MallActivity saves it.
 */
public class FoundActivity extends BaseActivity {
    PullToRefreshGridView gridView;
    GoodsAdapter adapter;
    List<PointItems> items = new ArrayList<>();
    String cate_id;
    /**
     * Page to request next. Pull-down resets it to 1 and pull-up raises it by one; a page 1 reply
     * replaces the list instead of appending to it.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        initView();
    }

    @Override
    protected void initView() {
        // The grid index is shifted by one: position 0 reads Global.cate.get(1) and position 2
        // reads get(3). A missing extra also gives position 0.
        PointItems cate = Global.cate.get(getIntent().getIntExtra("position", 0) + 1);
        cate_id = cate.cate_id;
        ((TextView) findViewById(R.id.title_name)).setText(cate.title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = (PullToRefreshGridView) findViewById(R.id.found_gv);
        adapter = new GoodsAdapter(this, new GoodsAdapter.OnGoodsListener() {
            @Override
            public void orderTips(ImageView ball, int[] startLocation) {
                String key = "found_number";
                // A non-zero count means a selection exists, and a FoundGoods snapshot of the
                // shared map, count, price and points is written under "found_number". At zero any
                // cached copy is removed, so no emptied selection stays saved.
                if (Global.found_number != 0) {
                    FoundGoods foundGoods = new FoundGoods();
                    foundGoods.maps = Global.found_maps;
                    foundGoods.number = Global.found_number;
                    foundGoods.totalprice = Global.found_totalprice;
                    foundGoods.jifen = Global.found_jifen;
                    FoundNumberCache.getInstance().saveAccount(foundGoods, key);
                } else if (FoundNumberCache.getInstance().isExist(key)) {
                    FoundNumberCache.getInstance().clearAccount(key);
                }
            }
        });
        // The adapter holds this same list object, so later clear and add calls on items appear
        // after notifyDataSetChanged without calling setItems again.
        adapter.setItems(items);
        gridView.setAdapter(adapter);
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageNum = 1;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                pageNum++;
                request();
            }
        });
        // The HUD is shown only for this first load. Pull refreshes use the grid's own indicator,
        // and both reply handlers dismiss the HUD and the indicator.
        ProgressHUD.showLoadingMessage(this, "正在加载数据...", false);
        request();
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("page", "" + pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.postPoint("client/mall/product/index", params, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MallActivity reloads its products (and their picked counts) when it resumes on "back".
        Global.Tag = "back";
    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
        ProgressHUD.dismiss();
        gridView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            if (pageNum == 1) {
                items.clear();
            }
            for (PointItems product : apiResponse.data.items) {
                // A product not yet in Global.found_maps gets an entry of 0, so the map grows to
                // hold every product shown. A product picked earlier keeps its count; for example,
                // 2 picked before shows as 2 again.
                Integer number = Global.found_maps.get(product.product_id);
                if (number == null) {
                    number = 0;
                    Global.found_maps.put(product.product_id, number);
                }
                product.number = number;
                items.add(product);
            }
            adapter.notifyDataSetChanged();
        } else {
            Utils.tipDialog(this, apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // On failure the handler only stops the HUD and the pull indicator; items is left as it
        // was.
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        gridView.onRefreshComplete();
    }
}
