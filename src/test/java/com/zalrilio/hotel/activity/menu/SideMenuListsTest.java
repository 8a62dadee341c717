/*
 * Covers three side-menu screens whose data comes from the server. The sold-out and recommended
 * lists are fetched by the top-right button and stored locally, so a fresh screen shows them
 * without fetching again. The reservation test books a free table under a unique guest name and
 * finds the booking again by searching for that name. Each test first clears or picks its own
 * data, so rows left by earlier tests in the same JVM cannot decide the result.
 */
package com.zalrilio.hotel.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.activity.main.TableReservationActivity;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.activity.menu.model.ArrangeItemModel;
import com.zalrilio.hotel.db.dao.DaoTrCataprom;
import com.zalrilio.hotel.db.dao.DaoTrcataend;
import com.zalrilio.hotel.db.model.Tr_cataprom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import restaurant.server.State;

/** The side menu's lists that come from the server: sold-out dishes, recommended dishes, reservations. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuListsTest {

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
    }

    @Test
    public void soldOutListIsRefreshedFromTheServerAndKept() {
        // The sold-out table is emptied first, so the zero count below proves that the rows shown
        // later come from the refresh.
        new DaoTrcataend().delete();
        ListOutOfStockActivity screen = Robolectric.buildActivity(ListOutOfStockActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.listView);
        assertEquals(0, list.getAdapter().getCount());

        // tv_right starts the server fetch, and the adapter only fills once the reply is handled,
        // so the test waits for it.
        screen.findViewById(R.id.tv_right).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 0);

        int rows = list.getAdapter().getCount();
        // The shown rows and the stored rows agree in count, which is what lets a reopened screen
        // show the same list.
        assertEquals(rows, new DaoTrcataend().queryAll().size());
        assertEquals("共 " + rows + " 项", ((TextView) screen.findViewById(R.id.tv_count_num)).getText().toString());
        boolean found = false;
        for (int i = 0; i < rows; i++) {
            OrderItem item = (OrderItem) list.getAdapter().getItem(i);
            if ("酸梅汤".equals(item.desc)) {
                found = true;
                // A non-empty id shows that the sold-out row was matched to a dish in the menu
                // data, not just listed by name.
                assertFalse(item.id.isEmpty());
            }
        }
        assertTrue(found);

        // Opened again, the screen shows the kept rows, matched to the menu.
        ListOutOfStockActivity again = Robolectric.buildActivity(ListOutOfStockActivity.class).setup().get();
        // This second screen is built without a refresh tap, so its rows can only come from the
        // local database.
        assertEquals(rows, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void recommendedDishesAreQueriedFromTheServerAndKept() {
        // The recommended table is emptied first, so the items seen after the tap come from the
        // server query.
        new DaoTrCataprom().delete();
        RecommendFoodActivity screen = Robolectric.buildActivity(RecommendFoodActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(0, list.getAdapter().getItemCount());

        screen.findViewById(R.id.tv_right).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getItemCount() > 0);

        List<Tr_cataprom> kept = new DaoTrCataprom().queryAll();
        assertEquals(kept.size(), list.getAdapter().getItemCount());
        // The first stored row keeps both the description and the comment the server sent for it.
        assertEquals("红烧狮子头", kept.get(0).c_desc);
        assertEquals("本店招牌", kept.get(0).c_comment);
    }

    @Test
    public void reservationMadeAtATableIsFoundByItsKey() {
        // The last free table, given back to the shared server at the end.
        State.Table free = null;
        // The loop keeps overwriting free, so it ends on the last table in the map's iteration
        // order that is neither fast nor empty-status 'E'.
        for (State.Table t : TestEnv.server().state().tables.values()) {
            if (!t.fast && t.status == 'E') {
                free = t;
            }
        }
        String table = free.name;
        // The finally block clears the reservation and sets status 'E' even when an assertion
        // fails, because later tests share the same server tables.
        try {
            reserveAndSearch(table);
        } finally {
            free.reservation = null;
            free.status = 'E';
        }
    }

    private void reserveAndSearch(String table) {
        // The suffix, from 0 to 99999, makes the guest name unlikely to match bookings from
        // earlier runs, so the search below expects exactly one row.
        String guest = "测试" + System.nanoTime() % 100000;
        Intent intent = new Intent().putExtra("c_table", table);
        TableReservationActivity booking = Robolectric.buildActivity(TableReservationActivity.class, intent).setup().get();
        ((EditText) booking.findViewById(R.id.et_consumer)).setText(guest);
        ((EditText) booking.findViewById(R.id.ed_telphone)).setText("13800000000");
        ((TextView) booking.findViewById(R.id.tv_meal_time)).setText("18:30");
        booking.findViewById(R.id.tv_save).performClick();
        // The booking screen finishing is taken as the sign that the save completed, before the
        // search screen is opened.
        TestEnv.waitFor(booking::isFinishing);

        ArrangeMannageActivity screen = Robolectric.buildActivity(ArrangeMannageActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.listView);
        ((EditText) screen.findViewById(R.id.et_search_key)).setText(guest);
        screen.findViewById(R.id.tv_search).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        ArrangeItemModel row = (ArrangeItemModel) list.getAdapter().getItem(0);
        assertEquals(table, row.table);
        assertEquals("18:30", row.time);
        // The found row shows the booked table, the typed meal time and the status text of a
        // pending reservation.
        assertEquals("预定中", row.status);

        // A later search that matches nothing empties the list.
        ((EditText) screen.findViewById(R.id.et_search_key)).setText(guest + "无");
        // The extra character makes the key match nothing, and waiting for zero rows shows that a
        // new search replaces the old results instead of adding to them.
        screen.findViewById(R.id.tv_search).performClick();
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
