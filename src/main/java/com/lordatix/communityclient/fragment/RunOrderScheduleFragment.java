/*
 * Shows the progress of one errand order inside RunOrderDetailsActivity: it takes the order id
 * from that host activity, posts it to the order-log endpoint, and fills the status header, the
 * action button and the log list from the reply. Every request puts its parameters as JSON text in
 * one form field named data. Each is sent through HttpUtil with this fragment as the callback, so
 * every reply comes back to onSuccesOperation or onFailureOperation, which branch on the endpoint
 * path. The last loaded DataLog is kept in a field and read later by the button and bottom-bar
 * click handlers. The fragment is on the EventBus from onCreate to onDestroy, and a refresh event
 * reloads the log, including the one it posts itself after a cancel or confirm.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.CustomerBaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.ComplainPeopleActivity;
import com.lordatix.communityclient.activity.EvaluationPeopleActivity;
import com.lordatix.communityclient.activity.LookEvalutaionPeopleActivity;
import com.lordatix.communityclient.activity.OrderPayActivity;
import com.lordatix.communityclient.activity.RunOrderDetailsActivity;
import com.lordatix.communityclient.adapter.OrderScheduleAdapter;
import com.lordatix.communityclient.model.DataLog;
import com.lordatix.communityclient.model.Logs;
import com.lordatix.communityclient.model.RefreshEvent;
import com.lordatix.communityclient.model.Staff;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.NoScrollListView;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑腿订单进度
 *
 */

public class RunOrderScheduleFragment extends CustomerBaseFragment implements View.OnClickListener{
    NoScrollListView mListView;
    /**
     * Replaced as a whole by the list in each successful log reply and then handed to the adapter,
     * so it starts empty and is never appended to.
     */
    private List<Logs> logs = new ArrayList<>();
    /**
     * Stays null until the first successful log reply. The click listeners created in
     * onSuccesOperation and the bottom-bar handler in onClick read it when clicked, so they see
     * the latest reply rather than the one current when they were set.
     */
    DataLog dataLog;
    OrderScheduleAdapter scheduleAdapter;
    private RelativeLayout mRootRl;
    private TextView mOrderStatusTv;
    private TextView mOrderTimeTv;
    private TextView mOrderTipTv;
    private TextView mCancelOrderTv;
    private TextView mCommonBtn;
    private PullToRefreshScrollView scrollView;
    /**
     * Read from the host activity in onCreateView before initView runs, because initView ends with
     * lazyLoad, which may send it straight away.
     */
    private String order_id;
    private LinearLayout mComplainLl;
    private LinearLayout mReminderLl;

    /**
     * Set at the end of initView once every view is bound, so lazyLoad never starts a request
     * before the views it fills exist.
     */
    private boolean isPrepared = false;
    /**
     * Set only after a log reply with error "0". A failed first load leaves it false, so a later
     * lazyLoad call tries again.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_schedule,null);
        // The cast means only RunOrderDetailsActivity can host this fragment; any other host
        // throws ClassCastException here.
        RunOrderDetailsActivity act = (RunOrderDetailsActivity)getContext();
        order_id = act.getId();
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRootRl = (RelativeLayout)view.findViewById(R.id.rl_root_market);
        mOrderStatusTv = (TextView)view.findViewById(R.id.details_schedule_status);
        mOrderTimeTv = (TextView)view.findViewById(R.id.details_schedule_time);
        mOrderTipTv = (TextView)view.findViewById(R.id.details_schedule_tip);
        mCommonBtn = (TextView)view.findViewById(R.id.tv_common_btn);
        mCancelOrderTv = (TextView)view.findViewById(R.id.run_details_exit_order);


        mComplainLl = (LinearLayout)view.findViewById(R.id.schedule_bottom_complain);
        mComplainLl.setOnClickListener(this);
        mReminderLl = (LinearLayout)view.findViewById(R.id.schedule_bottom_reminder);
        mReminderLl.setOnClickListener(this);

        scrollView = (PullToRefreshScrollView)view.findViewById(R.id.schedule_scrollView);
        // Only pull-down is enabled, so the pull-up callback below is left empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passing false skips the loading HUD, since the pull header already shows
                // progress.
                request("client/member/order/log",false);

                // The task does no background work, so its onPostExecute closes the pull header
                // right after this callback returns instead of waiting for the log reply.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        mListView = (NoScrollListView)view.findViewById(R.id.order_schedule_listview);
        scheduleAdapter = new OrderScheduleAdapter(getContext());
        mListView.setAdapter(scheduleAdapter);

        isPrepared = true;
        lazyLoad();
    }


    /**
     * Asks for the log of the current order_id. isFirst only decides whether the blocking loading
     * HUD is shown; the log case of onSuccesOperation, or onFailureOperation, dismisses it.
     */
    public void request(String url,boolean isFirst) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // If order_id is null, JSONObject.put removes the key and the body becomes an empty
            // JSON object.
            object.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();

        // The server gets one form field, data, holding the JSON text, e.g. {"order_id":"123"}.
        params.addFormDataPart("data",data);


