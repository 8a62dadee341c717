/*
 * Listener interface with an integer progress hook and a parameterless failure hook.
 */
package com.zalrilio.hotel.update.callback;

public interface UpdateCallback {
    void onProgress(int progress);
    void onFailure();
}
