/*
 * Tests what follows a replacement of the app's own package. Disabled receivers are enabled again,
 * the usage and configuration file observer services are started, the RAM submit alarm is set and
 * the storage limit is taken from the properties file. A second test shows the enabler alarm
 * enabling receivers left disabled and then clearing itself.
 */
package com.eldara.elemez.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.initialisation.AlarmManager;
import com.eldara.elemez.ram.RamSubmitService;
import com.eldara.reyna.services.StoreService;
import com.eldara.start.Device;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

public class ElemezPackageUpgradedIntentServiceTest extends ElemezTest {

    @Test
    public void theReplacedPackageRestartsItsParts() throws Exception {
        register();
        properties("storage-size-limit=1000000");
        PackageController receivers = new PackageController(context);
        receivers.disable();
        // A separate Device prints to this buffer so the started services can be found in its
        // output.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        new Device(new PrintStream(output, true)).broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + context.getPackageName())));

        assertFalse(receivers.disabled());
        assertTrue(output.toString().contains("service " + com.eldara.elemez.utilisation.UsageService.class.getName()));
        assertTrue(output.toString().contains("service " + com.eldara.elemez.configuration.ConfigurationFileObserverService.class.getName()));
        assertTrue(alarmSet(RamSubmitService.class));
        // The stored limit is the file's 1000000 less 204800, which is 795200.
        assertEquals(1000000 - 204800, StoreService.getPreferences(context).getLong(StoreService.STORAGE_SIZE_LIMIT, 0));
    }

    @Test
    public void theEnablerAlarmEnablesReceiversLeftDisabled() throws Exception {
        register();
        PackageController receivers = new PackageController(context);
        receivers.disable();
        // The enabler alarm is set at 180000 ms; advancing four minutes in one-minute steps lets
        // it come due.
        AlarmManager.create(context, ElemezPackageEnablerIntentService.class, 180000);
        device.advance(Duration.ofMinutes(4), Duration.ofMinutes(1));

        assertFalse(receivers.disabled());
        // Once the receivers are enabled, the enabler alarm is no longer set.
        assertFalse(alarmSet(ElemezPackageEnablerIntentService.class));
    }
}
