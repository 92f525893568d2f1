/*
 * Builds a community home screen: a grid of eight service shortcuts, two advert images, a banner
 * carousel and a list of shops. Only RequestIndex loads data, posting to "client/xiaoqu/index"; it
 * runs on pull-down and in onResume when Global.isChoose is set, since initView itself requests
 * nothing. onSuccesOperation stores the community's phone and id in Global and rebuilds the shop
 * list, adverts and carousel, while an error reply sends the user to ChooseXiaoquActivity. Clicks
 * on the title, adverts, grid cells and banners each start another activity; adverts and banners
 * do so only for links starting with "http".
 */
package com.lordatix.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ChooseXiaoquActivity;
import com.lordatix.communityclient.activity.ConvenienceServeActivity;
import com.lordatix.communityclient.activity.RunActivity;
import com.lordatix.communityclient.activity.WaimaiListActivity;
import com.lordatix.communityclient.activity.WebActivity;
import com.lordatix.communityclient.activity.XiaoQuComplainActivity;
import com.lordatix.communityclient.activity.XiaoQuNeighboursActivity;
import com.lordatix.communityclient.activity.XiaoQuNotifyActivity;
import com.lordatix.communityclient.activity.XiaoQuPaymentActivity;
import com.lordatix.communityclient.adapter.NavGridAdapter;
import com.lordatix.communityclient.adapter.XiaoQuHomeShopAdapter;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.model.advs;
import com.lordatix.communityclient.model.bannerslist;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.CycleViewPager;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.utils.ViewFactory;
import com.lordatix.communityclient.widget.ListViewForScrollView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title and both adverts and as the grid's item listener,
 * so onClick branches on view id and onItemClick on position.
 */
