/*
 * Reuses HouseActivity, only setting its inherited type and name in the constructor.
 */
package com.lordatix.communityclient.activity;

/**
 * 维修服务项目列表
 */
public class RepairActivity extends HouseActivity {

    public RepairActivity() {
        type = "weixiu";
        name = "维修";
    }
}
