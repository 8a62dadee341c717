/*
 * Checks receipt printing on a Lakala terminal through the main screen's printer service. setUp
 * has to run in its order: master data and login, a reset PosDevice, the LKL device type with
 * PosTerminal.installLakala, print type 1, and only then the main screen. It waits until that
 * screen's service connection sets MainActivity.printerService. Each test then posts an
 * EventMessage on the default EventBus as the app's own screens do, and reads what PosDevice
 * recorded.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.PosTerminal;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import de.greenrobot.event.EventBus;
import pos.device.PosDevice;
import restaurant.server.State;

/**
 * Receipts on a Lakala terminal, printed by the main screen through the AIDL printer its service
 * connection obtains: a bill reprinted by PosPrintTask, and the receipt offered after payment.
 */
@RunWith(RobolectricTestRunner.class)
public class LakalaReceiptTest {

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        PosDevice.reset();
        PosTerminal.choose(DeviceType.LKL);
        PosTerminal.installLakala();
        TaiUSP.getInstance().putPreferencesVal("sp_print_type", 1);
        MainActivity.printerService = null; // a static, left over from an earlier test's main screen
        PosTerminal.open(MainActivity.class, new Intent());
        // Clearing the static first makes this wait hold until this main screen's own connection
        // is made, instead of passing at once on an old value.
        TestEnv.waitFor(() -> MainActivity.printerService != null);
    }

    @After
    public void tearDown() {
        PosTerminal.closeAll();
    }

    @Test
    public void tablePrintReprintsTheServersBill() throws Exception {
        State.Bill bill = BillTables.order("A02", "1001", "1");
        Tr_table table = null;
        // Picks the A02 row from the local table list; if several rows matched, the last one would
        // be posted.
        for (Tr_table t : new DaoTrTable().queryAll()) {
            if ("A02".equals(t.c_table)) {
                table = t;
            }
        }
        // What the table sheet's 打印 entry posts.
        EventBus.getDefault().post(new EventMessage(260, table));
        // Printing does not happen on the test thread, so the test waits for a first print log
        // entry before reading the text.
        TestEnv.waitFor(() -> !PosDevice.printLog().isEmpty());
        String printed = PosDevice.printedText();
        // The reprint must be the pre-settlement bill (预结账单) for the order just placed, identified
        // by its 单号.
        assertTrue(printed, printed.contains("预结账单") && printed.contains("单号: " + bill.ino));
    }

    @Test
    public void receiptOfferedAfterPaymentPrintsOrReportsNoPaper() {
        KeyValue paid = new KeyValue();
        paid.key = "结账成功";
        paid.value = "星辰演示餐厅\n结账单\n应付: 36.00";
        // What the pay screen posts once the bill is settled.
        EventBus.getDefault().post(new EventMessage(309, paid));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The right button of the offered dialog accepts printing; the log then holds the paid
        // text exactly once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        assertEquals(Collections.singletonList(paid.value), PosDevice.printLog());

        // With the device set out of paper, the same offer is accepted again. Nothing is added to
        // the log, and the screen shows 该设备不支持打印 instead.
        PosDevice.setOutOfPaper(true);
        EventBus.getDefault().post(new EventMessage(309, paid));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        assertEquals(1, PosDevice.printLog().size());
        assertEquals("该设备不支持打印", ShadowToast.getTextOfLatestToast());
    }
}
