/*
 * A ListView that keeps the height ListView measures but takes its width from the widest measured
 * child row.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrapListView extends ListView{

	/**
	 * Grows across measure passes and is only lowered by setListWidth; at 0 with no rows attached,
	 * the width is 0.
	 */
	private int maxChildWidth = 0;
	
	public WrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrapListView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
        int maxHeight = getMeasuredHeight();
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);  
        // 宽度取子项中的最大宽度
        for (int i = 0; i < this.getChildCount(); i++) {  
            int childWidth = this.getChildAt(i).getMeasuredWidth();  
                maxChildWidth = maxChildWidth > childWidth ? maxChildWidth  
                        : childWidth;  
        }  
  
        this.setMeasuredDimension(this.maxChildWidth, maxHeight);  
	}
	protected void setListWidth(int width){
		maxChildWidth = width;
	}
}
