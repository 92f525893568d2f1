// Stand-in for the JPush Android SDK's JPushInterface: the push service is not rebuilt; alias/tag calls succeed (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    /** What the push service holds for this device (a null argument leaves it unchanged, as the SDK does). */
    public static String alias;
    public static Set<String> tags;

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
        }
        if (tags != null) {
            JPushInterface.tags = tags;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
