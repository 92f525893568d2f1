package com.lordatix.communityclient;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.model.SpCache;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.SharedPreferencesUtil;

public class MyApplication extends Application {
    /** The login token; empty when logged out (the web screens read it). */
    public static String cookieStore = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before IMAGE_ADDRESS, which is built from it.
        Api.URL = getString(R.string.server_url);
        Api.IMAGE_ADDRESS = Api.URL + "attachs/";
        // An empty token, the default when none is stored, means logged out.
        Global.token = (String) SharedPreferencesUtil.getData(this, "token", "");
        cookieStore = Global.token;
        SpCache.init(this);
        // Fresco for SimpleDraweeView, with the Java decoders only (no native libraries to load)
        ImagePipelineFactory.initialize(ImagePipelineConfig.newBuilder(this)
                .experiment().setNativeCodeDisabled(true).build());
        SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(this));
    }
}
