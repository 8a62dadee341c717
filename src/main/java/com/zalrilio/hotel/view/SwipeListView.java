/*
 * Lets each row slide left, up to rightViewWidth pixels, by scrolling the row view itself, which
 * uncovers an action area on its right. onDown records the touch point, the row under it and that
 * row's offset. Once startsSwipe sees a mainly sideways move, the list takes over the gesture,
 * drags the row, and on release snaps it fully open or shut. openedItem remembers the open row so
 * that a touch elsewhere closes it first.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左滑的列表：每行右侧有一块宽度为 rightViewWidth 的操作区（删除、归套餐、退菜……），
 * 行宽超出列表，左滑把行内容移开露出操作区。
 *
 * A row is dragged by scrolling its view; let go past half the width it stays open, else it
 * closes. Touching another row closes the open one.
 */
public class SwipeListView extends ListView {

    private int rightViewWidth;
    private final int touchSlop;

    private float downX, downY;
    private int startScrollX;
    private View touchedItem;
    private View openedItem;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置右侧操作区宽度（像素），须与行里操作区的宽度一致
     */
    public void setRightViewWidth(int rightViewWidth) {
        this.rightViewWidth = rightViewWidth;
    }

    /**
     * 关闭所有已滑开的行
     */
    public void closeOpenedItems() {
        // Resets every attached row, not only openedItem, so no row stays scrolled.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        openedItem = null;
    }

    /**
     * 隐藏右侧操作区（同 closeOpenedItems）
     */
    public void hideRightViews() {
        closeOpenedItems();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the touched row's children, so
                // its buttons get no click. Later moves arrive in onTouchEvent with swiping
                // already set.
                if (!swiping && startsSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // This runs when no child took the DOWN. onDown may then run a second time for the
            // same touch, recording the same values.
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startsSwipe(ev)) {
                    swiping = true;
                    // The list stops its own scroll and press handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Example: width 200, row shut (startScrollX 0), finger down at x 300 and now
                    // at 180 gives 120. Dragging past 200, or right of the start, is clamped to
                    // 200 or 0.
                    int scroll = (int) (startScrollX + downX - ev.getX());
                    touchedItem.scrollTo(Math.max(0, Math.min(rightViewWidth, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // With width 200 the row opens from an offset of 101 up. At 100 or less it
                    // shuts, and if it was the open row it is no longer tracked.
                    if (touchedItem.getScrollX() > rightViewWidth / 2) {
                        touchedItem.scrollTo(rightViewWidth, 0);
                        openedItem = touchedItem;
                    } else {
                        touchedItem.scrollTo(0, 0);
                        if (openedItem == touchedItem) {
                            openedItem = null;
                        }
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        int position = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index. A touch off any row leaves touchedItem null, so no swipe
        // can start.
        touchedItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        startScrollX = touchedItem == null ? 0 : touchedItem.getScrollX();
        // Touching the open row again keeps it open, so it can be dragged shut from its current
        // offset.
        if (openedItem != null && openedItem != touchedItem) {
            closeOpenedItems();
        }
    }

    /**
     * A sideways move past the touch slop, more across than down, on a row, with a right area.
     */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return touchedItem != null && rightViewWidth > 0 && dx > touchSlop && dx > dy;
    }
}
