package com.zalrilio.hotel.utils;

import android.util.Log;

import com.zalrilio.hotel.log.LogPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
			writeToFile(getTag(clazz), msg);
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
			StringWriter stack = new StringWriter();
			exception.printStackTrace(new PrintWriter(stack));
			writeToFile(getTag(clazz), stack.toString());
		}
	}

	/**
	 * Appends a line (time, tag, message) to the log file that About uploads. Never throws.
	 */
	private static synchronized void writeToFile(String tag, String msg) {
		try {
			File dir = new File(LogPaths.getLogDir());
			dir.mkdirs();
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LogPaths.getLogFileName()), true), "UTF-8");
			try {
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
						+ " " + tag + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (Throwable e) {
			Log.w("TaiULog", "log file not written", e);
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
