/*
 * Shows a spend number from the spend_number extra, together with an image that is loaded only
 * when Global.isQRImage is set. Any touch on the screen closes it.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.utils.Global;

public class PictureDisplayActivity extends BaseActivity {
    ImageView mPicture;
    TextView mNumber;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_display);
        initView();
    }

    @Override
    protected void initView() {
        mPicture = (ImageView) findViewById(R.id.iv_picture);
        mNumber = (TextView) findViewById(R.id.display_number);
        Intent intent = getIntent();
        number = intent.getExtras().getString("spend_number");
        mNumber.setText(number);
        // The image is decoded from Global.filePath only when the flag is set; otherwise the
        // layout's own image stays. decodeFile returns null for an unreadable file, which leaves
        // the view empty.
        boolean qrcode = Global.isQRImage;
        if(qrcode) {
            mPicture.setImageBitmap(BitmapFactory.decodeFile(Global.filePath));
            mPicture.setBackgroundResource(R.drawable.bg_rectangular_white);
        }
    }

    /**
     * Receives touches that no child view consumed; the first one finishes the activity, and
     * returning true marks it handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
