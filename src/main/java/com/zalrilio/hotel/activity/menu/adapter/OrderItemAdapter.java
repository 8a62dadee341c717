/*
 * Feeds a RecyclerView of menu items, each showing name, price with unit, a sold-out or limit
 * badge and a recommended badge, laid out as list rows or grid cells depending on the layout mode
 * and the self-service flag. Tapping an item either hands it to the registered listener to open
 * its ordering dialog or, when no dialog or add-ons are needed, flies a small badge from the item
 * to the cart icon and tells the listener afterwards. Items whose price is entered at order time
 * first get a price input dialog, and its value is saved to the in-memory item and the database
 * before ordering continues. The whole item list is replaced by setData, and binding reads it by
 * position.
 */
package com.zalrilio.hotel.activity.menu.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.activity.main.dialog.PriceInputDialog;
import com.zalrilio.hotel.activity.menu.model.SecondCategoryDomain;
import com.zalrilio.hotel.db.dao.DaoTrCata;
import com.zalrilio.hotel.db.dao.DaoTrCatadd;
import com.zalrilio.hotel.db.model.Tr_cataadd;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DensityUtils;
import com.zalrilio.hotel.utils.OrderSettings;
import com.zalrilio.hotel.view.BadgeView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ItemHolder> {
    private static final String TAG = "g";
    private LayoutInflater inflater;
    private Context context;
    private ActionListener listener;
    /**
     * Copy-on-write so setData can swap the contents while updatePrice2 iterates them; bindItem
     * reads it by position.
     */
    private CopyOnWriteArrayList<SecondCategoryDomain> items;
    private boolean isSelfService;
    /**
     * Together with isSelfService, this picks the list or grid layout; see useListLayout.
     */
    private int layoutMode;
    /**
     * Target of the add-to-cart animation; its window location gives the flight's end point.
     */
    private ImageView cartIcon;
    /**
     * Overlay that holds the flying badge for the length of the animation; all animation
     * coordinates are relative to its window position.
     */
    private RelativeLayout animContainer;

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    public OrderItemAdapter(Context context, boolean isSelfService, int layoutMode, ImageView cart, RelativeLayout animContainer) {
        this.context = context;
        this.isSelfService = isSelfService;
        this.layoutMode = layoutMode;
        this.cartIcon = cart;
        this.animContainer = animContainer;
        items = new CopyOnWriteArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces all items and redraws every row; clear and addAll run under the adapter lock, so
     * updatePrice2 cannot run between them.
     */
    public synchronized void setData(List<SecondCategoryDomain> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Sets the price on the first item whose c_id matches, then stops; items without a catalog
     * record are skipped. No notify is sent, so the new price shows when that row is next bound.
     */
    public synchronized void updatePrice2(String cid, String price) {
        if (items == null) return;
        for (SecondCategoryDomain scd : items) {
            if (scd.mTrCata == null) continue;
            if (cid.equals(scd.mTrCata.c_id)) {
                scd.mTrCata.f_price = price;
                return;
            }
        }
    }
    /**
     * The holder gets the same mode and self-service flag so it looks up only the controls that
     * exist in the inflated layout.
     */
    public ItemHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (useListLayout()) {
            View view = inflater.inflate(R.layout.new_order_item_view, parent, false);
            return new OrderItemAdapter.ItemHolder(view, layoutMode, isSelfService);

        } else  {
            View view = inflater.inflate(R.layout.new_order_item_grid_view, parent, false);
            return new OrderItemAdapter.ItemHolder(view, layoutMode, isSelfService);
        }
    }
    /**
     * List for mode 1, or for mode 0 outside self-service; grid otherwise. For example, mode 0
     * with self-service on, or any other mode value such as 2, gives the grid.
     */
    private boolean useListLayout() {
        return layoutMode == 1 || (layoutMode == 0 && !isSelfService);
    }

    /**
     * Fills one row from the item at this position and wires its tap handling. If the item or its
     * catalog record is null, the method returns early and a recycled holder keeps what it showed
     * before.
     */
    public void bindItem(@NonNull final ItemHolder holder, int position) {
        final SecondCategoryDomain domain = items.get(position);
        if (domain == null || domain.mTrCata == null) return;
        holder.nameView.setText("" + domain.mTrCata.c_desc);
        // Already-ordered items get a distinct name color.
        int color_hsd = domain.isOrdered ? R.color.pub_color_twenty : R.color.black;
        holder.nameView.setTextColor(context.getResources().getColor(color_hsd));
        // The name is bold only when i_std is exactly "1".
        boolean b_bold = !TextUtils.isEmpty(domain.mTrCata.i_std) && "1".equals(domain.mTrCata.i_std);
        holder.nameView.getPaint().setFakeBoldText(b_bold);
        String priceText = context.getString(R.string.ordered_item_price_unit, DataUtils.trimTrailingZeros(domain.mTrCata.f_price), domain.mTrCata.c_unit);
        // Within the formatted text, the price with its currency suffix and the slash-plus-unit
        // part are drawn in two different colors.
        DensityUtils.setStyledText(priceText, holder.priceView, DataUtils.trimTrailingZeros(domain.mTrCata.f_price) + "元", context.getResources().getColor(R.color.color_e60012), "/" + domain.mTrCata.c_unit, context.getResources().getColor(R.color.color_434343));

        // Sold-out items show the limit text followed by the count when a positive count remains,
        // or a single-character mark when none remains.
        if (domain.isCataEnd) {
            if (domain.mCataEndNum > 0) {
                holder.endBadge.setText("限" + domain.mCataEndNum);
            } else {
                holder.endBadge.setText("沽");
            }
            holder.endBadge.show();
        } else {
            holder.endBadge.hide();
        }
        if (domain.isProm) {
            holder.promBadge.setText("推");
            holder.promBadge.show();
        } else {
            holder.promBadge.hide();
        }
        // Listeners are set on every bind because holders are recycled; each closure must capture
        // this position's item, not one bound earlier.
        if (useListLayout()) {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items with i_pricecur "1" need a price entered before ordering.
                    if ("1".equals(domain.mTrCata.i_pricecur)) {
                        showPriceDialog(v, domain);
                        return;
                    }

                    dispatchOrder(v, domain);
                }
            });

            // List rows look up no count badge, so numBadge is null here unless set elsewhere; the
            // null check covers that.
            if (holder.numBadge != null) {
                holder.numBadge.hide();
            }
        } else {
            // Grid cells react to a tap anywhere on the cell and skip the price dialog, then make
            // the same dialog-or-animate choice as dispatchOrder.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int dialogType = OrderSettings.getOrderDialogType();
                    DaoTrCatadd trCatadd = new DaoTrCatadd();
                    List<Tr_cataadd> catAdds = trCatadd.queryByCid(domain.mTrCata.c_id);
                    //需要弹窗或有附加项时交给监听器处理，否则播放加入动画
                    if ((dialogType == 1 || (dialogType == 0 && !isSelfService)) || !catAdds.isEmpty()) {
                        if (listener != null) {
                            listener.onOrderChanged(domain, domain.isOrdered, domain.isCataEnd, domain.mCataEndNum, false);
                        }
                        return;
                    }
                    playAddAnimation(v, domain);
                }
            });

            // The count badge shows the ordered quantity only when the item is ordered with a
            // quantity above zero.
            if (domain.isOrdered && domain.mOrderedNum > 0) {
                if (holder.numBadge != null) {
                    holder.numBadge.setText(DataUtils.trimTrailingZeros("" + domain.mOrderedNum));
                    holder.numBadge.show();
                }
            } else {
                if (holder.numBadge != null) {
                    holder.numBadge.hide();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        /**
         * animated is false when the caller should open its own order dialog, and true when called
         * after the fly-to-cart animation has finished.
         */
        void onOrderChanged(SecondCategoryDomain domain, boolean isOrdered, boolean isCataEnd, double cataEndNum, boolean animated);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView priceView;
        public View container;
        public BadgeView endBadge;
        public BadgeView promBadge;

        //numBadge用于网格布局的显示
        public BadgeView numBadge;
        //addButton用于列表布局
        public ImageView addButton;

        public ItemHolder(@NonNull View itemView, int layoutMode, boolean isSelfService) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_view);
            nameView = itemView.findViewById(R.id.tv_name);

            priceView = itemView.findViewById(R.id.tv_price);
            endBadge = itemView.findViewById(R.id.tv_order_end);
            promBadge = itemView.findViewById(R.id.tv_order_prom);

            // Must match useListLayout; otherwise a list layout would be searched for tv_num or a
            // grid layout for iv_add, and the control actually used would stay null.
            if (layoutMode == 1 || (layoutMode == 0 && !isSelfService)) {
                addButton = itemView.findViewById(R.id.iv_add);
            } else {
                numBadge = itemView.findViewById(R.id.tv_num);
            }
        }
    }

    /**
     * 点弹出价格输入框
     */
    private void showPriceDialog(View view, SecondCategoryDomain domain) {
        // The dialog opens prefilled with the current price.
        PriceInputDialog dialog = new PriceInputDialog(context, domain.mTrCata.f_price);
        dialog.setListener(new PriceInputDialog.OnPriceConfirmListener() {
            @Override
            public void onConfirm(String price) {
                // The price is written both to the in-memory item and through DaoTrCata, so the
                // dispatch that follows and later binds use the entered price.
                domain.mTrCata.f_price = price;

                DaoTrCata cata = new DaoTrCata();
                cata.updatePrice(domain.mTrCata.c_id, price);
                dispatchOrder(view, domain);
            }
        });
        dialog.show();
    }

    /**
     * Hands the tap to the listener with animated false when the order dialog setting is 1, or 0
     * outside self-service, or when the item has any add-on records; otherwise it plays the
     * animation. For example, setting 0 with self-service on and no add-ons gives the animation.
     */
    private void dispatchOrder(View view, final SecondCategoryDomain domain) {
        final int dialogType = OrderSettings.getOrderDialogType();
        DaoTrCatadd trCatadd = new DaoTrCatadd();
        List<Tr_cataadd> catAdds = trCatadd.queryByCid(domain.mTrCata.c_id);
        //需要弹窗或有附加项时交给监听器处理，否则播放加入动画
        if ((dialogType == 1 || (dialogType == 0 && !isSelfService)) || !catAdds.isEmpty()) {
            if (listener != null) {
                listener.onOrderChanged(domain, domain.isOrdered, domain.isCataEnd, domain.mCataEndNum, false);
            }
            return;
        }

        playAddAnimation(view, domain);
    }
    /**
     * Flies a temporary badge from the tapped view to the cart along a curve over 600 ms, then
     * removes it and notifies the listener with animated true.
     */
    private void playAddAnimation(View view, SecondCategoryDomain domain) {
        final BadgeView badge = new BadgeView(context);
        badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.color_ff0909));
        int di = context.getResources().getDimensionPixelSize(R.dimen.item_circle_size);
        badge.getLayoutParams().width = di;
        badge.getLayoutParams().height = di;

        animContainer.addView(badge);
        final float[] pos = new float[2];
        int[] locations = new int[2];
        animContainer.getLocationInWindow(locations);
        int[] self = new int[2];
        view.getLocationInWindow(self);

        int[] cartLocations = new int[2];
        cartIcon.getLocationInWindow(cartLocations);
        // The start is the tapped view's center in container coordinates; integer division means a
        // width of 101 pixels gives an offset of 50.
        float x0 = self[0] - locations[0] + view.getWidth() / 2;
        float y0 = self[1] - locations[1] + view.getHeight() / 2;

        // The end is one fifth of the way across the cart icon, at its top edge.
        float x1 = cartLocations[0] - locations[0] + cartIcon.getWidth() / 5;
        float y1 = cartLocations[1] - locations[1];

        Path path = new Path();
        path.moveTo(x0, y0);
        // The control point sits halfway across at the start height, so the badge leaves level and
        // then curves toward the cart. For example, start (100, 500) and end (300, 50) give
        // control point (200, 500).
        path.quadTo((x0 + x1) / 2, y0, x1, y1);

        final PathMeasure measure = new PathMeasure(path, false);

        // The animated value is distance along the path, from 0 to its full length, so linear
        // timing gives constant speed along the curve.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, measure.getLength());
        animator.setDuration(600);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        animator.setInterpolator(linearInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 沿路径更新位置
                float currentFloat = (float) animation.getAnimatedValue();
                // Turns the distance into a point on the path. The badge is added with no
                // placement rules, so it sits at the container's top-left and its translation
                // equals that point.
                measure.getPosTan(currentFloat, pos, null);
                badge.setTranslationX(pos[0]);
                badge.setTranslationY(pos[1]);
            }
        });
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the flight ends is the badge dropped and the listener told, with
                // animated true.
                animContainer.removeView(badge);
                if (listener != null) {
                    listener.onOrderChanged(domain, domain.isOrdered, domain.isCataEnd, domain.mCataEndNum, true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
