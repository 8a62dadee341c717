// Stand-in for the SlidingMenu side-menu library, written from the app's calls.
package com.lib.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A plain side menu. a(Activity, int) moves the activity's content views into this layout and puts
 * it in their place; setMenu inflates the menu, which a() shows over the content (left side, as wide
 * as the screen less the behind offset, a dimmed strip beside it closes it) and b() hides.
 */
public class SlidingMenu extends FrameLayout {
    /** Called when the menu has been shown. */
    public interface e { void a(); }
    /** Called when the menu has been hidden. */
    public interface c { void a(); }

    private final FrameLayout content;
    private final View scrim;
    private View menu;
    private int mode, touchModeAbove, shadowWidth, shadowDrawable, behindOffset;
    private float fadeDegree;
    private e onOpened;
    private c onClosed;

    public SlidingMenu(Context context) { this(context, null); }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrim = new View(context);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(new OnClickListener() { public void onClick(View v) { b(); } });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFadeDegree(0.35f);
    }

    public void setMode(int mode) { this.mode = mode; }
    public void setTouchModeAbove(int touchMode) { this.touchModeAbove = touchMode; }
    public void setShadowWidthRes(int resId) { shadowWidth = px(resId); }
    public void setShadowDrawable(int resId) { shadowDrawable = resId; }
    public void setBehindOffsetRes(int resId) { behindOffset = px(resId); if (menu != null) menu.setLayoutParams(menuParams()); }
    public void setFadeDegree(float degree) { fadeDegree = degree; scrim.setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0)); }
    public void setOnOpenedListener(e listener) { onOpened = listener; }
    public void setOnClosedListener(c listener) { onClosed = listener; }

    /** Inflates the menu layout (replacing an earlier one); it starts hidden. */
    public void setMenu(int layoutResId) {
        if (menu != null) removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        menu.setClickable(true); // taps on the menu don't reach the content below
        menu.setVisibility(GONE);
        addView(menu, menuParams());
    }

    /** Attaches to the activity: its current content views move into this layout, which takes their place. */
    public void a(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            content.addView(child);
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the menu. */
    public void a() {
        if (menu == null || c()) return;
        scrim.setVisibility(VISIBLE);
        menu.setVisibility(VISIBLE);
        if (onOpened != null) onOpened.a();
    }

    /** Shows the content (hides the menu). */
    public void b() {
        if (!c()) return;
        menu.setVisibility(GONE);
        scrim.setVisibility(GONE);
        if (onClosed != null) onClosed.a();
    }

    /** Whether the menu is showing. */
    public boolean c() { return menu != null && menu.getVisibility() == VISIBLE; }

    /** Whether a secondary (right) menu is showing: there is none. */
    public boolean d() { return false; }

    private LayoutParams menuParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START);
        lp.rightMargin = behindOffset;
        return lp;
    }

    private int px(int resId) {
        try { return getResources().getDimensionPixelSize(resId); } catch (Resources.NotFoundException ex) { return 0; }
    }
}
