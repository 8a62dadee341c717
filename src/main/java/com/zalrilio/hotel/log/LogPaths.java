package com.zalrilio.hotel.log;

import com.zalrilio.hotel.TaiUApplication;

import java.io.File;

/**
 * Where the app's log file lives: the folder "log" in the app's files folder.
 */
public class LogPaths {

    /**
     * The log folder, ending with a separator.
     */
    public static String getLogDir() {
        return TaiUApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator;
    }

    public static String getLogFileName() {
        return "TaiULog.txt";
    }
}
