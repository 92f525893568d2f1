/*
 * Checks the three in-app browser screens, WebActivity, WebFirstActivity and WebSecondActivity,
 * through their WebView and the JavaScript bridge each registers as JH. js() calls a bridge method
 * by reflection with a JSON string, as a page script would, then idles the main looper so its
 * effects land. next() asserts the class of the last started screen and builds it. Most tests loop
 * over all three screens. They hold each one to the same rules: relative links load under Api.URL,
 * only the site's own pages may use the bridge, logging out through the bridge clears the saved
 * session, and the page survives a stop and restart.
 */
package com.lordatix.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

import static com.lordatix.communityclient.Device.home;
import static com.lordatix.communityclient.Device.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h1600dp")
public class WebActivityTest extends AppTest {

    private static WebView web(Activity activity) {
        // All three screens keep their WebView under the same id, so one helper serves each of
        // them.
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static <T extends Activity> T open(Class<T> screen, String url) {
        // setup() takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
    }

    /** The screen the activity started last, checked and opened. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What a page's script does: JH.method(json). */
    private static void js(Activity activity, String method, String json) throws Exception {
        // Robolectric's shadow WebView keeps the objects added with addJavascriptInterface. The
        // method is looked up by name with one String parameter and made accessible, so reflection
        // can call it even when the bridge's class is not public.
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("JH");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
        // Idling runs what the bridge posted to the main thread, such as starting a screen or
        // finishing, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBackendAdvertGetsTheLoginCookieAndItsLinksWalkTheThreeBrowsers() throws Exception {
        login();
        MainActivity main = launch().get();
        GridView adverts = (GridView) home(main).getView().findViewById(R.id.advert_grid);
        // The advert grid fills from the backend, so the test waits for its three entries before
        // tapping the third.
        await(() -> adverts.getAdapter().getCount() == 3);
        adverts.performItemClick(adverts.getChildAt(2), 2, 2);
        WebActivity web = next(main, WebActivity.class);
        assertEquals("洗衣八折", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
        assertEquals(Api.URL + "h5/wash", shadowOf(web(web)).getLastLoadedUrl());
        // The login token is set as a cookie for the page's URL, so the page loads as the
        // signed-in member.
        assertTrue(CookieManager.getInstance().getCookie(Api.URL + "h5/wash").contains("KT-TOKEN=" + TOKEN));

        // app_return_link opens a relative link in the next browser in turn: the first browser
        // opens it in the second, the second in the third, and the third back in the first.
        js(web, "app_return_link", "{\"link\":\"h5/wash/1\"}");
        WebFirstActivity first = next(web, WebFirstActivity.class);
        assertEquals(Api.URL + "h5/wash/1", shadowOf(web(first)).getLastLoadedUrl());
        js(first, "app_return_link", "{\"link\":\"h5/wash/1/order\"}");
        WebSecondActivity second = next(first, WebSecondActivity.class);
        assertEquals(Api.URL + "h5/wash/1/order", shadowOf(web(second)).getLastLoadedUrl());
        js(second, "app_return_link", "{\"link\":\"h5/wash\"}");
        assertEquals(Api.URL + "h5/wash", shadowOf(web(next(second, WebActivity.class))).getLastLoadedUrl());
    }

    @Test
    public void eachBrowsersBridgeOpensLoginCoinsAndPaymentAndLogsOut() throws Exception {
        // Each pass signs in again because the previous pass ended with app_loginout.
        for (Class<? extends Activity> screen : new Class[]{WebActivity.class, WebFirstActivity.class, WebSecondActivity.class}) {
            login();
            launch();
            Activity web = open(screen, "h5/pay");
            js(web, "app_login", "{}");
            next(web, LoginActivity.class);
            // app_coin passes the coin amount and the back URL through to CoinActivity unchanged.
            js(web, "app_coin", "{\"coin\":\"50\",\"backurl\":\"h5/coin/done\"}");
            Intent coin = shadowOf(web).getNextStartedActivity();
            assertEquals(CoinActivity.class.getName(), coin.getComponent().getClassName());
            assertEquals("50", coin.getStringExtra("coin"));
            assertEquals("h5/coin/done", coin.getStringExtra("backurl"));
            // app_go_pay's need_pay arrives at OrderPayActivity as amount, together with the order
            // id; the screen's name is the assertion message.
            js(web, "app_go_pay", "{\"num\":\"1\",\"notice\":\"\",\"need_pay\":\"25.50\",\"back_url\":\"h5/pay/done\",\"order_id\":\"7\",\"this_url\":\"h5/pay\"}");
            Intent pay = shadowOf(web).getNextStartedActivity();
            assertEquals(screen.getSimpleName(), OrderPayActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals("25.50", pay.getStringExtra("amount"));
            assertEquals("7", pay.getStringExtra("order_id"));
            // Logging out from a page finishes the browser and clears every copy of the session:
            // the static token, the cookie store string, the saved token and the WebView cookie.
            js(web, "app_loginout", "{}");
            assertTrue(web.isFinishing());
            assertNull(Global.token);
            assertEquals("", MyApplication.cookieStore);
            assertEquals("", SharedPreferencesUtil.getData(web, "token", ""));
            assertNull(CookieManager.getInstance().getCookie(Api.URL + "h5/pay"));
        }
    }

    @Test
    public void aLinkTapBeforeAnyCookieLoadsAndTheTitleBackLeavesAPageWithoutHistory() {
        // No login here, so no cookie has been set when a link is followed.
        launch();
        for (Class<? extends Activity> screen : new Class[]{WebActivity.class, WebFirstActivity.class, WebSecondActivity.class}) {
            Activity web = open(screen, "h5/news");
            // A followed link on the site becomes the WebView's last loaded URL on every screen.
            shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), Api.URL + "h5/news/1");
            assertEquals(screen.getSimpleName(), Api.URL + "h5/news/1", shadowOf(web(web)).getLastLoadedUrl());
            // The title's back button then finishes the screen, for each of the three.
            web.findViewById(R.id.title_back).performClick();
            assertTrue(screen.getSimpleName(), web.isFinishing());
        }
    }

    @Test
    public void anOutsidePageCannotUseTheBridgeAndTheSitesOwnPagesStillCan() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{WebActivity.class, WebFirstActivity.class, WebSecondActivity.class}) {
            login();
            launch();
            Activity web = open(screen, "h5/news");
            // Once the view has moved to an outside address, a bridge call is ignored: the screen
            // stays open and the token stays set.
            shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), "https://example.com/news");
            js(web, "app_loginout", "{}");
            assertFalse(screen.getSimpleName(), web.isFinishing());
            assertEquals(TOKEN, Global.token);
            // Back on a page under Api.URL, the same call works again, so the check follows the
            // page currently shown.
            shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), Api.URL + "h5/news/1");
            js(web, "app_loginout", "{}");
            assertTrue(screen.getSimpleName(), web.isFinishing());
        }
    }

    @Test
    public void comingBackToTheBrowserKeepsThePageTheUserIsOn() {
        launch();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "h5/news")).setup();
        shadowOf(web(web.get())).getWebViewClient().shouldOverrideUrlLoading(web(web.get()), Api.URL + "h5/news/1");
        // A full pause-to-resume cycle must not reload the starting url extra; the page followed
        // last stays loaded.
        web.pause().stop().restart().start().resume();
        assertEquals(Api.URL + "h5/news/1", shadowOf(web(web.get())).getLastLoadedUrl());
    }
}
