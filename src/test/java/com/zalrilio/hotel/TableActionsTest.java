/*
 * Drives each entry of a table's action sheet on the main screen and checks the result in three
 * places: the server's table state, the app's local table list and the counts the main screen
 * shows. Each test seeds table states with MainScreen.arrange, starts the refreshed main screen,
 * and opens entries with a chain of view ids. It then either builds the screen the app started
 * with open, or runs the main looper with TestEnv.waitFor until a toast or a local status appears.
 * The main screen is kept in a field so tearDown can close it after every test, whether it passed
 * or failed.
 */
package com.zalrilio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zalrilio.hotel.activity.main.FoundingActivity;
import com.zalrilio.hotel.activity.main.TableReservationActivity;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.model.Tr_sysdata;
import com.zalrilio.hotel.view.DropEditText;
import com.zalrilio.hotel.view.flowlayout.TaiUFlowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import restaurant.server.State;

/** Each action of a table's action sheet, from the table map to the server and back to the map. */
@RunWith(RobolectricTestRunner.class)
public class TableActionsTest {

    /**
     * Set only once startRefreshed returns, and stays null when a test fails before that, which is
     * why tearDown checks it.
     */
    private MainScreen main;

    @After
    public void tearDown() {
        if (main != null) {
            main.close();
        }
    }

    /** Builds the screen the app just started, from its intent. */
    private static <T extends android.app.Activity> T open(Class<T> screen) {
        Intent intent = MainScreen.nextStarted();
        // Checking the intent's target first makes a wrong navigation fail with both class names,
        // rather than with a cast or lookup error inside the built screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void openATableThenChangeItsGuestCount() {
        MainScreen.arrange();
        main = MainScreen.startRefreshed();
        // Opens A02's sheet and taps the open-table entry; the app then starts the opening screen,
        // which open builds from the started intent.
        main.actions("A02", R.id.ll_tv_founding);
        FoundingActivity founding = open(FoundingActivity.class);
        ((DropEditText) founding.findViewById(R.id.dropEdit_peopleNum)).setText("3");
        founding.findViewById(R.id.tv_founding).performClick();
        // The opening screen finishes only after the server's reply is handled on the main looper,
        // so waiting on isFinishing puts the server checks after the round trip.
        TestEnv.waitFor(founding::isFinishing);
        // The digits after UNFN follow the guest count: 3 entered here gives UNFN03, and 5 below
        // gives UNFN05.
        assertEquals("UNFN03", MainScreen.server("A02").status());
        // After opening, the app goes on to the fast-order screen and carries the server's new
        // bill number as i_no.
        Intent order = MainScreen.nextStarted();
        assertEquals(FastOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(MainScreen.server("A02").bill.ino, order.getStringExtra("i_no"));
        // Compared with a map where every table is free (10, 0, 10 in the cancel test), one table
        // moves from the third count to the second; a booking moves one to the fourth instead.
        main.waitCounts(10, 1, 9, 0, 0, 0);

        // Changing the guest count reuses the opening screen, reached through the more submenu; in
        // this mode its button label reads 修改.
        main.actions("A02", R.id.ll_tv_more, R.id.ll_tv_update_table);
        founding = open(FoundingActivity.class);
        assertEquals("修改", ((android.widget.TextView) founding.findViewById(R.id.tv_founding)).getText().toString());
        ((DropEditText) founding.findViewById(R.id.dropEdit_peopleNum)).setText("5");
        founding.findViewById(R.id.tv_founding).performClick();
        TestEnv.waitFor(founding::isFinishing);
        // Both sides are checked: the server's guest count and the app's local status.
        assertEquals(5, MainScreen.server("A02").guests);
        assertEquals("UNFN05", MainScreen.localStatus("A02"));
    }

    @Test
    public void bookATable() {
        MainScreen.arrange();
        main = MainScreen.startRefreshed();
        main.actions("A03", R.id.ll_tv_reservate);
        TableReservationActivity booking = open(TableReservationActivity.class);
        ((EditText) booking.findViewById(R.id.et_consumer)).setText("张先生");
        ((EditText) booking.findViewById(R.id.ed_telphone)).setText("13800000000");
        // Tapping the meal time opens a picker dialog; pressing its OK button, found by the
        // platform's own ok string, sets a time of the form checked below.
        booking.findViewById(R.id.tv_meal_time).performClick();
        MainScreen.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), booking.getString(android.R.string.ok)).performClick();
        booking.findViewById(R.id.tv_save).performClick();
        TestEnv.waitFor(booking::isFinishing);