        if (isFirst) {
            ProgressHUD.showLoadingMessage(getActivity(), "正在加载数据", false);
        }

        HttpUtil.post(url,params,this);
    }

    /**
     * Sends the cancel request without a loading HUD, and its reply case does not dismiss one. On
     * success it posts the refresh event that makes this fragment reload the log.
     */
    public void requestCancelOrder(String url,String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();

        params.addFormDataPart("data",data);

        HttpUtil.post(url,params,this);
    }

    /**
     * Called from the reminder item of the bottom bar. The HUD shown below is dismissed in the
     * cuidan reply case or in onFailureOperation.
     */
    public void requestReminder(String url,String order_id) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();

        params.addFormDataPart("data",data);

        ProgressHUD.showLoadingMessage(getContext(),"请稍等...",false);

        HttpUtil.post(url,params,this);
    }

    public void requestConfrimOrder(String url,String order_id) {
        RequestParams params = new RequestParams(this);

        // The HUD goes up before the body is built; the confirm reply case or onFailureOperation
        // takes it down.
        ProgressHUD.showLoadingMessage(getActivity(), "请稍等...", false);

        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }



    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Replies are told apart only by the endpoint path given to HttpUtil.post, so each case
        // label must match the string used when that request was sent.
        switch (url) {
            case "client/member/order/log" :
                ProgressHUD.dismiss();
                // Any error other than "0" shows the server message in a dialog and leaves the
                // screen as it was.
                if (apiResponse.error.equals("0")) {
                    mRootRl.setVisibility(View.VISIBLE);
                    dataLog = apiResponse.data.log;
                    logs = dataLog.log;
                    final Staff staff = dataLog.staff;
                    mOrderStatusTv.setText(dataLog.order_status_label);
                    mOrderTipTv.setText(dataLog.order_status_warning);
                    // Only status "0" offers cancelling, and each reply sets the listener again,
                    // replacing the previous one.
                    if ("0".equals(dataLog.order_status)) {
                        mCancelOrderTv.setVisibility(View.VISIBLE);
                        mCancelOrderTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestCancelOrder("client/order/cancel",order_id);
                            }
                        });
                    } else {
                        mCancelOrderTv.setVisibility(View.GONE);
                    }
                    // The branches below are tried in order and the first match sets the button
                    // text and click action; if none matches, the button turns grey and repeats
                    // the status label.
                    mCommonBtn.setVisibility(View.VISIBLE);
                    mCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // An unpaid new order, order_status "0" with pay_status "0", gets the pay
                    // button; the host activity is finished once the payment screen opens.
                    if (dataLog.order_status.equals("0") && dataLog.pay_status.equals("0")) {
                        mCommonBtn.setText("去支付");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(),OrderPayActivity.class);
                                i.putExtra("pay", "one");
                                i.putExtra("type", "paotui");
                                i.putExtra("order_id", dataLog.order_id);
                                i.putExtra("amount", dataLog.amount);
                                i.putExtra("you_hui", dataLog.order_youhui);
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                    }
                    else if (dataLog.paotui_type.equals("buy") && dataLog.order_status.equals("5")
                            && (Double.parseDouble(dataLog.danbao_amount) < Double.parseDouble(dataLog.jiesuan_amount)) ) {
                        // Reached by a buy errand in status "5" whose settled amount is above the
                        // deposit; even deposit 20 against settled 20.01 lands here.
                        mCommonBtn.setText("需补差价");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(),OrderPayActivity.class);
                                i.putExtra("type", "paotui");
                                i.putExtra("order_id", dataLog.order_id);
                                // The amount due is settled minus deposit, e.g. jiesuan 35.5 and
                                // danbao 30 give "5.50".
                                i.putExtra("amount", String.format("%.2f", Double.parseDouble(dataLog.jiesuan_amount) - Double.parseDouble(dataLog.danbao_amount)));
                                // Unlike the first branch, no pay extra is set, and the discount
                                // is zero because only the difference is charged.
                                i.putExtra("you_hui", "0.00");
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                    }
                    else if (dataLog.paotui_type.equals("buy") && dataLog.order_status.equals("5")
                            && (Double.parseDouble(dataLog.danbao_amount) >= Double.parseDouble(dataLog.jiesuan_amount)) ) {
                        // Same comparison as the branch above with the opposite result, so a buy
                        // order in status "5" always gets one of the two; deposit 30 against
                        // settled 30 means nothing is owed and the user can confirm.
                        mCommonBtn.setText("确认完成");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestConfrimOrder("client/order/confirm", dataLog.order_id);
                            }
                        });
                    }
                    else if (!dataLog.paotui_type.equals("buy") && "4".equals(dataLog.order_status)) {
                        // Errands other than buy are confirmed at status "4" and have no price
                        // difference to settle.
                        mCommonBtn.setText("确认完成");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestConfrimOrder("client/order/confirm", dataLog.order_id);
                            }
                        });
                    }
                    else if (dataLog.order_status.equals("8") && dataLog.comment_status.equals("0")) {
                        // Status "8" with comment_status "0" offers a rating. Unlike the payment
                        // branches, the host activity stays open.
                        mCommonBtn.setText("去评价");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(),EvaluationPeopleActivity.class);
                                i.putExtra("order_id", dataLog.order_id);
                                i.putExtra("type", "paotui");
                                getContext().startActivity(i);
                            }
                        });
                    }
                    else if (dataLog.order_status.equals("8") && dataLog.comment_status.equals("1")) {
                        mCommonBtn.setText("查看评价");
                        mCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent();
                                i.putExtra("type", "paotui");
                                // This branch passes the fragment's order_id field, while the
                                // others take dataLog.order_id from the reply.
                                i.putExtra("order_id", order_id);
                                i.setClass(getActivity(), LookEvalutaionPeopleActivity.class);
                                getContext().startActivity(i);
                            }
                        });
                    }
                    else {
                        // Any other combination lands here, e.g. status "5" on a non-buy errand:
                        // grey background, with the server's status label as the text.
                        mCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                        mCommonBtn.setText(dataLog.order_status_label);
                    }

                    String time = Utils.convertDate(dataLog.dateline,"yyyy-MM-dd HH:mm");
                    mOrderTimeTv.setText("(" + time +"下单)");

                    // nums collects the positions of log entries written by staff, and tags those
                    // written by the shop. For example, entries from member, staff, shop, staff
                    // give nums [1, 3] and tags [2]. Both lists are rebuilt on every reply.
                    List<Integer> nums = new ArrayList<>();
                    List<Integer> tags = new ArrayList<>();
                    for (int i=0;i<logs.size();i++) {
                        if (logs.get(i).from.equals("staff")) {
                            nums.add(i);
                        }
                        if (logs.get(i).from.equals("shop")) {
                            tags.add(i);
                        }
                    }

                    scheduleAdapter.setLogs(logs);
                    scheduleAdapter.setNUm(nums,tags);
                    scheduleAdapter.setStaff(staff);
                    scheduleAdapter.notifyDataSetChanged();
                    // From here on lazyLoad does nothing; pull-down and refresh events still
                    // reload.
                    mHasLoadedOnce = true;
                } else {
                    Utils.tipDialog(getActivity(),apiResponse.message);
                }
                break;

            case "client/order/cancel" :
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getActivity(),"取消订单成功",Toast.LENGTH_SHORT).show();
                    // The event comes back to this fragment's onEventMainThread, which reloads the
                    // log so the status and buttons show the cancelled order.
                    EventBus.getDefault().post(new RefreshEvent("run_detail_order_refresh"));
                } else {
                    Utils.tipDialog(getActivity(),apiResponse.message);
                }
                break;

            // Reminder reply: only a message is shown and the log is not reloaded.
            case "client/order/cuidan" :
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getActivity(),"催单成功",Toast.LENGTH_SHORT).show();
                } else {
                    Utils.tipDialog(getActivity(),apiResponse.message);
                }
                break;

            case "client/order/confirm" :
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(getActivity(),"确认订单成功",Toast.LENGTH_SHORT).show();
                    // Reloads this screen and the errand list.
                    EventBus.getDefault().post(new RefreshEvent("run_detail_order_refresh"));
                } else {
                    // A failed confirm shows a toast, whereas the other endpoints use a dialog.
                    Toast.makeText(getActivity(),apiResponse.message,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        if (code == 1003) {
            Utils.tipDialog(getActivity(), "网络可能异常,请检查网络");
        } else if (code == 1001) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        } else if (code == 1004) {
            Utils.tipDialog(getActivity(), "服务器繁忙");
        }
    }


    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        String msg = event.getmMsg();
        // Reacts to two messages: the one this fragment posts after a cancel or confirm, and
        // order_pay_refresh. Both reload without the HUD.
        if (msg.equals("run_detail_order_refresh") || msg.equals("order_pay_refresh")) {
            request("client/member/order/log",false);
        }
    }

    @Override
    protected void lazyLoad() {
        // isVisible is inherited. All three must hold, so the first load waits until the views are
        // bound and the fragment is shown, and it stops once a load has succeeded.
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            request("client/member/order/log",true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_bottom_complain :
                // dataLog is null until the first successful load, but the bottom bar lies in
                // mRootRl, which is shown only then.
                if (dataLog.pay_status.equals("1")) {
                    Intent i = new Intent(getContext(), ComplainPeopleActivity.class);
                    i.putExtra("order_id", order_id);
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(),"当前状态不可投诉",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.schedule_bottom_reminder :
                // A reminder is refused for status "0", "-1" and "8"; for example, status "4"
                // sends the cuidan request behind a HUD.
                if (!dataLog.order_status.equals("0") && !dataLog.order_status.equals("-1") && !dataLog.order_status.equals("8")) {
                    requestReminder("client/order/cuidan", order_id);
                } else {
                    Toast.makeText(getActivity(),"当前状态不可催单",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Does no real background work; it only moves onRefreshComplete to a later main-thread step
     * than the refresh callback that started it.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
}
