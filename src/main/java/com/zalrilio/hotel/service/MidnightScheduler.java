/*
 * schedule builds the service PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, which is
 * why a repeat call replaces the alarm, and sets a wall-clock RTC_WAKEUP alarm that wakes the
 * device. nextMidnight supplies the first trigger time.
 */
package com.zalrilio.hotel.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrilio.hotel.initial.InitialService;

import java.util.Calendar;

/**
 * 每天零点重新下载基础数据：闹钟在下一个零点启动 InitialService（intent_update_data_from=true，
 * 与侧拉菜单的“更新数据”相同），之后每天重复。重复调用只会替换同一个闹钟。
 */
public class MidnightScheduler {

    public static void schedule(Context context) {
        Intent intent = new Intent(context, InitialService.class);
        intent.putExtra("intent_update_data_from", true);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextMidnight(System.currentTimeMillis()),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * 给定时刻之后的第一个零点（本地时间）
     */
    static long nextMidnight(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Truncating to today's start and adding a day turns 23:10 into 00:00 the next day;
        // exactly 00:00 also gives the next day, and the add rolls over month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
