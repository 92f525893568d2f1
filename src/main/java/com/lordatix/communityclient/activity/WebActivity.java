/*
 * Shows a web page in a WebView under a title bar and bridges the page's scripts to native
 * screens. initView resolves the start URL against Api.URL, configures the WebView and, when a
 * session exists, writes a KT-TOKEN cookie for API-host URLs before loading. Each method of the
 * object exposed to scripts as "JH" posts a Message with a code from 0 to 5 to mHandler, which on
 * the main thread opens another screen or ends the session. A file chooser request from the page
 * stores its ValueCallback in a field and launches a picker, and onActivityResult answers that
 * callback and clears the field.
 */
package com.lordatix.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;
import com.lordatix.communityclient.utils.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private WebView webView;
    private String url;
    private String title;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * Cookie string last read or built for a URL; it is overwritten on every intercepted
     * navigation and every finished page.
     */
    String cookieStr = "";
    /**
     * Pending single-Uri callback from the openFileChooser overloads; it is non-null only between
     * launching the picker and the REQUEST_FILE_PICKER result.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is answered and cleared under
     * FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * The two request codes tell onActivityResult which pending callback to answer.
     */
    private final static int REQUEST_FILE_PICKER = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        initView();
    }

    @Override
    public void initView() {

        // The "url" extra is required: if it is absent, getStringExtra returns null and the
        // startsWith call below throws.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        // A relative path is appended to Api.URL, so "a/b" becomes Api.URL + "a/b"; any value
        // starting with "http", including https, is kept as given.
        if (!url.startsWith("http")) {

            url = Api.URL + url;

        }

        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);

        webView = (WebView) findViewById(R.id.webView);
        myJavaScriptInterface = new JavaScriptInterface(this);

        // The fixed client identifier is appended directly to the default user agent with no
        // separator.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "JHCommunityClient/1.2.20160808 (iPhone; iOS " +
                "9.2.1; Scale/3.00) com.jhcms.android" +
                ".sq");

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // JavaScript must be enabled for the "JH" bridge below to be callable from pages.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-API URLs load in this same WebView without cookie setup; returning true
                // means only the explicit loadUrl call performs the navigation.
                if (!isApiUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                // isApiUrl guarantees the Api.URL prefix, so this substring cannot throw; Api.URL
                // + "a/b" yields the path "a/b".
                String path = url.substring(Api.URL.length(), url.length());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // getCookie returns null when the URL has no cookies, so the value is normalised
                // to "" before startsWith is called.
                cookieStr = cookieManager.getCookie(url);
                if (cookieStr == null) {
                    cookieStr = "";
                }
                // The token is prepended only when the current cookies begin with KT-GUID and a
                // session is stored: with token "t" and cookies "KT-GUID=x", the result is
                // "KT-TOKEN=t;KT-GUID=x".
                if (cookieStr.startsWith("KT-GUID")) {

                    if (Utils.isEmpty(MyApplication.cookieStore)) {

                        cookieStr = cookieStr;

                    } else {

                        // The token is read using MainActivity.instance as the context, so that
                        // activity must already have been created.
                        cookieStr = "KT-TOKEN=" + ((String) SharedPreferencesUtil.getData(MainActivity.instance, "token", ""))
                                + ";" + cookieStr;

                    }

                } else {

                    cookieStr = cookieStr;

                }
                Utils.synCookies(WebActivity.this, path, url,
                        cookieStr);

                // Cookies are re-read after the sync so that cookieStr reflects what the
                // CookieManager now holds.
                cookieStr = cookieManager.getCookie(url);

                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieStr = cookieManager.getCookie(url);
                super.onPageFinished(view, url);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // While history exists, the back key is consumed on both down and up, but goBack
                // runs only on down, so one press steps back one page; otherwise returning false
                // lets the activity handle back.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack(); // goBack()表示返回WebView的上一页面
                    }

                    return true;

                }

                return false;

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once the page reports its title, it replaces the title passed in the intent.
                mTitleName.setText(title);
            }

            // Returning true commits to calling filePathCallback exactly once; onActivityResult
            // does this, with an empty array on cancel.
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]>
                    filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            // Older WebView file chooser callbacks
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The three overloads below carry no @Override and share one flow: each stores the
                // callback, picks a file of any type and is answered under REQUEST_FILE_PICKER.
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*"); //设置文件类型
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*"); //设置文件类型
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mFilePathCallback4 = uploadMsg;
                Intent i = new Intent(Intent.ACTION_PICK);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*"); //设置文件类型
                startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
            }

        });
        // Pages reach this object as the global JH, for example JH.app_login(json).
        webView.addJavascriptInterface(myJavaScriptInterface, "JH");

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With no stored session, all cookies are removed before loading. With a session and an
        // API URL, KT-TOKEN is written for the start URL. With a session and a non-API URL,
        // cookies are left as they are.
        if (Utils.isEmpty(MyApplication.cookieStore)) {
            Utils.removeCookies(this);
        } else if (isApiUrl(url)) {
            String path = url.substring(Api.URL.length(), url.length());
            cookieStr = "KT-TOKEN=" + ((String) SharedPreferencesUtil.getData(MainActivity
                    .instance, "token", ""));
            Utils.synCookies(this, path, url,
                    cookieStr);
        }
        webView.loadUrl(url);
    }


    private boolean isApiUrl(String target) {
        if (target == null || !target.startsWith(Api.URL)) {
            return false;
        }
        String host = Uri.parse(target).getHost();
        String apiHost = Uri.parse(Api.URL).getHost();
        return host != null && host.equalsIgnoreCase(apiHost);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_back:

                // The title-bar back button mirrors the hardware back key: it steps back through
                // history and closes the screen only when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUrl is null only if nothing has been loaded yet.
        if (webView.getUrl() == null) {//页面已在 initView 中打开，回到本页时不重新加载，以免丢掉当前页面、历史和表单
            webView.loadUrl(url);
        }
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread, so each one only
     * forwards its argument to mHandler. Message codes: 0 link, 1 login, 2 coin, 3 payment, 4
     * logout, 5 items title.
     */
    private class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void app_return_link(String url) {
            Log.e("+++++++++++", "return_link222=" + url);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = url;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_login(String json) {
            Log.e("+++++++++++", "app_login=" + json);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_coin(String json) {
            Log.e("+++++++++++", "coin000=" + json);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_go_pay(String json) {
            Log.e("+++++++++++", "go_pay000=" + json);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_loginout(String json) {
            Log.e("+++++++++++", "app_loginout=" + json);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void app_return_items_title(String json) {
            Log.e("+++++++++++", "return_items_title=" + json);
            Message msg = new Message();
            msg.what = 5;
            msg.obj = json;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * This Handler binds to the thread that creates the activity, the main thread, so it can start
     * activities safely. Any message that arrives while the WebView shows a non-API page, or
     * before a URL is loaded, is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (webView == null || !isApiUrl(webView.getUrl())) {
                return;
            }
            if (msg.what == 0) {
                Log.e("1111111111", "mHandler0000");
                try {
                    String url = (String) msg.obj;
                    JSONObject json;
                    // The payload must be a JSON object with a "link" key; if the key is missing,
                    // get throws JSONException, which is logged, and nothing opens.
                    json = new JSONObject(url);
                    String link = (String) json.get("link");
                    Log.e("1111111111", "link=" + link);

                    Intent intent = new Intent();
                    // The link is passed on as the "url" extra, the same key this screen reads.
                    intent.setClass(WebActivity.this, WebFirstActivity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (msg.what == 1) {
                Intent intent = new Intent();
                intent.setClass(WebActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (msg.what == 2) {
                try {
                    String url = (String) msg.obj;
                    JSONObject json;
                    json = new JSONObject(url);
                    // Both "coin" and "backurl" must be present, or no screen opens.
                    String coin = (String) json.get("coin");
                    String backurl = (String) json.get("backurl");


                    Intent intent = new Intent();
                    intent.setClass(WebActivity.this, CoinActivity.class);
                    intent.putExtra("coin", coin);
                    intent.putExtra("backurl", backurl);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    String url = (String) msg.obj;
                    JSONObject json;
                    json = new JSONObject(url);
                    // All six keys must be present for the payment screen to open; only need_pay,
                    // order_id and back_url are forwarded, and the type is fixed to "yungou".
                    String num = (String) json.get("num");
                    String notice = (String) json.get("notice");
                    String need_pay = (String) json.get("need_pay");
                    String back_url = (String) json.get("back_url");
                    String order_id = (String) json.get("order_id");
                    String this_url = (String) json.get("this_url");

                    Intent intent = new Intent();
                    intent.setClass(WebActivity.this, OrderPayActivity.class);
                    intent.putExtra("amount", need_pay);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("type", "yungou");
                    intent.putExtra("back_url", back_url);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                // Logout clears cookies, stored preferences, the in-memory session cookie store
                // and the global token, then closes this screen.
                Utils.removeCookies(WebActivity.this);
                SharedPreferencesUtil.cleanData(WebActivity.this);
                MyApplication.cookieStore = "";
                Global.token = null;
                finish();

            } else if (msg.what == 5) {

            }
        }
    };


    /**
     * The page-driven chooser accepts images only, wrapping ACTION_GET_CONTENT in a system chooser
     * titled "Image Chooser".
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A timestamped path in DCIM/browser-photos is built and its directory created on every
        // result; the path is used only in the REQUEST_FILE_PICKER branch.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator +
                "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System
                .currentTimeMillis() + ".jpg";

        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // The Uri is null if the picker was cancelled or returned no intent.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // A file at the timestamped path is used only when the result is OK but no intent
                // came back; it is then announced to the media scanner.
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }
                // The callback is always answered, even with null, then cleared so the next
                // chooser request can be served.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    // On cancel, an empty array is passed instead of null.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
                }
                mUploadMessageForAndroid5 = null;
            }

        }
    }

}
