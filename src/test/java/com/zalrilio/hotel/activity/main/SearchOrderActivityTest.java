/*
 * Exercises the order-lookup screen against a bill placed on the test server for table B01. setUp
 * seeds master data, logs in, orders three lines and starts the activity with the table and bill
 * number, then waits until the list shows all three rows. Each test reads rows through the list
 * adapter and the dialogs the screen opens. It then checks the effect both on screen and in the
 * server's bill state, so every test relies on setUp having finished that wait.
 */
package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.view.AutoDropEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import restaurant.server.State;

/** 查单 from the table sheet: the order with totals, class summary, returns, rushing, printing. */
@RunWith(RobolectricTestRunner.class)
public class SearchOrderActivityTest {

    private State.Bill bill;
    private ActivityController<SearchOrderActivity> controller;
    private SearchOrderActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        // Arguments after the table are id and quantity pairs, so the bill has three lines with
        // quantities 2, 1 and 1; 2 + 1 + 1 gives the expected count of 4 dishes.
        bill = BillTables.order("B01", "1001", "2", "1002", "1", "2001", "1");
        // OrderMenuDialog's 查单 gives c_table and i_no.
        Intent intent = new Intent().putExtra("c_table", "B01").putExtra("i_no", bill.ino);
        controller = Robolectric.buildActivity(SearchOrderActivity.class, intent).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.swipeListView);
        // The list fills asynchronously after setup, so without this wait tests could see an empty
        // adapter; the count of 3 is one row per ordered line.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void tearDown() {
        // Destroying the controller ends this activity's lifecycle before the next setUp builds a
        // new one.
        controller.destroy();
    }

    private View row(int position) {
        // Passing null as the recycled view makes the adapter build a fresh row on each call, so
        // clicks on the returned view run that position's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderWithTotalsAndClassSummary() {
        assertEquals("宫保鸡丁", ((TextView) row(0).findViewById(R.id.tv_order_item_name)).getText().toString());
        assertEquals("共 4 道", text(R.id.tv_total_num));
        // The rendered price text is passed as the failure message, so a mismatch shows what was
        // actually displayed.
        assertTrue(text(R.id.tv_total_price), text(R.id.tv_total_price).contains("120"));

        screen.findViewById(R.id.tv_right_second).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        ListView classes = summary.findViewById(R.id.lv_sum);
        // The summary groups the three lines by class, and this bill yields two class rows.
        assertEquals(2, classes.getAdapter().getCount());
        assertTrue(((TextView) summary.findViewById(R.id.tv_sum_data)).getText().toString().contains("120"));
    }

    @Test
    public void returnsADishWithAReasonAndRefusesMoreThanOrdered() {
        row(0).findViewById(R.id.tv_retreate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_cdialog_content)).setText("1");
        ((AutoDropEditText) dialog.findViewById(R.id.dropEdit_descback)).setText("上菜太慢");
        dialog.findViewById(R.id.btn_cdialog_right).performClick();
        // The return goes through the server, so the test polls the bill line instead of asserting
        // right after the click.
        TestEnv.waitFor(() -> bill.lines.get(0).returned == 1);
        assertEquals("上菜太慢", bill.lines.get(0).returnReason);
        TestEnv.waitFor(() -> text(R.id.tv_total_num).equals("共 3 道"));
        // With one unit of the first line returned, the count drops from 4 to 3 and the total text
        // must now contain 82 instead of 120.
        assertTrue(text(R.id.tv_total_price).contains("82"));

        row(1).findViewById(R.id.tv_retreate).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_cdialog_content)).setText("5");
        ((AutoDropEditText) dialog.findViewById(R.id.dropEdit_descback)).setText("点错菜");
        dialog.findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("鱼香肉丝退菜数量(5)超过"));
        // The refused return leaves the line's returned count at zero.
        assertEquals(0, bill.lines.get(1).returned, 0);
    }

    @Test
    public void rushesOneDishAndPrintsTheBill() {
        // The notice count is read first so that the new notice is found at exactly that index,
        // whatever the list already held.
        int notices = TestEnv.server().state().notices.size();
        row(1).findViewById(R.id.tv_reminder).performClick();
        TestEnv.waitFor(() -> TestEnv.server().state().notices.size() > notices);
        assertTrue(TestEnv.server().state().notices.get(notices).toString().contains("鱼香肉丝"));
        // Rushing also marks the line itself as hurried once, besides queuing the notice.
        assertEquals(1, bill.lines.get(1).hurried);

        int printed = TestEnv.server().state().printed.size();
        // Printing is reached through the more menu's dialog; the same count-then-index pattern
        // finds the new print job, whose text must name the table.
        screen.findViewById(R.id.tv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_tv_printer).performClick();
        TestEnv.waitFor(() -> TestEnv.server().state().printed.size() > printed);
        assertTrue(TestEnv.server().state().printed.get(printed).toString().contains("B01"));
    }
}
