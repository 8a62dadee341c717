/*
 * Pays bill B03 through PayBillActivity and the PayActivity it starts, then checks the server's
 * state and the local table. setUp orders 1001×2, 3002×1 and 4003×2 on the server, opens the bill
 * screen, and requests the bill until the total reads 121. Each test then calls openPay, fills
 * pay-method rows with payWith and taps the confirm button. The main methods sit in ll_paytype and
 * the others in ll_other_paytype.
 */
package com.zalrilio.hotel.activity.main;

import static com.zalrilio.hotel.activity.main.BillTables.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.barcode.CaptureActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import restaurant.server.State;

/** 结账 → 结算: paying a bill with a main method and another, in full or in part. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /**
     * tearDown destroys both controllers. payController is assigned only in openPay, so a test
     * that never calls openPay leaves it null for tearDown.
     */
    private ActivityController<PayBillActivity> billController;
    private PayBillActivity billScreen;
    private ActivityController<PayActivity> payController;
    private State.Bill bill;

    @Before
    public void setUp() throws Exception {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        // 支付方式设置: WeChat on as a main method.
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_wechat", true);
        // Frees coupon S0001 so the coupon test can use it, however earlier tests left it.
        TestEnv.server().state().coupons.get("S0001").usedBy = null;
        bill = BillTables.order("B03", "1001", "2", "3002", "1", "4003", "2");
        billController = Robolectric.buildActivity(PayBillActivity.class, new Intent().putExtra("c_table", "B03")).setup();
        billScreen = billController.get();
        tap(billScreen.findViewById(R.id.tv_right));
        // The bill request does not answer at once; 121 is the sum of the three ordered lines
        // before any coupon.
        TestEnv.waitFor(() -> text(R.id.tv_amtall).contains("121"));
    }

    @After
    public void tearDown() {
        payController.destroy();
        billController.destroy();
    }

    private String text(int id) {
        return ((TextView) billScreen.findViewById(id)).getText().toString();
    }

    /** 结算: opens the pay screen the bill screen starts. */
    private PayActivity openPay() {
        tap(billScreen.findViewById(R.id.tv_submit));
        // The pay screen is built from the exact intent the bill screen started, so it receives
        // the bill's table and amounts.
        payController = Robolectric.buildActivity(PayActivity.class, shadowOf(billScreen).getNextStartedActivity()).setup();
        return payController.get();
    }

    /** Ticks the pay method row named name in rows and types amount into it. */
    private static void payWith(LinearLayout rows, String name, String amount) {
        BillTables.payRow(rows, name).findViewById(R.id.rl_paytype).performClick();
        // The tick re-renders the rows; the amount goes into the new one.
        ((EditText) BillTables.payRow(rows, name).findViewById(R.id.ed_child_title)).setText(amount);
    }

    @Test
    public void couponWeChatAndCashPayTheBillInFullAndCloseTheTable() {
        tap(billScreen.findViewById(R.id.dropEdit_coupon));
        BillTables.pickFirstCoupon(billScreen, true);
        PayActivity pay = openPay();
        // The first coupon takes 20 off, so 121 becomes 101 to pay.
        assertTrue(((TextView) pay.findViewById(R.id.tv_total_price)).getText().toString().contains("101"));
        // 50 by WeChat plus 51 in cash cover the 101 exactly, which turns the confirm label to 支付.
        payWith(pay.findViewById(R.id.ll_paytype), "微信支付", "50");
        payWith(pay.findViewById(R.id.ll_other_paytype), "现金", "51");
        assertEquals("支付", ((TextView) pay.findViewById(R.id.tv_confirm)).getText().toString());
        // The recorder is created before the confirm tap so that it catches the 309 posted at the
        // end of payment.
        BillTables.Events events = new BillTables.Events();
        tap(pay.findViewById(R.id.tv_confirm));
        // With WeChat among the methods, confirm first opens the scanner with scan type 313; the
        // test then posts the scanned code itself as event 313.
        Intent scan = shadowOf(pay).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(313, scan.getIntExtra("intent_scan_type", 0));
        // What the scanner posts for the customer's WeChat pay code.
        EventBus.getDefault().post(new EventMessage(313, "134567890123456789"));
        TestEnv.waitFor(() -> events.find(309) != null);
        events.stop();

        // The server's trade for this bill carries the WeChat 50 and is marked as used by the
        // bill. With the 20 voucher and 101 paid, the table closes to 'C' on the server and to
        // CNFN locally.
        State.Trade trade = TestEnv.server().state().trades.stream().filter(t -> bill.ino.equals(t.ino)).findFirst().get();
        assertEquals(50, trade.amount, 0.001);
        assertEquals(bill.ino, trade.usedBy);
        assertEquals(101, bill.paid(), 0.001);
        assertEquals(20, bill.voucher(), 0.001);
        assertEquals('C', TestEnv.server().state().table("B03").status);
        assertEquals("CNFN", BillTables.localStatus("B03"));
        // The receipt handed over with 309 lists each method with two decimals.
        String receipt = ((KeyValue) events.find(309).data).value;
        assertTrue(receipt, receipt.contains("微信支付: 50.00") && receipt.contains("现金: 51.00"));
        assertEquals("结账成功", ((KeyValue) events.find(309).data).key);
        assertTrue(pay.isFinishing() && billScreen.isFinishing());
    }

    @Test
    public void partPaymentLeavesTheRestDue() {
        PayActivity pay = openPay();
        payWith(pay.findViewById(R.id.ll_other_paytype), "现金", "50");
        // 50 in cash is less than the 121 due, so the confirm button shows the part-payment label
        // instead of 支付.
        assertEquals(pay.getString(R.string.pay_part_money), ((TextView) pay.findViewById(R.id.tv_confirm)).getText().toString());
        tap(pay.findViewById(R.id.tv_confirm));
        // After a part payment the pay screen finishes and the bill screen shows the paid 50. 121
        // − 50 leaves 71 due, and the server table turns to 'P'.
        TestEnv.waitFor(() -> text(R.id.tv_payed_money).contains("50"));
        assertTrue(pay.isFinishing());
        assertEquals(71, bill.left(), 0.001);
        assertEquals('P', TestEnv.server().state().table("B03").status);
        assertTrue(text(R.id.tv_ready_pay_money), text(R.id.tv_ready_pay_money).contains("71"));
    }

    /** Switching the main method to another row fills it with what the other methods leave. */
    @Test
    public void switchingTheMainMethodFillsTheRemainder() {
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_alipay", true);
        PayActivity pay = openPay();
        LinearLayout rows = pay.findViewById(R.id.ll_paytype);
        // WeChat 100 plus cash 21 equals the 121 total.
        payWith(rows, "微信支付", "100");
        payWith(pay.findViewById(R.id.ll_other_paytype), "现金", "21");
        BillTables.payRow(rows, "支付宝").findViewById(R.id.rl_paytype).performClick();
        // Ticking 支付宝 moves the main method there and fills it with what cash leaves: 121 − 21 =
        // 100.00.
        assertEquals("100.00", ((EditText) BillTables.payRow(rows, "支付宝").findViewById(R.id.ed_child_title)).getText().toString());
    }
}
