/*
 * Drives MainActivity through the MainScreen helper, whose arrange sets the server's tables before
 * the app reads them. The tests cover the area tabs and status-bar counts, a failed refresh
 * retried from NetErrDialog, the side-menu rows, the back key, and the heartbeat service with its
 * midnight sync alarm. tearDown closes whatever screen a test opened.
 */
package com.zalrilio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.lib.slidingmenu.SlidingMenu;
import com.zalrilio.hotel.activity.login.LoginActivity;
import com.zalrilio.hotel.activity.setting.SettingActivity;
import com.zalrilio.hotel.core.HeartService;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.initial.InitialService;
import com.zalrilio.hotel.view.NetErrDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The table map, its side menu and what runs behind it, from login to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainScreen main;

    @After
    public void tearDown() {
        // main stays null when a test fails before opening the screen.
        if (main != null) {
            main.close();
        }
    }

    @Test
    public void areasShowTheirTablesAndStatusCountsAfterRefresh() {
        MainScreen.arrange("A01 U", "A02 R", "B01 C", "B02 P");
        main = MainScreen.startRefreshed();

        assertEquals(3, main.tabs().getChildCount()); // 全部, 大厅, 包间
        assertEquals(10, main.grid().getCount());
        // The counts are total, in use, free, reserved, paid and to clean. A01 is in use, A02
        // reserved, B02 paid and B01 to clean, leaving 6 of the 10 free.
        main.waitCounts(10, 1, 6, 1, 1, 1);

        main.tabs().getChildAt(2).performClick(); // 包间
        // The grid belongs to the current page, so the wait lasts until the new page's four tables
        // show. There, B01 and B02 give the counts below.
        TestEnv.waitFor(() -> main.grid() != null && main.grid().getCount() == 4);
        main.waitCounts(4, 0, 2, 0, 1, 1);
    }

    @Test
    public void aRefreshThatCannotReachTheServerIsRetriedFromTheErrorDialog() throws Exception {
        MainScreen.arrange();
        main = MainScreen.startRefreshed();
        // The server changes after the first refresh, so only a later successful refresh can bring
        // A06 in.
        MainScreen.arrange("A06 U");
        TestEnv.pointAtNoServer();
        main.activity.findViewById(R.id.tv_refresh).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog && ShadowDialog.getLatestDialog().isShowing());

        TestEnv.pointAtServer();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(() -> "UNFN02".equals(MainScreen.localStatus("A06")));
        // A06 in use leaves 9 of the 10 tables free.
        main.waitCounts(10, 1, 9, 0, 0, 0);
    }

    @Test
    public void sideMenuRowsOpenTheirScreensUpdateDataAndLogOut() {
        main = MainScreen.start();
        SlidingMenu menu = main.activity.slidingMenu;
        main.activity.findViewById(R.id.btn_slideslip).performClick();
        assertTrue(menu.c());
        assertEquals("操作员：管理员", ((android.widget.TextView) menu.findViewById(R.id.login_user)).getText().toString());

        menu.findViewById(R.id.rl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), MainScreen.nextStarted().getComponent().getClassName());

        menu.findViewById(R.id.rl_update_data).performClick();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started earlier, so the queue is read until InitialService
        // turns up.
        while (sync != null && !InitialService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertTrue(sync.getBooleanExtra("intent_update_data_from", false));

        menu.findViewById(R.id.rl_logout).performClick();
        assertTrue(main.activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), MainScreen.nextStarted().getComponent().getClassName());
        // The default "x" tells a cleared name, "", apart from a missing one.
        assertEquals("", TaiUSP.getInstance().getPreferencesVal("sp_login_name", "x"));
    }

    @Test
    public void backClosesTheMenuThenTwiceExits() {
        main = MainScreen.start();
        main.activity.slidingMenu.a();
        main.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.activity.slidingMenu.c());
        assertFalse(main.activity.isFinishing());

        // With the menu shut, the first back keeps the screen and the second finishes it.
        main.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.activity.isFinishing());
        main.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.activity.isFinishing());
    }

    @Test
    public void heartbeatBringsOtherTerminalsChangesAndMidnightSyncIsScheduled() {
        MainScreen.arrange();
        main = MainScreen.startRefreshed();
        // The first service the app started is expected to be HeartService, and its own intent
        // starts it below.
        Intent heart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HeartService.class.getName(), heart.getComponent().getClassName());

        MainScreen.arrange("A05 C"); // another terminal settled A05
        ServiceController<HeartService> service = Robolectric.buildService(HeartService.class, heart).create().startCommand(0, 1);
        try {
            TestEnv.waitFor(() -> {
                // The looper is idled inside the wait, so each check moves the clock on and lets
                // the service's delayed work run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the poll waits 300 ms
                return "CNFN00".equals(MainScreen.localStatus("A05"));
            });
            main.waitCounts(10, 0, 9, 0, 0, 1);
        } finally {
            // destroy runs in finally, so the service stops even if the wait fails.
            service.destroy();
        }

        AlarmManager alarms = (AlarmManager) main.activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour and minute are never negative, so a sum of 0 means exactly midnight; the next check
        // makes it the coming midnight.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The alarm's PendingIntent must start InitialService with the update flag set, the same
        // request the rl_update_data row sends.
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(InitialService.class.getName(), sync.getComponent().getClassName());
        assertTrue(sync.getBooleanExtra("intent_update_data_from", false));
    }
}
