/*
 * Runs the app's start screen end to end against the server TestEnv provides. A test answers the
 * permission request and lets the version check run. Depending on the stored preferences, the flow
 * then passes through the device-type and print-type set-up, the InitialService download and the
 * login screen, or through the update dialog and its download. Each test seeds shared preferences
 * and the local database first, because both outlive a test. Steps that finish on background work
 * are awaited with TestEnv.waitFor before the next started activity or service is taken off the
 * shadow's queue.
 */
package com.zalrilio.hotel.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.login.DeviceTypeActivity;
import com.zalrilio.hotel.activity.login.LoginActivity;
import com.zalrilio.hotel.activity.setting.PrintTypeActivity;
import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.dao.DaoTrUser;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.update.UpdateDialog;
import com.zalrilio.hotel.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import restaurant.server.State;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartSetsUpDownloadsTheMasterDataAndOpensLogin() {
        TestEnv.pointAtServer();
        TaiUDBOper.clearAllLocalDB();
        // With the database empty and sp_is_first_run false, the start goes through the
        // device-type set-up below. The second test sets it true and reaches the download service
        // directly.
        TaiUSP.getInstance().putPreferencesVal("sp_is_first_run", false);

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        // The screen asks for permissions during setup(). That request is answered with an
        // all-zero result array, and zero equals PERMISSION_GRANTED, so every permission counts as
        // granted.
        ShadowActivity.PermissionsRequest request = shadowOf(initial).getLastRequestedPermission();
        // Asking for permissions also queues the system's permission screen as a started activity.
        // Removing it here means the next read sees the app's own screen.
        shadowOf(initial).getNextStartedActivity(); // the system's permission screen
        initial.onRequestPermissionsResult(0, request.requestedPermissions, new int[request.requestedPermissions.length]);

        // version check (no newer version), then the first-run set-up
        TestEnv.waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null);
        // peek left the intent queued, so this get returns the same one the wait saw.
        Intent deviceIntent = shadowOf(initial).getNextStartedActivity();
        assertEquals(DeviceTypeActivity.class.getName(), deviceIntent.getComponent().getClassName());
        // Built from the very intent the start screen sent, so any extras it set reach the device
        // screen.
        DeviceTypeActivity device = Robolectric.buildActivity(DeviceTypeActivity.class, deviceIntent).setup().get();
        device.findViewById(R.id.tv_confirm).performClick();
        // Confirming the device type starts the print-type screen, which is built from that
        // started intent.
        PrintTypeActivity print = Robolectric.buildActivity(PrintTypeActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();
        // Picking the POS print option and confirming is expected to store print type 1 and to
        // finish the device screen as well.
        print.findViewById(R.id.rb_print_pos).performClick();
        print.findViewById(R.id.tv_confirm).performClick();
        assertTrue(device.isFinishing());
        assertEquals(1, TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0));
        TaiUSP.getInstance().putPreferencesVal("sp_print_type", 0); // the default the other tests expect

        // the set-up's end lets the start screen run the download service
        Intent service = shadowOf(initial).getNextStartedService();
        // The download service is only queued, not run, so the test creates it and calls
        // onStartCommand with flags 0 and start id 1 itself.
        assertEquals(InitialService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InitialService.class, service).create().startCommand(0, 1);
        // The download runs in the background, and the start screen opens login once it is done;
        // the wait covers that gap.
        TestEnv.waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());

        // The local database must pass the app's own check and hold exactly the server's tables by
        // name. Comparing TreeSets ignores order and duplicates.
        assertFalse(TaiUDBOper.checkLocalDBIsException());
        Set<String> local = new TreeSet<>();
        for (Tr_table table : new DaoTrTable().queryAll()) {
            local.add(table.c_table);
        }
        Set<String> served = new TreeSet<>();
        for (State.Table table : TestEnv.server().state().tables.values()) {
            // Tables flagged fast on the server are left out of the expected set, because the test
            // expects the download not to store them locally.
            if (!table.fast) {
                served.add(table.name);
            }
        }
        assertEquals(served, local);
        // The downloaded users must include one who logs in as 0000 with password 123.
        assertTrue(new DaoTrUser().checkLogin("0000", "123"));
    }

    @Test
    public void withoutAServerAddressTheStartEndsAtLoginWhoseLoginTapRestarts() {
        // An empty server address combined with first-run true means the start skips the set-up
        // screens and goes straight to the download service, which still ends at login.
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", "");
        TaiUDBOper.clearAllLocalDB();
        TaiUSP.getInstance().putPreferencesVal("sp_is_first_run", true);

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(initial).getLastRequestedPermission();
        // Discards the system permission screen, as the first test does.
        shadowOf(initial).getNextStartedActivity();
        initial.onRequestPermissionsResult(0, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Here the service is queued with no set-up screen in between.
        TestEnv.waitFor(() -> shadowOf(initial).peekNextStartedService() != null);
        Robolectric.buildService(InitialService.class, shadowOf(initial).getNextStartedService()).create().startCommand(0, 1);
        TestEnv.waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null);
        Intent login = shadowOf(initial).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // With the local data still empty, the login button restarts from the launcher, which downloads.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.tv_login).performClick();
        assertEquals(InitialActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withEveryPermissionGrantedTheStartGoesOnWithoutAsking() {
        TestEnv.pointAtServer();
        // Granting every permission the app asks for before the screen starts means it requests
        // none. If a requested permission were missing from this list, getLastRequestedPermission
        // would not be null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.READ_LOGS", "android.permission.INTERNET",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.CHANGE_NETWORK_STATE", "android.permission.CHANGE_WIFI_MULTICAST_STATE",
                "android.permission.CHANGE_CONFIGURATION", "android.permission.CAMERA", "android.permission.VIBRATE",
                "com.android.launcher.permission.INSTALL_SHORTCUT");

        InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
        assertNull(shadowOf(initial).getLastRequestedPermission());
        // The start is expected to go on to start some activity without a permission answer; which
        // activity is not checked.
        TestEnv.waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null);
    }

    @Test
    public void newerServerVersionOpensTheUpdateDialogThatDownloadsAndInstalls() {
        TestEnv.pointAtServer();
        // The test expects server version 99 to count as newer than the app. It is reset to null
        // in finally, so other tests using the shared server see no update.
        TestEnv.server().state().appVersion = "99";
        TaiUSP.getInstance().putPreferencesVal("sp_save_equipment_type", DeviceUtils.DeviceType.OTHER.getType());
        try {
            InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(initial).getLastRequestedPermission();
            shadowOf(initial).getNextStartedActivity();
            initial.onRequestPermissionsResult(0, request.requestedPermissions, new int[request.requestedPermissions.length]);
            // The dialog appears only after the version check answers, so the test waits until the
            // latest dialog is an UpdateDialog.
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            // The update dialog must not be cancelable.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.findViewById(R.id.btn_update_now).performClick();
            ShadowDownloadManager downloads = shadowOf((DownloadManager) initial.getSystemService(Context.DOWNLOAD_SERVICE));
            // Tapping update must queue exactly one DownloadManager request, for the server's
            // address followed by /TSM-POS.apk.
            assertEquals(1, downloads.getRequestCount());
            DownloadManager.Request download = downloads.getRequest(downloads.getRequestCount() - 1);
            assertEquals(TestEnv.server().address() + "/TSM-POS.apk", shadowOf(download).getUri().toString());
            // Marking the request successful and advancing the looper one second lets the app's
            // completion handling run. That handling must start a VIEW intent typed as an Android
            // package.
            shadowOf(download).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent install = shadowOf(initial).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            TestEnv.server().state().appVersion = null;
        }
    }
}
