/*
 * Full-screen photo browser that pages the "photos" list extra in a ViewPager, starting at the
 * "position" extra. The title shows the current index over the total. readPhotos and showPhoto are
 * protected, so a subclass can supply its own list or load images differently while keeping the
 * pager and title logic.
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.model.Api;
import com.lordatix.communityclient.utils.Utils;

import java.util.List;

/**
 * 查看图片："photos" 从 "position" 开始左右滑动浏览
 */
public class ShowPictureActivity extends BaseActivity implements View.OnClickListener {
    protected List<String> photos;
    protected int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        initView();
    }

    protected void readPhotos() {
        photos = getIntent().getStringArrayListExtra("photos");
        // position arrives as a string and is parsed. A missing or non-numeric value throws
        // NumberFormatException here, before any view is set up.
        position = Integer.parseInt(getIntent().getStringExtra("position"));
    }

    protected void showPhoto(String photo, ImageView imageView) {
        // Relative paths get Api.IMAGE_ADDRESS prefixed. Any value starting with "http", including
        // "https", is used as is.
        Utils.displayImage(photo.startsWith("http") ? photo : Api.IMAGE_ADDRESS + photo, imageView);
    }

    @Override
    protected void initView() {
        // Must run first, because the adapter and the title below read photos and position.
        readPhotos();
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleBack.setOnClickListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.picture_vp);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ShowPictureActivity.this);
                showPhoto(photos.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTitleName.setText((position + 1) + "/" + photos.size());
            }
        });
        // The title is also set directly because onPageSelected may not fire when the item is
        // already current, for example position 0. With position 2 and 5 photos the title reads
        // "3/5".
        viewPager.setCurrentItem(position);
        mTitleName.setText((position + 1) + "/" + photos.size());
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
