/*
 * Holds the callback type that receives a launched activity's result code and data.
 */
package com.lib.activityutils;

import android.content.Intent;

public class ActivityResults {
    public interface Callback {
        void onResult(int resultCode, Intent data);
    }
}
