package com.zalrilio.hotel.activity.main;

import static com.zalrilio.hotel.activity.main.BillTables.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.model.Tr_distype;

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
        for (State.Coupon c : TestEnv.server().state().coupons.values()) {
            c.usedBy = null;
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
        TestEnv.waitFor(() -> ((android.widget.LinearLayout) screen.findViewById(R.id.ll_pay_bill)).getChildCount() > 0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the coupon row, ticks the first usable coupon in the list and hands the choice back. */
    static void pickFirstCoupon(Activity bill, int requestCode) {
        Intent started = shadowOf(bill).getNextStartedActivity();
        CouponListActivity list = Robolectric.buildActivity(CouponListActivity.class, started).setup().get();
        ListView coupons = list.findViewById(R.id.listView);
        View row = coupons.getAdapter().getView(0, null, coupons);
        if (requestCode == 1) {
            row.findViewById(R.id.cb_coupon).performClick();
        }
        tap(list.findViewById(R.id.tv_right));
        shadowOf(bill).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void billWithDiscountSchemeCardNumberAndCoupon() throws Exception {
        State.Bill bill = BillTables.order("B02", "1001", "2", "3002", "1", "4003", "2");
        controller = Robolectric.buildActivity(PayBillActivity.class, new Intent().putExtra("c_table", "B02")).setup();
        screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_card_num)).setText("8800001");
        screen.findViewById(R.id.dropview_image).performClick();
        ListView schemes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < schemes.getCount(); i++) {
            if ("九折".equals(((Tr_distype) schemes.getItemAtPosition(i)).c_distype)) {
                schemes.performItemClick(null, i, i);
            }
        }
        tap(screen.findViewById(R.id.tv_right));
        TestEnv.waitFor(() -> text(R.id.tv_amtall).contains("121"));
        assertEquals("九折", bill.distype.get(1));
        assertTrue(text(R.id.tv_discount), text(R.id.tv_discount).contains("12.1"));
        assertTrue(text(R.id.tv_realmoney), text(R.id.tv_realmoney).contains("108.9"));
        assertEquals(3, ((android.widget.LinearLayout) screen.findViewById(R.id.ll_pay_bill)).getChildCount());
        assertEquals("2张可用", text(R.id.dropEdit_coupon));

        tap(screen.findViewById(R.id.dropEdit_coupon));
        pickFirstCoupon(screen, 1);
        System.out.println("DISC toast=" + ShadowToast.getTextOfLatestToast() + " ready=" + text(R.id.tv_ready_pay_money));
        assertTrue(text(R.id.tv_coupon_left), text(R.id.tv_coupon_left).contains("20.00"));
        assertTrue(text(R.id.tv_ready_pay_money), text(R.id.tv_ready_pay_money).contains("88.9"));
    }

    @Test
    public void platformCouponIsCheckedThenConsumedAndUsedOrUnknownCodesAreRefused() throws Exception {
        State.Bill bill = BillTables.order("B04", "1005", "1");
        requestBill("B04");
        for (String code : new String[]{"12345", "DP555666777"}) {
            tap(screen.findViewById(R.id.tv_platform_coupon_input));
            Dialog input = ShadowDialog.getLatestDialog();
            System.out.println("DIALOG " + input + " toast=" + ShadowToast.getTextOfLatestToast());
            ((EditText) input.findViewById(R.id.et_cdialog_content)).setText(code);
            input.findViewById(R.id.btn_cdialog_right).performClick();
        }
        TestEnv.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("券号非法: 12345"));
        pickFirstCoupon(screen, 2);
        TestEnv.waitFor(() -> bill.voucher() == 20);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(() -> text(R.id.tv_ready_pay_money).equals("2.00"));

        tap(screen.findViewById(R.id.tv_platform_coupon_input));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_cdialog_content)).setText("DP555666777");
        input.findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(() -> ShadowToast.showedToast("券已使用: DP555666777"));
    }

    @Test
    public void closesTheTableWhenCouponsLeaveNothingToPay() throws Exception {
        State.Bill bill = BillTables.order("B04", "4003", "1");
        BillTables.Events events = new BillTables.Events();
        requestBill("B04");
        tap(screen.findViewById(R.id.dropEdit_coupon));
        pickFirstCoupon(screen, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_close).getVisibility());

        tap(screen.findViewById(R.id.tv_close));
        try { TestEnv.waitFor(() -> events.find(309) != null); } catch (AssertionError e) {
            System.out.println("CLOSE toast=" + ShadowToast.getTextOfLatestToast() + " events=" + events.got.size() + " voucher=" + bill.voucher() + " tb=" + TestEnv.server().state().table("B04").status());
            throw e; }
        events.stop();
        assertEquals(10, bill.voucher(), 0.001);
        assertEquals('C', TestEnv.server().state().table("B04").status);
        assertEquals("CNFN", BillTables.localStatus("B04"));
        assertTrue(((KeyValue) events.find(309).data).value.contains("结账单"));
        assertTrue(screen.isFinishing());
    }
}
