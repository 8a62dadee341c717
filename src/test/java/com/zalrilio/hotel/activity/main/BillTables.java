package com.zalrilio.hotel.activity.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.db.model.Tr_table;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.SignUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import restaurant.server.State;
import restaurant.server.StubServer;

/**
 * Test helpers of the bill screens: a table with an order on the stand-in server (as another
 * terminal would put it there: the table is freed, then ORDERDC with AUTO opens it and orders),
 * taps, the coupon list, and a recorder of EventBus events.
 */
final class BillTables {

    private BillTables() {
    }

    /** The pay screen's row among rows whose method is titled title. */
    static View payRow(LinearLayout rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_child_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps view as a user would, past ClickThrottle's one-tap-a-second guard. */
    static void tap(View view) {
        TestEnv.passClickThrottle();
        view.performClick();
    }

    /**
     * The coupon list the bill screen opened: ticks its first coupon (a single platform coupon
     * comes ticked), confirms and hands the choice back to the bill screen.
     */
    static void pickFirstCoupon(Activity bill, boolean tick) {
        Intent started = shadowOf(bill).getNextStartedActivity();
        ActivityController<CouponListActivity> controller =
                Robolectric.buildActivity(CouponListActivity.class, started).setup();
        CouponListActivity list = controller.get();
        ListView coupons = list.findViewById(R.id.listView);
        if (tick) {
            coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.cb_coupon).performClick();
        }
        tap(list.findViewById(R.id.tv_right));
        shadowOf(bill).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.destroy();
    }

    /** c_status of table in the app's own table list. */
    static String localStatus(String table) {
        for (Tr_table t : new DaoTrTable().queryAll()) {
            if (table.equals(t.c_table)) {
                return t.c_status;
            }
        }
        return null;
    }

    /** Records the events posted on EventBus while registered. */
    public static class Events {
        public final List<EventMessage> got = new ArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        public void onEventMainThread(EventMessage event) {
            got.add(event);
        }

        EventMessage find(int id) {
            for (EventMessage e : got) {
                if (e.id == id) {
                    return e;
                }
            }
            return null;
        }

        void stop() {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Frees table, then orders e.g. ("1001", "2", "3002", "1") on it; returns its open bill. */
    static State.Bill order(String table, String... idQty) throws Exception {
        State state = TestEnv.server().state();
        State.Table t = state.table(table);
        t.bill = null;
        t.reservation = null;
        t.status = 'E';
        StringBuilder dc = new StringBuilder("c_id\tf_quant\r\n");
        for (int i = 0; i < idQty.length; i += 2) {
            dc.append(idQty[i]).append('\t').append(idQty[i + 1]).append("\r\n");
        }
        Map<String, String> p = new LinkedHashMap<>();
        p.put("TB", table);
        p.put("SNO", "" + System.nanoTime());
        p.put("AUTO", "1");
        p.put("NUM", "2");
        p.put("DCDATA", dc.toString());
        String reply = submit("ORDERDC", p);
        if (!reply.contains("RT=1")) {
            throw new AssertionError(reply);
        }
        return state.table(table).bill;
    }

    /** Submits one command to /ORDER and returns its reply, read from /READ. */
    static String submit(String cmd, Map<String, String> params) throws Exception {
        String time = "" + System.currentTimeMillis();
        String ack = post("ORDER", "cusno=" + StubServer.CUSNO
                + "&sign=" + SignUtils.sign(StubServer.CUSNO + StubServer.KEY + time)
                + "&txt_params=" + URLEncoder.encode(DataUtils.encodeParams(cmd, params), "utf-8")
                + "&time=" + time);
        return post("READ", "cusno=" + StubServer.CUSNO + "&ssid=" + DataUtils.parseParams(ack).get("SSID")
                + "&charset=utf-8&type=TU");
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().address() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
