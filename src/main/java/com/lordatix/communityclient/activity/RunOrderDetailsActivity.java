/*
 * Shows one errand order's detail screen. onCreate reads the "order_id" extra into a field, then
 * initView sets the title and back button and adds a RunOrderScheduleFragment to the container,
 * which reads the id back through getId().
 */
package com.lordatix.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordatix.communityclient.BaseFragmentActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.fragment.RunOrderScheduleFragment;

/**
 * Errand order detail: hosts RunOrderScheduleFragment, which reads the order id through getId().
 */
public class RunOrderDetailsActivity extends BaseFragmentActivity {
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_order_details);
        // Read before initView adds the fragment, so the id is in place when the fragment asks for
        // it; null when the extra is absent.
        order_id = getIntent().getStringExtra("order_id");
        initView();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("订单详情");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.run_order_container, new RunOrderScheduleFragment()).commit();
    }

    /**
     * Returns the id taken from the starting intent, or null if the extra was not supplied.
     */
    public String getId() {
        return order_id;
    }
}
