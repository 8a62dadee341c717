/*
 * Builds one tab in code as a vertical pair: a single-line title over a 2 dp line. setBottomLine
 * switches both the line and the title colour. A click anywhere on the tab passes the index stored
 * by setSwitchIndex to the listener, or 0 if none was set.
 */
package com.zalrilio.hotel.view.sliding;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DensityUtils;

/**
 * 横向滑动栏中的一个标签：标题文字，选中时下方显示一条下划线。点击时把自己的索引交给监听器。
 */
public class SlidingTitleMenu extends LinearLayout implements View.OnClickListener {

    private final TextView titleView;
    private final View bottomLine;
    // 标签索引
    private int switchIndex;
    private OnMenuTabClickListener mOnMenuTabClick;

    public SlidingTitleMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dpToPx(context, 10);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(0, padding, 0, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.color_12b7f5));
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 2)));

        setOnClickListener(this);
        // Every tab starts unselected until setMenuTitle or setBottomLine says otherwise.
        setBottomLine(false);
    }

    public void setSwitchIndex(int switchIndex) {
        this.switchIndex = switchIndex;
    }

    /**
     * @param title      标题
     * @param selected   是否选中（null 视为未选中）
     * @param layoutType 样式类型（各调用方都传0，只有一种样式）
     */
    public void setMenuTitle(String title, Boolean selected, int layoutType) {
        titleView.setText(title);
        // Checking for null before unboxing keeps a null Boolean from throwing.
        setBottomLine(selected != null && selected);
    }

    /**
     * 选中时显示下划线并高亮标题
     */
    public void setBottomLine(boolean selected) {
        // INVISIBLE keeps the 2 dp line's space, so the tab's height doesn't change when the
        // selection moves.
        bottomLine.setVisibility(selected ? VISIBLE : INVISIBLE);
        titleView.setTextColor(getResources().getColor(selected ? R.color.color_12b7f5 : R.color.color_333333));
    }

    public void setmOnMenuTabClick(OnMenuTabClickListener listener) {
        this.mOnMenuTabClick = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener a click does nothing.
        if (mOnMenuTabClick != null) {
            mOnMenuTabClick.onMenuTabClick(switchIndex);
        }
    }
}
