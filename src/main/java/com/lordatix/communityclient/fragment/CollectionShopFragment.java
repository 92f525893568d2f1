/*
 * Lists the member's collected shops, a page at a time, in a pull-to-refresh list. The collection
 * type, row adapter and tap action are hooks that subclasses override, while paging and requests
 * stay here. A request goes out each time the view is created, and pulls reload page 1 or fetch
 * the next page.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordatix.communityclient.BaseAdp;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ShopDetailsActivity;
import com.lordatix.communityclient.adapter.SearchAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：商家（收藏类型 1），点击进入商家详情
 */
public class CollectionShopFragment extends BaseFragment {

    /**
     * Sent with every request; subclasses change it in their constructors.
     */
    protected String type = "1";
    /**
     * Created through createAdapter, so its row layout depends on the subclass.
     */
    protected BaseAdp adapter;
    private PullToRefreshListView listView;
    private int pageNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView.setEmptyView(view.findViewById(R.id.iv_empty));
        // Calls the overridable hook, which the subclass uses to supply its own row adapter.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's own adapter is used so position maps correctly even when header rows
                // are counted.
                open((Data) parent.getAdapter().getItem(position));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                request();
            }
        });
        // Loads on every view creation, without a loading overlay.
        request();
        return view;
    }

    protected BaseAdp createAdapter() {
        return new SearchAdapter(getActivity());
    }

    protected void open(Data item) {
        Intent intent = new Intent(getActivity(), ShopDetailsActivity.class);
        intent.putExtra("shop_id", item.shop_id);
        intent.putExtra("title", item.title);
        startActivity(intent);
    }

    private void request() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            // The page goes out as a JSON number, along with the collection type.
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/member/collect/items", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        listView.onRefreshComplete();
        if (apiResponse.error.equals("0")) {
            // Page 1 replaces the rows and later pages append.
            if (pageNum == 1) {
                adapter.setDatas(apiResponse.data.items);
            } else {
                adapter.appendDatas(apiResponse.data.items);
            }
            // Fewer items than Global.PAGESIZE means nothing is left, so pull-up is turned off.
            listView.setMode(apiResponse.data.items.size() < Global.PAGESIZE ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
        } else {
            Utils.tipDialog(getActivity(), apiResponse.message);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        listView.onRefreshComplete();
        // Ends the pull animation and shows the failure message as a toast.
        ToastUtil.show(getActivity(), msg);
    }
}
