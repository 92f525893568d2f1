/*
 * Shows the signed-in user's account page: avatar, nickname, balance, red-packet count, points and
 * badge counts for pending orders and new messages, plus shortcuts to account screens. Whether the
 * user is signed in is decided each time by a non-empty "token" value in SharedPreferencesUtil,
 * which acts as the shared state between this screen and the rest of the app. initView and
 * onResume first fill the header from values cached in preferences. When signed in, onResume then
 * posts "client/member/info", and onSuccesOperation writes the fresh profile back to preferences
 * and refreshes the views. onClick either opens the chosen screen or sends a signed-out user to
 * login through Utils.getLogin.
 */
package com.lordatix.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.activity.AddressActivity;
import com.lordatix.communityclient.activity.ApplyCooperationActivity;
import com.lordatix.communityclient.activity.BalanceActivity;
import com.lordatix.communityclient.activity.BookActivity;
import com.lordatix.communityclient.activity.CollectionActivity;
import com.lordatix.communityclient.activity.IntegralActivity;
import com.lordatix.communityclient.activity.MallActivity;
import com.lordatix.communityclient.activity.MessageActivity;
import com.lordatix.communityclient.activity.OrderStatusActivity;
import com.lordatix.communityclient.activity.RedpaperActivity;
import com.lordatix.communityclient.activity.SettingActivity;
import com.lordatix.communityclient.activity.ShareActivity;
import com.lordatix.communityclient.activity.UserActivity;
import com.lordatix.communityclient.activity.WaitUseActivity;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.DataInfos;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;

