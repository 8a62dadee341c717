/*
 * Scans a platform coupon from the bill screen and checks that the code passes through the bill's
 * coupon check to the coupon list. The test orders 1005 on B03, requests the bill and waits for
 * its rows, then taps the scan entry. CaptureActivityTest shows the QR code DP555666777 to the
 * scanner that tap started. The test then reads the CouponListActivity intent the bill screen
 * starts next.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.barcode.CaptureActivity;
import com.zalrilio.hotel.barcode.CaptureActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A platform coupon's QR code, scanned from the bill screen, goes through the bill's coupon check. */
@RunWith(RobolectricTestRunner.class)
public class PayBillScanTest {

    @Test
    public void aScannedCouponIsCheckedByTheBill() throws Exception {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        BillTables.order("B03", "1005", "1");
        PayBillActivity bill = Robolectric.buildActivity(PayBillActivity.class, new Intent().putExtra("c_table", "B03")).setup().get();
        BillTables.tap(bill.findViewById(R.id.tv_right));
        TestEnv.waitFor(() -> ((LinearLayout) bill.findViewById(R.id.ll_pay_bill)).getChildCount() > 0);

        BillTables.tap(bill.findViewById(R.id.tv_platform_coupon_scan));
        CaptureActivity scanner = CaptureActivityTest.scannerStartedBy(bill);
        CaptureActivityTest.showQrCode(scanner, "DP555666777");

        // The coupon check answers later; the coupon list intent appears once it does.
        TestEnv.waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
        Intent couponList = shadowOf(bill).getNextStartedActivity();
        assertEquals(CouponListActivity.class.getName(), couponList.getComponent().getClassName());
        ArrayList<CouponModel> coupons = couponList.getParcelableArrayListExtra("intent_coupon");
        // The list carries exactly one coupon under intent_coupon.
        assertEquals(1, coupons.size());
    }
}
