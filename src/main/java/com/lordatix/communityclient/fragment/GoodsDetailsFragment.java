/*
 * Shows a shop's album as an image grid inside GoodsDetailsActivity and opens a full-screen
 * picture viewer at the tapped position. initView reads the shop id from the host activity, sets
 * up the grid, marks the fragment prepared and calls lazyLoad. lazyLoad posts the album request
 * only when the fragment is visible and prepared and has not loaded yet. The success callback
 * fills the adapter and the photo list that the click handler passes on, then sets mHasLoadedOnce
 * so later lazyLoad calls do nothing.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.CustomerBaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.GoodsDetailsActivity;
import com.lordatix.communityclient.activity.ShowPictureActivity;
import com.lordatix.communityclient.adapter.GoodsDetailsAdapter;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsFragment extends CustomerBaseFragment {

    private ImageView mEmptyView;
    private GridView gridView;
    private GoodsDetailsAdapter adapter;
    private List<Data> items = new ArrayList<>();
    private boolean isPrepared=false;
    private String shop_id;
    private boolean mHasLoadedOnce=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_details,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The context is cast straight to GoodsDetailsActivity, so any other host activity causes
        // a ClassCastException here.
        GoodsDetailsActivity act= (GoodsDetailsActivity) getContext();
        shop_id=act.getId();
        mEmptyView= (ImageView) view.findViewById(R.id.iv_empty);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // The empty image shows while the grid has no items, which includes during loading and
        // after a failure.
        gridView.setEmptyView(mEmptyView);
        adapter = new GoodsDetailsAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), ShowPictureActivity.class);
                // The position goes as a string, together with every photo value, so the viewer
                // can open at the tapped picture and page through the rest.
                intent.putExtra("position",""+position);
                intent.putStringArrayListExtra("photos",photoList);
                startActivity(intent);
            }
        });
        // Set before lazyLoad so its check can pass; if the fragment is not visible yet, this call
        // returns early and the request waits for a later lazyLoad call.
        isPrepared=true;
        lazyLoad();

    }

    public void requestData(String url,String shop_id,String type){
        RequestParams params=new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            // The only call shown passes type "0".
            object.put("shop_id",shop_id);
            object.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data=object.toString();
        params.addFormDataPart("data",data);
        // The loading dialog is dismissed in both the success and the failure callback.
        ProgressHUD.showLoadingMessage(getContext(), "正在加载数据...", false);
        HttpUtil.post(url,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/shop/album/item":
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")){

                    // items is replaced with the response list while photoList is appended to; the
                    // two stay aligned because a successful load sets mHasLoadedOnce and blocks
                    // any further request.
                    items=apiResponse.data.items;
                    for (int i=0;i<items.size();i++){

                        photoList.add(items.get(i).photo);
                    }
                    adapter.setDatas(items);
                    adapter.notifyDataSetChanged();
                    // Set only on success, so after a server error or a network failure the next
                    // lazyLoad call tries again.
                    mHasLoadedOnce=true;
                } else {
                    Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Photo values in grid order, shared between the success callback that fills them and the
     * click handler that sends them to the viewer.
     */
    ArrayList<String> photoList = new ArrayList<>();



    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        super.onFailureOperation(url, msg, code);
    }

    // Load only once, when the view is ready and the fragment is visible
    @Override
    protected void lazyLoad() {
        // isVisible is inherited from the base fragment; all three conditions must hold before any
        // request is sent.
        if (!isVisible||mHasLoadedOnce ||!isPrepared ) {
            return;
        }
        requestData("client/shop/album/item",shop_id,"0");
    }

}
