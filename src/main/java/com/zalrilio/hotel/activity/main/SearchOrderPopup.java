/*
 * When the intent carries from_order_to_search, restyles the already inflated search screen as a
 * panel over a dimmed backdrop. The content is pushed down, the back arrow hidden, a close button
 * shown in the right slot, and the right-side text and the title re-anchored around it. apply must
 * run after setContentView, since it looks up the inflated views.
 */
package com.zalrilio.hotel.activity.main;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrilio.hotel.R;

final class SearchOrderPopup {

    private SearchOrderPopup() {
    }

    static void apply(final Activity activity) {
        // Without the flag, the layout stays as inflated.
        if (!activity.getIntent().getBooleanExtra("from_order_to_search", false)) {
            return;
        }

        // The first child of the content frame is the inflated layout; its layout params must be
        // FrameLayout.LayoutParams for the cast below.
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        View content = root.getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int horizontalMargin = dp(metrics, 12);
        // The top margin is a tenth of the screen height, clamped to 40–64 dp. Example: density 2
        // and height 1920 px give 192 px, capped at 128 px (64 dp); a height of 600 px gives 60
        // px, raised to 80 px (40 dp).
        int verticalMargin = Math.max(dp(metrics, 40), Math.min(dp(metrics, 64), metrics.heightPixels / 10));

        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        contentParams.setMargins(0, verticalMargin, 0, 0);
        content.setLayoutParams(contentParams);
        // 0x55000000 is black at alpha 0x55 in ARGB, and it shows through the margin above the
        // content.
        root.setBackgroundColor(0x55000000);

        View back = activity.findViewById(R.id.iv_back);
        back.setVisibility(View.GONE);

        ImageView close = (ImageView) activity.findViewById(R.id.iv_right);
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) close.getLayoutParams();
        closeParams.width = dp(metrics, 56);
        close.setLayoutParams(closeParams);
        close.setPadding(horizontalMargin, dp(metrics, 7), horizontalMargin, dp(metrics, 7));
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        close.setImageResource(R.drawable.btn_close_dialog);
        close.setColorFilter(0xFFFFFFFF);
        close.setBackgroundResource(R.drawable.bg_btn_confirm);
        close.setContentDescription("关闭查单");
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        View print = activity.findViewById(R.id.tv_right);
        RelativeLayout.LayoutParams printParams = (RelativeLayout.LayoutParams) print.getLayoutParams();
        // Passing 0 removes the rule, so the right-side text sits left of the close button instead
        // of at the parent edge.
        printParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        printParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_right);
        print.setLayoutParams(printParams);

        View title = activity.findViewById(R.id.fl_title_container);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // The title drops centering and sits left of the second right-side text, with a 12 dp left
        // margin.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.tv_right_second);
        titleParams.leftMargin = horizontalMargin;
        titleParams.rightMargin = 0;
        title.setLayoutParams(titleParams);
    }

    private static int dp(DisplayMetrics metrics, int value) {
        // Rounds density times dp; for example, 12 dp at density 1.5 gives 18 px.
        return Math.round(metrics.density * value);
    }
}
