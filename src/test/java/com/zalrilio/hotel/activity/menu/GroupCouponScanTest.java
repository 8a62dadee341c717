/*
 * Checks that the scan button on the group-buy voucher screen starts the QR scanner. A code read
 * by the scanner lands in the voucher field and is checked just like a typed one, which fills the
 * dish list and the available count.
 */
package com.zalrilio.hotel.activity.menu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.barcode.CaptureActivity;
import com.zalrilio.hotel.barcode.CaptureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group-buy voucher's QR code, scanned from the voucher screen, fills and checks the voucher. */
@RunWith(RobolectricTestRunner.class)
public class GroupCouponScanTest {

    @Test
    public void aScannedVoucherIsChecked() throws Exception {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCouponOrderActivity.class).putExtra("c_table", "A03");
        // The screen is built straight from an explicit intent, so the table extra A03 reaches it
        // just as the table menu's extras would.
        GroupCouponOrderActivity screen = Robolectric.buildActivity(GroupCouponOrderActivity.class, intent).setup().get();
        TestEnv.passClickThrottle();
        screen.findViewById(R.id.tv_group_coupon_scan).performClick();
        // scannerStartedBy reads the scanner intent that the voucher screen started. showQrCode
        // then makes that scanner read GB8002; the assertions below show the code arriving back in
        // the voucher field.
        CaptureActivity scanner = CaptureActivityTest.scannerStartedBy(screen);
        CaptureActivityTest.showQrCode(scanner, "GB8002");

        ListView dishes = screen.findViewById(R.id.listView);
        // The voucher check is asynchronous, so the test waits for at least one dish row before it
        // reads the code and count fields.
        TestEnv.waitFor(() -> dishes.getCount() > 0);
        assertEquals("GB8002", ((TextView) screen.findViewById(R.id.tv_group_coupon_num)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_coupon_available)).getText().toString());
    }
}
