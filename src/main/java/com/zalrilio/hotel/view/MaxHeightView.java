/*
 * LinearLayout that caps its own height at a limit derived from the display height. Each
 * constructor takes the ratio (default 0.6) and an optional absolute height from attributes, then
 * applyMaxHeight turns them into one pixel limit that onMeasure applies to every height spec
 * before the normal LinearLayout measure.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalrilio.hotel.AppStyleables;

public class MaxHeightView extends LinearLayout {
    private static final float DEFAULT_HEIGHT_RATIO = 0.6f; //最大高度与屏幕高度的比例
    private float maxHeightRatio = DEFAULT_HEIGHT_RATIO;
    private float maxHeight = 0f;

    public MaxHeightView(Context context) {
        super(context);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyMaxHeight();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppStyleables.DropEditStyleables.MaxHeightView);

        int indexCount = a.getIndexCount();
        // Only attributes present in the XML are visited; index 1 sets the ratio and index 0 an
        // absolute height in pixels.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == 1) {
                maxHeightRatio = a.getFloat(attr, DEFAULT_HEIGHT_RATIO);
            } else if (attr == 0) {
                this.maxHeight = a.getDimension(attr, 0f);
            }
        }
        a.recycle();
    }

    private void applyMaxHeight() {
        // Example with a 2000 px display and ratio 0.6: no absolute height gives 1200; an absolute
        // height of 800 gives min(800, 1200) = 800, while 1500 is cut to 1200. The limit is set
        // once here and not recomputed when the display changes.
        if(maxHeight<=0){
            this.maxHeight = maxHeightRatio * getScreenHeight(getContext());
        }else{
            this.maxHeight = Math.min(maxHeight, maxHeightRatio * getScreenHeight(getContext()));
        }
    }


    /**
     * Every mode is clamped to maxHeight. EXACTLY and AT_MOST keep their mode, so EXACTLY stays
     * exact at the clamped size; UNSPECIFIED becomes AT_MOST maxHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            if (heightSize > maxHeight) {
                // The cast drops the fraction, so a limit of 1199.8 measures as 1199.
                heightSize = (int) maxHeight;
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = (int) maxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            if (heightSize > maxHeight) {
                heightSize = (int) maxHeight;
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private int getScreenHeight(Context context) {
        WindowManager componentName = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Reads the raw height of the default display in pixels through the deprecated
        // Display.getHeight.
        Display defaultDisplay = componentName.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int result = defaultDisplay.getHeight();
        return result;
    }

}
