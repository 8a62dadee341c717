/*
 * Converts dp and sp to pixels with the display metrics, hides the soft keyboard for a view, and
 * colors up to two substrings of a text.
 */
package com.zalrilio.hotel.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Screen-unit conversions and small view helpers.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
        // is 4.5, plus 0.5 gives 5, where a plain cast gives 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp to px. */
    public static float textSizeToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the service or the view is missing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows text with the first match of part1 in color1 and of part2 in color2. */
    public static void setStyledText(String text, TextView view, String part1, int color1, String part2, int color2) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        colorPart(ssb, text, part1, color1);
        colorPart(ssb, text, part2, color2);
        view.setText(ssb);
    }

    private static void colorPart(SpannableStringBuilder ssb, String text, String part, int color) {
        // A null part, or one not in the text, gives -1 and no span. Only the first match is
        // colored: part "3" in "3 of 13" colors index 0 to 1 only.
        int begin = part == null ? -1 : text.indexOf(part);
        if (begin >= 0) {
            ssb.setSpan(new ForegroundColorSpan(color), begin, begin + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
