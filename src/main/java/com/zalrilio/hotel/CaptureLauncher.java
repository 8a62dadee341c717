package com.zalrilio.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalrilio.hotel.barcode.CaptureActivity;

/**
 * Opens the scanner screen for one kind of code; the scanner posts EventMessage(scanType, code).
 */
public class CaptureLauncher {

    private final Context context;

    private CaptureLauncher(Context context) {
        this.context = context;
    }

    public static CaptureLauncher getInstance(Context context) {
        return new CaptureLauncher(context);
    }

    public void startScan(int scanType) {
        context.startActivity(scanIntent(scanType));
    }

    /** The same, started for a result with request code 0. */
    public void startScanForResult(Activity activity, int scanType) {
        activity.startActivityForResult(scanIntent(scanType), 0);
    }

    private Intent scanIntent(int scanType) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("intent_scan_type", scanType);
        return intent;
    }
}
