/*
 * Builds one bill row from an order item: the constructor inflates the row layout into this
 * LinearLayout, finds its four text views, then fills them once with name, price with unit,
 * quantity and amount.
 */
package com.zalrilio.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.utils.DataUtils;

public class PayBillItemView extends LinearLayout {
    
    private Context context;
    private TextView nameText;
    private TextView priceText;
    private TextView numText;
    private TextView amountText;
    
    /**
     * The item is read only here; nothing rebinds the views, so later changes to it are not shown.
     */
    public PayBillItemView(Context context, OrderItem orderItem) {
        super(context);
        this.context = context;
        initView(context, orderItem);
    }
    
    private void initView(Context context, OrderItem orderItem) {
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.item_pay_bill_layout, this);
        nameText = (TextView) findViewById(R.id.tv_order_item_name);
        priceText = (TextView) findViewById(R.id.tv_order_item_price);
        numText = (TextView) findViewById(R.id.tv_order_item_num);
        amountText = (TextView) findViewById(R.id.tv_order_item_amount);
        bindData(context, orderItem);
    }
    
    private void bindData(Context context, OrderItem orderItem) {
        nameText.setText(orderItem.name);
        // Price and unit go through a format string resource, with the price passed through
        // DataUtils.trimTrailingZeros first, like the amount below.
        priceText.setText(context.getString(R.string.order_item_price_unit,
                DataUtils.trimTrailingZeros(orderItem.price), orderItem.unit));
        numText.setText(orderItem.num);
        amountText.setText(DataUtils.trimTrailingZeros(orderItem.amount));
    }
}
