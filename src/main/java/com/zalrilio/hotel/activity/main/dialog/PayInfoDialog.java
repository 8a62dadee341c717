/*
 * Shows a bottom-anchored, full-width dialog that lists RowData payment rows in a vertical
 * RecyclerView through a PayInfoAdapter. The dialog closes from either close control or a touch
 * outside. Rows can be given before or after creation. Before onCreate, setPayItems only stores
 * them and onCreate later hands them to the adapter. After creation, they go straight to the
 * adapter. Both paths then size the list to the rows' total height, capped at 400dp so longer
 * lists scroll.
 */
package com.zalrilio.hotel.activity.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.adapter.PayInfoAdapter;
import com.zalrilio.hotel.activity.main.model.RowData;

import java.util.List;

public class PayInfoDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private ImageView closeImage;
    private LinearLayout closeLayout;

    private RecyclerView recyclerView;
    private PayInfoAdapter adapter;

    private List<RowData> payItems;

    public PayInfoDialog(Context context) {
        super(context, R.style.dialog_float_up);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_info);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        closeLayout = (LinearLayout) findViewById(R.id.ll_close);
        closeImage.setOnClickListener(this);
        closeLayout.setOnClickListener(this);

        adapter = new PayInfoAdapter(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置窗口显示在底部
        lp.gravity = Gravity.BOTTOM;
        // 设置窗口位置大小
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        setCanceledOnTouchOutside(true);

        // Applies rows from a setPayItems call made before onCreate, when adapter was still null.
        if (payItems != null && !payItems.isEmpty()) {
            adapter.setRecords(payItems);

            adjustListHeight();
        }
    }

    private void adjustListHeight() {
        // Posting delays the measurement until after the RecyclerView's layout pass, so it has a
        // width and possibly a bound first row to measure.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (payItems != null && !payItems.isEmpty()) {
                    View listItem = null;
                    // Row 0's height is multiplied by the row count, so every row is assumed to
                    // match it.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null) {
                        listItem = viewHolder.itemView; // 有缓存
                    }
                    if (listItem == null) {
                        // With no bound row, a view of type 0 is created and measured at the
                        // list's exact width with unbounded height to get its natural height.
                        listItem = recyclerView.getAdapter().createViewHolder(recyclerView, 0).itemView; // 测量

                        listItem.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    }
                    if (listItem != null) {
                        // For example, 48px rows times 5 give 240px. At density 2 the cap is
                        // (int)(800 + 0.5) = 800px, so 240 is kept, while 20 rows (960px) are cut
                        // to 800.
                        int totalHeight = listItem.getMeasuredHeight() * payItems.size();
                        int height = totalHeight;
                        // 最大高度400dp,超过后上下滚动显示
                        int maxHeight = (int) (400 * context.getResources().getDisplayMetrics().density + 0.5f);
                        if (height > maxHeight) {
                            height = maxHeight;
                        }
                        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        params.height = height;
                        recyclerView.setLayoutParams(params);
                    }
                }
            }
        });
    }

    public void setPayItems(List<RowData> payItems) {
        // The list reference is kept and reread later by the posted height pass.
        this.payItems = payItems;
        if (adapter != null) {
            adapter.setRecords(payItems);

            adjustListHeight();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the icon and its surrounding layout dismiss the dialog, and any other view does
        // nothing.
        if (id == R.id.iv_close || id == R.id.ll_close) {
            dismiss();
        }

    }
}
