package com.lordatix.communityclient.activity;

import com.lordatix.communityclient.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小区通知: the notices of the chosen home's community, listed as MessageActivity lists messages.
 */
public class XiaoQuNotifyActivity extends MessageActivity {
    {
        // The initializer runs when the object is built, so these fields are set before any
        // lifecycle method reads them.
        title = "小区通知";
        url = "client/xiaoqu/news/items";
        datePattern = "yyyy-MM-dd";
        loading = "正在加载";
    }

    @Override
    protected void putParams(JSONObject object) throws JSONException {
        object.put("yezhu_id", Global.yezhuID);
        object.put("page", pageNum);
    }
}
