/*
 * Displays a grid of service entries and sends a tap either to a built-in screen or to a web page.
 * setFunction supplies the entries and also stores them in Global. initView then builds the
 * adapter and, from each entry's cate_link, a native flag (links starting with "ijh:") and a tag
 * and category id in matching lists. A tap on a native entry matches its tag prefix against a
 * fixed set to choose an activity, and any other entry opens WebActivity with its link and name.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.GrouponActivity;
import com.lordatix.communityclient.activity.HouseActivity;
import com.lordatix.communityclient.activity.MallActivity;
import com.lordatix.communityclient.activity.MarketListActivity;
import com.lordatix.communityclient.activity.MerchantActivity;
import com.lordatix.communityclient.activity.RepairActivity;
import com.lordatix.communityclient.activity.RunActivity;
import com.lordatix.communityclient.activity.WaimaiListActivity;
import com.lordatix.communityclient.activity.WebActivity;
import com.lordatix.communityclient.adapter.TitleGridAdapter;
import com.lordatix.communityclient.model.Services;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragment extends BaseFragment {

    private GridView mFunctionGv;
    private TitleGridAdapter titleAdapter;

    private boolean nativeFlag;

    /**
     * Must be called before the view is created: the adapter, isNative, tags and cates are all
     * built from function only once, in initView.
     */
    public void setFunction(List<Services> function) {
        this.function = function;
        Global.function_fragment = function;

    }

    private List<Services> function = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function, null);
          initView(view);
        return view;
    }

    private void initView(View view) {
        mFunctionGv = (GridView) view.findViewById(R.id.function_gridview);
        titleAdapter = new TitleGridAdapter(getActivity(),function);
        mFunctionGv.setAdapter(titleAdapter);
        // Both derived lists are indexed by grid position, so they have to exist before the click
        // listener can run.
        isNative();
        getTips();
        mFunctionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isNative, tags, cates and function all share one index per grid cell.
                if(isNative[position]) {
                    GoIntent(position);
                }else {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", function.get(position).cate_link);
                    i.putExtra("title", function.get(position).cate_name);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Every request failure only shows a network error dialog and does not call the base
        // implementation.
        Utils.tipDialog(getActivity(),"网络异常请检查网网络");
    }

    private void GoIntent(int position) {
        Intent i = new Intent();
        // Tags are tested by prefix in this order, so a tag such as "waimai/list" takes the waimai
        // branch; a tag that matches none of the prefixes starts nothing.
        if (tags.get(position).startsWith("shangchao")){
            i.setClass(getActivity(), MarketListActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("waimai")){
            i.setClass(getActivity(), WaimaiListActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("shop")){
            i.setClass(getActivity(), MerchantActivity.class);
            // Only the shop branch passes data, through Global.cate_id and Global.title instead of
            // intent extras; cate_id is "-1" when the link had no query.
            Global.cate_id=cates.get(position);
            Global.title=function.get(position).cate_name;
            startActivity(i);
        }else if (tags.get(position).startsWith("house")){
            i.setClass(getActivity(), HouseActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("weixiu")){
            i.setClass(getActivity(), RepairActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("paotui")){
            i.setClass(getActivity(), RunActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("tuan")){
            i.setClass(getActivity(), GrouponActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("mall")){
            i.setClass(getActivity(), MallActivity.class);
            startActivity(i);
        }else if (tags.get(position).startsWith("maidan")){
        }
    }

    boolean[] isNative;

    public void isNative(){
        isNative = new boolean[function.size()];
        for (int i = 0; i < function.size(); i++) {
            // The "ijh:" check is case-sensitive; every other link is treated as a web page.
            if (function.get(i).cate_link.startsWith("ijh:")){
                isNative[i]=true;
            }else{
                isNative[i]=false;
            }
        }
    }

    List<String> tags=new ArrayList<>();
    List<String> cates=new ArrayList<>();

    // Splits each link of the form "scheme://tag?key=cate" into its tag and category id
    public void getTips(){
        tags.clear();
        cates.clear();
        for (int i = 0; i < function.size(); i++) {
            String[] split = function.get(i).cate_link.split("//");
            // "[?]" is a regex that matches a literal question mark.
            String[] tagAndQuery = split[1].split("[?]");
            if (tagAndQuery.length==1){
                tags.add(tagAndQuery[0]);
                // "-1" marks a link with no query, and an empty string marks a query without a
                // value, e.g. "shop?cate_id=", because split drops the trailing empty piece.
                cates.add("-1");
            }else {
                tags.add(tagAndQuery[0]);
                String cate;
                if (tagAndQuery[1].split("[=]").length==1){
                    cate="";
                }else {
                    cate=tagAndQuery[1].split("[=]")[1];
                }
                cates.add(cate);
            }
        }
    }
}
