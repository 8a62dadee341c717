/*
 * Callbacks that TaiUDBHelper passes to each registered listener when the database is created or
 * its version changes.
 */
package com.zalrilio.hotel.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public interface TaiUDBWatcher {

    /**
     * 数据库创建的时的回调方法
     */
    public void onCreate(SQLiteDatabase db, ConnectionSource ConnectionSource);

    /**
     * 数据库升级时的回调方法
     */
    public void onUpgrade(SQLiteDatabase db, ConnectionSource ConnectionSource, int oldVersion, int newVersion);
}
