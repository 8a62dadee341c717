/*
 * Changes a user's password through the login screen's forget-password link, checks that the
 * server holds the new one and that it logs in, then sets it back. The update screen is built from
 * the intent the login screen starts, and it is driven with the login test's keypad helpers.
 */
package com.zalrilio.hotel.activity.login;

import static com.zalrilio.hotel.activity.login.LoginActivityTest.logIn;
import static com.zalrilio.hotel.activity.login.LoginActivityTest.pressKey;
import static com.zalrilio.hotel.activity.login.LoginActivityTest.typeOnKeypad;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUFragmentActivityTest;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

    @Test
    public void changedPasswordLogsIn() {
        TestEnv.syncMasterData();
        TaiUSP.getInstance().putPreferencesVal("sp_login_name", "");
        TestEnv.passClickThrottle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The name is typed on the login screen first, and the update screen is built from the
        // intent that the login screen starts next.
        typeOnKeypad(login, "0001", 201703);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        // One press of next before typing, then old password 456, new 789 and its repeat; the last
        // is closed with the ok key 201704.
        pressKey(update, 201703);
        typeOnKeypad(update, "456", 201703);
        typeOnKeypad(update, "789", 201703);
        typeOnKeypad(update, "789", 201704);
        TestEnv.waitFor(update::isFinishing);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("789", TestEnv.server().state().password("0001"));

        // A successful login with 789 shows the new password is the one the server now checks.
        assertEquals(MainActivity.class.getName(), logIn("0001", "789").getComponent().getClassName());

        // The server lives for the whole run: the other tests expect the seed password.
        TestEnv.waitFor(TaiUFragmentActivityTest.changePassword("0001", "789", "456")::isFinishing);
    }
}
