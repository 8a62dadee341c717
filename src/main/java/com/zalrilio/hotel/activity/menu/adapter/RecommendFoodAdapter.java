/*
 * Binds recommended dishes (Tr_cataprom rows) into a RecyclerView. onCreateViewHolder inflates a
 * row and its holder looks up the four TextViews once; onBindViewHolder fills them and attaches a
 * click handler. A row's hot label shows only when i_hot is "1". Clicks go to the
 * OnItemClickListener with the position and item captured at bind time.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.db.model.Tr_cataprom;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐菜列表：品项编号、名称、促销提示；i_hot 为 "1" 的品项标 "热销"。
 */
public class RecommendFoodAdapter extends RecyclerView.Adapter<RecommendFoodAdapter.ViewHolder> {

    private Context context;

    private List<Tr_cataprom> items;

    private OnItemClickListener listener;

    /**
     * A null list starts the adapter empty.
     */
    public RecommendFoodAdapter(Context context, List<Tr_cataprom> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<Tr_cataprom>();
    }

    /**
     * Unlike the constructor, this does not replace null, so the list given here must be non-null
     * for getItemCount.
     */
    public void setItems(List<Tr_cataprom> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_food_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Tr_cataprom item = items.get(position);
        // The position is copied into a final local so the anonymous click handler can use it.
        final int index = position;
        holder.idView.setText(item.c_id);
        holder.descView.setText(item.c_desc);
        holder.commentView.setText(item.c_comment);
        // GONE rather than INVISIBLE, so the row closes up the label's space. Visibility is set in
        // both cases because holders are reused.
        holder.hotView.setVisibility("1".equals(item.i_hot) ? View.VISIBLE : View.GONE);
        // Each bind replaces the click listener left by the holder's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before setOnItemClickListener is called do nothing.
                if (listener != null) {
                    listener.onItemClick(index, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView descView;
        TextView commentView;
        TextView hotView;

        ViewHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.tv_recommend_id);
            descView = (TextView) itemView.findViewById(R.id.tv_recommend_desc);
            commentView = (TextView) itemView.findViewById(R.id.tv_recommend_comment);
            hotView = (TextView) itemView.findViewById(R.id.tv_recommend_hot);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Tr_cataprom item);
    }
}
