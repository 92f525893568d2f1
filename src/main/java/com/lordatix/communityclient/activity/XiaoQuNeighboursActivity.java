/*
 * Shows neighbourhood posts page by page in a pull-to-refresh list and opens two publishing
 * screens. pageNum and isRefresh track which page is requested and whether the reply replaces or
 * extends items. RequestData posts the page number, and the two callbacks then reconcile the list,
 * the page counter and the pull modes. A reply shorter than Global.PAGESIZE turns off pull-up
 * until a pull-down resets to page 1.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.XiaoQuNeighboursAdapter;
import com.lordatix.communityclient.dialog.CommonPhotoDialog;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuNeighboursActivity extends BaseActivity implements View.OnClickListener{
    private TextView title_name;
    private ImageView title_back, xiaoqu_issue;
    private PullToRefreshListView xiaoqu_neighbours_lv;
    private XiaoQuNeighboursAdapter adapter;
    /**
     * Posts collected across pages; the whole list is handed to the adapter after each successful
     * load.
     */
    private List<Data> items = new ArrayList<>();
    /**
     * Page last requested, counted from 1.
     */
    int pageNum = 1;
    int itemCount;
    /**
     * True means the next reply replaces items, false means it is appended; each pull handler sets
     * it right before its request.
     */
    boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoqu_neighbours);
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        xiaoqu_neighbours_lv = (PullToRefreshListView) findViewById(R.id.xiaoqu_neighbours_lv);
        xiaoqu_issue = (ImageView)findViewById(R.id.xiaoqu_issue);
        xiaoqu_issue.setVisibility(View.VISIBLE);
        adapter = new XiaoQuNeighboursAdapter(this);
        xiaoqu_neighbours_lv.setAdapter(adapter);
        title_name.setText("社区邻里");
        xiaoqu_issue.setOnClickListener(this);
        title_back.setOnClickListener(this);
        // OnRefreshListener2 gives separate handlers for pull-down (reload from page 1) and
        // pull-up (next page).
        xiaoqu_neighbours_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the last-updated label.
                String label = DateUtils.formatDateTime(XiaoQuNeighboursActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                isRefresh = true;
                // Restores pull-up, which a short page may have switched off.
                xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.BOTH);
                RequestData(pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and put back when the load fails, so the
                // next pull asks for it again.
                pageNum++;
                isRefresh = false;
                RequestData(pageNum);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
            finish();
                break;
            case R.id.xiaoqu_issue:
                // The dialog's camera and album buttons are reused here to open the neighbour-post
                // and second-hand screens.
                CommonDialog("发布邻里圈","发布二手");
                break;
        }
    }

    private void RequestData(int page) {
        ProgressHUD.showLoadingMessage(this, "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        Log.e("11111111","3");
        try {
            // Only the page number is sent, as {"page": n} in the "data" form part.
            object.put("page", page);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/tieba/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        Log.e("11111111","1");
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/tieba/items":
                if (apiResponse.error.equals("0")) {
                    itemCount = apiResponse.data.items.size();
                    if (isRefresh) {
                        items.clear();
                    }
                    for (int i = 0; i < itemCount; i++) {
                        items.add(apiResponse.data.items.get(i));
                    }
                    // A page shorter than Global.PAGESIZE is taken as the last: if the size were
                    // 10 and 7 arrived, pull-up is switched off and a toast says there is no more.
                    // A final page of exactly full size keeps pull-up on, and the next pull
                    // returns fewer items and switches it off.
                    if (itemCount != Global.PAGESIZE) {
                        xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        ToastUtil.show(this, "没有更多数据啦");
                    } else {
                        xiaoqu_neighbours_lv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    adapter.setDatas(items);
                    adapter.notifyDataSetChanged();

                    xiaoqu_neighbours_lv.onRefreshComplete();
                } else {
                    // A rejected pull-up gives its page back; a rejected refresh keeps page 1.
                    if (!isRefresh) {
                        pageNum--;
                    }
                    xiaoqu_neighbours_lv.onRefreshComplete();
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // The refresh spinner must be ended on failure too, or the list stays stuck in its
        // refreshing state; a failed pull-up puts its page back.
        if (!isRefresh) {
            pageNum--;
        }
        xiaoqu_neighbours_lv.onRefreshComplete();
        ProgressHUD.dismiss();
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load too: it loads the first page (a new post shows at the top on return),
        // replacing the list, so a pull-up never races a second first-page load.
        pageNum = 1;
        isRefresh = true;
        RequestData(pageNum);
    }
    /**
     * Opens the same full-width three-button dialog as the photo chooser, but its two choices
     * start IssueLinliActivity or IssueSecondhandActivity, and cancel only closes it.
     */
    private void CommonDialog(String linli, String ershou) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(linli, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiaoQuNeighboursActivity.this, IssueLinliActivity.class);
                startActivity(i);
            }
        });
        photoDialog.setAlbumButton(ershou, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(XiaoQuNeighboursActivity.this,IssueSecondhandActivity.class);
                startActivity(i);
            }
        });
        photoDialog.setCancleButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        photoDialog.getWindow().setAttributes(lp);

    }
}
