package com.eldara.reyna.system;

import android.util.Log;

public class Logger {

    // Default to info
    private static int level = Log.INFO;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static int v(String tag, String msg) {
        return level <= Log.VERBOSE ? Log.v(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return level <= Log.WARN ? Log.w(tag, msg) : 0;
    }
}
