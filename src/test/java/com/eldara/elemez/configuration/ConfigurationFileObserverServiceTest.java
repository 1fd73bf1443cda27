/*
 * Tests the configuration file watcher and the permission setter in FileUtil. The first test
 * starts the observer and rewrites the properties file on external storage until a
 * ConfigurationFileChanged broadcast is seen, then stops the observer. It then checks that each
 * property reached its consumer: the preference store, the group-changed upload and the RAM submit
 * alarm. The second test checks that setPermissions changes a real directory's mode and throws
 * IOException for a path that does not exist.
 */
package com.eldara.elemez.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.ram.RamSubmitService;
import com.eldara.elemez.system.FileUtil;
import com.eldara.reyna.services.StoreService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

public class ConfigurationFileObserverServiceTest extends ElemezTest {

    @Test
    public void aChangedFileIsReadAgain() throws Exception {
        register();
        properties("group=south");
        // The group is read before the observer starts, so the later value "north" can only come
        // from the rewritten file.
        assertEquals("south", new ConfigurationFile().getGroup());
        ConfigurationFileObserverService.start(context);
        device.settle();
        // The write is repeated every 100 ms for up to 20 seconds because the observer may not be
        // watching yet when the first write lands; the loop ends as soon as one change broadcast
        // has been counted.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (broadcasts() == 0 && System.nanoTime() < deadline) {
            Files.writeString(new File(Environment.getExternalStorageDirectory(), "elemez.properties").toPath(),
                    "wlan-blackout-ranges=0100-0200\nbatch-upload-allowed=false\ngroup=north\n"
                    + "storage-size-limit=1000000\nram-reporting-recurring-interval=7200000");
            Thread.sleep(100);
            device.settle();
        }
        ConfigurationFileObserverService.stop(context);
        device.settle();

        SharedPreferences store = StoreService.getPreferences(context);
        assertEquals("0100-0200", store.getString(StoreService.WLAN_BLACKOUT, null));
        assertFalse(store.getBoolean(StoreService.BATCH_UPLOAD, true));
        // The store keeps the configured limit less 204800, so 1000000 in the file is stored as
        // 795200.
        assertEquals(1000000 - 204800, store.getLong(StoreService.STORAGE_SIZE_LIMIT, 0));
        assertEquals("north", received("citizen/group/changed").get(0).get("group").getAsString());
        // The RAM submit alarm repeats at the file's ram-reporting-recurring-interval, 7200000 ms.
        assertEquals(7200000L, interval(RamSubmitService.class));
    }

    @Test
    public void permissionsAreSetWhenTheCallReturnsAndAFailureIsThrown() throws Exception {
        File directory = new File(context.getCacheDir(), "enterprise");
        directory.mkdirs();
        new FileUtil().setPermissions(directory.getPath(), "700");
        // Mode "700" gives the owner read, write and execute and nobody else anything, shown as
        // rwx------.
        assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(directory.toPath())));
        assertThrows(IOException.class, () -> new FileUtil().setPermissions(new File(directory, "missing").getPath(), "700"));
    }

    /**
     * Counts ConfigurationFileChanged broadcasts recorded by the Robolectric shadow context; the
     * polling loop above stops once this is nonzero.
     */
    private long broadcasts() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> "elemez.intent.action.ConfigurationFileChanged".equals(i.getAction())).count();
    }

    /**
     * Returns the repeat interval of the first scheduled alarm whose PendingIntent targets the
     * given service class, or 0 when none does, so a missing alarm fails the interval assertion
     * with a wrong value.
     */
    private long interval(Class<?> service) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm.interval;
            }
        }
        return 0;
    }
}
