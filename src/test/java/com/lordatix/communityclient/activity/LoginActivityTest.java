/*
 * Tests sign-in from the main screen. A tab that needs a member opens the login screen, and a good
 * sign-in stores the token in Global, MyApplication.cookieStore and shared preferences, saves the
 * nickname, and sets the push alias "1" and the single tag "xiaoqu_1". A second test opens the
 * login from the Mine tab's title; empty fields are refused at once, and a wrong password is
 * refused after the request, leaving the screen open and the token empty. opened() checks that the
 * main screen started the login and builds it from that intent; signIn() fills both fields and
 * presses the button.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.EditText;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.MyApplication;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static com.lordatix.communityclient.Device.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private static LoginActivity opened(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void signIn(LoginActivity login, String mobile, String passwd) {
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_passwd)).setText(passwd);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void aGatedTabOpensTheLoginWhichStoresTheSignInAndSetsThePushAliasAndTags() {
        // The push alias and tags are cleared first, so the later assertions pass only if this
        // sign-in set them.
        JPushInterface.alias = null;
        JPushInterface.tags = null;
        MainActivity main = launch().get();
        main.findViewById(R.id.order_page).performClick();
        LoginActivity login = opened(main);
        signIn(login, "13800138000", "123456");
        // The login screen finishes once the sign-in response is handled, so the stored values are
        // read only after isFinishing.
        await(login::isFinishing);
        assertEquals(TOKEN, Global.token);
        assertEquals(TOKEN, MyApplication.cookieStore);
        assertEquals(TOKEN, SharedPreferencesUtil.getData(main, "token", ""));
        assertEquals("小区住户", SharedPreferencesUtil.getData(main, "nickname", ""));
        assertEquals("1", JPushInterface.alias);
        assertEquals(Collections.singleton("xiaoqu_1"), JPushInterface.tags);
    }

    @Test
    public void theMineTabsLoginRefusesEmptyFieldsAndAWrongPassword() {
        MainActivity main = launch().get();
        main.findViewById(R.id.mine_page).performClick();
        main.findViewById(R.id.mine_title).performClick();
        LoginActivity login = opened(main);
        // The empty-field toasts are checked right away, while the wrong-password toast is awaited
        // because it arrives after the request.
        signIn(login, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        signIn(login, "13800138000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        signIn(login, "13800138000", "654321");
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", Global.token);
    }
}
