/*
 * Shows a shop's location as text only. The "title" extra becomes the screen title, and the "lat"
 * and "lng" extras are printed as latitude and longitude on two lines; back closes the screen.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;

/**
 * 商家位置：不带地图渲染，只显示标题和坐标
 */
public class ShopMapActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);
        initView();
    }

    @Override
    protected void initView() {
        String title = getIntent().getStringExtra("title");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);
        mTitleBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.map_point_tv)).setText("纬度：" + getIntent().getStringExtra("lat")
                + "\n经度：" + getIntent().getStringExtra("lng"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
