/*
 * Has no layout. initView builds a plain-text ACTION_SEND intent, opens the system chooser and
 * finishes at once. With the "share" extra equal to "detail" and Global.share set, it shares that
 * item's title, content and url on separate lines. Otherwise it sends a fixed invitation text
 * ending in Api.URL.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.Data;
import com.lordatix.communityclient.utils.Global;

/**
 * 分享：把 Global.share（"share"="detail"）或邀请链接（"setting"）交给系统分享面板
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        Data share = Global.share;
        String title;
        String text;
        // Falls back to the invitation when Global.share is null, even if "detail" was requested.
        if ("detail".equals(getIntent().getStringExtra("share")) && share != null) {
            title = share.title;
            text = share.title + "\n" + share.content + "\n" + share.url;
        } else {
            title = "邀请好友";
            text = "邀请你一起使用社区生活服务 " + Api.URL;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, "分享到"));
        finish();
    }
}
