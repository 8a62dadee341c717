/*
 * Runs one data sync per start request on the IntentService worker thread. onHandleIntent reads
 * the boolean extra "intent_update_data_from", which is false when absent, and passes it to a new
 * DataSyncManager whose startSync runs on that thread. The onStart and onDestroy overrides only
 * log.
 */
package com.zalrilio.hotel.initial;

import android.app.IntentService;
import android.content.Intent;

import com.zalrilio.hotel.utils.LogUtils;

public class InitialService extends IntentService {


    public InitialService() {
        super("InitialService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtils.info("dev", "----onStart---" + "InitialService" + "---");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(this, "destroy Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean bUpdateDataFrom = intent.getBooleanExtra("intent_update_data_from", false);
        DataSyncManager manager = new DataSyncManager(bUpdateDataFrom);
        manager.startSync();
    }
}
