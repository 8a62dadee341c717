package com.zalrilio.hotel.utils;

import android.util.Log;

/**
 * 自定义Log工具类
 */
public class LogUtils {

	/**
	 * A global switch: false silences every method in this class.
	 */
	public static boolean enabled = true;
	
    /**
     * debug log
     * 
     * @param clazz
     * @param msg
     */
	public static void debug(Object clazz, String msg) {
		if (enabled && msg != null) {
			Log.d(getTag(clazz), msg);
		}
	}

	/**
     * info log
     * @param msg
     */
	public static void info(Object clazz, String msg) {
		if (enabled && msg != null) {
			Log.i(getTag(clazz), msg);
		}
	}

	/**
	 * error log
	 * @param clazz
	 * @param msg
	 */
	public static void error(Object clazz, String msg) {
		if (enabled && msg != null) {
			Log.e(getTag(clazz), msg);
		}
	}

	/**
	 * error log
	 * @param clazz
	 * @param exception
	 */
	public static void error(Object clazz, Throwable exception) {
		if (enabled && exception != null) {
			Log.e(getTag(clazz), exception.getMessage(), exception);
		}
	}

    /**
     * make sure TAG exist
     * @param clazz
     * @return
     */
    private static String getTag(Object clazz) {
        if (clazz == null) {
            return "TaiULog";
        }
        String className = clazz.getClass().getSimpleName();
        // A String passed as clazz is used as the tag itself. Any other object gives its class's
        // simple name, and null gives "TaiULog".
        if ("String".equals(className)) {
            return clazz.toString();
        }
        return className;
    }
    
    /**
     * 调试日志
     * 
     * @param msg
     */
    public static void debug(String msg) {
        if (enabled && msg != null) {
            Log.d("TaiULog", msg);
        }
    }

}
