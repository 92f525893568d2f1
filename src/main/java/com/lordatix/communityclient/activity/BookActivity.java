/*
 * Hosts two pages in a NoSlideViewPager: queueing on page 0 and seat booking on page 1, both
 * supplied by OrderCommenTitleAdapter under the key "book". The two header buttons switch the page
 * and restyle themselves through showTitle(). There is no page-change listener, so the styling
 * changes only through those buttons. Both the back button and the system back key start
 * MainActivity when the shared Global.Tag equals "Book", then finish.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.MainActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.OrderCommenTitleAdapter;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.widget.NoSlideViewPager;

public class BookActivity extends BaseFragmentActivity implements View.OnClickListener {
    NoSlideViewPager viewPager;
    Button mPaiduiBtn, mDingzuoBtn;
    ImageView mBackIv;
    /**
     * Only the pager uses this. showTitle(0) below is hard-coded, so changing NUM also requires
     * changing that call.
     */
    private int NUM = 0;// 初始页面 (0是排队 1 是订座)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mPaiduiBtn = (Button) findViewById(R.id.paidui_btn);
        mDingzuoBtn = (Button) findViewById(R.id.dingzuo_btn);
        viewPager = (NoSlideViewPager) findViewById(R.id.book_viewpager);
        mPaiduiBtn.setOnClickListener(new OnTitleClickListener(0));
        mDingzuoBtn.setOnClickListener(new OnTitleClickListener(1));

        mBackIv.setOnClickListener(this);
        // The "book" key tells the shared adapter which pair of pages to create.
        viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(), "book"));
        viewPager.setCurrentItem(NUM);
        showTitle(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Replaces a null tag with "" so the equals check below cannot throw.
                if (Global.Tag==null){
                    Global.Tag="";
                }
                if (Global.Tag.equals("Book")){
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already ends the activity. The tag check still runs afterwards, so
        // MainActivity can be started.
        super.onBackPressed();
        if (Global.Tag==null){
            Global.Tag="";
        }
        if (Global.Tag.equals("Book")){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Index 0 gives the queue button the white background with theme-colored text and the booking
     * button the blue background with white text. Any other index swaps the two styles.
     */
    private void showTitle(int index) {
        if (index == 0) {
            mPaiduiBtn.setBackgroundResource(R.drawable.bg_btn_white_white_left);
            mDingzuoBtn.setBackgroundResource(R.drawable.bg_btn_blue_white_right);
            mPaiduiBtn.setTextColor(this.getResources().getColor(R.color.themecolor));
            mDingzuoBtn.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            mPaiduiBtn.setBackgroundResource(R.drawable.bg_btn_blue_white_left);
            mDingzuoBtn.setBackgroundResource(R.drawable.bg_btn_white_white_right);
            mPaiduiBtn.setTextColor(this.getResources().getColor(R.color.white));
            mDingzuoBtn.setTextColor(this.getResources().getColor(R.color.themecolor));
        }
    }

    /**
     * Both switches the page and restyles the buttons, because nothing else reacts to page changes
     * on this screen.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            showTitle(index);
        }
    }
}