public class XiaoQuHomeFragment extends BaseFragment  implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gview;
    private List<String> nav_list_title;
    private NavGridAdapter navadapter;
    /**
     * Icons in grid order; index i pairs with nav_list_title entry i and with case i in
     * onItemClick, so all three must change together.
     */
    private int[] nav_list_img = {R.mipmap.xiaoqu_nav_one,R.mipmap.xiaoqu_nav_two
            ,R.mipmap.xiaoqu_nav_three,R.mipmap.xiaoqu_nav_four,R.mipmap.xiaoqu_nav_five
            ,R.mipmap.xiaoqu_nav_six,R.mipmap.xiaoqu_nav_seven,R.mipmap.xiaoqu_nav_eight
    };
    /**
     * Null until the first successful reply; onClick reads indexes 0 and 1, and onSuccesOperation
     * makes each advert clickable only when the array has that many entries.
     */
    private advs[] Advs_list;
    private ImageView adv_one,adv_two;
    private TextView title_name;
    private CycleViewPager cycleViewPager;
    private List<Data> items;
    private ListViewForScrollView shop_items_lv;
    private XiaoQuHomeShopAdapter xiaoquhomeadapter;
    /**
     * Kept from the last reply that had banners; banner clicks index into it after undoing the
     * carousel's leading copy.
     */
    private List<bannerslist> Bannerslist;
    private PullToRefreshScrollView xiaoqu_home_scrollview;
    private LinearLayout cyc_ly;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.activity_xiaoqu_home_page,null);
        initView(view);
        return view;
    }

    /**
     * Adverts start unclickable and the grid's titles and icons are fixed here; everything
     * server-driven is filled later by onSuccesOperation.
     */
    private void initView(View view) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, used to size the carousel container.
        int width = wm.getDefaultDisplay().getWidth();

        // Found through the hosting activity's framework fragment manager rather than this
        // fragment's child manager; onSuccesOperation and the banner listener both use it.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.xiaoqu_home_cycle_viewpager);

        gview = (GridView)view.findViewById(R.id.gview);
        adv_one = (ImageView)view.findViewById(R.id.adv_one);
        adv_two = (ImageView)view.findViewById(R.id.adv_two);

        shop_items_lv = (ListViewForScrollView)view.findViewById(R.id.shop_items_lv);
        title_name = (TextView)view.findViewById(R.id.title_name);
        xiaoqu_home_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.xiaoqu_home_scrollview);
        cyc_ly = (LinearLayout)view.findViewById(R.id.cyc_ly);

        cyc_ly = (LinearLayout)view.findViewById(R.id.cyc_ly);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) cyc_ly.getLayoutParams(); //取控件当前的布局参数

        // The carousel box is full width with a height of 0.375 times that width, e.g. 1080 px
        // wide gives 405 px high. The params object is changed in place while the view is not yet
        // attached, so the first layout pass picks the sizes up.
        linearParams.width=width;
        linearParams.height = (int) (width*0.375);

        title_name.setOnClickListener(this);
        adv_one.setOnClickListener(this);
        adv_two.setOnClickListener(this);
        // Unclickable until a reply brings adverts for them.
        adv_one.setClickable(false);
        adv_two.setClickable(false);
        gview.setOnItemClickListener(this);

        nav_list_title = new ArrayList<>();
        nav_list_title.add("通知");
        nav_list_title.add("缴费");
        nav_list_title.add("报修");
        nav_list_title.add("投诉");
        nav_list_title.add("便民");
        nav_list_title.add("跑腿");
        nav_list_title.add("商家");
        nav_list_title.add("邻里");

        navadapter = new NavGridAdapter(getActivity(),nav_list_img,nav_list_title);
        gview.setAdapter(navadapter);
        navadapter.notifyDataSetChanged();

        // Only pull-down is allowed, so the pull-up handler's label changes never run.
        xiaoqu_home_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        xiaoqu_home_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                refreshView.setPullLabel("下拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                // Reloads with the current Global.yezhuID; the labels above are set again on every
                // pull.
                RequestIndex(Global.yezhuID);
                Log.e("2222222222","success"+Global.yezhuID);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
            }
        });
    }
    /**
     * Sends {"yezhu_id": n} in the form field "data"; with no home chosen yet (no decimal integer
     * string) it sends {} and the server's refusal sends the user to choose one.
     */
    private void RequestIndex(String yezhu_id) {
        // The dialog is shown on each call and dismissed in both onSuccesOperation and
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(this.getActivity(), "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id", Integer.parseInt(yezhu_id));

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        String data = object.toString();

        params.addFormDataPart("data", data);
        // The reply comes back to onSuccesOperation or onFailureOperation with this same url.
        HttpUtil.post("client/xiaoqu/index", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // Called for every reply, including those started from onResume when no pull is in
        // progress.
        xiaoqu_home_scrollview.onRefreshComplete();
        switch (url){
            case "client/xiaoqu/index":
                if (apiResponse.error.equals("0")){
                    // Overwritten by every successful reply, so these Global fields follow the
                    // community loaded last.
                    Global.wuyephone=apiResponse.data.xiaoqu.phone;
                    Global.xiaoQuID=apiResponse.data.xiaoqu.xiaoqu_id;
                    items = apiResponse.data.items;
                    // A new adapter replaces the shop list on each reply instead of updating the
                    // old one.
                    xiaoquhomeadapter = new XiaoQuHomeShopAdapter(getActivity(),items);
                    shop_items_lv.setAdapter(xiaoquhomeadapter);

                    Advs_list = apiResponse.data.adv_list;
                    // With no adverts both images are cleared and both clicks disabled; one advert
                    // fills adv_one only; two or more fill both, so with three adverts the third
                    // is never shown.
                    if (Advs_list.length!=0){
                        if (Advs_list.length==1){
                            Utils.displayImage(Api.IMAGE_ADDRESS+Advs_list[0].thumb, adv_one);
                            Utils.displayImage("",adv_two);
                            adv_one.setClickable(true);
                            adv_two.setClickable(false);
                        }else {
                            Utils.displayImage(Api.IMAGE_ADDRESS + Advs_list[0].thumb, adv_one);
                            Utils.displayImage(Api.IMAGE_ADDRESS + Advs_list[1].thumb, adv_two);
                            adv_one.setClickable(true);
                            adv_two.setClickable(true);
                        }
                    }else {
                        Utils.displayImage("",adv_one);
                        Utils.displayImage("",adv_two);
                        adv_one.setClickable(false);
                        adv_two.setClickable(false);
                    }
                    // Rebuilt from every reply, as each community has its own banners. The page
                    // list gets one extra view at each end, a copy of the last banner before the
                    // first and the first after the last; e.g. banners A,B,C give C,A,B,C,A; no
                    // banners give no pages.
                    if (!apiResponse.data.banner_list.isEmpty()) {
                        // Each banner photo path is prefixed with Api.IMAGE_ADDRESS; the string
                        // list keeps the banners' order, while views gains the two wrap-around
                        // copies.
                        Bannerslist = apiResponse.data.banner_list;
                        ArrayList<String> photo = new ArrayList<String>();
                        for (int i = 0; i < Bannerslist.size(); i++) {
                            photo.add(Api.IMAGE_ADDRESS+Bannerslist.get(i).photo);
                        }
                        List<ImageView> views = new ArrayList<ImageView>();
                        views.add(ViewFactory.getImageView(getActivity(),photo.get(photo.size() - 1)));

                        for (int i = 0; i < photo.size(); i++) {
                            views.add(ViewFactory.getImageView(getContext(),photo.get(i)));
                        }
                        views.add(ViewFactory.getImageView(getContext(),photo.get(0)));
                        // Cycling must be on for onImageClick to act, and with it on the listener
                        // subtracts 1 for the leading copy.
                        cycleViewPager.setCycle(true);
                        cycleViewPager.setData(views, photo,mAdCycleViewListener);
                        cycleViewPager.setWheel(true);
                        cycleViewPager.setTime(2000);
                        cycleViewPager.setIndicatorCenter();
                    } else {
                        // An empty banner list clears the carousel pages, but Bannerslist keeps
                        // the previous reply's banners.
                        cycleViewPager.setData(new ArrayList<ImageView>(), new ArrayList<String>(), mAdCycleViewListener);
                    }
                }else{
                    ToastUtil.show(getActivity(), apiResponse.message);
                    // On an error response the user is sent to pick a community after 1.5 s, unless
                    // this screen was left meanwhile; this runs on the Timer thread, not the main
                    // thread.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Context context = getActivity();
                            if (context == null) {
                                return;
                            }
                            Intent tochoose = new Intent(context, ChooseXiaoquActivity.class);
                            context.startActivity(tochoose);
                            Global.isXiaoQuWrong=true;
                        }
                    },1500);
                }
                    break;
        }

    }
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        xiaoqu_home_scrollview.onRefreshComplete();
        ToastUtil.show(getActivity(), "哎呀  服务器好像出了点问题。。");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_name:{
                Intent intent = new Intent();
                intent.setClass(getActivity(),ChooseXiaoquActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.adv_one:
                // Reached only while adv_one is clickable, which onSuccesOperation allows only
                // when at least one advert arrived; adv_two likewise needs two.
                if (Advs_list[0].link.startsWith("http")) {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", Advs_list[0].link);
                    i.putExtra("title", Advs_list[0].title);
                    startActivity(i);
                }
                break;
            case R.id.adv_two:
                if (Advs_list[1].link.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", Advs_list[1].link);
                    intent.putExtra("title", Advs_list[1].title);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Global.isChoose) {
            RequestIndex(Global.yezhuID);
            title_name.setText(Global.xiaoQuName);
            Global.isChoose = false;
            Global.isUse = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent i = new Intent();
        switch (position) {
            case 0: //通知
                i.setClass(getActivity(), XiaoQuNotifyActivity.class);
                startActivity(i);
                break;
            case 1: //缴费
                i.setClass(getActivity(), XiaoQuPaymentActivity.class);
                startActivity(i);
                break;
            case 2: //报修
                i.setClass(getActivity(), XiaoQuComplainActivity.class);
                i.putExtra("type", "2");
                startActivity(i);
                break;
            case 3: //投诉
                i.setClass(getActivity(), XiaoQuComplainActivity.class);
                i.putExtra("type", "1");
                startActivity(i);
                break;

            case 4: //便民
                i.setClass(getActivity(), ConvenienceServeActivity.class);
                startActivity(i);
                break;
            case 5: //跑腿
                i.setClass(getActivity(), RunActivity.class);
                startActivity(i);
                break;

            case 6: //商家
                i.setClass(getActivity(),WaimaiListActivity.class);
                startActivity(i);
                break;

            case 7: //邻里
                i.setClass(getActivity(), XiaoQuNeighboursActivity.class);
                startActivity(i);
                break;

            default:
                break;
        }
    }

    /**
     * With cycling on, position counts the leading copy, so it is reduced by 1; e.g. with banners
     * A,B,C, page 1 shows A and maps to Bannerslist index 0. A click opens WebActivity only for a
     * non-empty url starting with "http", and with cycling off clicks do nothing.
     */
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                if (!TextUtils.isEmpty(Bannerslist.get(position).url)&&Bannerslist.get(position).url.startsWith("http")) {
                    Intent intent = new Intent(getActivity(),WebActivity.class);
                    intent.putExtra("url",Bannerslist.get(position).url);
                    intent.putExtra("title",Bannerslist.get(position).title);
                    startActivity(intent);
                }
            }

        }

        @Override
        public void onPageChange(int postion) {

        }
    };
}
