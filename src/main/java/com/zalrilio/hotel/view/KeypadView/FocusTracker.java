/*
 * Holds static keypad settings and reports the id of the stored focused EditText, or -1 when none
 * is stored.
 */
package com.zalrilio.hotel.view.KeypadView;

import android.widget.EditText;

public class FocusTracker {
    private static EditText focusedEditText;
    public static int keypadType = 1;
    public static boolean enabled = true;

    public static int getFocusedId() {
        return focusedEditText != null ? focusedEditText.getId() : -1;
    }

}
