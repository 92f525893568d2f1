/*
 * Extends the okhttpfinal request-lifecycle context so it also exposes an Android Context.
 */
package com.lordatix.communityclient.utils;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {
    Context getContext();
}
