/*
 * Tests the enable broadcast through a full cycle. Enabling turns on the EventReceiver component,
 * enrols with the server, sets the daily alarm, registers the screen receiver and creates shared
 * preferences. Disabling reverses each of these and deletes the shared_prefs directory. Because
 * the server host is lost with that data, the test sets it again before enabling a second time and
 * checks that enrolment and the daily alarm come back.
 */
package com.eldara.elemez.enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.events.EventReceiver;
import com.eldara.elemez.initialisation.DailyAlarmService;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.utilisation.ScreenReceiver;
import com.eldara.standin.ServerStandIn;

import org.junit.Test;

import java.io.File;

public class EnableIntentServiceTest extends ElemezTest {

    @Test
    public void enablesAndRegistersThenDisablesEverything() throws Exception {
        // The current host is read before anything is deleted so it can be restored after
        // disabling.
        String host = new Server(context).getUri("").toString();
        Environment.getExternalStorageDirectory().mkdirs();
        // ServerStandIn.main is given the enrolment token and a .001 path on external storage,
        // whose directory is created just before.
        ServerStandIn.main(new String[] {"enrol=" + TOKEN, "enrolFile=" + new File(Environment.getExternalStorageDirectory(), ".001")});
        device.broadcast(new Intent("elemez.intent.action.ENABLE").putExtra("enable", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        assertEquals(1, requested("citizen/add").size());
        File prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        // The daily alarm, the screen receiver and the preferences directory are all checked in
        // one assertion.
        assertTrue(alarmSet(DailyAlarmService.class) && screenReceiverRegistered() && prefs.exists());

        device.broadcast(new Intent("elemez.intent.action.ENABLE").putExtra("enable", false));
        assertFalse(alarmSet(DailyAlarmService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        assertFalse(screenReceiverRegistered());
        assertFalse(prefs.exists());

        // the host went with the data
        broadcast("elemez.intent.action.Host", "Host", host);
        device.broadcast(new Intent("elemez.intent.action.ENABLE").putExtra("enable", true));
        // A second citizen/add request shows that enrolment ran again after the data was wiped.
        assertEquals(2, requested("citizen/add").size());
        assertTrue(alarmSet(DailyAlarmService.class));
    }

    /**
     * Searches the receivers registered at runtime on the shadow context for a ScreenReceiver
     * instance.
     */
    private boolean screenReceiverRegistered() {
        return shadowOf(context).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof ScreenReceiver);
    }

    /**
     * Returns the enabled setting of the EventReceiver component, compared against ENABLED and
     * DISABLED above.
     */
    private int receiverState() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, EventReceiver.class));
    }
}
