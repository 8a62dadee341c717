/*
 * Drives the cart popup of the order screen through the shared order-test helpers. Each test fills
 * a table's local cart through BillDetailModel, starts the order screen, opens the cart and acts
 * on rows, dialogs and follow-on screens. Results are checked in three places: the local cart read
 * through cart and cartIds, the side-dish store read through DaoTrBillDetail2, and the bill on the
 * test server. setUp and tearDown hand all shared setup and cleanup to OrderTestSupport.
 */
package com.zalrilio.hotel.activity.main;

import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cart;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.cartIds;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.child;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.next;
import static com.zalrilio.hotel.activity.menu.OrderTestSupport.startOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.model.BillDetailModel;
import com.zalrilio.hotel.activity.menu.FastOrderActivity;
import com.zalrilio.hotel.activity.menu.OrderTestSupport;
import com.zalrilio.hotel.activity.menu.model.StringTriple;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail2;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrStddetail;
import com.zalrilio.hotel.db.model.Tr_billdetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedList;
import java.util.List;

/** The cart of the order screen (TableOrderPopup) and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderPopupTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    @After
    public void tearDown() {
        OrderTestSupport.tearDown();
    }

    private static void openCart(FastOrderActivity order) {
        // The click throttle is cleared first so the tap on the ordered-food bar is not dropped.
        TestEnv.passClickThrottle();
        order.findViewById(R.id.ll_ordered_food).performClick();
    }

    /** The class summary, a change, 归套餐 and a delete by swiping. */
    @Test
    public void editsTheCart() {
        BillDetailModel model = BillDetailModel.getInstance();
        // The cart is built as 清蒸鲈鱼 (1004), then the set meal 5001 with its component lines, then
        // 2002. The set adds its own line plus one per component, which gives the seven rows
        // awaited below.
        model.addCataItem("A05", 1, "", new DaoTrCata().queryByCata("1004"));
        model.addPackageItems("A05", new DaoTrCata().queryByCata("5001"),
                new LinkedList<>(new DaoTrStddetail().listById("5001")), "1");
        model.addCataItem("A05", 1, "", new DaoTrCata().queryByCata("2002"));
        FastOrderActivity order = startOrder("A05");
        openCart(order);
        ListView rows = order.findViewById(R.id.swipeListView);
        // Rows are counted with getChildCount, so the popup must have laid out all seven entries;
        // the wait covers its asynchronous fill.
        TestEnv.waitFor(() -> rows.getChildCount() == 7);

        order.findViewById(R.id.tv_class).performClick();
        ListView sums = ShadowDialog.getLatestDialog().findViewById(R.id.lv_sum);
        assertEquals(3, sums.getCount());
        // The class summary has three groups, and the third is 凉菜, read from the triple's first
        // field.
        assertEquals("凉菜", ((StringTriple) sums.getItemAtPosition(2)).first);

        child(rows, R.id.tv_order_item_name, "清蒸鲈鱼").findViewById(R.id.ll_order_item_order).performClick();
        FoodTasteActivity taste = next(order, FoodTasteActivity.class);
        // The add button on the taste screen raises the quantity from 1 to 2 before the price is
        // changed.
        taste.findViewById(R.id.no_edit_add_bt).performClick();
        taste.findViewById(R.id.tv_single_product_price).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_cdialog_content)).setText("96");
        OrderTestSupport.confirmDialog();
        assertEquals("¥96", ((TextView) taste.findViewById(R.id.tv_single_product_price)).getText().toString());
        taste.findViewById(R.id.tv_ok).performClick();
        // Confirming the taste screen writes both changes back to the first cart line, where
        // quantity 2 and price 96 are read from the stored strings.
        Tr_billdetail bass = cart("A05").get(0);
        assertEquals(2.0, Double.parseDouble(bass.f_quant), 0);
        assertEquals(96.0, Double.parseDouble(bass.f_price), 0);

        View lung = OrderTestSupport.swipeLeft(rows, R.id.tv_order_item_name, "夫妻肺片");
        assertTrue(lung.getScrollX() > 0);
        // A full left swipe scrolls the row by exactly the width of its hidden delete panel, which
        // exposes the panel's buttons.
        assertEquals(lung.findViewById(R.id.rel_right_delete).getWidth(), lung.getScrollX());
        lung.findViewById(R.id.tv_give).performClick();
        // The give button marks the 夫妻肺片 line, which is still the seventh cart entry, with package
        // type "2".
        assertEquals("2", cart("A05").get(6).packageType);
        OrderTestSupport.swipeLeft(rows, R.id.tv_order_item_name, "清蒸鲈鱼").findViewById(R.id.tv_delete).performClick();
        // Deleting 清蒸鲈鱼 removes only that first line; the set, its four components and 2002 keep
        // their order.
        assertEquals(List.of("5001", "1001", "2001", "3001", "4001", "2002"), cartIds("A05"));
    }

    /** 临时菜 on the order screen puts the off-menu dish into the cart. */
    @Test
    public void addsAnOffMenuDishToTheCart() {
        FastOrderActivity order = startOrder("B03");
        TestEnv.passClickThrottle();
        order.findViewById(R.id.iv_temp).performClick();
        // The temp-dish screen is started for a result, so the request is captured and the
        // activity is built from its intent to keep the same extras.
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        TempAddFoodActivity temp = OrderTestSupport.build(TempAddFoodActivity.class, request.intent);
        ((EditText) temp.findViewById(R.id.ed_product_name)).setText("长寿面");
        OrderTestSupport.pick(temp.findViewById(R.id.dropEdit_kind), "主食");
        OrderTestSupport.pick(temp.findViewById(R.id.dropEdit_unit), "份");
        ((EditText) temp.findViewById(R.id.ed_product_price)).setText("18");
        temp.findViewById(R.id.tv_save_and_use).performClick();
        // Robolectric does not pass results between activities by itself, so the child's result
        // code and intent are fed back to the order screen by hand.
        shadowOf(order).receiveResult(request.intent, shadowOf(temp).getResultCode(), shadowOf(temp).getResultIntent());

        Tr_billdetail line = cart("B03").get(0);
        // The whole line is checked as one joined string: standard 3 and kitchen 4 are set by the
        // save step, and the quantity is 1 because no number was typed.
        assertEquals("长寿面 3 18 1 4", line.c_desc + " " + line.i_std + " " + line.f_price + " " + line.f_quant + " " + line.i_kitchen);
        assertEquals("共 1 道", ((TextView) order.findViewById(R.id.tv_total_num)).getText().toString());
    }

    /** 整单备注 opens the note screen; 配菜 keeps the cart as side dishes; 直接打印 sends them. */
    @Test
    public void keepsSideDishesAndSendsThem() {
        BillDetailModel.getInstance().addCataItem("B04", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = startOrder("B04");
        openCart(order);
        order.findViewById(R.id.tv_value).performClick();
        // The note button starts another screen, checked only by the table extra on the intent it
        // sends.
        assertEquals("B04", shadowOf(order).getNextStartedActivity().getStringExtra("c_table"));
        order.findViewById(R.id.tv_peicai).performClick();
        // The save-only option moves the cart into the side-dish store: the cart ends up empty and
        // the stored list holds 1002.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_only_save).performClick();
        assertTrue(cart("B04").isEmpty());
        assertEquals("1002", new DaoTrBillDetail2().queryByTable("B04").get(0).c_id);

        openCart(order);
        order.findViewById(R.id.tv_peicai).performClick();
        // The cart is empty at this point, so the line that reaches the server comes from the
        // saved side dishes; after sending, the store still holds its one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_printer).performClick();
        TestEnv.waitFor(() -> TestEnv.server().state().bill("B04").lines.size() == 1);
        assertEquals("鱼香肉丝", TestEnv.server().state().bill("B04").lines.get(0).desc);
        assertEquals(1, new DaoTrBillDetail2().queryByTable("B04").size());
    }

    /** 保存并打印 over an existing side-dish list overwrites it and sends only the new dishes. */
    @Test
    public void saveAndPrintOverwritesTheSideDishes() {
        BillDetailModel.getInstance().addCataItem("B04", 1, "", new DaoTrCata().queryByCata("1002"));
        FastOrderActivity order = startOrder("B04");
        openCart(order);
        order.findViewById(R.id.tv_peicai).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_only_save).performClick();
        // A second dish enters the cart while 1002 is already saved as a side dish.
        BillDetailModel.getInstance().addCataItem("B04", 1, "", new DaoTrCata().queryByCata("1004"));

        openCart(order);
        order.findViewById(R.id.tv_peicai).performClick();
        // Save-and-print needs a confirmation. Afterwards the server bill holds one line, the
        // newly added 清蒸鲈鱼, so the earlier saved 鱼香肉丝 is not sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_save_and_print).performClick();
        OrderTestSupport.confirmDialog();
        TestEnv.waitFor(() -> !TestEnv.server().state().bill("B04").lines.isEmpty());
        assertEquals(1, TestEnv.server().state().bill("B04").lines.size());
        assertEquals("清蒸鲈鱼", TestEnv.server().state().bill("B04").lines.get(0).desc);
    }
}
