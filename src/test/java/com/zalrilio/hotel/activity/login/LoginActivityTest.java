/*
 * Drives the login screen through its on-screen keypad by sending touch events to the centres of
 * keys, the way a finger would. pressKey finds a key by its code, typeOnKeypad presses one key per
 * character and then a closing key, and logIn chains both for name and password and returns
 * whatever screen the login started. Each test begins from synced master data, no remembered login
 * name and a cleared click throttle.
 */
package com.zalrilio.hotel.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TestEnv;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.view.KeypadView.TaiUKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
        // An empty remembered name makes the screen start with a blank name field.
        TaiUSP.getInstance().putPreferencesVal("sp_login_name", "");
        TestEnv.passClickThrottle();
    }

    /** Taps the key with this code on the screen's keypad. */
    static void pressKey(Activity activity, int code) {
        // Runs 20 ms of main-looper work first, so whatever the previous tap queued is done before
        // this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        TaiUKeyboardView view = activity.findViewById(R.id.keyboard_view);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // A char is compared by its code, so typing '1' looks for the key whose code is 49.
            if (key.codes[0] == code) {
                // Key positions sit inside the keyboard's padding, so the padding is added to
                // reach the key's centre in view coordinates.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // A down, then an up 40 ms later at the same point, makes one tap.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        fail("no key " + code + " on the keypad");
    }

    /** Types digits on the keypad, then presses the key `then` (201703 next, 201704 ok/login). */
    static void typeOnKeypad(Activity activity, String digits, int then) {
        for (char c : digits.toCharArray()) {
            pressKey(activity, c);
        }
        pressKey(activity, then);
    }

    /** Logs in with the keypad; returns the intent of the screen it opens, or null. */
    static Intent logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeOnKeypad(login, user, 201703);
        typeOnKeypad(login, password, 201704);
        // Null when the login opened nothing, as happens with a refused password.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void keypadLoginOpensTheMainScreen() {
        Intent next = logIn("0000", "123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertFalse(main.get().isFinishing());
        // Runs the main screen through the rest of its lifecycle before the saved login
        // preferences are checked.
        main.pause().stop().destroy();
        assertEquals("0000", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        assertEquals("管理员", TaiUSP.getInstance().getPreferencesVal("SP_SAVE_LOGIN_USER", ""));
    }

    @Test
    public void emptyNameAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting with nothing typed gets the empty-name toast.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        assertNull(logIn("0000", "999"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
