/*
 * Headless fragment that starts activities for a result and routes each result to the callback
 * stored under its request code. Codes come from a counter that starts at 1. Each callback is
 * removed when its result arrives, so it fires at most once.
 */
package com.lib.activityutils;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityResultFragment extends Fragment {
    private Map<Integer, ActivityResults.Callback> callbacks = new HashMap<>();
    private AtomicInteger requestCounter = new AtomicInteger(1);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the callback map alive when the host activity is recreated
        // on a configuration change.
        setRetainInstance(true);
    }

    public void startForResult(Intent intent, ActivityResults.Callback callback){
        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResults.Callback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }

    private int nextRequestCode() {
        return requestCounter.getAndIncrement();
    }
}
