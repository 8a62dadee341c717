/*
 * Checks that saving an off-menu dish from the table menu, given only a table extra, sends it
 * straight to that table's bill on the test server and closes the screen, with shared setup and
 * cleanup from OrderTestSupport.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;


import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.menu.OrderTestSupport;
import com.zalrilio.hotel.view.DropEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import restaurant.server.State;

@RunWith(RobolectricTestRunner.class)
public class TempAddFoodActivityTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    @After
    public void tearDown() {
        OrderTestSupport.tearDown();
    }

    /** 临时菜 from the table menu: TEMPDC adds the off-menu line to the table's bill. */
    @Test
    public void offMenuDishGoesStraightToTheBill() {
        // The table gets a bill on the server first, so the new line has an open bill to join.
        OrderTestSupport.openOnServer("A05");
        Intent intent = new Intent().putExtra("c_table", "A05");
        TempAddFoodActivity activity = OrderTestSupport.build(TempAddFoodActivity.class, intent);
        ((EditText) activity.findViewById(R.id.ed_product_name)).setText("长寿面");
        OrderTestSupport.pick((DropEditText) activity.findViewById(R.id.dropEdit_kind), "主食");
        OrderTestSupport.pick((DropEditText) activity.findViewById(R.id.dropEdit_unit), "份");
        ((EditText) activity.findViewById(R.id.ed_product_price)).setText("18");
        ((EditText) activity.findViewById(R.id.ed_product_num)).setText("2");
        activity.findViewById(R.id.tv_save_and_use).performClick();
        // Saving is asynchronous; the activity finishing marks that the server call has returned.
        TestEnv.waitFor(activity::isFinishing);

        State.Line line = TestEnv.server().state().bill("A05").lines.get(0);
        assertEquals("长寿面", line.desc);
        assertEquals("3", line.std);
        assertEquals("4", line.kitchen);
        // The amount is price times quantity, 18 × 2 = 36, compared with a small tolerance because
        // it is a double.
        assertEquals(36.0, line.amount(), 0.001);
        // Only the presence of some toast is checked, not its wording.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }
}
