/*
 * Shows a screen titled with the table name passed in the c_table intent extra; its only action is
 * the back arrow, which closes it.
 */
package com.zalrilio.hotel.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;

/**
 * 在线交单界面
 */
public class OnlineOrderActivity extends TaiUActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_order_layout);

        initTitleBar();
        loadData();
    }

    /**
     * If the c_table extra is absent the title receives null, which a TextView displays as empty
     * text.
     */
    private void initTitleBar() {
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("c_table"));
    }

    private void loadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
