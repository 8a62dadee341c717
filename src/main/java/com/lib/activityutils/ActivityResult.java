/*
 * Activity that, when a result arrives, looks up the callback stored under its request code. The
 * callback is removed before it is called, so each one runs at most once and a repeated code finds
 * nothing.
 */
package com.lib.activityutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityResult extends Activity {

    private Map<Integer, ActivityResults.Callback> callbacks = new HashMap<>();
    private AtomicInteger requestCodes = new AtomicInteger(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResults.Callback callback = callbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(resultCode, data);
        }
    }

}
