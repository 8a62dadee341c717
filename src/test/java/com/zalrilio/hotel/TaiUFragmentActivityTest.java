/*
 * Exercises the base screen's submit-then-poll exchange through the password-change screen in
 * three cases: a poll reply that refuses the change, a submit refused for a bad signature, and a
 * connection failure recovered through the network-error dialog. Every test first syncs master
 * data, which also points the app at the server. tearDown points it back, undoing the key or
 * address a test changed.
 */
package com.zalrilio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrilio.hotel.activity.login.UpdatePwdActivity;
import com.zalrilio.hotel.db.TaiUSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The base screen's submit-and-poll exchange (sendOrderRequest/pollResponse) and its network-error
 * dialog, seen through the password screen's FIXPWD.
 */
@RunWith(RobolectricTestRunner.class)
public class TaiUFragmentActivityTest {

    @Before
    public void setUp() {
        TestEnv.syncMasterData();
    }

    @After
    public void tearDown() {
        TestEnv.pointAtServer();
    }

    /**
     * Fills in the old password, then the new one twice, submits and returns at once; callers wait
     * for the reply themselves with TestEnv.waitFor.
     */
    public static UpdatePwdActivity changePassword(String user, String oldPwd, String newPwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePwdActivity.class);
        intent.putExtra("login_name", user);
        UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.update_pswd)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.update_new_pswd)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.update_new_pswd2)).setText(newPwd);
        activity.findViewById(R.id.tv_update).performClick();
        return activity;
    }

    /** Text of the network-error dialog when it is showing, else null. */
    static String errorDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Also null when the latest dialog is not showing or has no title view, so an unrelated
        // dialog never counts as the error dialog.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_cdialog_title) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.tv_cdialog_title)).getText().toString();
    }

    @Test
    public void pollReplyWithRt0ShowsTheServersReason() {
        // 999 is not the seeded old password 456, so the server's poll reply carries its reason,
        // which shows as a toast, and the screen stays open.
        UpdatePwdActivity activity = changePassword("0001", "999", "111");
        TestEnv.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("456", TestEnv.server().state().password("0001"));
    }

    @Test
    public void wrongSignIsRefusedAtSubmit() {
        // A wrong key changes the request's sign, so the server refuses at submit and its refusal
        // text appears in the error dialog rather than in a toast.
        TaiUSP.getInstance().putPreferencesVal("SP_NET_SETTING_SIGN", "wrong-key");
        changePassword("0001", "456", "111");
        TestEnv.waitFor(() -> errorDialogText() != null);
        assertEquals("签名错误", errorDialogText());
        assertEquals("456", TestEnv.server().state().password("0001"));
    }

    @Test
    public void networkErrorDialogConfirmRetries() throws Exception {
        TestEnv.pointAtNoServer();
        // Old and new are both 456, so the success after the retry leaves the seed password in
        // place for later tests.
        UpdatePwdActivity activity = changePassword("0001", "456", "456");
        TestEnv.waitFor(() -> errorDialogText() != null);
        assertEquals(activity.getString(R.string.network_neterror), errorDialogText());

        TestEnv.pointAtServer();
        // The app is pointed back at the server first, so pressing the dialog's confirm button
        // resends the request to a live server and it succeeds.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cdialog_right).performClick();
        TestEnv.waitFor(activity::isFinishing);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(errorDialogText() == null);
    }
}