        State.Table a03 = MainScreen.server("A03");
        // 'R' is the server status of a booked table, while the local list shows RVFN with no
        // guest digits.
        assertEquals('R', a03.status);
        assertEquals("张先生", a03.reservation.name);
        assertTrue(a03.reservation.time.matches("\\d\\d:\\d\\d"));
        assertEquals("RVFN", MainScreen.localStatus("A03"));
        main.waitCounts(10, 0, 9, 1, 0, 0);
    }

    @Test
    public void cancelAReservationCancelAnOpeningAndCleanATable() {
        // Seeds A04 as booked, A05 as opened and A06 in the C state, so each of the three actions
        // has a table it applies to; each action should end with its table at ENFN00 locally and
        // 'E' on the server.
        MainScreen.arrange("A04 R", "A05 U", "A06 C");
        main = MainScreen.startRefreshed();
        main.actions("A04", R.id.ll_tv_cancel_reservate);
        TestEnv.waitFor(() -> "ENFN00".equals(MainScreen.localStatus("A04")));
        main.actions("A05", R.id.ll_tv_more, R.id.ll_tv_cancel_founding);
        TestEnv.waitFor(() -> "ENFN00".equals(MainScreen.localStatus("A05")));
        main.actions("A06", R.id.ll_tv_clean);
        TestEnv.waitFor(() -> "ENFN00".equals(MainScreen.localStatus("A06")));

        assertEquals('E', MainScreen.server("A04").status);
        assertEquals('E', MainScreen.server("A05").status);
        assertEquals('E', MainScreen.server("A06").status);
        // With all three freed, every table counts in the third figure again.
        main.waitCounts(10, 0, 10, 0, 0, 0);
    }

    @Test
    public void anOpeningWithDishesCannotBeCancelled() {
        MainScreen.arrange("A05 U");
        // One dish line on A05 is what makes the cancel refused; without it, this is the same
        // action that frees A05 in the test above.
        MainScreen.order("A05", "1001", "1");
        main = MainScreen.startRefreshed();
        main.actions("A05", R.id.ll_tv_more, R.id.ll_tv_cancel_founding);
        // The refusal shows only as a toast, and neither the server nor the local status changes.
        TestEnv.waitFor(() -> "台号A05已点菜，不能取消开台".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals('U', MainScreen.server("A05").status);
        assertEquals("UNFN02", MainScreen.localStatus("A05"));
    }

    @Test
    public void switchATableToAFreeOne() {
        MainScreen.arrange("B01 U", "B02 R");
        main = MainScreen.startRefreshed();
        // Read before switching so the bill can be followed to B03 under the same number.
        String ino = MainScreen.server("B01").bill.ino;
        main.actions("B01", R.id.ll_tv_more, R.id.ll_tv_switch_table);
        // The switch entry waits for a target table and asks for one by toast.
        assertEquals("请选择转台!", ShadowToast.getTextOfLatestToast());
        main.tapTable("B02");
        // B02 is booked and so is refused; B03, which arrange left untouched, is accepted and
        // raises a confirm dialog.
        assertEquals("只能转入在用或空闲台", ShadowToast.getTextOfLatestToast());
        main.tapTable("B03");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(() -> "ENFN00".equals(MainScreen.localStatus("B01")));

        assertEquals(ino, MainScreen.server("B03").bill.ino);
        assertEquals('E', MainScreen.server("B01").status);
        assertEquals("UNFN02", MainScreen.localStatus("B03"));
        // sp_switch_table_name is emptied once the switch ends; the default x makes a missing key
        // fail instead of passing as empty.
        assertEquals("", TaiUSP.getInstance().getPreferencesVal("sp_switch_table_name", "x"));
    }

    @Test
    public void rushATablesDishes() {
        MainScreen.arrange("B03 U");
        MainScreen.order("B03", "1001", "2");
        main = MainScreen.startRefreshed();
        main.actions("B03", R.id.ll_tv_more, R.id.ll_tv_reminder);
        TestEnv.waitFor(() -> "已催菜(整桌)".equals(ShadowToast.getTextOfLatestToast()));
        // One whole-table reminder raises the hurry count of the bill's first line to 1.
        assertEquals(1, MainScreen.server("B03").bill.lines.get(0).hurried);
    }

    @Test
    public void printABillOnTheServerOrOnTheDevice() {
        MainScreen.arrange("B04 U");
        main = MainScreen.startRefreshed();
        // Counted first, so printed is also the index that the new job takes in the server's list.
        int printed = TestEnv.server().state().printed.size();
        main.actions("B04", R.id.ll_tv_printer);
        TestEnv.waitFor(() -> TestEnv.server().state().printed.size() == printed + 1);
        assertEquals("BILLPRN", TestEnv.server().state().printed.get(printed).kind);
        String ino = MainScreen.server("B04").bill.ino;
        TestEnv.waitFor(() -> ("账单已在收银台打印机打印 (台号B04, 单号" + ino + ")").equals(ShadowToast.getTextOfLatestToast()));

        // Print type 1 sends the bill to the device instead; under the test runner this ends in a
        // not-supported toast, and the server's list keeps its length.
        TaiUSP.getInstance().putPreferencesVal("sp_print_type", 1);
        main.actions("B04", R.id.ll_tv_printer);
        TestEnv.waitFor(() -> "该设备不支持打印".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(printed + 1, TestEnv.server().state().printed.size());
    }

    @Test
    public void sendAKitchenDisplayNotice() {
        MainScreen.arrange("A01 U");
        main = MainScreen.startRefreshed();
        // With no ids, actions only opens the sheet and returns it, so its entries can be
        // inspected before one is tapped.
        Dialog sheet = main.actions("A01");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_tv_notify_kvs).getVisibility());
        sheet.findViewById(R.id.ll_tv_notify_kvs).performClick();
        TaiUFlowLayout tiles = ShadowDialog.getLatestDialog().findViewById(R.id.fl_content);
        assertEquals(8, tiles.getChildCount()); // 6 fixed tiles, custom states 1 and 2 switched on
        int notices = TestEnv.server().state().notices.size();
        tiles.getChildAt(0).performClick(); // 起菜
        // Tile 0 sends its label to the server, prefixed with kvsbegin.
        TestEnv.waitFor(() -> TestEnv.server().state().notices.size() == notices + 1);
        assertEquals("kvsbegin 起菜", TestEnv.server().state().notices.get(notices).text);
        TestEnv.waitFor(() -> "已通知厨房: 起菜".equals(ShadowToast.getTextOfLatestToast()));

        // Turning the sysdata switch off hides the entry on the next sheet; the finally block
        // turns it back on even if the assertion fails, so the master data is left as it was
        // found.
        switchKvs("否");
        try {
            assertEquals(View.GONE, main.actions("A01").findViewById(R.id.ll_tv_notify_kvs).getVisibility());
        } finally {
            switchKvs("是");
        }
    }

    /** Sets the sysdata switch of the kitchen-display notice in the app's master data. */
    private static void switchKvs(String value) {
        DaoTrSysdata sysdata = new DaoTrSysdata();
        // Every row whose c_id matches gets the new value and is written back with insert; when no
        // row matches, nothing changes.
        for (Tr_sysdata row : sysdata.queryAll()) {
            if ("启用发送厨房KVS通知功能".equals(row.c_id)) {
                row.c_value = value;
                sysdata.insert(row);
            }
        }
    }
}
