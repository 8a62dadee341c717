/*
 * Abstract base for device wrappers that holds a Context and requires a retry hook; showPrompt
 * does nothing unless a subclass overrides it.
 */
package com.lib.liandi_a8.device;

import android.content.Context;

public abstract class LiandiA8Device {

    private Context context;

    public LiandiA8Device(Context context) {
        this.context = context;
    }

    protected void showPrompt(String text) {
    }

    protected abstract void retry();

}
