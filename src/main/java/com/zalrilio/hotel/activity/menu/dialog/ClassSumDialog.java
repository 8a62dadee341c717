/*
 * Shows a bottom-anchored dialog that lists class summary rows through ClassSumAdapter, together
 * with a summary text and a cancel control. The data passed to the constructor is only applied in
 * onCreate, once the layout exists.
 */
package com.zalrilio.hotel.activity.menu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.model.StringTriple;

import java.util.List;

public class ClassSumDialog extends Dialog {
    private View cancelView;
    private TextView sumDataView;
    
    Context context;
    ListView listView;
    List<StringTriple> items;
    String sumData;

    ClassSumAdapter adapter;

    public ClassSumDialog(@NonNull Context context, List<StringTriple> items, String sumData) {
        super(context, R.style.dialog_float_up);
        this.context = context;
        this.items = items;
        this.sumData = sumData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_class_sum_layout);
        cancelView = findViewById(R.id.ll_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The attributes are edited in place to anchor the dialog to the bottom with a height that
        // wraps its content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);

        listView = findViewById(R.id.lv_sum);
        sumDataView = findViewById(R.id.tv_sum_data);
        sumDataView.setText(sumData);

        adapter = new ClassSumAdapter(context);
        listView.setAdapter(adapter);
        // The adapter is attached before the data arrives; a null or empty list leaves it empty.
        adapter.setItems(items);
    }

}