/**
 * A simple {@link Fragment} subclass.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each row is its own click target; onClick tells them apart by view id, not by which field
     * holds them.
     */
    private LinearLayout mPoints, mBalance, mRedpaper, mAddressManager;
    private LinearLayout mMessageLl, mCollectionLl, mSetLl;
    private LinearLayout mCooperationLl, mInviteLl, mBookLl;
    /**
     * Despite the Et suffix these are plain TextViews that show cached or fetched values with a
     * unit suffix appended.
     */
    private TextView mMoneyEt, mPointsEt, mRedPaperEt;
    private TextView mLoginStatus;//请登录
    private ImageView mHead;
    private LinearLayout mWaitPayOrder, mWaitUseOrder, mWaitEvaluate, mMall, mCancle;
    private TextView mPayNumTv, mUseNumTv, mEvluateNumTv;
    private TextView mAllOrderTv;
    private RelativeLayout mMineTitle;
    private Boolean isFirst = true;

    /**
     * New-message badge; it gets no click listener and is only shown or hidden by onResume and
     * onSuccesOperation.
     */
    private TextView mtv_msg_num;

    public MineFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates without a parent, so the root view gets no layout params from the container; every
     * view reference is captured in initView before the view is returned.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        return view;
    }

    /**
     * Binds every view field and registers this fragment as the click listener for all tappable
     * rows, so adding a row means adding both a setOnClickListener call here and a case in
     * onClick.
     */
    private void initView(View view) {

        mBalance = (LinearLayout) view.findViewById(R.id.mine_balance);
        mBalance.setOnClickListener(this);

        mRedpaper = (LinearLayout) view.findViewById(R.id.mine_redpaper);
        mRedpaper.setOnClickListener(this);

        mPoints = (LinearLayout) view.findViewById(R.id.mine_integral);
        mPoints.setOnClickListener(this);

        mAddressManager = (LinearLayout) view.findViewById(R.id.ll_address_manger);
        mAddressManager.setOnClickListener(this);

        mMessageLl = (LinearLayout) view.findViewById(R.id.ll_message);
        mMessageLl.setOnClickListener(this);

        mCollectionLl = (LinearLayout) view.findViewById(R.id.ll_collection);
        mCollectionLl.setOnClickListener(this);

        mMall = (LinearLayout) view.findViewById(R.id.ll_mall);
        mMall.setOnClickListener(this);

        mSetLl = (LinearLayout) view.findViewById(R.id.ll_setting);
        mSetLl.setOnClickListener(this);

        mMineTitle = (RelativeLayout) view.findViewById(R.id.mine_title);
        mMineTitle.setOnClickListener(this);

        mtv_msg_num = (TextView) view.findViewById(R.id.tv_msg_num);

        mCooperationLl = (LinearLayout) view.findViewById(R.id.ll_cooperation);
        mCooperationLl.setOnClickListener(this);

        mLoginStatus = (TextView) view.findViewById(R.id.mine_login_status);
        mHead = (ImageView) view.findViewById(R.id.mine_head_pic);

        mMoneyEt = (TextView) view.findViewById(R.id.mine_mymoney);
        mRedPaperEt = (TextView) view.findViewById(R.id.mine_myredpaper);
        mPointsEt = (TextView) view.findViewById(R.id.mine_myintegral);

        mWaitPayOrder = (LinearLayout) view.findViewById(R.id.tv_mine_wait_pay);
        mWaitPayOrder.setOnClickListener(this);
        mWaitUseOrder = (LinearLayout) view.findViewById(R.id.tv_wait_use);
        mWaitUseOrder.setOnClickListener(this);
        mWaitEvaluate = (LinearLayout) view.findViewById(R.id.tv_wait_evaluate);
        mWaitEvaluate.setOnClickListener(this);
        mCancle = (LinearLayout) view.findViewById(R.id.tv_cancle);
        mCancle.setOnClickListener(this);

        mPayNumTv = (TextView) view.findViewById(R.id.tv_pay_num);
        mUseNumTv = (TextView) view.findViewById(R.id.tv_use_num);
        mEvluateNumTv = (TextView) view.findViewById(R.id.tv_evaluate_num);


        mAllOrderTv = (TextView) view.findViewById(R.id.tv_all_order);
        mAllOrderTv.setOnClickListener(this);

        mInviteLl = (LinearLayout) view.findViewById(R.id.ll_invite);
        mInviteLl.setOnClickListener(this);
        mBookLl = (LinearLayout) view.findViewById(R.id.ll_book);
        mBookLl.setOnClickListener(this);

        // Shows the cached profile straight away when a token exists; for example a cached money
        // of "12.5" renders as "12.5元". onResume runs after this and overwrites the same views
        // either way.
        if (!Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHead);
            mLoginStatus.setText((String) SharedPreferencesUtil.getData(getContext(), "nickname", ""));
            mMoneyEt.setText((String) SharedPreferencesUtil.getData(getContext(), "money", "") + "元");
            mRedPaperEt.setText((String) SharedPreferencesUtil.getData(getContext(), "hongbao_count", "") + "个");
            mPointsEt.setText((String) SharedPreferencesUtil.getData(getContext(), "jifen", "") + "分");
        }
    }

    /**
     * Runs on every return to this tab, so sign-in or sign-out done on another screen is reflected
     * here without recreating the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A missing token reads back as the default "", which counts as signed out: the header
        // resets to fixed zero texts and all four badges are hidden.
        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
            mLoginStatus.setText("请登录");
            // The avatar is still loaded from the image base address plus whatever "face" is
            // cached, which may be an empty string after sign-out.
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHead);
            mMoneyEt.setText("0.0元");
            mRedPaperEt.setText("0个");
            mPointsEt.setText("0分");

            //未登录时隐藏订单数字
            mPayNumTv.setVisibility(View.GONE);
            // Hiding the badges here matters because onSuccesOperation may have made them visible
            // during an earlier signed-in session.
            mUseNumTv.setVisibility(View.GONE);
            mEvluateNumTv.setVisibility(View.GONE);
            mtv_msg_num.setVisibility(View.GONE);
        } else {
            // Cached values are shown first so the header is not blank while the member-info
            // request is in flight.
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHead);
            mLoginStatus.setText((String) SharedPreferencesUtil.getData(getContext(), "nickname", ""));
            mMoneyEt.setText((String) SharedPreferencesUtil.getData(getContext(), "money", "") + "元");
            mRedPaperEt.setText((String) SharedPreferencesUtil.getData(getContext(), "hongbao_count", "") + "个");
            mPointsEt.setText((String) SharedPreferencesUtil.getData(getContext(), "jifen", "") + "分");
            // The reply is handled in onSuccesOperation, whose case label uses this same path
            // string; changing one without the other leaves the reply unhandled.
            requestInfo("client/member/info");
        }
    }


    /**
     * Posts with no extra fields; the fragment itself is handed to both RequestParams and
     * HttpUtil.post, and the response comes back through onSuccesOperation or onFailureOperation
     * keyed by the url.
     */
    private void requestInfo(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);

    }

    /**
     * Most rows share one pattern: if the stored token is empty, open login instead of the target
     * screen. The order, mall, setting and cooperation rows skip that check.
     */
    @Override
    public void onClick(View v) {
        // One Intent is built per click and only started in the branch that sets its target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_balance:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    // A signed-out user is sent to login and the requested screen is not opened
                    // afterwards by this code.
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), BalanceActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.mine_integral:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getActivity(), IntegralActivity.class);
                    // The "type" extra of "mine" is passed to the points, red-packet and address
                    // screens so they can tell this entry point apart.
                    intent.putExtra("type", "mine");
                    startActivity(intent);
                }

                break;

            case R.id.mine_title:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), UserActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.mine_redpaper:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), RedpaperActivity.class);
                    intent.putExtra("type", "mine");
                    startActivity(intent);
                }
                break;
            // Switches tabs inside the host instead of opening an activity, so it only works while
            // the hosting activity is MainActivity; tab index 3 is whatever
            // MainActivity.switchFragment maps it to.
            case R.id.tv_all_order:
                ((MainActivity) getContext()).switchFragment(3);
                break;
            case R.id.tv_mine_wait_pay:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), OrderStatusActivity.class);
                    // The three order-status rows share OrderStatusActivity and differ only by the
                    // "status" extra: "wait", "evaluate" or "cancle". The pending-use row opens
                    // WaitUseActivity instead.
                    intent.putExtra("status", "wait");
                    startActivity(intent);
                }

                break;
            case R.id.tv_wait_use:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), WaitUseActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_wait_evaluate:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), OrderStatusActivity.class);
                    intent.putExtra("status", "evaluate");
                    startActivity(intent);
                }
                break;
            case R.id.tv_cancle:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), OrderStatusActivity.class);
                    intent.putExtra("status", "cancle");
                    startActivity(intent);
                }
                break;


            case R.id.ll_address_manger:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), AddressActivity.class);
                    intent.putExtra("type", "mine");
                    startActivity(intent);
                }
                break;

            case R.id.ll_collection:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), CollectionActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_message:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getContext(), MessageActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.ll_book:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getActivity(), BookActivity.class);
                    // Both the book and invite rows pass "share" set to "setting" to their target
                    // screens.
                    intent.putExtra("share", "setting");
                    startActivity(intent);
                }
                break;

            // The mall, setting and cooperation rows open without a token check, so they are
            // reachable while signed out.
            case R.id.ll_mall:
                intent.setClass(getContext(), MallActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_setting:
                intent.setClass(getContext(), SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_cooperation:
                intent.setClass(getContext(), ApplyCooperationActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_invite:
                //判断当前用户是否为登录状态，如果不是调启转登陆界面
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    intent.setClass(getActivity(), ShareActivity.class);
                    intent.putExtra("share", "setting");
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only "client/member/info" is handled; replies for any other url fall to the default case and
     * are ignored.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        DataInfos dataInfos;
        switch (url) {
            case "client/member/info":
                // An error value of "0" is the success case; any other value leaves the cached
                // header and badges as they were.
                if (apiResponse.error.equals("0")) {
                    dataInfos = apiResponse.data;
                    //保存名字，头像，金额，手机号，红包，积分
                    SharedPreferencesUtil.saveData(getContext(), "nickname", dataInfos.nickname);
                    SharedPreferencesUtil.saveData(getContext(), "face", dataInfos.face);
                    // Storing the fields lets initView and the next onResume show these values
                    // before the following request returns.
                    SharedPreferencesUtil.saveData(getContext(), "money", dataInfos.money);
                    SharedPreferencesUtil.saveData(getContext(), "mobile", dataInfos.mobile);
                    SharedPreferencesUtil.saveData(getContext(), "hongbao_count", dataInfos.hongbao_count);
                    SharedPreferencesUtil.saveData(getContext(), "jifen", dataInfos.jifen);

                    // Unlike onResume, the avatar here uses the face value from the reply directly
                    // rather than reading it back from preferences.
                    Utils.displayImage(Api.IMAGE_ADDRESS + dataInfos.face, mHead);
                    //判断是否绑定微信
                    if (dataInfos.wx_openid != null && !TextUtils.isEmpty(dataInfos.wx_openid)) {

                        // Global.wx_type records whether the account has a WeChat openid: "1" when
                        // wx_openid is non-null and non-empty, otherwise "0".
                        Global.wx_type = "1";
                    } else {

                        Global.wx_type = "0";
                    }
                    mLoginStatus.setText(dataInfos.nickname);
                    mMoneyEt.setText(dataInfos.money + "元");
                    mRedPaperEt.setText(dataInfos.hongbao_count + "个");
                    mPointsEt.setText(dataInfos.jifen + "分");
                    // Each count arrives as a string and is parsed as a decimal integer, so it
                    // must be numeric or parseInt throws NumberFormatException. For example "3"
                    // shows the badge with text "3", and "0" hides it.
                    if (Integer.parseInt(dataInfos.go_pay_count) > 0) {
                        mPayNumTv.setVisibility(View.VISIBLE);
                        mPayNumTv.setText(dataInfos.go_pay_count);
                    } else {
                        mPayNumTv.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt(dataInfos.tuan_ticket_count) > 0) {
                        mUseNumTv.setVisibility(View.VISIBLE);
                        mUseNumTv.setText(dataInfos.tuan_ticket_count);
                    } else {
                        mUseNumTv.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt(dataInfos.no_comment_count) > 0) {
                        mEvluateNumTv.setVisibility(View.VISIBLE);
                        mEvluateNumTv.setText(dataInfos.no_comment_count);
                    } else {
                        mEvluateNumTv.setVisibility(View.GONE);
                    }

                    // The same rule drives the message badge: a count above zero shows it, zero or
                    // below hides it.
                    if (Integer.parseInt(dataInfos.msg_new_count) > 0) {
                        mtv_msg_num.setVisibility(View.VISIBLE);
                        mtv_msg_num.setText(dataInfos.msg_new_count);
                    } else {
                        mtv_msg_num.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Failures are ignored, so the header keeps showing whatever onResume loaded from preferences.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
    }
}
