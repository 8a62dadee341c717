/*
 * ListView that draws a separate header view pinned over its top edge, with content and opacity
 * supplied by an adapter implementing PinnedHeaderAdapter. The header is never added as a child:
 * onMeasure measures it with the list's own specs, onLayout places it at the top and refreshes its
 * state for the first visible position, and dispatchDraw paints it after the rows so it sits above
 * them. setAdapter must receive a PinnedHeaderAdapter, since the cast throws otherwise, and must
 * run before a header is laid out.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 固定头部ListView
 */
public class HeadListView extends ListView {

    private View pinnedHeader;   //固定头部View

    private int headerHeight;   //头部高度

    private int headerWidth;    //头部宽度

    private boolean pinnedVisible = false;

    private PinnedHeaderAdapter pinnedAdapter; //必须实现PinnedHeaderAdapter

    public HeadListView(Context context) {
        super(context);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(pinnedHeader != null){
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            configurePinnedHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(pinnedHeader != null){
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    /**
     *  设置PinnedHeader视图
     */
    public void setPinnedHeaderView(View view){
        pinnedHeader = view;
        if(pinnedHeader != null){
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    /**
     * 固定头
     * @param firstPosition 当前显示的position
     */
    public void configurePinnedHeader(int firstPosition){
        if(pinnedHeader == null){
            return;
        }

        //返回PinnedHeaderView的状态 0:隐藏 1:显示 2:被上推
        int section = pinnedAdapter.getPinnedHeaderState(firstPosition);

        // Any state other than 0, 1 or 2 leaves pinnedVisible as it was.
        switch (section){
            case 0:
                pinnedVisible = false;
                break;

            case 1:
                pinnedAdapter.configurePinnedHeader(pinnedHeader,firstPosition,255);
                // Re-layout only when the header has moved, such as after a push-up, so it returns
                // to the top.
                if(pinnedHeader.getTop() != 0){
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                pinnedVisible = true;
                break;

            case 2: //头部被上推
                //判断第一个view的下边框到顶部的距离是否小于头部的高度
                View firstView = getChildAt(0);
                // Needs at least one visible row. Example: header height 40 and first row bottom
                // 30 give y = -10 and alpha = 255 * 30 / 40 = 191, so the header slides up 10 px
                // and is drawn partly faded; once the bottom reaches 40 it stays at 0 with full
                // opacity.
                int bottom = firstView.getBottom();
                int headerHeight2 = pinnedHeader.getHeight();
                int y;
                int alpha;
                if(bottom < headerHeight2){
                    y = bottom -headerHeight2;
                    alpha = 255 * (headerHeight2 + y) / headerHeight2;
                }else {
                    y = 0;
                    alpha = 255;
                }
                pinnedAdapter.configurePinnedHeader(pinnedHeader, firstPosition, alpha);
                if(pinnedHeader.getTop() != y){
                    pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
                }
                pinnedVisible = true;
                break;
            default: break;

        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(pinnedVisible){//画view
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }


    /**
     * Contract for the list's adapter: the state method decides whether the header is hidden,
     * shown or pushed for a position, and the configure method fills the header for that position
     * with an alpha from 0 to 255.
     */
    public interface PinnedHeaderAdapter{

        /**
         *  获取PinnedHeader状态
         */
        public int getPinnedHeaderState(int position);

        /**
         * 配置PinnedHeader
         */
        public void configurePinnedHeader(View header, int position, int alpha);

    }
}
