/*
 * Checks that a boot broadcast, while a .elemezFullLog file exists in external storage, raises
 * both the app Logger and the reyna StoreService log level from INFO to VERBOSE. storeLevel reads
 * the static level field of com.eldara.reyna.system.Logger by reflection, because the test has no
 * public getter for it.
 */
package com.eldara.elemez.logger;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.eldara.elemez.ElemezTest;
import com.eldara.reyna.services.StoreService;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

public class LoggerTest extends ElemezTest {

    @Test
    public void theFullLogFileMakesTheBootLogVerbose() throws Exception {
        // Both levels start at INFO, so a change to VERBOSE can only come from the boot handling.
        Logger.setLevel(Log.INFO);
        StoreService.setLogLevel(Log.INFO);
        Environment.getExternalStorageDirectory().mkdirs();
        new File(Environment.getExternalStorageDirectory(), ".elemezFullLog").createNewFile();
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertEquals(Log.VERBOSE, Logger.getLevel());
        assertEquals(Log.VERBOSE, storeLevel());
        // The levels are static and outlive the test, so they are put back to INFO.
        Logger.setLevel(Log.INFO);
        StoreService.setLogLevel(Log.INFO);
    }

    private static int storeLevel() throws Exception {
        Field level = com.eldara.reyna.system.Logger.class.getDeclaredField("level");
        level.setAccessible(true);
        // getInt(null) works only because level is a static field.
        return level.getInt(null);
    }
}
