/*
 * Runs UpgradeExtensionIntentService twice against a local HttpServer that replies to
 * /extension/version with whatever the answer field holds. In the first run the extension is
 * installed at version 1.0 and marked as removed, and the reply is "no-change". The test expects
 * the removed mark cleared and an ExtensionInitialise broadcast. A simulated day later the reply
 * is an APK URL, and the test expects a download request for exactly that URL. After a
 * completed-download broadcast, the test expects the request gone, the extension package enabled
 * and a second ExtensionInitialise broadcast.
 */
package com.eldara.elemez.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.extension.ExtensionManager;
import com.eldara.elemez.server.Server;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

// the app's wall clock follows the simulated one
@Config(instrumentedPackages = "com.eldara")
public class UpgradeExtensionIntentServiceTest extends ElemezTest {

    /**
     * Read by the peer's handler on every request, so assigning it before each run chooses the
     * server's reply; it must be non-null by then, because the handler calls answer.length().
     */
    private String answer;

    @Test
    public void revivesOrDownloadsAndInstallsTheExtensionAsTheServerSays() throws Exception {
        HttpServer peer = answeringPeer();
        PackageInfo extension = new PackageInfo();
        extension.packageName = UpgradeExtensionIntentService.ElemezExtensionPackageName;
        extension.versionName = "1.0";
        // Registers a PackageInfo under the extension's package name with the shadow package
        // manager, so the service sees an installed extension.
        shadowOf(context.getPackageManager()).installPackage(extension);
        register();
        Environment.getExternalStorageDirectory().mkdirs();
        Files.write(new File(Environment.getExternalStorageDirectory(), ".001").toPath(), new byte[] {1});

        ExtensionManager.markAsRemoved(context);
        answer = "no-change";
        run(UpgradeExtensionIntentService.class);
        assertFalse(ExtensionManager.removed(context));
        assertEquals("elemez.intent.action.ExtensionInitialise", shadowOf(context).getBroadcastIntents().get(0).getAction());

        // Moves the simulated clock one day on before the second run; the class's Config makes the
        // app's wall clock follow it.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        answer = "http://127.0.0.1/extension.apk";
        run(UpgradeExtensionIntentService.class);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(answer, shadowOf(request).getUri().toString());
        // The shadow request gets a destination file in the cache directory before it is marked
        // successful, so the completion broadcast describes a finished download with a local file.
        request.setDestinationUri(Uri.fromFile(new File(context.getCacheDir(), "extension.apk")));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Id 0L is the id of getRequest(0), the first request the shadow download manager
        // recorded.
        device.broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // stop(0) closes the peer without waiting for open exchanges.
        peer.stop(0);

        // A count of zero shows that the completion handling removed the finished download.
        assertEquals(0, downloads.getRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getApplicationEnabledSetting(extension.packageName));
        // Two ExtensionInitialise broadcasts: one from the no-change run and one after the
        // install.
        assertEquals(2, shadowOf(context).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().equals("elemez.intent.action.ExtensionInitialise")).count());
    }

    /** A peer of the server that answers the extension check with the answer field. */
    private HttpServer answeringPeer() throws Exception {
        // Port 0 lets the OS choose a free port, which getAddress().getPort() reads back for the
        // host URL; a backlog of 0 means the system default.
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/extension/version", exchange -> {
            // The length is given in chars while bytes are written, which matches because both
            // answers are ASCII.
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        peer.start();
        // Points the app's Server at the peer, so the service's version check reaches the handler
        // above.
        new Server(context).setHost("http://127.0.0.1:" + peer.getAddress().getPort() + "/");
        return peer;
    }
}
