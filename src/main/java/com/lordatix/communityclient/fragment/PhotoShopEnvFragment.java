/*
 * Shows one photo category of a shop's album in a grid and opens a full-screen viewer on tap. The
 * shop id comes from the hosting GoodsDetailsActivity. Loading waits in lazyLoad until the view is
 * built and visible, and it happens once, after the first success.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家相册“环境”标签（相册类型 "1"）
 */
public class PhotoShopEnvFragment extends CustomerBaseFragment {

    /**
     * Sent as the album type; subclasses change it in their constructors.
     */
    protected String type = "1";
    private GoodsDetailsAdapter adapter;
    /**
     * Photo paths in grid order, passed whole to the viewer with the tapped position.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    private String shop_id;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_details, null);
        // The fragment must be hosted by GoodsDetailsActivity, or this cast throws.
        shop_id = ((GoodsDetailsActivity) getContext()).getId();
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setEmptyView(view.findViewById(R.id.iv_empty));
        adapter = new GoodsDetailsAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowPictureActivity.class);
                // The position is sent as a string extra.
                intent.putExtra("position", "" + position);
                intent.putStringArrayListExtra("photos", photoList);
                startActivity(intent);
            }
        });
        // The flag must be set before lazyLoad, which returns early without it.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Loads only when the fragment is visible, its view is built, and no load has succeeded
        // yet.
        if (!isVisible || mHasLoadedOnce || !isPrepared) {
            return;
        }
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("shop_id", shop_id);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", object.toString());
        ProgressHUD.showLoadingMessage(getContext(), "正在加载数据...", false);
        HttpUtil.post("client/shop/album/item", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        if (url.equals("client/shop/album/item")) {
            ProgressHUD.dismiss();
            if (apiResponse.error.equals("0")) {
                // Rebuilt in the same order as the adapter's items, so a grid position selects the
                // same photo in the viewer.
                photoList.clear();
                for (Data item : apiResponse.data.items) {
                    photoList.add(item.photo);
                }
                adapter.setDatas(apiResponse.data.items);
                adapter.notifyDataSetChanged();
                // Set only on success, so after an error response a later lazyLoad tries again.
                mHasLoadedOnce = true;
            } else {
                Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Hides the overlay that lazyLoad showed before the base class handles the failure.
        ProgressHUD.dismiss();
        super.onFailureOperation(url, msg, code);
    }
}
