/*
 * Tests the device self-test menu and its screens, with the terminal's device service installed
 * before each test and every opened screen torn down after it. One test clicks each menu row in
 * order, then checks the started screen's class and that the opened screen has bound the service.
 * The other test presses the system screen's four info buttons and reads back the tip rows those
 * presses add.
 */
package com.zalrilio.hotel.pos.pospmip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.pos.PosTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Lakala device self-test menu, its screens, and the system-info screen reading the terminal. */
@RunWith(RobolectricTestRunner.class)
public class SmartPosMainActivityTest {

    @Before
    public void setUp() {
        // Installed before each test, so every screen's bind can find the service.
        PosTerminal.installLakala();
    }

    @After
    public void tearDown() {
        PosTerminal.closeAll();
    }

    @Test
    public void eachMenuRowOpensItsTestScreenBoundToTheDeviceService() {
        SmartPosMainActivity menu = PosTerminal.open(SmartPosMainActivity.class, new Intent());
        ListView list = menu.findViewById(R.id.main_list_view);
        Class<?>[] screens = {SwipeCardActivity.class, PrintDevActivity.class, SerialportActivity.class,
                PsamActivity.class, ICCardActivity.class, RFCardActivity.class, SystemActivity.class};
        // The row count must match the expected list, so a row added or removed fails here before
        // any click.
        assertEquals(screens.length, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Row i must start screens[i]. Taking the intent off the queue means the next row's
            // check sees only its own intent.
            shadowOf(list).performItemClick(i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            BaseTestActivity screen = PosTerminal.open((Class<BaseTestActivity>) screens[i], intent);
            // The screen's simple name is the failure message, so a failure names the screen that
            // did not bind.
            assertTrue(screens[i].getSimpleName(), screen.serviceBound);
        }
    }

    @Test
    public void systemScreenShowsTheTerminalsInfo() {
        SystemActivity system = PosTerminal.open(SystemActivity.class, new Intent());
        // Idles the main looper, so work the screen posted on start has run before the buttons are
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.btn_terminal_sn, R.id.btn_imsi, R.id.btn_imei, R.id.btn_os_version}) {
            system.findViewById(id).performClick();
        }
        // After idling, the rows are read in click order and compared with the expected texts; the
        // last one ends with the running OS release.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout rows = system.findViewById(R.id.tipLinearLayout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tip1)).getText().toString());
        }
        assertEquals(Arrays.asList("读取到的终端序列号为POS00000001", "读取到的IMSI号为460000000000001",
                "读取到的IMEI号为860000000000001", "读取到的Android OS版本信息为" + Build.VERSION.RELEASE), shown);
    }
}
