/*
 * Horizontal scroller that shows or hides left and right arrow images, depending on whether more
 * content lies on each side. setParam must be called before any scroll, since both checks
 * dereference the activity it stores.
 */
package com.zalrilio.hotel.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private ImageView rightArrow;
	private ImageView leftArrow;
	private View contentView;
	private Activity activity;
	private int endPadding = 0;
	private View endView;
	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Sets arrows from the scroll offset first. The checks below then refresh them.
		updateArrowVisibility();
		if (activity.isFinishing()) {
			return;
		}
		if(contentView==null ||leftArrow==null || rightArrow == null || endView == null){
			return;
		}
		// Content no wider than endPadding needs no arrows; otherwise an offset l of 0 means the
		// left edge is showing.
		if (contentView.getWidth()<=endPadding) {
			leftArrow.setVisibility(GONE);
			rightArrow.setVisibility(GONE);
		} else if (l == 0) {
			leftArrow.setVisibility(GONE);
			rightArrow.setVisibility(VISIBLE);
		}else if (contentView.getWidth()-l+endView.getLeft()==endPadding) {
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(GONE);
		} else {
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(VISIBLE);
		}
	}
	
	/**设置控件参数
	 * @param activity
	 * @param endPadding 距离屏幕右边的距离
	 * @param contentView 菜单头
	 * @param leftArrow 左边的箭头
	 * @param rightArrow 右边的箭头
	 * @param endView 末尾的控件
	 */
	public void setParam(Activity activity, int endPadding, View contentView,ImageView leftArrow,ImageView rightArrow,View endView){
		this.activity = activity;
		this.endPadding = endPadding;
		this.contentView = contentView;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		this.endView=endView;
	}
	public void updateArrowVisibility(){
		if (activity.isFinishing()||contentView==null) {
			return;
		}
		// measure(0, 0) passes UNSPECIFIED specs, so the measured width follows the content rather
		// than a limit set by the parent.
		this.measure(0, 0);
		if (endPadding >= this.getMeasuredWidth()) {
			leftArrow.setVisibility(GONE);
			rightArrow.setVisibility(GONE);
		} else if (getScrollX() == 0) {
			leftArrow.setVisibility(GONE);
			rightArrow.setVisibility(VISIBLE);
		}else if(getScrollX() == (this.getMeasuredWidth() - endPadding)){
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(GONE);
		}else{
			leftArrow.setVisibility(VISIBLE);
			rightArrow.setVisibility(VISIBLE);
		}
	}
}
