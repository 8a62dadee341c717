/*
 * Backs a ListView whose rows each show three text columns, taken from the first, second and third
 * strings of a StringTriple. Each row is inflated once and then reused through a holder attached
 * as its tag, and setItems swaps in the list to show.
 */
package com.zalrilio.hotel.activity.menu.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.menu.model.StringTriple;

import java.util.ArrayList;
import java.util.List;

public class ClassSumAdapter extends BaseAdapter {
    private Context context;
    private List<StringTriple> items;
    public ClassSumAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Null or empty input is ignored and the previous list stays shown; otherwise the given list
     * is kept by reference, so later changes the caller makes to it affect the rows.
     */
    public void setItems(List<StringTriple> items) {
        if (items == null || items.isEmpty()) return;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        // A new row is inflated with its holder attached as a tag; recycled rows reuse the
        // holder's views with no further lookups.
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater factory = LayoutInflater.from(context);
            view = factory.inflate(R.layout.dialog_class_sum_item, parent, false);
            holder.nameView = view.findViewById(R.id.tv_class);
            holder.numView = view.findViewById(R.id.tv_num);
            holder.amountView = view.findViewById(R.id.tv_amount);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        StringTriple item = items.get(position);
        // String concatenation turns a null field into the text "null" instead of failing.
        holder.nameView.setText("" + item.first);
        holder.numView.setText("" + item.second);
        holder.amountView.setText("" + item.third);

        return view;
    }

    private static class Holder {
        public TextView nameView;
        public TextView numView;
        public TextView amountView;
    }
}
