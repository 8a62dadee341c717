/*
 * Covers the bill screen opened for a table: requesting the bill, a discount scheme and card
 * number, coupons, platform coupon codes, and closing a table that coupons pay off. Each test
 * places its order on the server with BillTables.order and opens PayBillActivity for that table.
 * It then taps tv_right to request the bill; requestBill does this and waits until the bill's rows
 * appear. setUp frees three coupons first, and tearDown destroys the controller each test assigns.
 */
package com.zalrilio.hotel.activity.main;

import static com.zalrilio.hotel.activity.main.BillTables.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.model.Tr_distype;
import com.zalrilio.hotel.view.NetErrDialog;
import com.zalrilio.hotel.view.NormalDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import restaurant.server.State;

/** 结账 from the table sheet: the bill with a discount scheme, a card number and coupons; 关台. */
@RunWith(RobolectricTestRunner.class)
public class PayBillActivityTest {

    private ActivityController<PayBillActivity> controller;
    private PayBillActivity screen;

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        // Clears usedBy on the coupons these tests consume, so each test finds them unused.
        for (String coupon : new String[]{"S0001", "S0002", "DP555666777-1"}) {
            TestEnv.server().state().coupons.get(coupon).usedBy = null;
        }
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Opens the bill screen as OrderMenuDialog's 结账 does and requests the bill. */
    private void requestBill(String table) {
        controller = Robolectric.buildActivity(PayBillActivity.class, new Intent().putExtra("c_table", table)).setup();
        screen = controller.get();
        tap(screen.findViewById(R.id.tv_right));
        // The bill arrives after the tap; a row in ll_pay_bill shows that it has come.
        TestEnv.waitFor(() -> ((LinearLayout) screen.findViewById(R.id.ll_pay_bill)).getChildCount() > 0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void billWithDiscountSchemeCardNumberAndCoupon() throws Exception {
        State.Bill bill = BillTables.order("B02", "1001", "2", "3002", "1", "4003", "2");
        controller = Robolectric.buildActivity(PayBillActivity.class, new Intent().putExtra("c_table", "B02")).setup();
        screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_card_num)).setText("8800001");
        // The card number and scheme are set before tv_right requests the bill; the scheme's
        // arrival on the server shows in bill.distype afterwards.
        screen.findViewById(R.id.dropview_image).performClick();
        ListView schemes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks each popup item whose scheme is 九折.
        for (int i = 0; i < schemes.getCount(); i++) {
            if ("九折".equals(((Tr_distype) schemes.getItemAtPosition(i)).c_distype)) {
                schemes.performItemClick(null, i, i);
            }
        }
        tap(screen.findViewById(R.id.tv_right));
        TestEnv.waitFor(() -> text(R.id.tv_amtall).contains("121"));
        assertEquals("九折", bill.distype.get(1));
        // 九折 on 121 takes off 12.1, leaving 108.9. The three ordered lines give three rows, and
        // two coupons are offered.
        assertTrue(text(R.id.tv_discount), text(R.id.tv_discount).contains("12.1"));
        assertTrue(text(R.id.tv_realmoney), text(R.id.tv_realmoney).contains("108.9"));
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.ll_pay_bill)).getChildCount());
        assertEquals("2张可用", text(R.id.dropEdit_coupon));

        tap(screen.findViewById(R.id.dropEdit_coupon));
        BillTables.pickFirstCoupon(screen, true);
        assertTrue(text(R.id.tv_coupon_left), text(R.id.tv_coupon_left).contains("抵扣20"));
        // The first coupon deducts 20, so 108.9 − 20 leaves 88.9 to pay.
        assertTrue(text(R.id.tv_ready_pay_money), text(R.id.tv_ready_pay_money).contains("88.9"));
    }

    /** 输入券码: types code into the coupon input dialog and submits it (COUYQ). */
    private void checkCoupon(String code) {
        tap(screen.findViewById(R.id.tv_platform_coupon_input));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_cdialog_content)).setText(code);
        input.findViewById(R.id.btn_cdialog_right).performClick();
    }

    private static boolean toasted(String part) {
        // String.valueOf turns a null toast text into "null" instead of failing, so waits can poll
        // before any toast has shown.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part);
    }

    @Test
    public void platformCouponIsCheckedThenConsumedAndUsedOrUnknownCodesAreRefused() throws Exception {
        State.Bill bill = BillTables.order("B04", "1005", "1");
        requestBill("B04");
        checkCoupon("12345");
        // An unknown code is refused with a 券号非法 toast.
        TestEnv.waitFor(() -> toasted("券号非法"));

        checkCoupon("DP555666777");
        // A valid code opens the coupon list screen, and pickFirstCoupon takes the first coupon
        // from it.
        TestEnv.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        BillTables.pickFirstCoupon(screen, false);
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        // The server has already booked the 20 voucher when the confirm dialog appears, before its
        // right button is pressed.
        assertEquals(20, bill.voucher(), 0.001);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        // With 20 deducted, 2.00 is left, which puts the single 1005 line at 22.
        TestEnv.waitFor(() -> text(R.id.tv_ready_pay_money).equals("2.00"));

        checkCoupon("DP555666777");
        // The same code a second time is refused as 已使用.
        TestEnv.waitFor(() -> toasted("已使用"));
    }

    @Test
    public void closesTheTableWhenCouponsLeaveNothingToPay() throws Exception {
        State.Bill bill = BillTables.order("B04", "4003", "1");
        // Created before the bill is requested so that it records the 309 that closing posts.
        BillTables.Events events = new BillTables.Events();
        requestBill("B04");
        tap(screen.findViewById(R.id.dropEdit_coupon));
        BillTables.pickFirstCoupon(screen, true);
        // The coupon covers the whole 4003 line, so the close button appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_close).getVisibility());

        tap(screen.findViewById(R.id.tv_close));
        TestEnv.waitFor(() -> events.find(309) != null);
        events.stop();
        // Closing books the 10 voucher, closes the table to 'C' on the server and to CNFN locally,
        // and hands a 结账单 receipt over with 309.
        assertEquals(10, bill.voucher(), 0.001);
        assertEquals('C', TestEnv.server().state().table("B04").status);
        assertEquals("CNFN", BillTables.localStatus("B04"));
        assertTrue(((KeyValue) events.find(309).data).value.contains("结账单"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void networkErrorDialogConfirmRetriesTheTableClose() throws Exception {
        State.Bill bill = BillTables.order("B04", "4003", "1");
        requestBill("B04");
        tap(screen.findViewById(R.id.dropEdit_coupon));
        BillTables.pickFirstCoupon(screen, true);
        // With no server reachable, the close fails and NetErrDialog opens.
        TestEnv.pointAtNoServer();
        tap(screen.findViewById(R.id.tv_close));
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetErrDialog && ShadowDialog.getLatestDialog().isShowing());

        TestEnv.pointAtServer();
        // With the server back, the dialog's right button retries the close. The voucher still
        // reads 10, so it was booked only once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(screen::isFinishing);
        assertEquals(10, bill.voucher(), 0.001);
        assertEquals('C', TestEnv.server().state().table("B04").status);
    }
}
