/*
 * Base activity that calls a_2.a(this) in bindDevice and a_2.a() in unbindDevice, and keeps a
 * connected flag. A RequestException from the first call schedules bindDevice again after 300 ms
 * on the shared Handler, which repeats for as long as that exception recurs, until unbindDevice
 * removes the pending task.
 */
package com.lib.liandi_a8;

import android.app.Activity;
import android.os.Handler;

import com.landicorp.android.eptapi.a_2;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public abstract class BaseActivity extends Activity {

    private Handler handler = new Handler();
    private boolean connected = false;


    public void postDelayedTask(Runnable task, int delay) {
        handler.postDelayed(task, delay);
    }

    public void bindDevice() {
        try {
            // The flag is cleared first, so it is true only after a_2.a(this) returns without
            // throwing.
            connected = false;
            a_2.a(this);
            connected = true;
        } catch (RequestException e) {
            postDelayedTask(new Runnable() {
                @Override
                public void run() {
                    bindDevice();
                }
            }, 300);
            e.printStackTrace();
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess e) {
            e.printStackTrace();
        }
    }

    public void unbindDevice() {
        // Removing all pending callbacks stops a queued retry from binding again after the unbind.
        handler.removeCallbacksAndMessages(null);
        a_2.a();
        connected = false;
    }
}
