/*
 * Keeps one process-wide stack of activities. getInstance creates the single instance and the
 * shared static stack together on first call. addActivity first removes entries that are finishing
 * or destroyed, then puts the given activity on top.
 */
package com.zalrilio.hotel.pos.pospmip;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 加入activity移入的栈性质的集合
 *
 */
public class ActivityStack {
    private static ActivityStack instance;
    private static Stack<Activity> stack;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            stack = new Stack<Activity>();
        }
        return instance;
    }

    public void addActivity(Activity act) {
        if (act != null) {
            // Drop activities that have finished or been destroyed so they are not held on to.
            Iterator<Activity> it = stack.iterator();
            while (it.hasNext()) {
                Activity held = it.next();
                if (held.isFinishing() || held.isDestroyed()) {
                    it.remove();
                }
            }
            // The activity goes on top whether or not it is already held, because add and push
            // both append to a Stack. If it is present, a second reference is stored rather than
            // the old one being moved.
            int index = stack.indexOf(act);
            if (index != -1) {
                stack.add(act);
            } else {
                stack.push(act);
            }
        }
    }

}
