package com.zalrilio.hotel;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.db.model.Tr_user;
import com.zalrilio.hotel.initial.DataSyncManager;
import com.zalrilio.hotel.utils.ClickThrottle;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import restaurant.server.StubServer;

/**
 * Shared test set-up: the in-process stand-in server, the app's network settings pointed at it,
 * the master data downloaded by the app's own DataSyncManager, a logged-in user, and a wait loop
 * that runs the main looper (where every network reply and EventBus main-thread event arrives).
 */
public final class TestEnv {

    /** The POS number the tests' network settings use. */
    public static final String POS = "POS01";

    private static StubServer server;

    private TestEnv() {
    }

    /** The stand-in server, started once per JVM on a free port of 127.0.0.1. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        return server;
    }

    /** Writes what the network settings screen writes: address, company number, key, POS number. */
    public static void pointAtServer() {
        TaiUSP sp = TaiUSP.getInstance();
        sp.putPreferencesVal("SP_NET_SETTING_IP", server().address());
        sp.putPreferencesVal("SP_NET_SETTING_CUSNO", StubServer.CUSNO);
        sp.putPreferencesVal("SP_NET_SETTING_SIGN", StubServer.KEY);
        sp.putPreferencesVal("sp_pos", POS);
    }

    /** Points the app at a local port where nothing listens, so every request fails to connect. */
    public static void pointAtNoServer() throws IOException {
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", "http://127.0.0.1:" + deadPort);
    }

    /**
     * Points the app at the server and runs DataSyncManager (as InitialService does, on a worker
     * thread) until it ends; fails unless the local database then holds complete master data.
     */
    public static void syncMasterData() {
        pointAtServer();
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                new DataSyncManager(false).startSync();
            }
        }, "data-sync");
        worker.start();
        waitFor(() -> !worker.isAlive(), 60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("master data incomplete after the sync", TaiUDBOper.checkLocalDBIsException());
    }

    /** Stores what a successful login stores, so screens behind the login start logged in. */
    public static void loginAs(String user) {
        TaiUSP sp = TaiUSP.getInstance();
        sp.putPreferencesVal("sp_login_time", "" + System.currentTimeMillis() / 1000);
        sp.putPreferencesVal("sp_login_success", true);
        sp.putPreferencesVal("sp_login_name", user);
        sp.putPreferencesVal("sp_app_use_count", sp.getPreferencesVal("sp_app_use_count", 0) + 1);
        List<Tr_user> users = new DaoTrUser().queryAll();
        if (users != null) {
            for (Tr_user u : users) {
                if (user.equals(u.c_id)) {
                    sp.putPreferencesVal("SP_SAVE_LOGIN_USER", u.c_name);
                }
            }
        }
    }

    /**
     * Lets the next click through ClickThrottle (one accepted click per second; its time is a
     * static that outlives each test).
     */
    public static void passClickThrottle() {
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
    }

    /** Runs the main looper and sleeps a little until cond holds; fails after about 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        waitFor(cond, 10000);
    }

    /** Counts only the sleeps: time spent running the main looper's work does not count. */
    private static void waitFor(BooleanSupplier cond, long millis) {
        for (long waited = 0; ; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (waited > millis) {
                throw new AssertionError("condition not met within " + millis / 1000 + " s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
