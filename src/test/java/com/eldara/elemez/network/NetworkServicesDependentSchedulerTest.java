/*
 * Drives connectivity broadcasts to check that a connection sets an alarm for
 * NetworkRestartSchedulerService and a disconnect clears it. While the device is disconnected a
 * message is submitted to "held". After the reconnect, nothing may reach the time path or the held
 * path during the first 110 simulated seconds. Within the following 8 minutes, time,
 * version/latest and held must each be contacted exactly once.
 */
package com.eldara.elemez.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.events.Event;
import com.eldara.elemez.server.SubmitService;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class NetworkServicesDependentSchedulerTest extends ElemezTest {

    @Test
    public void aConnectionRerunsTheNetworkServicesAfterTheBlackoutDelay() throws Exception {
        register();
        Environment.getExternalStorageDirectory().mkdirs();
        Files.write(new File(Environment.getExternalStorageDirectory(), ".001").toPath(), new byte[16]);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the shadow's initial active network, so the same connected state can be restored
        // later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(alarmSet(NetworkRestartSchedulerService.class));
        // Replaces it with a disconnected mobile network, which must cancel the restart alarm.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(alarmSet(NetworkRestartSchedulerService.class));
        // Submitted while offline, so the message is held and delivered only with the later
        // network rerun.
        SubmitService.start(context, "held", new Event(1));
        device.settle();

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // 110 s in 10 s steps is still inside the delay, so no request may have gone out yet.
        device.advance(Duration.ofSeconds(110), Duration.ofSeconds(10));
        assertTrue(requested("time").isEmpty());
        assertTrue(received("held").isEmpty());
        // This brings the total to 590 s after the reconnect; the delay must end between 110 s and
        // 590 s for each service to run exactly once.
        device.advance(Duration.ofMinutes(8), Duration.ofSeconds(10));
        assertEquals(1, requested("time").size());
        assertEquals(1, requested("version/latest").size());
        assertEquals(1, received("held").size());
    }
}
