package com.zalrilio.hotel.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import restaurant.server.State;

@RunWith(RobolectricTestRunner.class)
public class PayScratch {
    @Test
    public void pay() throws Exception {
        TestEnv.syncMasterData();
        TestEnv.loginAs("0000");
        TaiUSP.getInstance().putPreferencesVal("sp_pay_type_wechat", true);
        State.Bill bill = BillTables.order("B03", "1001", "2", "3002", "1", "4003", "2");
        Intent intent = new Intent().putExtra("c_table", "B03").putExtra("intent_pay_ino", bill.ino)
                .putExtra("intent_pay_amount_all", "121").putExtra("intent_pay_dkamount", 0d).putExtra("intent_pay_types", "")
                .putParcelableArrayListExtra("intent_coupon", new ArrayList<>());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        LinearLayout main = pay.findViewById(R.id.ll_paytype), other = pay.findViewById(R.id.ll_other_paytype);
        System.out.println("main " + main.getChildCount() + " other " + other.getChildCount());
        for (int i = 0; i < other.getChildCount(); i++) System.out.println(((TextView) other.getChildAt(i).findViewById(R.id.tv_child_title)).getText());
        main.getChildAt(0).findViewById(R.id.rl_paytype).performClick();
        other.getChildAt(0).findViewById(R.id.rl_paytype).performClick();
        ((EditText) main.getChildAt(0).findViewById(R.id.ed_child_title)).setText("50");
        ((EditText) other.getChildAt(0).findViewById(R.id.ed_child_title)).setText("71");
        System.out.println("confirm " + ((TextView) pay.findViewById(R.id.tv_confirm)).getText());
        pay.findViewById(R.id.tv_confirm).performClick();
        System.out.println("next " + shadowOf(pay).getNextStartedActivity());
        final Object[] got = new Object[1];
        Object sub = new Object() {
            public void onEventMainThread(EventMessage e) { if (e.id == 309 || e.id == 310) got[0] = e; }
        };
        EventBus.getDefault().post(new EventMessage(313, "134567890123456789"));
        TestEnv.waitFor(() -> pay.isFinishing());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " table " + TestEnv.server().state().table("B03").status()
            + " paid " + bill.paid() + " left " + bill.left());
    }
}
