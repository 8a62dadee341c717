/*
 * Shows payment records in a RecyclerView, one row per RowData with method, amount, time, comment
 * and clerk text. setRecords copies the records into the adapter's own list. onCreateViewHolder
 * and onBindViewHolder hand off to createPayInfoViewHolder and bindRecord, and bindRecord
 * reformats the stored timestamp through formatTime.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.model.RowData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PayInfoAdapter  extends RecyclerView.Adapter {
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    /**
     * 支付记录集合
     */
    private List<RowData> records = new ArrayList<RowData>();

    public PayInfoAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the entries into the list the adapter owns, so the caller's list is never cleared or
     * shared; a null argument just leaves the list empty.
     */
    public void setRecords(List<RowData> records) {
        if(this.records == null) {
            this.records = new ArrayList<RowData>();
        } else {
            this.records.clear();
        }

        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPayInfoViewHolder(parent, viewType);
    }

    /**
     * The cast holds because createPayInfoViewHolder makes every holder this adapter uses,
     * whatever the viewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecord((PayInfoViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return records != null ? records.size() : 0;
    }

    /**
     * viewType is ignored, and every row uses item_pay_info, inflated against the parent without
     * attaching so the RecyclerView adds it itself.
     */
    public PayInfoViewHolder createPayInfoViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_pay_info, parent, false);
        PayInfoViewHolder holder = new PayInfoViewHolder(view);
        return holder;
    }

    /**
     * The RowData fields are reused under these columns: name is the pay method, price the amount,
     * category the timestamp, note the comment and memo the clerk. Null strings become empty text,
     * and a null entry returns before any text is set.
     */
    public void bindRecord(PayInfoViewHolder holder, int position) {
        RowData item = records.get(position);
        if(item == null) {
            return;
        }
        holder.payMethodView.setText(item.name != null ? item.name : "");
        holder.amountView.setText(item.price != null ? item.price : "");
        holder.timeView.setText(formatTime(item.category));
        holder.commentView.setText(item.note != null ? item.note : "");
        holder.clerkView.setText(item.memo != null ? item.memo : "");
    }

    /**
     * Parses text in the pattern yyyy-MM-dd HH:mm:ss.SSS and returns it as hour and minute
     * followed by month/day. Null or empty input gives an empty string, and text that cannot be
     * parsed is returned unchanged. Both formats use the default locale and are created fresh on
     * each call.
     */
    private String formatTime(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm MM/dd");
            return outputFormat.format(inputFormat.parse(timestamp));
        } catch (ParseException e) {
            return timestamp;
        }
    }

    /**
     * Looks up the five text views once when the row is created, so a bind only sets text.
     */
    public static class PayInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView payMethodView;
        public TextView amountView;
        public TextView timeView;
        public TextView commentView;
        public TextView clerkView;

        public PayInfoViewHolder(View view) {
            super(view);
            payMethodView = (TextView) view.findViewById(R.id.tv_pay_method);
            amountView = (TextView) view.findViewById(R.id.tv_amount);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            commentView = (TextView) view.findViewById(R.id.tv_comment);
            clerkView = (TextView) view.findViewById(R.id.tv_clerk);
        }
    }
}
