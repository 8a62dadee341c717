/*
 * Base Activity that registers each new instance with the shared ActivityStack and swallows the
 * Home key.
 */
package com.zalrilio.hotel.pos.pospmip;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class BaseActivity extends Activity {
    public ActivityStack deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager= ActivityStack.getInstance();
        deviceManager.addActivity(this);
    }
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes KEYCODE_HOME, so super.onKeyDown never handles it; other
            // keys get the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
