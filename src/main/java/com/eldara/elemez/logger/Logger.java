/*
 * Wraps android.util.Log with a process-wide minimum level, so calls below it are dropped. Every
 * overload passes through IsValid, which also drops calls whose tag or message is null and returns
 * 0 instead of the byte count Log returns. initialise lowers the level to VERBOSE, for this class
 * and for StoreService, when a marker file exists on external storage. Without that file the
 * default INFO stays in force.
 */
package com.eldara.elemez.logger;

import android.os.Environment;

import com.eldara.reyna.services.StoreService;

import java.io.File;

public class Logger {

	private static final String TAG = Logger.class.getName();

    // Default to info
    protected static int level = android.util.Log.INFO;
	
	public static void initialise() {
        // Only the existence of the marker file matters; its content is never read.
        String filePath = Environment.getExternalStorageDirectory().toString() + "/.elemezFullLog";
		File file = new File(filePath);

		if (file.exists()) {
			// The level is lowered before the v call below so that this message itself passes the
			// filter.
			setLevel(android.util.Log.VERBOSE);

            StoreService.setLogLevel(android.util.Log.VERBOSE);
			v(TAG, "initialise: set logging to verbose (file)");
		}
	}
	
	/**
	 * Takes an android.util.Log constant and applies to every caller in the process; for example,
	 * WARN (5) then suppresses the v, d and i calls.
	 */
	public static void setLevel(int level) {
		Logger.level = level;
	}
	
	public static int getLevel() {
		return Logger.level;
	}

	public static int v(String tag, String msg) {
    	if (IsValid(android.util.Log.VERBOSE, tag, msg)) {
    		return android.util.Log.v(tag, msg);
    	}
    	
    	// 0 reports that nothing was written, both for a filtered level and for a null tag or
    	// message.
    	return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
    	if (IsValid(android.util.Log.VERBOSE, tag, msg)) {
    		return android.util.Log.v(tag, msg, tr);
    	}
    	    	
    	return 0;
    }
    
    public static int d(String tag, String msg) {
    	if (IsValid(android.util.Log.DEBUG, tag, msg)) {
	    	return android.util.Log.d(tag, msg);
    	}
    	
    	return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
    	if (IsValid(android.util.Log.DEBUG, tag, msg)) {
	    	return android.util.Log.d(tag, msg, tr);
    	}
    	
    	return 0;
    }
    
    public static int i(String tag, String msg) {
    	if (IsValid(android.util.Log.INFO, tag, msg)) {
	    	return android.util.Log.i(tag, msg);
    	}
    	
    	return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
    	if (IsValid(android.util.Log.INFO, tag, msg)) {
	    	return android.util.Log.i(tag, msg, tr);
    	}
    	
    	return 0;
    }
    
    public static int w(String tag, String msg) {
    	if (IsValid(android.util.Log.WARN, tag, msg)) {
	    	return android.util.Log.w(tag, msg);
    	}
    	
    	return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
    	if (IsValid(android.util.Log.WARN, tag, msg)) {
	    	return android.util.Log.w(tag, msg, tr);
    	}
    	
    	return 0;
    }
    
    /**
     * This overload has no message, so it uses the two-argument IsValid, which checks only the
     * tag.
     */
    public static int w(String tag, Throwable tr) {
    	if (IsValid(android.util.Log.WARN, tag)) {
	    	return android.util.Log.w(tag, tr);
    	}
    	
    	return 0;
    }
    
    public static int e(String tag, String msg) {
    	if (IsValid(android.util.Log.ERROR, tag, msg)) {
	    	return android.util.Log.e(tag, msg);
    	}
    	
    	return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
    	if (IsValid(android.util.Log.ERROR, tag, msg)) {
	    	return android.util.Log.e(tag, msg, tr);
    	}
    	
    	return 0;
    }
    
    private static boolean IsValid(int level, String tag, String msg) {
    	// Passes when the call's level is at or above the minimum: with INFO (4) set, i (4), w (5)
    	// and e (6) print, while d (3) and v (2) return 0.
    	return (level >= Logger.getLevel() && msg != null && tag != null);
    }    
    
    private static boolean IsValid(int level, String tag) {
    	return (level >= Logger.getLevel() && tag != null); 
    }
}
