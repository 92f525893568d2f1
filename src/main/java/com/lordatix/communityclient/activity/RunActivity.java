/*
 * Reuses HouseActivity, setting only its inherited type and name fields in the constructor.
 */
package com.lordatix.communityclient.activity;

/**
 * 跑腿服务项目列表
 */
public class RunActivity extends HouseActivity {

    public RunActivity() {
        type = "paotui";
        name = "跑腿";
    }
}
