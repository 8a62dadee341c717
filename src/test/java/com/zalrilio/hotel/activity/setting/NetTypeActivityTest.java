/*
 * Goes from the settings menu into the network screen, fills in the server address, customer
 * number, sign key and POS id, and confirms. The test then checks the success toast, the stored
 * preferences and the newest device record on the server. Clearing the address first makes the
 * stored address come only from this entry.
 */
package com.zalrilio.hotel.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import restaurant.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetTypeActivityTest {

    @Test
    public void networkSettingsAreStoredAndTheDeviceRegisters() {
        // The shared server is obtained before the address is cleared, so its address is ready for
        // the form below.
        TestEnv.server();
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_IP", "");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_network).performClick();
        // The network screen is built from the intent the settings row started, as the menu would
        // open it.
        NetTypeActivity net = Robolectric.buildActivity(NetTypeActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();

        type(net, R.id.et_net_address, TestEnv.server().address());
        type(net, R.id.et_net_cusno, StubServer.CUSNO);
        type(net, R.id.et_net_sign, StubServer.KEY);
        type(net, R.id.et_net_pos, "POS09");
        net.findViewById(R.id.tv_confirm).performClick();
        // Registration goes to the server asynchronously, and the screen finishing marks that it
        // is done.
        TestEnv.waitFor(net::isFinishing);

        assertEquals("设备注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(TestEnv.server().address(), TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_IP", ""));
        assertEquals(StubServer.KEY, TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", ""));
        assertEquals("POS09", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        // The newest device entry is the last one in the server's list, and its POS field must
        // hold the entered id.
        Map<String, String> registered = TestEnv.server().state().devices.get(TestEnv.server().state().devices.size() - 1);
        assertEquals("POS09", registered.get("POS"));
        // Points the app at the test server again, leaving the network settings in the form that
        // later tests expect.
        TestEnv.pointAtServer();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
