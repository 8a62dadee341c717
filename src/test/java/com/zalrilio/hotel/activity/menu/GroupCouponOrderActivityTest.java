/*
 * Runs the group-buy voucher order screen against the shared test server. A typed voucher code is
 * searched and two of the voucher's four dishes are added through their row buttons. The order is
 * then submitted and confirmed. The test checks the table's bill lines and the voucher's used list
 * on the server. OrderTestSupport logs in and clears local unsent orders before the test, and the
 * teardown here puts table A02 and voucher GB8001 back, because the server state lasts as long as
 * the JVM.
 */
package com.zalrilio.hotel.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.menu.model.GroupCouponDishModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import restaurant.server.State;

@RunWith(RobolectricTestRunner.class)
public class GroupCouponOrderActivityTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    @After
    public void tearDown() {
        // A02 is ordered on without openOnServer, so it is added here for
        // OrderTestSupport.tearDown to reset to empty. This call must come before tearDown, which
        // empties that list.
        OrderTestSupport.releaseTables("A02");
        OrderTestSupport.tearDown();
        // The submission records one use per dish on GB8001, so clearing the list lets a later run
        // see the same available count again.
        TestEnv.server().state().vouchers.get("GB8001").used.clear();
    }

    /** A typed voucher code is checked, two of its dishes are chosen and land on the bill. */
    @Test
    public void ordersTheDishesOfAGroupBuyVoucher() {
        Intent intent = new Intent().putExtra("c_table", "A02");
        GroupCouponOrderActivity activity = OrderTestSupport.build(GroupCouponOrderActivity.class, intent);
        ((TextView) activity.findViewById(R.id.tv_group_coupon_num)).setText("GB8001");
        // Called before each guarded tap so that the tap is handled rather than dropped by the
        // app's click throttle.
        TestEnv.passClickThrottle();
        activity.findViewById(R.id.tv_group_coupon_search).performClick();
        ListView dishes = activity.findViewById(R.id.listView);
        // The search reply arrives asynchronously, so the test waits until the list holds all four
        // of the voucher's dishes.
        TestEnv.waitFor(() -> dishes.getCount() == 4);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_coupon_available)).getText().toString());

        for (int i = 0; i < dishes.getCount(); i++) {
            String dish = ((GroupCouponDishModel) dishes.getItemAtPosition(i)).c_desc;
            if (dish.equals("宫保鸡丁") || dish.equals("扬州炒饭")) {
                // A ListView only has child views for its visible rows, so the row is scrolled
                // into view and the looper idled first. The child index is then the position minus
                // the first visible position: item 5 with row 3 first visible is child 2.
                dishes.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View row = dishes.getChildAt(i - dishes.getFirstVisiblePosition());
                row.findViewById(R.id.no_edit_add_bt).performClick();
            }
        }
        TestEnv.passClickThrottle();
        activity.findViewById(R.id.tv_group_coupon_submit).performClick();
        // Two add taps, one per chosen dish, give the count of 2 in the confirmation title.
        assertEquals("确认使用团购券点 2 份菜品？", OrderTestSupport.dialogText());
        OrderTestSupport.confirmDialog();
        TestEnv.waitFor(() -> "团购券点菜成功".equals(OrderTestSupport.dialogText()));

        List<State.Line> lines = TestEnv.server().state().bill("A02").lines;
        assertEquals("宫保鸡丁 扬州炒饭", lines.get(0).desc + " " + lines.get(1).desc);
        assertTrue(lines.get(0).voucher);
        assertEquals(2, TestEnv.server().state().vouchers.get("GB8001").used.size());
    }
}
