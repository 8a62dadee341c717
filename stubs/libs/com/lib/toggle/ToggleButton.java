// Stand-in for the ToggleButton switch-widget library, written from the app's calls.
package com.lib.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An on/off switch: a rounded track (green on, grey off) with a white knob; a click toggles it. */
public class ToggleButton extends View {
    private static final int COLOR_ON = 0xFF4CD964, COLOR_OFF = 0xFFCCCCCC, COLOR_KNOB = 0xFFFFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean on;

    public ToggleButton(Context context) { this(context, null); }
    public ToggleButton(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public void setToggleOn() { on = true; invalidate(); }
    public void setToggleOff() { on = false; invalidate(); }
    public boolean isToggleOn() { return on; }
    public void toggle() { if (on) setToggleOff(); else setToggleOn(); }

    /** The state flips before the click listener runs. */
    @Override public boolean performClick() {
        if (isEnabled()) toggle();
        return super.performClick();
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * d), widthSpec), resolveSize((int) (30 * d), heightSpec));
    }

    @Override protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f, pad = Math.max(2f, h / 15f);
        track.set(0, 0, w, h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(COLOR_KNOB);
        canvas.drawCircle(on ? w - r : r, r, r - pad, paint);
    }
}
