/*
 * Broadcasts the MLog action with a LogsPath extra naming a folder that holds one log file. The
 * test expects an upload to upload/log whose file field is mlog.zip, the folder deleted and a
 * notification showing the logs_uploaded string. AsyncTask work runs inline so that all of this is
 * finished when the broadcast returns.
 */
package com.eldara.elemez.logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

public class MLogReceiverTest extends ElemezTest {

    @Test
    public void uploadsTheZippedFolderRemovesItAndTellsTheOutcome() throws Exception {
        register();
        File folder = new File(context.getCacheDir(), "logs");
        folder.mkdirs();
        Files.writeString(new File(folder, "app.log").toPath(), "started");
        // Runnable::run makes any AsyncTask run on the calling thread, so the upload, deletion and
        // notification are complete before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        broadcast("elemez.intent.action.MLog", "LogsPath", folder.getPath());

        assertEquals("mlog.zip", received("upload/log").get(0).get("file").getAsString());
        // The folder must be gone as a whole, not just emptied.
        assertFalse(folder.exists());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first active notification is checked, so the outcome must be posted as that
        // one.
        assertEquals(context.getString(R.string.logs_uploaded),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
    }
}
