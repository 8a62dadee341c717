/*
 * Pays a 1001×2 bill on the pay screen through each POS vendor's payment app and checks both
 * directions. PosTerminal.choose sets the device type, and the pay method preference switches the
 * matching row on. payWith opens PayActivity with the bill's extras, ticks the row, taps confirm,
 * and returns the intent the screen started for a result. Each test checks that intent's component
 * and extras. giveBack then returns a result and waits until the server's bill records a payment.
 * tearDown calls PosTerminal.closeAll.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.pos.PosTerminal;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DeviceUtils.DeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Locale;

import restaurant.server.State;

/**
 * Bank-card and POS-scan payment on the pay screen through the vendors' payment apps: the screen's
 * amount goes out in the app's intent, and the result the app gives back settles the bill.
 */
@RunWith(RobolectricTestRunner.class)
public class PosPaymentTest {

    private State.Bill bill;
    private PayActivity pay;

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        // The 结账 double-tap guard keeps its last tap time across tests, on a clock each test restarts.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        PosTerminal.closeAll();
    }

    /** Opens the pay screen for a fresh bill on table, ticks the main pay method named type and taps 结账. */
    private ShadowActivity.IntentForResult payWith(String table, String type) throws Exception {
        // A fresh order per test gives a new bill and bill number on its own table.
        bill = BillTables.order(table, "1001", "2");
        // Passes the bill number, the remaining amount as a string, a zero deduction, an empty
        // pay-type string and an empty coupon list.
        Intent intent = new Intent().putExtra("c_table", table).putExtra("intent_pay_ino", bill.ino)
                .putExtra("intent_pay_amount_all", String.valueOf(bill.left())).putExtra("intent_pay_dkamount", 0d)
                .putExtra("intent_pay_types", "").putParcelableArrayListExtra("intent_coupon", new ArrayList<>());
        pay = PosTerminal.open(PayActivity.class, intent);
        BillTables.payRow(pay.findViewById(R.id.ll_paytype), type).findViewById(R.id.rl_paytype).performClick();
        BillTables.tap(pay.findViewById(R.id.tv_confirm));
        // Returns null when the tap starts nothing for a result, as with LCSW scan, which first
        // asks for the wallet in a dialog.
        return shadowOf(pay).getNextStartedActivityForResult();
    }

    /** Hands the payment app's result back to the pay screen and waits until the bill holds a payment. */
    private State.Payment giveBack(ShadowActivity.IntentForResult sent, Intent result) {
        shadowOf(pay).receiveResult(sent.intent, Activity.RESULT_OK, result);
        // A RESULT_OK result settles the whole due amount, so the bill has nothing left.
        TestEnv.waitFor(() -> !bill.payments.isEmpty());
        assertEquals(0, bill.left(), 0.001);
        return bill.payments.get(0);
    }

    private static String money(double amount) {
        // Locale.ROOT keeps a dot as decimal separator, so 44 becomes "44.00" whatever the default
        // locale is; the amount extras are compared in this form.
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /**
     * Registers the Lakala payment package with the shadow package manager so the pay screen finds
     * the app installed. Only the Lakala tests call this.
     */
    private static void installLakalaPayment() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.velrorio.cloudpos.payment";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void lakalaBankCard() throws Exception {
        PosTerminal.choose(DeviceType.LKL);
        // Switching sp_pay_type_union on shows the 银联卡 row among the main methods.
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", true);
        installLakalaPayment();
        ShadowActivity.IntentForResult sent = payWith("A04", "银联卡");
        assertEquals(new ComponentName("com.velrorio.cloudpos.payment", "com.velrorio.cloudpos.payment.activity.MainMenuActivity"),
                sent.intent.getComponent());
        Bundle out = sent.intent.getExtras();
        // The bank-card request carries these fixed codes and the due amount with two decimals. It
        // also carries an order number that starts with the bill number and an underscore, and an
        // order description naming the table.
        assertEquals("0200", out.getString("msg_tp"));
        assertEquals("0", out.getString("pay_tp"));
        assertEquals("000000", out.getString("proc_cd"));
        assertEquals(money(bill.due()), out.getString("amt"));
        assertTrue(out.getString("order_no").startsWith(bill.ino + "_"));
        assertEquals("【示例收银系统】支付桌号：A04", out.getString("order_info"));
        // The app's refernumber is stored on the payment as JSNO: followed by it.
        State.Payment paid = giveBack(sent, new Intent().putExtra("refernumber", "LKL000123"));
        assertEquals("银联卡", paid.method);
        assertEquals("JSNO:LKL000123", paid.comment);
    }

    @Test
    public void lakalaCancelShowsTheAppsReasonAndLeavesTheBillUnpaid() throws Exception {
        PosTerminal.choose(DeviceType.LKL);
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_scan", true);
        installLakalaPayment();
        ShadowActivity.IntentForResult sent = payWith("A05", "POS扫码");
        // POS扫码 on Lakala sends pay_tp 1 and proc_cd 660000 instead of the bank-card codes.
        assertEquals("1", sent.intent.getStringExtra("pay_tp"));
        assertEquals("660000", sent.intent.getStringExtra("proc_cd"));
        // A cancelled result shows the app's reason as a toast and records no payment.
        shadowOf(pay).receiveResult(sent.intent, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "用户取消交易"));
        assertEquals("用户取消交易", ShadowToast.getTextOfLatestToast());
        assertTrue(bill.payments.isEmpty());
    }

    @Test
    public void newlandPosScan() throws Exception {
        PosTerminal.choose(DeviceType.XDL);
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_scan", true);
        ShadowActivity.IntentForResult sent = payWith("A06", "POS扫码");
        // Newland uses request code 512 and sends the same pay_tp and proc_cd as Lakala's scan.
        assertEquals(512, sent.requestCode);
        assertEquals(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"),
                sent.intent.getComponent());
        assertEquals("1", sent.intent.getStringExtra("pay_tp"));
        assertEquals("660000", sent.intent.getStringExtra("proc_cd"));
        assertEquals(money(bill.due()), sent.intent.getStringExtra("amt"));
        // Newland's reference comes back in sysoldreferno alongside msg_tp 0210 and ends up in the
        // comment the same way.
        State.Payment paid = giveBack(sent, new Intent().putExtra("msg_tp", "0210").putExtra("sysoldreferno", "NLD778899"));
        assertEquals("JSNO:NLD778899", paid.comment);
    }

    @Test
    public void lcswBankCard() throws Exception {
        PosTerminal.choose(DeviceType.LCSW);
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", true);
        ShadowActivity.IntentForResult sent = payWith("B01", "银联卡");
        // LCSW bank card uses request code 258 and sends the amount in whole cents under
        // total_fees, so a due of 12.30 goes out as 1230.
        assertEquals(258, sent.requestCode);
        assertEquals(new ComponentName("cn.lcsw.lcpos", "cn.lcsw.lcpos.activity.Exported_SwipeCard_Activity"),
                sent.intent.getComponent());
        assertEquals("" + Math.round(bill.due() * 100), sent.intent.getStringExtra("total_fees"));
        assertEquals("SALE", sent.intent.getStringExtra("type"));
        // LCSW answers with a JSON payinfo string; its out_trade_no becomes the payment's comment.
        State.Payment paid = giveBack(sent, new Intent().putExtra("payinfo",
                "{\"result_code\":\"01\",\"pay_type\":\"040\",\"out_trade_no\":\"LCSW20240001\",\"total_fee\":\""
                        + Math.round(bill.due() * 100) + "\"}"));
        assertEquals("JSNO:LCSW20240001", paid.comment);
    }

    @Test
    public void lcswBankCardSendsAPartAmountInWholeCents() throws Exception {
        PosTerminal.choose(DeviceType.LCSW);
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", true);
        payWith("B03", "银联卡");
        ((EditText) BillTables.payRow(pay.findViewById(R.id.ll_paytype), "银联卡").findViewById(R.id.ed_child_title)).setText("19.99");
        // The first confirm sent the full due amount. The row now holds 19.99, and a second
        // confirm sends that part.
        BillTables.tap(pay.findViewById(R.id.tv_confirm));
        // 19.99 has no exact double value, and times 100 it falls just under 1999, so only a
        // rounded conversion yields "1999".
        assertEquals("1999", shadowOf(pay).getNextStartedActivityForResult().intent.getStringExtra("total_fees"));
    }

    @Test
    public void lcswPosScanWithWechatChosen() throws Exception {
        PosTerminal.choose(DeviceType.LCSW);
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_scan", true);
        // LCSW scan asks for the wallet in a dialog first, so confirm alone starts nothing for a
        // result.
        assertEquals(null, payWith("B02", "POS扫码"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_wechat).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(pay).getNextStartedActivityForResult();
        // Choosing WeChat starts the capture screen with request code 257, pay_type 010 and the
        // due amount in cents.
        assertEquals(257, sent.requestCode);
        assertEquals(new ComponentName("cn.lcsw.lcpos", "cn.lcsw.lcpos.activity.Capture_Topay_Activity"),
                sent.intent.getComponent());
        assertEquals("010", sent.intent.getStringExtra("pay_type"));
        assertEquals("" + Math.round(bill.due() * 100), sent.intent.getStringExtra("total_fees"));
        State.Payment paid = giveBack(sent, new Intent().putExtra("refernumber", "LCSWSCAN01"));
        assertEquals("JSNO:LCSWSCAN01", paid.comment);
    }
}
