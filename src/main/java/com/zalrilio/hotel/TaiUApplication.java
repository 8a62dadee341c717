package com.zalrilio.hotel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lib.volley.net.NetClient;
import com.zalrilio.hotel.db.DatabaseWatcher;
import com.zalrilio.hotel.db.TaiUDBHelper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.update.network.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the preferences, the network client and the database, and keeps the
 * open activities so that exitApp can close them all.
 */
public class TaiUApplication extends Application {

    public static final int DB_VERSION = 1;

    private static TaiUApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static TaiUApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TaiUSP.init(this);
        NetClient.getInstance().init(this);
        getDbHelper();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
            public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
    }

    /**
     * The one database helper, with the schema watcher registered once on it.
     */
    public TaiUDBHelper getDbHelper() {
        TaiUDBHelper helper = TaiUDBHelper.getInstance(this, DB_VERSION);
        helper.removeDatabaseListener(DatabaseWatcher.getInstance());
        helper.addDatabaseListener(DatabaseWatcher.getInstance());
        return helper;
    }

    /**
     * Connectivity as it is now.
     */
    public NetworkStatus getNetConnectService() {
        return new NetworkStatus(this);
    }

    /**
     * Finishes every open activity.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
