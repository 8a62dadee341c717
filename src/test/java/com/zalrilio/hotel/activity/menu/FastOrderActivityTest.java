/*
 * Tests the dish-ordering screen from choosing dishes to sending the order. Each test seeds a
 * table's local cart or preferences, starts the screen through OrderTestSupport, and acts on its
 * lists, keypad and dialogs. It then checks the local cart, the screen's totals, the server's bill
 * and table state, or the activity started next. Submitting goes through a helper that waits for
 * the submit button to be enabled again; that is how tests know the server round trip has ended
 * before they read the result dialog or server state.
 */
package com.zalrilio.hotel.activity.menu;

import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cart;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cartIds;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.child;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.dishNames;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.next;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.startOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.FoodTasteActivity;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.activity.menu.table.TableActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_cata;
import com.zalrilio.hotel.db.model.Tr_table;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

import restaurant.server.State;

@RunWith(RobolectricTestRunner.class)
public class FastOrderActivityTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    @After
    public void tearDown() {
        OrderTestSupport.tearDown();
    }

    /**
     * Takes any button id but always waits on tv_submit, so the fast-food submit also relies on
     * that button being re-enabled when the request ends.
     */
    private static void submit(FastOrderActivity order, int button) {
        TestEnv.passClickThrottle();
        order.findViewById(button).performClick();
        TestEnv.waitFor(() -> order.findViewById(R.id.tv_submit).isEnabled());
    }

    /** A category shows its dishes; the keypad's letters find a dish; a tap orders it. */
    @Test
    public void picksDishesByCategoryAndByKeypadSearch() {
        // Set before the screen starts, so it is in place during startup; with 否 the add tap below
        // puts the dish straight into the cart.
        TaiUSP.getInstance().putPreferencesVal("personal_setting_for_order_is_dialog", "否");
        FastOrderActivity order = startOrder("A01");
        OrderTestSupport.showCategory(order, "凉菜");
        TestEnv.waitFor(() -> dishNames(order).equals(List.of("拍黄瓜", "夫妻肺片")));

        OrderTestSupport.tap(order.findViewById(R.id.et_search_food));
        // The letters are the keypad search input, and the trailing number is passed as one more
        // key exactly as it stands.
        OrderTestSupport.pressKeys(order, 'Y', 'X', 'R', 'S', 201704);
        TestEnv.waitFor(() -> dishNames(order).equals(List.of("鱼香肉丝")));
        TestEnv.passClickThrottle();
        child(order.findViewById(R.id.lv_second_category), R.id.tv_name, "鱼香肉丝").findViewById(R.id.iv_add).performClick();
        // Runs the main looper 700 ms forward, so work posted with a delay after the add tap
        // finishes before the cart is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        assertEquals(List.of("1002"), cartIds("A01"));
        assertEquals("共 1 道", ((TextView) order.findViewById(R.id.tv_total_num)).getText().toString());
    }

    /** With 单独修改 off, a dish already in the cart is merged into its line (MergeOrderDialog). */
    @Test
    public void mergesARepeatedDishIntoItsLine() {
        // With single modify off, adding a dish that is already in the cart asks to merge instead
        // of adding a second line.
        TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", false);
        BillDetailModel.getInstance().addCataItem("B02", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = startOrder("B02");
        TestEnv.passClickThrottle();
        child(order.findViewById(R.id.lv_second_category), R.id.tv_name, "鱼香肉丝").findViewById(R.id.iv_add).performClick();
        assertEquals("是否合并到 鱼香肉丝？", OrderTestSupport.dialogText());
        OrderTestSupport.confirmDialog();

        assertEquals(List.of("1002"), cartIds("B02"));
        // Merging adds one to the existing line, so quantity 1 becomes "2" and the total count
        // follows.
        assertEquals("2", cart("B02").get(0).f_quant);
        assertEquals("共 2 道", ((TextView) order.findViewById(R.id.tv_total_num)).getText().toString());
    }

    /** A line whose quantity is stored as "2.0" becomes 3 when the dish is merged into it. */
    @Test
    public void mergesIntoALineStoredAsDecimalText() {
        TaiUSP.getInstance().putPreferencesVal("sp_add_is_single_modify", false);
        // The two quantity arguments of 2 give a line whose quantity is stored as "2.0". Merging
        // must parse that as a number, add one and write back "3" with no fraction.
        BillDetailModel.getInstance().addCataItemWithAdd("B02", new DaoTrCata().queryByCata("1002"), 2, 2, "", 1, "", null);
        FastOrderActivity order = startOrder("B02");
        TestEnv.passClickThrottle();
        child(order.findViewById(R.id.lv_second_category), R.id.tv_name, "鱼香肉丝").findViewById(R.id.iv_add).performClick();
        OrderTestSupport.confirmDialog();

        assertEquals("3", cart("B02").get(0).f_quant);
    }

    /** A dish with a taste and an add-on, a set meal and an off-menu dish reach the bill. */
    @Test
    public void sendsTheOrderToTheTablesBill() {
        BillDetailModel model = BillDetailModel.getInstance();
        // The add-on is the second entry listed for dish 1001. Together with taste 不辣, it shows on
        // the server line as 加花生 and raises the unit price to 41.0.
        model.addCataItemWithAdd("A04", new DaoTrCata().queryByCata("1001"), 1, 1, "不辣", 1, "",
                new DaoTrCatadd().queryByCid("1001").get(1));
        model.addPackageItems("A04", new DaoTrCata().queryByCata("5001"),
                new LinkedList<>(new DaoTrStddetail().listById("5001")), "1");
        model.addPlainItem("A04", "1", "长寿面", "18", "2", "", "份", "主食", "4");
        FastOrderActivity order = startOrder("A04");
        // The whole-order note is written straight to the local bill after the screen opens, and
        // it must reach the last print job.
        new DaoTrBill().updateCmtheadByTable("A04", "不要香菜");
        submit(order, R.id.tv_submit);

        assertEquals("点单成功！", OrderTestSupport.dialogText());
        List<State.Line> lines = TestEnv.server().state().bill("A04").lines;
        // There are seven lines: the dish, the set line and its four components, and the off-menu
        // dish; components point at the set line through parent.
        assertEquals(7, lines.size());
        State.Line dish = lines.get(0);
        assertEquals("宫保鸡丁 不辣 加花生 41.0", dish.desc + " " + dish.comment + " " + dish.add + " " + dish.price);
        assertEquals("5001", lines.get(1).id);
        assertEquals(lines.get(1), lines.get(4).parent);
        assertEquals("长寿面 3", lines.get(6).desc + " " + lines.get(6).std);
        // Gross adds 41 for the dish, 68 for the set and 18 × 2 = 36 for the off-menu dish, 145 in
        // all.
        assertEquals(41 + 68 + 36, TestEnv.server().state().bill("A04").gross(), 0.001);
        List<State.Job> printed = TestEnv.server().state().printed;
        assertTrue(printed.get(printed.size() - 1).text.contains("整单备注: 不要香菜"));
        // A successful send empties the local cart, and confirming the success dialog then
        // finishes the screen.
        assertTrue(cart("A04").isEmpty());
        OrderTestSupport.confirmDialog();
        assertTrue(order.isFinishing());
    }

    /** The server refuses more than a sold-out dish has left, and an unknown dish. */
    @Test
    public void refusedOrdersShowTheReason() {
        Tr_cata bass = new DaoTrCata().queryByCata("1004");
        // Quantity 3 of 清蒸鲈鱼 exceeds the 2 the server has left, so the order is refused with that
        // remaining count.
        BillDetailModel.getInstance().addCataItemWithAdd("B01", bass, 3, 3, "", 1, "", null);
        FastOrderActivity order = startOrder("B01");
        submit(order, R.id.tv_submit);
        assertEquals("清蒸鲈鱼已沽清，仅剩2", OrderTestSupport.dialogText());

        // Changing c_id on the same dish object gives the second cart line an id the server does
        // not know. The second submit then shows the unknown-id refusal, the server bill stays
        // empty and both lines stay in the cart.
        bass.c_id = "9999";
        BillDetailModel.getInstance().addCataItem("B01", 1, "", bass);
        submit(order, R.id.tv_submit);
        assertEquals("品项不存在: 9999", OrderTestSupport.dialogText());
        assertTrue(TestEnv.server().state().bill("B01").lines.isEmpty());
        assertEquals(2, cart("B01").size());
    }

    /** The title opens the table chooser; the unsent cart moves to the chosen table. */
    @Test
    public void movesTheCartToAnotherTable() {
        BillDetailModel.getInstance().addCataItem("A06", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = startOrder("A06");
        order.findViewById(R.id.fl_title_container).performClick();
        TableActivity tables = next(order, TableActivity.class);
        // The table chooser loads its grid asynchronously and the grid view may not exist yet,
        // hence the null check before counting.
        TestEnv.waitFor(() -> tables.findViewById(R.id.mGridView) != null
                && ((GridView) tables.findViewById(R.id.mGridView)).getCount() > 0);
        GridView grid = tables.findViewById(R.id.mGridView);
        // The grid's items are table records, so the loop finds B02 by table code and clicks that
        // position.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("B02".equals(((Tr_table) grid.getItemAtPosition(i)).c_table)) {
                grid.performItemClick(null, i, i);
            }
        }
        // Picking a table closes the chooser and moves the unsent line from A06 to B02, and the
        // order screen's title follows.
        assertTrue(tables.isFinishing());
        assertTrue(cart("A06").isEmpty());
        assertEquals(List.of("1002"), cartIds("B02"));
        assertEquals("B02", ((TextView) order.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Ordering on a free table (DinerCountDialog's extras) opens it with the diners given. */
    @Test
    public void autoOpensAFreeTable() {
        BillDetailModel.getInstance().addCataItem("B03", 1, "", new DaoTrCata().queryByCata("3002"));
        // These extras mark the order as one that opens a free table with 3 diners.
        FastOrderActivity order = startOrder(new Intent().putExtra("c_table", "B03")
                .putExtra("is_auto_order", true).putExtra("to_auto_order_num", "3"));
        OrderTestSupport.releaseTables("B03");
        // In this mode the more button is hidden.
        assertEquals(View.GONE, order.findViewById(R.id.tv_more).getVisibility());
        submit(order, R.id.tv_submit);

        State.Table table = TestEnv.server().state().table("B03");
        // After sending, the server shows the table with status 'U', the 3 diners from the extra,
        // and dish 3002, 扬州炒饭, as its first line.
        assertEquals('U', table.status);
        assertEquals(3, table.guests);
        assertEquals("扬州炒饭", table.bill.lines.get(0).desc);
    }

    /** A fast-food takeaway from 新开 goes to the server and on to the bill screen. */
    @Test
    public void fastFoodTakeawayGoesOnToPayment() {
        FastOrderActivity first = startOrder(new Intent().putExtra("c_table", "K01").putExtra("c_fast_order", true));
        // The right icon opens the order-status list, checked by its title; the test then carries
        // on from the first screen.
        first.findViewById(R.id.iv_right).performClick();
        FastOrderStatusActivity status = next(first, FastOrderStatusActivity.class);
        assertEquals("订单列表", ((TextView) status.findViewById(R.id.tv_title)).getText().toString());
        TestEnv.passClickThrottle();
        first.findViewById(R.id.tv_new).performClick();
        Dialog founding = ShadowDialog.getLatestDialog();
        ((EditText) founding.findViewById(R.id.et_input_table)).setText("K02");
        ((EditText) founding.findViewById(R.id.et_input_num)).setText("2");
        // The takeaway option is chosen before the fast-order button, so the server bill below has
        // fast type "O" and 2 diners.
        founding.findViewById(R.id.tv_order_wm).performClick();
        founding.findViewById(R.id.ll_fast_order).performClick();
        FastOrderActivity order = next(first, FastOrderActivity.class);
        TestEnv.waitFor(() -> !dishNames(order).isEmpty());
        OrderTestSupport.releaseTables("K02");

        TestEnv.passClickThrottle();
        child(order.findViewById(R.id.lv_second_category), R.id.tv_name, "宫保鸡丁").findViewById(R.id.ll_view).performClick();
        // Tapping the dish body opens the taste screen, and confirming it unchanged puts the dish
        // in the cart.
        next(order, FoodTasteActivity.class).findViewById(R.id.tv_ok).performClick();
        submit(order, R.id.tv_fast_submit);
        // A successful fast submit starts the payment screen for K02, checked by class name and
        // table extra.
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals("com.zalrilio.hotel.activity.main.PayBillActivity", pay.getComponent().getClassName());
        assertEquals("K02", pay.getStringExtra("c_table"));
        State.Bill bill = TestEnv.server().state().bill("K02");
        assertEquals("O 2 宫保鸡丁", bill.fastType + " " + bill.guests + " " + bill.lines.get(0).desc);
    }

    /** 覆盖 in FastOrderedDialog drops the unsent dishes of a fast-food number. */
    @Test
    public void fastFoodOverwritesAnUnsentOrder() {
        // A local bill for K03 plus one cart line make K03 a number with unsent dishes. That
        // triggers the continue-or-overwrite prompt when K03 is entered again.
        new DaoTrBill().insert(new Tr_bill("K03", "", "", "1", "", "2"));
        BillDetailModel.getInstance().addCataItem("K03", 1, "", new DaoTrCata().queryByCata("3001"));
        FastOrderActivity first = startOrder(new Intent().putExtra("c_table", "K01").putExtra("c_fast_order", true));
        TestEnv.passClickThrottle();
        first.findViewById(R.id.tv_new).performClick();
        Dialog founding = ShadowDialog.getLatestDialog();
        ((EditText) founding.findViewById(R.id.et_input_table)).setText("K03");
        founding.findViewById(R.id.ll_fast_order).performClick();
        assertEquals("台号 K03 已点 1 份菜，继续点菜还是覆盖？", OrderTestSupport.dialogText());
        // The reset button drops the cart and starts the next screen with add type 2 and fast type
        // "T".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_order).performClick();

        assertTrue(cart("K03").isEmpty());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("c_fast_ordered_add_type", 0));
        assertEquals("T", next.getStringExtra("c_fasttype"));
    }
}
