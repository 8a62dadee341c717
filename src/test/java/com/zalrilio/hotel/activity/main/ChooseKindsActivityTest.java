/*
 * Checks that the whole-order note screen writes its choices onto a table's local bill row. The
 * test seeds a bill for A06 and opens ChooseKindsActivity through OrderTestSupport with an empty
 * c_cmthead. It then picks a cook from the grid, adds a typed note, ticks 备叫 and saves.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.menu.OrderTestSupport;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.model.Tr_bill;
import com.zalrilio.hotel.db.model.Tr_cook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseKindsActivityTest {

    @Before
    public void setUp() {
        OrderTestSupport.setUp();
    }

    /** 整单备注: a cook from the tabs, a typed one and 备叫 become the bill's c_cmthead. */
    @Test
    public void wholeOrderNoteIsStoredOnTheBill() {
        // The screen saves into an existing bill row, so A06 needs one in the local table before
        // the screen opens; queryByc_table reads it back at the end.
        new DaoTrBill().insert(new Tr_bill("A06", "", "", "1", "", ""));
        Intent intent = new Intent().putExtra("c_table", "A06").putExtra("c_cmthead", "");
        ChooseKindsActivity activity = OrderTestSupport.build(ChooseKindsActivity.class, intent);
        TestEnv.waitFor(() -> activity.findViewById(R.id.mGridView) != null);

        GridView cooks = activity.findViewById(R.id.mGridView);
        // Clicks every grid position whose cook is 不辣, matched on the item's c_cook.
        for (int i = 0; i < cooks.getCount(); i++) {
            if ("不辣".equals(((Tr_cook) cooks.getItemAtPosition(i)).c_cook)) {
                cooks.performItemClick(null, i, i);
            }
        }
        ((EditText) activity.findViewById(R.id.et_search_food)).setText("少放糖");
        // iv_add takes the typed text in the search box as a note of its own.
        activity.findViewById(R.id.iv_add).performClick();
        activity.findViewById(R.id.cb_ready_call).performClick();
        activity.findViewById(R.id.tv_right).performClick();

        assertTrue(activity.isFinishing());
        // 备叫 leads the stored text although it was ticked last, then the grid choice, then the
        // typed note, joined by commas.
        assertEquals("备叫,不辣,少放糖", new DaoTrBill().queryByc_table("A06").get(0).c_cmthead);
    }
}
