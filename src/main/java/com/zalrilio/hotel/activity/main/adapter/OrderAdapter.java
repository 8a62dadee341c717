/*
 * Lists the items of an order, each row showing the name, unit price with unit, price, ordered
 * price and an optional comment, plus a side panel with retreat and reminder actions. setItems
 * copies the caller's list. getView binds a row, decides which actions show from the price and the
 * item's status, and routes action taps with the row position to an optional
 * OnOrderActionListener. The side panel width comes from setItemWidth, which should be called
 * before rows are bound.
 */
package com.zalrilio.hotel.activity.main.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

    public interface OnOrderActionListener {
		/**
		 * 申请退订
		 * @param position 触发的行索引
		 * @param item 订单
		 */
		public void onRetreat(int position, OrderItem item);

        /**
		 * 催单提醒
		 * @param position 触发的行索引
		 * @param item 订单
		 */
		public void onRemind(int position, OrderItem item);
	}
	
	/**
	 * 订单集合
	 */
	private List<OrderItem> items;
	
	/**
	 * 上下文
	 */
	private Context context;

    /**
     * Width in pixels for each row's side panel; it is 0 until setItemWidth is called, which gives
     * the panel no width.
     */
    private int itemWidth = 0;

    OnOrderActionListener listener;
	
	public OrderAdapter(Context context) {
		super();
		this.context = context;
		items = new ArrayList<OrderItem>();
	}

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

	/**
	 * The list is copied, so later edits by the caller do not reach the rows until setItems is
	 * called again. A null argument leaves no list, and getCount then returns 0.
	 */
	public void setItems(List<OrderItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<OrderItem>();
		} else {
			this.items.clear();
		}
		this.items = items != null ? new ArrayList<OrderItem>(items) : null;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}
	
	/**
	 * Returns null when no list is set; otherwise an out-of-range position throws from the list.
	 */
	public OrderItem getOrder(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder;
		if (convertView == null) {
			holder = new OrderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_order_layout_item, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.tv_order_item_name);
			holder.commentView = (TextView) convertView.findViewById(R.id.tv_order_item_comment);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_order_item_price);
			holder.taggingView = (TextView) convertView.findViewById(R.id.tv_order_item_tagging);
			holder.orderView = (TextView) convertView.findViewById(R.id.tv_order_item_order);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.rel_right_delete);
			holder.retreatView = (TextView) convertView.findViewById(R.id.tv_retreate);
			holder.reminderView = (TextView) convertView.findViewById(R.id.tv_reminder);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		final OrderItem item = items.get(position);
		holder.nameView.setText(item.name);
		// Fills the order_item_price_unit string with the unit price, its trailing zeros trimmed
		// by DataUtils, and the unit.
		holder.taggingView.setText(context.getString(R.string.order_item_price_unit, DataUtils.trimTrailingZeros(item.unitPrice), item.unit));
		holder.priceView.setText(item.price);
		// A price of zero or less hides the retreat action and the side panel and uses a different
		// price color. Visibility is set both ways so recycled rows are reset.
		if (DataUtils.safeParseDouble(item.price) <= 0) {
			//价格不大于0时不显示退订
			holder.retreatView.setVisibility(View.GONE);
			holder.priceView.setTextColor(context.getResources().getColor(R.color.color_ff6664));
            holder.rightLayout.setVisibility(View.GONE);
		} else {
			holder.retreatView.setVisibility(View.VISIBLE);
			holder.priceView.setTextColor(context.getResources().getColor(R.color.pub_color_two));
            holder.rightLayout.setVisibility(View.VISIBLE);
		}
		holder.orderView.setText(context.getString(R.string.str_price, DataUtils.trimTrailingZeros(item.orderedPrice)));
		holder.orderView.setTextColor(context.getResources().getColor(R.color.pub_color_seven));

		// Both branches set visibility, since a recycled row may arrive with the comment hidden or
		// shown.
		if (!TextUtils.isEmpty(item.comment)) {
			holder.commentView.setText(item.comment);
            holder.commentView.setVisibility(View.VISIBLE);
		} else {
			holder.commentView.setVisibility(View.GONE);
		}

        // New params are built on each bind so every panel gets the current itemWidth and the full
        // row height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        holder.rightLayout.setLayoutParams(params);
		
		// position and item are final captures from this bind, and both listeners are replaced on
		// every bind so a recycled row reports its current item.
		holder.retreatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRetreat(position, item);
				}
			}
		});
	
		holder.reminderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRemind(position, item);
				}
			}
		});
		
		
		// The paint belongs to this TextView, so fake bold is switched off explicitly for other
		// statuses to undo bold left on a recycled row.
		TextPaint paint = holder.nameView.getPaint();
		// This check runs after the price check, so its retreat visibility wins. Status "1" gives
		// a bold name with retreat shown, "2" a grey name with retreat hidden, and any other value
		// a plain name with retreat shown. For example, a row priced 0 with status "1" ends with
		// retreat visible while its side panel stays hidden.
		if ("1".equals(item.status)) {
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.pub_color_two));
			paint.setFakeBoldText(true);
			holder.retreatView.setVisibility(View.VISIBLE);
		} else if ("2".equals(item.status)) {
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_999999));	
			paint.setFakeBoldText(false);
			holder.retreatView.setVisibility(View.GONE);
		} else {
			holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.pub_color_two));
			paint.setFakeBoldText(false);
			holder.retreatView.setVisibility(View.VISIBLE);
		}
		

		return convertView;
	}

    private static class OrderViewHolder {
		//名称，
		public TextView nameView;
		//数量单位，
		public TextView taggingView;
		//已点
		public TextView orderView;
		//价格，
		public TextView priceView;
		//备注信息
		public TextView commentView;
		//右侧布局
		public LinearLayout rightLayout;
		//退订
		public TextView retreatView;
		//催单
		public TextView reminderView;
	}

	public void setListener(OnOrderActionListener listener) {
		this.listener = listener;
	}
}
