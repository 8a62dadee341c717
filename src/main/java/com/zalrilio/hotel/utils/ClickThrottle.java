/*
 * Lets a caller act at most once per second: isFastClick reports true for calls under 1000 ms
 * after the last accepted one, and all callers share one static timestamp.
 */
package com.zalrilio.hotel.utils;

public class ClickThrottle {

    private static long lastClickTime;

    /**
     * 判断是否在限制的时间间隔内
     * @return true: 过快点击
     *         false:可以执行
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

}
