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

    public static int d(String tag, String msg) {
        return level <= Log.DEBUG ? Log.d(tag, msg) : 0;
    }

    public static int i(String tag, String msg) {
        return level <= Log.INFO ? Log.i(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return level <= Log.WARN ? Log.w(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return level <= Log.ERROR ? Log.e(tag, msg, tr) : 0;
    }
}
