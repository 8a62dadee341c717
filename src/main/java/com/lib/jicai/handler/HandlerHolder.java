/*
 * Forwards each Message this Handler receives to a MessageListener that is held only through a
 * SoftReference, so the handler never keeps the listener strongly reachable.
 */
package com.lib.jicai.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

public class HandlerHolder {

    public static interface MessageListener {
        void onMessage(Message msg);
    }

    public static final class SoftHandler extends Handler {

        private SoftReference<MessageListener> reference;

        public SoftHandler(MessageListener context) {
            reference = new SoftReference<MessageListener>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the listener has been cleared, and the message is then
            // dropped.
            MessageListener listener = reference.get();
            if (listener != null)
                listener.onMessage(msg);
        }

    }

}
