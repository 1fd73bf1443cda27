/*
 * Runs UpgradeIntentService with Arabic as the default locale and expects exactly one download
 * request, whose URL ends in /android/5/elemez.apk. The test then marks that download successful
 * with a file in the cache directory and broadcasts its completion. Afterwards the request must be
 * gone, an alarm must be set for ElemezPackageEnablerIntentService and EventReceiver must be
 * enabled.
 */
package com.eldara.elemez.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.events.EventReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

public class UpgradeIntentServiceTest extends ElemezTest {

    @Test
    public void downloadsTheNewerVersionAndInstallsIt() throws Exception {
        register();
        Environment.getExternalStorageDirectory().mkdirs();
        Files.write(new File(Environment.getExternalStorageDirectory(), ".001").toPath(), new byte[] {1});
        // Arabic-Indic digits
        Locale.setDefault(Locale.forLanguageTag("ar"));
        run(UpgradeIntentService.class);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // Under the Arabic locale this passes only if the version in the path is written with the
        // ASCII digit 5, so that number must not be formatted with the default locale.
        assertTrue(shadowOf(request).getUri().toString().endsWith("/android/5/elemez.apk"));

        File apk = new File(context.getCacheDir(), "elemez.apk");
        // A destination file gives the completion broadcast a finished download with a local path.
        request.setDestinationUri(Uri.fromFile(apk));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0L is the id of the first recorded request, the one fetched above.
        device.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));

        assertEquals(0, downloads.getRequestCount());
        // After the install step the test expects an alarm for the package enabler service rather
        // than an immediate enable of the package.
        assertTrue(alarmSet(ElemezPackageEnablerIntentService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, EventReceiver.class)));
    }
}
