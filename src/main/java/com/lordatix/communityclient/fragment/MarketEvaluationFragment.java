/*
 * Shows a shop's customer comments with their average score, loading them page by page and adding
 * a page each time the user pulls up at the bottom of the scroll view. initView binds the views
 * and adapter, then asks for page 1. onSuccesOperation, matched by request path, merges the
 * returned items into the items list, updates the score text and rating bar, and turns further
 * paging on or off. onFailureOperation winds the page counter back. The pull listener and the
 * response handlers share pageNum and isRefresh, and setShop_id has to run before the view is
 * created because the first request sends shop_id.
 */
package com.lordatix.communityclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordatix.communityclient.BaseFragment;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.MarketEvaluationAdapter;
import com.lordatix.communityclient.model.Comment;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketEvaluationFragment extends BaseFragment {

	/**
	 * Average score per comment, rounded to one decimal, shown in both the score text and the
	 * rating bar.
	 */
	private float starNUms;
	ListViewForScrollView mEvaluationLv;
	RatingBar mServerRb;
	MarketEvaluationAdapter adapter;
	PullToRefreshScrollView scrollView;
	/**
	 * 1-based number of the page last asked for; a pull-up raises it before the request and a
	 * failed response lowers it again.
	 */
	int pageNum = 1 ;
	/**
	 * Number of items in the last successful page, compared with Global.PAGESIZE to decide whether
	 * more pages can exist.
	 */
	int itemCount ;
	String shop_id;
	String praise;
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	TextView mScoreTv ;
	List<Data> items = new ArrayList<>() ;
	/**
	 * True only for the first load, so that response replaces items; the first pull-up sets it
	 * false for good, so every later page is appended.
	 */
	boolean isRefresh = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluation, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mServerRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_kw);
		mEvaluationLv = (ListViewForScrollView) view.findViewById(R.id.evaluation_lv);
		mScoreTv = (TextView) view.findViewById(R.id.evaluation_score);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.evalution_scroll);
		mEvaluationLv.setFocusable(false);
		// Only a pull at the end loads more, so the pull-down callback below is left empty.
		scrollView.setMode(Mode.PULL_FROM_END);
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				pageNum ++;
				isRefresh = false;
				requestEva(pageNum);
			}
		});
		adapter = new MarketEvaluationAdapter(getActivity());
		mEvaluationLv.setAdapter(adapter);
		
		requestEva(pageNum);
	}

	/**
	 * Posts a form part "data" holding JSON such as {"shop_id":"12","page":2}; the reply comes
	 * back on this fragment's onSuccesOperation or onFailureOperation under the same path string.
	 */
	private void requestEva(int pageNum) {
		RequestParams params = new RequestParams(this);
		JSONObject obj = new JSONObject();
		try {
			obj.put("shop_id", shop_id);
			obj.put("page", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		HttpUtil.post("client/waimai/comment/items", params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		// 根据不同的请求进行不同的操作
		switch (url) {
		// 获取评论
		case "client/waimai/comment/items":
			if (apiResponse.error.equals("0")) {
				// 展示lv
				itemCount = apiResponse.data.items.size();
				if (isRefresh) {
					items.clear();
				}
				Comment comment = apiResponse.data.comment;
				// A count of "0" gives 0 instead of an infinite or NaN average; otherwise, for
				// example, score "23" over count "5" gives 4.6.
				if ("0".equals(comment.count)) {
					starNUms = 0;
				} else {
					starNUms = Float.parseFloat(comment.score)
							/ Float.parseFloat(comment.count);
					starNUms = Utils.setFloatFormat(starNUms, 1);
				}
				mScoreTv.setText(Utils.setFormat("#.#", "" + starNUms));
				mServerRb.setRating(starNUms);
				for (int i = 0; i < itemCount; i++) {
					items.add(apiResponse.data.items.get(i));
				}
				// A page shorter than PAGESIZE, an empty one included, is taken as the last, so
				// pulling is switched off; a full page keeps pull-up on.
				if (itemCount != Global.PAGESIZE) {
					scrollView.setMode(Mode.DISABLED);
				} else {
					scrollView.setMode(Mode.PULL_FROM_END);
				}
				adapter.setDatas(items);
				adapter.notifyDataSetChanged();
				// Called on every path so the loading indicator from a pull always stops.
				scrollView.onRefreshComplete();
			} else {
				scrollView.onRefreshComplete();
				// A failed page is asked for again by the next pull-up.
				if (pageNum > 1) {
					pageNum--;
				}
				Utils.tipDialog(getActivity(), apiResponse.message);
			}
			break;

		}
	}



	@Override
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		scrollView.onRefreshComplete();
		// Same rollback as the error branch, so the failed page is asked for again on the next
		// pull; page 1 never drops below 1.
		if (pageNum > 1) {
			pageNum--;
		}
		Utils.tipDialog(getActivity(), "网络异常请检查网网络");

	}
}
