package com.zalrilio.hotel.pos.pospmip;

import android.os.Bundle;

import com.velrorio.cloudpos.aidl.a_2;
import com.zalrilio.hotel.R;

public class SwipeCardActivity extends BaseTestActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.smart_pos_swipe_card_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * This test screen only binds the service and keeps no device reference.
     */
    @Override
    public void onAidlBound(a_2 service) {
    }
}
