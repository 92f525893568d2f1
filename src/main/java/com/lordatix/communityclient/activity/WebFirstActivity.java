/*
 * Hosts one web page in a WebView and bridges it to native screens. initView resolves the "url"
 * extra against Api.URL, enables JavaScript and DOM storage, and installs clients for navigation,
 * titles and file picking. It then sets or clears the KT-TOKEN cookie and loads the page. Every
 * link loads in this same WebView, and links on the API host get the token cookie first. Page
 * script calls the registered JavaScriptInterface, whose methods all funnel through handle() to
 * open login, coin, payment or a second-level web screen, or to log out.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页（第一层跳转）：打开 "url"，页面的 app_return_link 打开 WebSecondActivity
 */
public class WebFirstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties onActivityResult to the chooser started from onShowFileChooser.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private WebView webView;
    private String url;
    /**
     * Pending WebView file callback. It is set when the page opens a file input and cleared once
     * answered.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra("url");
        // Relative paths are joined to Api.URL. Anything beginning with "http", including https,
        // is loaded as given.
        if (!url.startsWith("http")) {
            url = Api.URL + url;
        }
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + "JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq");
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Loads from the network rather than the cache, so each visit fetches the page with the
        // current cookies.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For API pages the existing cookie string is extended with KT-TOKEN when
                // cookieStore is non-empty, then synced for the path after Api.URL. Other hosts
                // load with no cookie changes.
                if (isApiUrl(url)) {
                    String cookieStr = CookieManager.getInstance().getCookie(url);
                    if (cookieStr == null) {
                        cookieStr = "";
                    }
                    if (!Utils.isEmpty(MyApplication.cookieStore)) {
                        cookieStr = "KT-TOKEN=" + SharedPreferencesUtil.getData(WebFirstActivity.this, "token", "") + ";" + cookieStr;
                    }
                    // The substring is the page path relative to Api.URL. isApiUrl has already
                    // confirmed the prefix, so the cut is in range.
                    Utils.synCookies(WebFirstActivity.this, url.substring(Api.URL.length()), url, cookieStr);
                }
                // Loading the url here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through page history first. Both key-down and key-up are consumed,
                // but only key-down navigates, so one press goes back exactly one page.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack();
                    }
                    return true;
                }
                // With no history the key is not consumed, and the activity's normal back handling
                // closes the screen.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title becomes the screen title.
                mTitleName.setText(title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult answers it; only images are offered.
                mUploadMessageForAndroid5 = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                return true;
            }
        });
        webView.addJavascriptInterface(new JavaScriptInterface(), "JH");
        // When no session cookie is stored, leftover WebView cookies are removed. Otherwise the
        // token is set here before the first load, because that initial loadUrl does not pass
        // through shouldOverrideUrlLoading.
        if (Utils.isEmpty(MyApplication.cookieStore)) {
            Utils.removeCookies(this);
        } else if (isApiUrl(url)) {
            Utils.synCookies(this, url.substring(Api.URL.length()), url,
                    "KT-TOKEN=" + SharedPreferencesUtil.getData(this, "token", ""));
        }
        webView.loadUrl(url);
    }

    /**
     * True only when the target starts with Api.URL and its parsed host equals Api.URL's host,
     * ignoring case; a null target returns false. The host check rejects, for example, a URL whose
     * host merely begins with the API host's name when Api.URL has no trailing path.
     */
    private boolean isApiUrl(String target) {
        if (target == null || !target.startsWith(Api.URL)) {
            return false;
        }
        String host = Uri.parse(target).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(Api.URL).getHost());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // The title bar's back button mirrors the hardware key: it goes back in page
                // history first and closes the screen only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && mUploadMessageForAndroid5 != null) {
            // A cancelled pick or an empty result is answered with an empty array rather than left
            // pending. The field is then cleared so a later chooser starts fresh.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessageForAndroid5.onReceiveValue(result == null ? new Uri[0] : new Uri[]{result});
            mUploadMessageForAndroid5 = null;
        }
    }

    /** 页面调用的 JH.* 方法在后台线程执行，转到主线程处理，只响应本站页面 */
    private void handle(final int what, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check uses the page shown at the moment the task runs, read on the main
                // thread where WebView may be queried.
                if (webView == null || !isApiUrl(webView.getUrl())) {
                    return;
                }
                Intent intent = new Intent();
                try {
                    // Codes follow the JavaScriptInterface methods: 0 link, 1 login, 2 coin, 3
                    // pay. Any other value, which here is only 4, logs out.
                    if (what == 0) {
                        intent.setClass(WebFirstActivity.this, WebSecondActivity.class);
                        // JSON without a "link" key throws JSONException, and the catch then
                        // returns without starting anything.
                        intent.putExtra("url", new JSONObject(json).getString("link"));
                    } else if (what == 1) {
                        intent.setClass(WebFirstActivity.this, LoginActivity.class);
                    } else if (what == 2) {
                        JSONObject obj = new JSONObject(json);
                        intent.setClass(WebFirstActivity.this, CoinActivity.class);
                        intent.putExtra("coin", obj.getString("coin"));
                        intent.putExtra("backurl", obj.getString("backurl"));
                    } else if (what == 3) {
                        JSONObject obj = new JSONObject(json);
                        intent.setClass(WebFirstActivity.this, OrderPayActivity.class);
                        intent.putExtra("amount", obj.getString("need_pay"));
                        intent.putExtra("order_id", obj.getString("order_id"));
                        // Payment always uses the fixed type "yungou". need_pay is passed as
                        // "amount", and back_url keeps its name.
                        intent.putExtra("type", "yungou");
                        intent.putExtra("back_url", obj.getString("back_url"));
                    } else {
                        // Logout resets the same four things as SettingActivity (cookies,
                        // preferences, cookieStore and Global.token), then closes the page without
                        // starting anything.
                        Utils.removeCookies(WebFirstActivity.this);
                        SharedPreferencesUtil.cleanData(WebFirstActivity.this);
                        MyApplication.cookieStore = "";
                        Global.token = null;
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Reached only for codes 0–3 whose JSON parsed; the logout branch and parse
                // failures return earlier.
                startActivity(intent);
            }
        });
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void app_return_link(String json) {
            handle(0, json);
        }

        @JavascriptInterface
        public void app_login(String json) {
            handle(1, json);
        }

        @JavascriptInterface
        public void app_coin(String json) {
            handle(2, json);
        }

        @JavascriptInterface
        public void app_go_pay(String json) {
            handle(3, json);
        }

        @JavascriptInterface
        public void app_loginout(String json) {
            handle(4, json);
        }

        @JavascriptInterface
        public void app_return_items_title(String json) {
        }
    }
}
