package com.lordatix.communityclient.activity;

/**
 * 发布二手: posts a second-hand offer to the neighbourhood board (type "2");
 * XiaoQuNeighboursActivity reloads when this closes.
 */
public class IssueSecondhandActivity extends IssueLinliActivity {
    {
        type = "2";
        title = "发布二手";
        hint = "描述要转让的物品、价格和联系方式";
    }
}
