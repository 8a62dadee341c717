/*
 * Holds the data for TaiUFlowLayout, which asks getCount for the number of tags and getView for
 * each one. A null list counts as empty.
 */
package com.zalrilio.hotel.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * TaiUFlowLayout 的数据适配器：每一项由 getView 生成一个标签视图。
 */
public abstract class FlowTagAdapter {

    private final List<?> items;

    public FlowTagAdapter(List<?> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * @param position 数据索引
     * @return 该项的标签视图
     */
    public abstract View getView(int position);
}
