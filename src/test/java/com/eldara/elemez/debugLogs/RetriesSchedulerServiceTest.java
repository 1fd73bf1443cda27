/*
 * Tests debug log uploads driven by the retry scheduler. A logs folder named in the properties
 * file is uploaded, and RetryRunnerService alarms keep retrying while uploads fail. Once an upload
 * succeeds, the folder is emptied and the alarm cleared. A second test shows that a plain file
 * given as the folder leads to no upload and cancels a retry alarm that was already set.
 */
package com.eldara.elemez.debugLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.server.Server;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class RetriesSchedulerServiceTest extends ElemezTest {

    @Test
    public void uploadsTheFolderRetryingAfterFailuresThenCleansIt() throws Exception {
        register();
        File folder = new File(context.getCacheDir(), "debug");
        folder.mkdirs();
        Files.writeString(new File(folder, "trace.log").toPath(), "trace");
        properties("logs-folder=" + folder);
        // The working host is kept so it can be put back after the failing phase.
        String host = new Server(context).getUri("").toString();
        // Switching to this host makes the first upload attempts fail, which is what leads to the
        // retry alarm checked below.
        new Server(context).setHost("http://127.0.0.1:1/");

        device.run(new Intent(context, RetriesSchedulerService.class).setAction(RetriesSchedulerService.action));
        // The clock moves sixteen minutes in one-minute steps while uploads fail, and the retry
        // alarm must still be set afterwards.
        device.advance(Duration.ofMinutes(16), Duration.ofMinutes(1));
        assertTrue(alarmSet(RetryRunnerService.class));
        new Server(context).setHost(host);
        // With the host restored, a further fifteen minutes lets a retry run; exactly one upload
        // arrives, its file name ending in -log.zip, and the folder is left empty.
        device.advance(Duration.ofMinutes(15), Duration.ofMinutes(1));

        assertEquals(1, received("upload/debug-log").size());
        assertTrue(received("upload/debug-log").get(0).get("file").getAsString().endsWith("-log.zip"));
        assertEquals(0, folder.list().length);
        assertFalse(alarmSet(RetryRunnerService.class));
    }

    @Test
    public void aFileInPlaceOfTheFolderHasNothingToUploadAndStopsTheRetries() throws Exception {
        register();
        File file = new File(context.getCacheDir(), "debug.log");
        Files.writeString(file.toPath(), "trace");
        properties("logs-folder=" + file);
        // A retry alarm is set first, repeating every 900000 ms and first due 900000 ms from now,
        // so the test can show the service cancels it.
        AlarmManager.create(context, RetryRunnerService.class, 900000, SystemClock.elapsedRealtime() + 900000);

        device.run(new Intent(context, RetriesSchedulerService.class).setAction(RetriesSchedulerService.action));

        assertEquals(0, requested("upload/debug-log").size());
        assertFalse(alarmSet(RetryRunnerService.class));
    }
}
