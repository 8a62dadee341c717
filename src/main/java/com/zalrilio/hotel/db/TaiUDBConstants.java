/*
 * Holds the database file name that TaiUDBHelper opens, plus a preferences name.
 */
package com.zalrilio.hotel.db;

/**
 * 数据库常量
 */
public interface TaiUDBConstants {

    String DB_NAME = "TaiU.DB";
    String SP_NAME = "TaiUPreferences";
}
