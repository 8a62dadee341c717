package com.zalrilio.hotel.view.sliding;

/**
 * 标签点击回调
 */
public interface OnMenuTabClickListener {

    /**
     * @param position 被点击标签的索引（setSwitchIndex 设置的值）
     */
    void onMenuTabClick(int position);
}
