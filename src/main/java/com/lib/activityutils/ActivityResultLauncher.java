/*
 * Gives an activity a startForResult call by attaching a tagged ActivityResultFragment to it and
 * forwarding every launch to that fragment. When a fragment with the same tag is already attached,
 * it is reused, so its pending callbacks stay reachable.
 */
package com.lib.activityutils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultLauncher {
    private ActivityResultFragment fragment;

    public ActivityResultLauncher(Activity activity){
        fragment = getOrAddFragment(activity);
    }

    private ActivityResultFragment getOrAddFragment(Activity activity) {
        ActivityResultFragment fragment = findFragment(activity);
        if (fragment == null){
            fragment = new ActivityResultFragment();
            FragmentManager fm = activity.getFragmentManager();
            String tag = "ActivityFragmentResultWatcher";
            fm.beginTransaction().add(fragment,tag).commitAllowingStateLoss();
            // Pending transactions run at once so the new fragment is attached before the
            // constructor returns, and a launch right after construction goes through an attached
            // fragment. The commit also tolerates state that is already saved.
            fm.executePendingTransactions();
        }
        return fragment;

    }

    private ActivityResultFragment findFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        String tag = "ActivityFragmentResultWatcher";
        return (ActivityResultFragment) fm.findFragmentByTag(tag);
    }


    public void startForResult(Intent intent, ActivityResults.Callback callback){
        fragment.startForResult(intent,callback);
    }


}
